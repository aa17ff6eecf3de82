package unnamed;

/**
 * General form of functions that receive two parameters and return a value, <code>R(P1, P2)</code>.
 *
 * @param <R> the return type
 * @param <P1> the first parameter type
 * @param <P2> the second parameter type
 */
public interface ItemReader<R, P1, P2>
{
	/**
	 * Two-argument form of Converter; the order of the arguments is significant.
	 */
	R apply(P1 param1, P2 param2);
}
