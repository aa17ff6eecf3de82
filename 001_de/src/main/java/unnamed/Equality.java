package unnamed;

/**
 * Expresses equality of two values of type {@code <T>}.
 */
public interface Equality<T> extends BinaryPredicate<T,  T> {

}
