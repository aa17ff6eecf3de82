/*
 * Resolver that takes a handle read for a leader and sets the leader's dimension style to the
 * DimStyle it points at.
 */
package unnamed;

import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.database.DimStyle;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Leader;

class DimStyleRefReader implements ObjectResolver {
    final Leader     leader;
    final LeaderReader    owner;

    DimStyleRefReader( final LeaderReader owner, final Leader leader ) {
        super();
        this.owner = owner;
        this.leader = leader;
    }

    @Override
    public void resolve( final Handle handle ) {
        final DimStyle dimStyle = handle.getObject( DimStyle.class );
        // A handle that does not point to a DimStyle throws AcRuntimeException, where the other
        // resolvers here only warn and leave the field unset.
        if ( dimStyle == null ) {
            throw new AcRuntimeException( "Not a DIMSTYLE: " + handle.describe() );
        }
        this.leader.setDimStyle( dimStyle );
    }
}
