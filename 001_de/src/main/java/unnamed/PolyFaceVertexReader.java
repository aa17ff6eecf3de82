/*
 * Reads a polyface mesh vertex using only the behaviour inherited from ObjectCodec. The vertex
 * instance comes from createPolygonMeshVertex, and this class supplies only the DXF name and
 * subclass marker.
 */
package unnamed;

import de.torrino.ac.database.PolygonMeshVertex;
import de.torrino.ac.io.dwg.DwgFormatReader;

class PolyFaceVertexReader extends ObjectCodec<PolygonMeshVertex> {
    @Override
    protected PolygonMeshVertex create(DwgFormatReader reader) {
        return reader.createPolygonMeshVertex();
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
