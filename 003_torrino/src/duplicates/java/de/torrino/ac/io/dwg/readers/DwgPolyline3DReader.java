/*
 * Reads a 3D polyline entity from DWG. It decodes two flag bytes into spline smoothing and closed
 * state, then reads the vertex sequence references. Last, it registers a deferred resolver that
 * attaches the SEQEND entity once its handle can be looked up.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcPolyline3D;
import de.torrino.ac.db.AcSeqEnd;
import de.torrino.ac.db.SmoothingType;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.util.debug.Debug;

import java.io.IOException;

class DwgPolyline3DReader extends DwgEntityReader<AcPolyline3D> {

    /**
     * DWG object type of this class
     */
    public static final int DWG_OBJECT_TYPE = 0x10;
    /**
     * DXF object type of this class
     */
    private static final String DXF_OBJECT_TYPE = "POLYLINE(3D)";

    /**
     * These values match the low two bits of the first flag byte. Zero there means the polyline is
     * not a spline.
     */
    private static final int FLAG_QUADRATIC = 1;
    private static final int FLAG_CUBIC = 2;
    private static final int FLAG_BEZIER = 3;

    @Override
    @NotNull
    protected AcPolyline3D create(@NotNull final DwgReader reader) {
        return new AcPolyline3D(reader.getDrawing());
    }

    @Override
    protected void readInternalData(@NotNull final DwgReader reader,
                                    @NotNull final ObjectInfo objectInfo,
                                    @NotNull final AcPolyline3D entity) throws IOException {
        final char flags = reader.readRawChar();
        final char currentFlags = reader.readRawChar();

        // Only bits 0 and 1 are tested. For example, flags 0x06 masks to 2, which marks a spline
        // with BSpline3 smoothing.
        if ((flags & 0x03) != 0) {
            entity.setSpline(true);
            switch (flags & 0x03) {
                case FLAG_QUADRATIC:
                    entity.setSmoothingType(SmoothingType.BSpline2);
                    break;
                case FLAG_CUBIC:
                    entity.setSmoothingType(SmoothingType.BSpline3);
                    break;
                case FLAG_BEZIER:
                    entity.setSmoothingType(SmoothingType.Bezier);
                    break;
            }
        }

        // Bit 0 of the second flag byte marks the polyline as closed. A clear bit leaves the
        // default unchanged.
        if ((currentFlags & 0x01) != 0) {
            entity.setClosed(true);
        }

        final long entityHandle = entity.getHandle().getValue();
        // R2004 and newer files store a vertex count followed by the vertex handles. Older files
        // store only start and end handles. Either form must be read before the SEQEND handle,
        // which follows it in the stream.
        if (reader.isR2004AndNewer()) {
            final int numberOfVertices = reader.readBitLong();
            ReadHelper.readAndRegisterSequence(entityHandle, reader, numberOfVertices);
        } else {
            ReadHelper.readAndRegisterSequenceStartEnd(entityHandle, reader);
        }


        // Resolver for SEQEND handle
        reader.readHandleAndAddResolver(entityHandle, handle -> {
            // This runs later, when the handle is resolved. If the target is not a SEQEND, an
            // error is logged and the polyline gets no end marker.
            final AcSeqEnd seqEnd = handle.getObjectAs(AcSeqEnd.class);
            if (seqEnd == null) {
                Debug.error("Not a SEQEND: %0", handle.getObject());
                return;
            }
            entity.addEntity(seqEnd);
        });
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return DXF_OBJECT_TYPE;
    }

    @Override
    @NotNull
    public String getAcClass() {
        return "AcDb3dPolyline";
    }
}
