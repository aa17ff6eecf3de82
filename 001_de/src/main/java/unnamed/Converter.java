package unnamed;

/**
 * General form of functions that receive a parameter and return a value, <code>R(P)</code>.
 *
 * @param <R> the return type
 * @param <P> the parameter type
 */
public interface Converter<R, P>
{
	/**
	 * Used by the transforming iterators to convert each source element.
	 */
	R apply(P param);
}
