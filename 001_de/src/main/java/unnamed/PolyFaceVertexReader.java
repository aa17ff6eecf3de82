package unnamed;

import de.torrino.ac.database.PolygonMeshVertex;
import de.torrino.ac.io.dwg.DwgReader2;

/**
 * No readBody override here; all body reading comes from ObjectCodec.
 */
class PolyFaceVertexReader extends ObjectCodec<PolygonMeshVertex> {
    @Override
    protected PolygonMeshVertex create(DwgReader2 reader) {
        return reader.getAllObjects();
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbPolyFaceMeshVertex";
    }

    @Override
    public String getDxfName() {
        return "VERTEX(PFACE)";
    }
}
