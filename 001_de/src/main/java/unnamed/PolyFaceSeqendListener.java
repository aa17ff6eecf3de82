/*
 * Callback that adds a SEQEND object to a polyface mesh once a handle is resolved. If the handle
 * yields no SeqEnd, it logs the handle at debug level and leaves the mesh unchanged.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.PolyFaceMesh;
import de.torrino.ac.database.SeqEnd;
import de.torrino.util.debug.Debug;

class PolyFaceSeqendListener implements ObjectResolver {
    final PolyFaceMesh polyline;
    final PolyFaceMeshReader owner;

    PolyFaceSeqendListener(PolyFaceMeshReader owner, PolyFaceMesh polyline) {
        this.owner = owner;
        this.polyline = polyline;
    }

    @Override
    public void resolve(Handle object) {
        final SeqEnd seqEnd = object.getObject(SeqEnd.class);
        // A null from getObject means the handle does not yield a SEQEND, so the mesh receives
        // nothing.
        if (seqEnd == null) {
            Debug.d("Not a SEQEND: %0", object.describe());
            return;
        }
        polyline.add(seqEnd);
    }
}
