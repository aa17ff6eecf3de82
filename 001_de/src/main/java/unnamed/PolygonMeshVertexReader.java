/*
 * Reads a polygon mesh vertex using only the reading inherited from ObjectCodec. The instance
 * comes from createMeshVertex, and this class supplies only the DXF name and subclass marker.
 */
package unnamed;

import de.torrino.ac.database.MeshVertex;
import de.torrino.ac.io.dwg.DwgFormatReader;

class PolygonMeshVertexReader extends ObjectCodec<MeshVertex> {
    @Override
    protected MeshVertex create(DwgFormatReader reader) {
        return reader.createMeshVertex();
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
