/*
 * Resolver that stores the raw annotation handle on the leader without looking up its object, so
 * no type check or warning happens here.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Leader;

class LeaderAnnotationReader implements ObjectResolver {
    final Leader     leader;
    final LeaderReader    owner;

    LeaderAnnotationReader( final LeaderReader owner, final Leader leader ) {
        super();
        this.owner = owner;
        this.leader = leader;
    }

    @Override
    public void resolve( final Handle handle ) {
        this.leader.setAnnotationHandle( handle );
    }
}
