package unnamed;

/**
 * Supplier of values of type <code>R</code>.
 */
public interface Supplier<R>
{
	/**
	 * Takes no arguments, so any input must be captured by the implementation.
	 */
	R get();
}
