package unnamed;

import de.torrino.autocad.BadDataException;
import de.torrino.ac.database.SubDMesh;
import de.torrino.ac.database.WipeoutEdge;
import de.torrino.ac.io.dwg.DwgBitReader;
import de.torrino.util.debug.Debug;

import java.util.List;

/**
 * Class providing methods to read AutoCAD DWG MESH
 *
 */
public class MeshObjectReader extends AbstractObjectCodec<SubDMesh> {

    @Override
    protected SubDMesh createEntry(DwgBitReader reader) {
        return new SubDMesh(reader.getDocument());
    }

    @Override
    protected void readBody(DwgBitReader reader, ChunkRecord chunk, SubDMesh mesh) {
        mesh.setVersion(reader.readBitShort());
        mesh.setSubdivisionFlag(reader.readBit());
        mesh.setSubdivisionLevel(reader.readBitLong());
        int count = reader.readBitLong();
        mesh.reserveVertices(count);
        for (int i = 0; i < count; i++) {
            mesh.addVertex(reader.readPoint3D());
        }

        // Face indices: each face is its index count followed by the indices
        count = reader.readBitLong();
        int read = 0;
        int index = 0;
        int[] face = null;
        while (read < count) {
            int fi = reader.readBitLong();
            read++;
            if (face == null) {
                if (fi < 0 || fi > count - read)
                    throw new BadDataException("Invalid face index count: " + fi);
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

        count = reader.readBitLong();
        mesh.reserveEdges(count);
        for (int i = 0; i < count; i++) {
            mesh.addEdge(reader.readBitLong(), reader.readBitLong());
        }

        int count2 = reader.readBitLong();
        if (count2 > 0) {
            if (count2 != count)
                throw new BadDataException("Crease count does not match edge count!");

            List<WipeoutEdge> edges = mesh.getEdges();
            for (int i = 0; i < count2; i++) {
                edges.get(i).setCrease(reader.readBitDouble());
            }
        }

        if (reader.readBitLong() > 0)
            Debug.d("DWG MESH with overrides!");
    }

    @Override
    public String getTypeName() {
        return "MESH";
    }

    @Override
    public String getSubclassName() {
        return "AcDbSubDMesh";
    }
}
