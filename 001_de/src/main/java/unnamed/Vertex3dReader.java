/*
 * Reads a 3D polyline vertex using only the reading inherited from ObjectCodec. The instance comes
 * from createVertex3d, and this class supplies only the DXF name and subclass marker.
 */
package unnamed;

import de.torrino.ac.database.Vertex3d;
import de.torrino.ac.io.dwg.DwgFormatReader;

class Vertex3dReader extends ObjectCodec<Vertex3d> {
    @Override
    protected Vertex3d create(DwgFormatReader reader) {
        return reader.createVertex3d();
    }

    @Override
    public String getDxfName() {
        return "VERTEX(3D)";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDb3dPolylineVertex";
    }
}
