package unnamed;

import de.torrino.ac.database.MeshVertex;
import de.torrino.ac.io.dwg.DwgReader2;

/**
 * No readBody override here; all body reading comes from ObjectCodec.
 */
class PolygonMeshVertexReader extends ObjectCodec<MeshVertex> {
    @Override
    protected MeshVertex create(DwgReader2 reader) {
        return reader.getMeshVertices();
    }

    @Override
    public String getDxfName() {
        return "VERTEX(MESH)";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbPolygonMeshVertex";
    }
}
