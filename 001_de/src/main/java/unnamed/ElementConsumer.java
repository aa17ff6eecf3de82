/*
 * Callback that takes one value and returns no result.
 */
package unnamed;

public interface ElementConsumer<P>
{
	void accept(P param);
}
