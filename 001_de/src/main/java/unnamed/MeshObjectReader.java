/*
 * Reads a subdivision mesh record from a DWG stream into a SubDMesh. create makes an empty mesh on
 * the reader's document, then readFields fills it in stream order: version, subdivision flag and
 * level, vertices, a flat face-index list, edges, an optional crease per edge and an override
 * count. Each list comes after its count, so the reads must stay in this order.
 */
package unnamed;

import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.database.SubDMesh;
import de.torrino.ac.database.SubDMeshEdge;
import de.torrino.util.debug.Debug;

import java.util.List;

/**
 * Class providing methods to read AutoCAD DWG MESH
 *
 */
public class MeshObjectReader extends AbstractObjectCodec<SubDMesh> {

    @Override
    protected SubDMesh create(DwgFormatReader reader) {
        return new SubDMesh(reader.getDocument());
    }

    @Override
    protected void readFields(DwgFormatReader reader, ChunkRecord chunk, SubDMesh mesh) {
        mesh.setVersion(reader.readShort());
        mesh.setSubdivisionFlag(reader.readBit());
        mesh.setSubdivisionLevel(reader.readSignedInt());
        int count = reader.readSignedInt();
        mesh.reserveVertices(count);
        for (int i = 0; i < count; i++) {
            mesh.addVertex(reader.readPoint3d());
        }

        // Face indices: each face is its index count followed by the indices
        count = reader.readSignedInt();
        // count is the total number of ints in the list, per-face counts included, and read counts
        // those taken. For 3,0,1,2,3,2,3,4 with count 8, the first 3 opens a face, 0,1,2 fill it
        // and add it, and the next 3 starts face 2,3,4.
        int read = 0;
        int index = 0;
        int[] face = null;
        while (read < count) {
            int fi = reader.readSignedInt();
            read++;
            if (face == null) {
                // A face count larger than the ints still left (count minus read) is rejected, so
                // a face's indices never run past the list.
                if (fi < 0 || fi > count - read)
                    throw new AcRuntimeException("Invalid face index count: " + fi);
                face = new int[fi];
                index = 0;
            } else {
                face[index++] = fi;
                if (index == face.length) {
                    mesh.addFace(face);
                    face = null;
                }
            }
        }

        count = reader.readSignedInt();
        mesh.reserveEdges(count);
        for (int i = 0; i < count; i++) {
            mesh.addEdge(reader.readSignedInt(), reader.readSignedInt());
        }

        int count2 = reader.readSignedInt();
        if (count2 > 0) {
            // count still holds the edge count from above, so creases are either absent or one per
            // edge, matched by position in getEdges().
            if (count2 != count)
                throw new AcRuntimeException("Crease count does not match edge count!");

            List<SubDMeshEdge> edges = mesh.getEdges();
            for (int i = 0; i < count2; i++) {
                edges.get(i).setCrease(reader.readDouble());
            }
        }

        if (reader.readSignedInt() > 0)
            Debug.d("DWG MESH with overrides!");
    }

    @Override
    public String getDxfName() {
        return "MESH";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbSubDMesh";
    }
}
