/*
 * Reads a 2D polyline entity from a DWG stream into an AcPolyline2D. create builds an empty object
 * tied to the reader's drawing, and readEntityData then fills it in the fixed order the fields
 * appear in the stream. The vertex sequence is registered from a bit-long plus handles on R2004
 * and newer, or by the start/end variant on older versions. The closing SEQEND handle is resolved
 * through a callback that appends it as a child entity.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcPolyline;
import de.torrino.ac.db.AcPolyline2D;
import de.torrino.ac.db.AcSeqEnd;
import de.torrino.ac.db.SmoothingType;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.debug.Debug;

import java.io.IOException;

class DwgPolyline2DReader extends DwgEntityReader<AcPolyline2D> {

    private static final String DXF_OBJECT_TYPE = "POLYLINE";

    public static final int DWG_OBJECT_TYPE = 0x0f;

    @Override
    public @NotNull AcPolyline2D create(@NotNull DwgReader reader) {
        return new AcPolyline2D(reader.getDrawing());
    }

    @Override
    public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull AcPolyline2D data)
            throws IOException {
        // Each read advances the bit stream, so these calls must stay in this order; swapping any
        // two would shift every later value.
        reader.setTypeFlags(data, AcPolyline.TypeFlags.fromInternal(reader.readBitShort()));
        data.setSmoothingType(SmoothingType.fromInternal(reader.readBitShort()));
        data.setStartWidth(reader.readBitDouble());
        data.setEndWidth(reader.readBitDouble());
        data.setThickness(reader.readBitThickness());
        data.setElevation(reader.readBitDouble());
        data.setUpward(reader.readBitExtrusion());
        final long handle = data.getHandle().getValue();
        // Only R2004 and newer read an extra bit-long here and pass it to readAndRegisterSequence;
        // older files take the start/end path instead.
        if (reader.isR2004AndNewer()) {
            ReadHelper.readAndRegisterSequence(handle, reader, reader.readBitLong());
        } else {
            ReadHelper.readAndRegisterSequenceStartEnd(handle, reader);
        }
        // The SEQEND is bound through a resolver callback rather than looked up directly. A target
        // of another type is logged and skipped, so the polyline then gets no end marker.
        reader.readHandleAndAddResolver(data.getHandle().getValue(), ref -> {
            final AcSeqEnd aro = ref.getObjectAs(AcSeqEnd.class);
            if (aro == null) {
                Debug.error("Not a SEQEND: %0", ref.getObject());
                return;
            }
            data.addEntity(aro);
        });
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return DXF_OBJECT_TYPE;
    }

    @Override
    public @Nullable Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @Override
    public @NotNull String getAcClass() {
        return "AcDb2dPolyline";
    }

    @Override
    public @NotNull Class<AcPolyline2D> getDecaffClass() {
        return AcPolyline2D.class;
    }
}
