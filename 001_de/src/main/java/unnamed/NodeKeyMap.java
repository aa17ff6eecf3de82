/*
 * Two-argument test returning whether the given pair of values matches.
 */
package unnamed;

public interface NodeKeyMap<P1, P2>
{
	boolean test(P1 p1, P2 p2);
}
