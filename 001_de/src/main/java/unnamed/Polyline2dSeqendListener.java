/*
 * Callback that adds a SEQEND object to a 2D polyline once a handle is resolved. If the handle
 * yields no SeqEnd, it logs the handle at debug level and does nothing else.
 */
package unnamed;

import de.torrino.ac.database.Polyline2d;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.SeqEnd;
import de.torrino.util.debug.Debug;

class Polyline2dSeqendListener implements ObjectResolver {
    final Polyline2d polyline;
    final Polyline2dReader owner;

    Polyline2dSeqendListener(Polyline2dReader owner, Polyline2d polyline) {
        this.owner = owner;
        this.polyline = polyline;
    }

    @Override
    public void resolve(Handle object) {
        final SeqEnd seqEnd = object.getObject(SeqEnd.class);
        // A null from getObject means the resolved handle does not yield a SEQEND, so the polyline
        // stays unchanged.
        if (seqEnd == null) {
            Debug.d("Not a SEQEND: %0", object.describe());
            return;
        }
        polyline.add(seqEnd);
    }
}
