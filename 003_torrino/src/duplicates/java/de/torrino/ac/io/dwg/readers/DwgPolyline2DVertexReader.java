/*
 * Builds a 2D polyline vertex from a DWG entity record by reading its fields in stream order.
 * These are the type flags, position, widths, bulge, an optional id and the tangent, each stored
 * on the vertex.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcPolyline2D;
import de.torrino.ac.db.AcVertex;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;

import java.io.IOException;

class DwgPolyline2DVertexReader extends DwgEntityReader<AcPolyline2D.Vertex> {

    /**
     * DWG object type of this class
     */
    public static final int DWG_OBJECT_TYPE = 0x0a;
    /**
     * DXF object type of this class
     */
    private static final String DXF_OBJECT_TYPE = "VERTEX(2D)";

    @Override
    @NotNull
    protected AcPolyline2D.Vertex create(@NotNull final DwgReader reader) {
        return reader.createPolyline2DVertex();
    }

    @SuppressWarnings("IOResourceOpenedButNotSafelyClosed")
    @Override
    protected void readInternalData(@NotNull final DwgReader reader,
                                    @NotNull final ObjectInfo objectInfo,
                                    @NotNull final AcPolyline2D.Vertex entity) throws IOException {
        // The type flags are a raw byte that is converted and then applied through the reader. The
        // 3D position that follows is reduced to 2D.
        reader.setTypeFlags(entity, AcVertex.TypeFlags.fromInternal(reader.readRawChar()));
        entity.setPosition(reader.readBitPoint3D().as2D());

        final double startWidth = reader.readBitDouble();
        // A negative start width marks a constant width equal to its magnitude, and no end width
        // is stored. For example, -0.5 gives a constant width of 0.5, and the next value read is
        // the bulge.
        if (startWidth < 0) {
            entity.setConstantWidth(-startWidth);
        } else {
            entity.setStartWidth(startWidth);
            entity.setEndWidth(reader.readBitDouble());
        }
        entity.setBulge(reader.readBitDouble());

        // Only R2010 and newer files hold this vertex id, and it sits before the tangent, so it
        // must be read here to keep the stream aligned.
        if (reader.isR2010AndNewer()) {
            @SuppressWarnings("AutoUnboxing") final int id = reader.readBitLong();
            entity.setId(id);
        }

        // The tangent is stored in radians.
        entity.setTangent(Angle.radians(reader.readBitDouble()));
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return DXF_OBJECT_TYPE;
    }

    @Override
    @NotNull
    public String getAcClass() {
        return "AcDbVertex";
    }
}
