/*
 * Reads a 3D polyline vertex. All field decoding comes from the shared 3D vertex base reader, and
 * this class only supplies the vertex instance and its DXF and class names.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcPolyline3D;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

class DwgPolyline3DVertexReader extends DwgBasicVertex3DReader<AcPolyline3D.Vertex> {

    /**
     * DWG object type of this class
     */
    public static final int DWG_OBJECT_TYPE = 0x0b;
    /**
     * DXF object type of this class
     */
    private static final String DXF_OBJECT_TYPE = "VERTEX(3D)";

    @Override
    @NotNull
    protected AcPolyline3D.Vertex create(@NotNull final DwgReader reader) {
        // The vertex is obtained from the reader instead of being constructed directly.
        return reader.createPolyline3DVertex();
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return DXF_OBJECT_TYPE;
    }

    @Override
    @NotNull
    public String getAcClass() {
        return "AcDb3dPolylineVertex";
    }
}
