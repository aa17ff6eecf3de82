/*
 * Decodes a 2D polyline vertex from a DWG object stream. The DwgReader creates the vertex.
 * readEntityData then reads type flags, position, widths, bulge, an id on newer files, and a
 * tangent, in a fixed order that must match the stream layout. The other methods report the DXF
 * name, DWG type code, class name and model class for this reader.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcPolyline2D;
import de.torrino.ac.db.AcVertex;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;

import java.io.IOException;

/**
 * Reader for a 2D polyline vertex.
 *
 * @see AcPolyline2D.Vertex
 */
class DwgPolyline2DVertexReader extends DwgEntityReader<AcPolyline2D.Vertex>
{
    /** The DWG object type.  */
    public static final int DWG_OBJECT_TYPE = 0x0a;
    /** The DXF object type.  */
    private static final @NotNull String DXF_OBJECT_TYPE = "VERTEX";


    @Override
    public @NotNull AcPolyline2D.Vertex create(final @NotNull DwgReader reader)
    {
        return reader.createPolyline2DVertex();
    }

    @Override
    public void readEntityData(final @NotNull DwgReader reader,
                               final @NotNull ObjectReadInfo info,
                               final @NotNull AcPolyline2D.Vertex vertex) throws IOException
    {
        // The type flags come from one raw byte and are converted from their internal code before
        // they are set.
        reader.setTypeFlags(vertex, AcVertex.TypeFlags.fromInternal(reader.readRawChar()));
        vertex.setPosition(reader.readBitPoint3D().as2D());  // Z coordinate is dropped
        // The first width does double duty: its sign decides whether a second width value follows
        // in the stream.
        double startWidth = reader.readBitDouble();
        // a negative start width marks a constant width
        if (startWidth < 0)
        {
            // Example: a stored -0.5 gives a constant width of 0.5, and no end width is read, so
            // this branch takes one double from the stream instead of two.
            vertex.setConstantWidth(-startWidth);
        }
        else
        {
            vertex.setStartWidth(startWidth);
            vertex.setEndWidth(reader.readBitDouble());
        }
        vertex.setBulge(reader.readBitDouble());
        // The id field is read only for R2010 and newer files; reading it for older files would
        // shift the tangent and every later value.
        if (reader.isR2010AndNewer())
        {
            vertex.setId(reader.readBitLong());
        }
        // The tangent is stored in radians.
        vertex.setTangent(Angle.radians(reader.readBitDouble()));
    }

    @Override
    public @NotNull String getDxfObjectType()
    {
        return DXF_OBJECT_TYPE;
    }

    @Override
    public @Nullable Integer getDwgObjectType()
    {
        return DWG_OBJECT_TYPE;
    }

    @Override
    public @NotNull String getAcClass()
    {
        return "AcDbVertex";
    }

    @Override
    public @NotNull Class<AcPolyline2D.Vertex> getDecaffClass()
    {
        return AcPolyline2D.Vertex.class;
    }
}
