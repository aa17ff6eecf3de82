package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.PolygonMesh;
import de.torrino.ac.database.SeqEnd;
import de.torrino.util.debug.Debug;

/**
 * Callback that adds a SEQEND object to a polygon mesh once a handle is resolved. If the handle
 * yields no SeqEnd, it logs the handle at debug level and leaves the mesh unchanged.
 */
class PolygonMeshSeqendListener implements ObjectResolver {
    final PolygonMesh mesh;
    final PolygonMeshReader owner;

    PolygonMeshSeqendListener(PolygonMeshReader owner, PolygonMesh mesh) {
        this.owner = owner;
        this.mesh = mesh;
    }

    @Override
    public void resolve(Handle object) {
        final SeqEnd seqEnd = object.getObject(SeqEnd.class);
        // A null from getObject means the handle does not yield a SEQEND, so nothing is added to
        // the mesh.
        if (seqEnd == null) {
            Debug.d("Not a SEQEND: %0", object.describe());
            return;
        }
        mesh.add(seqEnd);
    }
}
