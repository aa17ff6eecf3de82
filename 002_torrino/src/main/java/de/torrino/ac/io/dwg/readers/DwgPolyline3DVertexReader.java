/*
 * Supplies the type-specific parts for reading a 3D polyline vertex. The DwgReader creates the
 * vertex, while the vertex data is read by the inherited DwgBasicVertex3DReader logic, since no
 * read method is overridden here. The DXF name "VERTEX" is the same as for 2D vertices; the two
 * readers differ in DWG type code and class name.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcPolyline3D;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Reader for a 3D polyline vertex.
 *
 * @see AcPolyline3D.Vertex
 */
class DwgPolyline3DVertexReader extends DwgBasicVertex3DReader<AcPolyline3D.Vertex>
{
    /** The DWG object type.  */
    public static final int DWG_OBJECT_TYPE = 0x0b;


    @Override
    public @NotNull AcPolyline3D.Vertex create(final @NotNull DwgReader reader)
    {
        // Creation goes through the DwgReader, as for 2D vertices, rather than through a
        // constructor.
        return reader.createPolyline3DVertex();
    }

    @Override
    public @NotNull String getDxfObjectType()
    {
        return "VERTEX";
    }

    @Override
    public @Nullable Integer getDwgObjectType()
    {
        return DWG_OBJECT_TYPE;
    }

    @Override
    public @NotNull String getAcClass()
    {
        return "AcDb3dPolylineVertex";
    }

    @Override
    public @NotNull Class<AcPolyline3D.Vertex> getDecaffClass()
    {
        return AcPolyline3D.Vertex.class;
    }
}
