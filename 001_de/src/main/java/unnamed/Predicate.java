package unnamed;

/**
 * Predicate (function <code>T(...)-&gt;Boolean</code>) that receives a parameter <code>P</code>
 */
public interface Predicate<P>
{
	/**
	 * Shared constants typed on Object, so they can test any parameter.
	 */
	Predicate<Object> ALWAYS_TRUE = new AlwaysTrue();

	Predicate<Object> ALWAYS_FALSE = new AlwaysFalse();

	boolean test(P param);
}
