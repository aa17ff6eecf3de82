/*
 * Reads a 2D polyline entity from DWG. It reads the type flags, smoothing type, default widths,
 * thickness, elevation and extrusion, then the vertex sequence references. It finishes by
 * registering a deferred resolver for the SEQEND that ends the sequence. It also reports its DWG
 * type code and entity class, which identify the reader.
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

    /**
     * DWG object type of this class
     */
    public static final int DWG_OBJECT_TYPE = 0x0f;
    /**
     * DXF object type of this class
     */
    private static final String DXF_OBJECT_TYPE = "POLYLINE(2D)";

    @Override
    @NotNull
    public AcPolyline2D create(@NotNull final DwgReader reader) {
        return new AcPolyline2D(reader.getDrawing());
    }

    @SuppressWarnings({"IOResourceOpenedButNotSafelyClosed", "AutoUnboxing"})
    @Override
    public void readEntityData(@NotNull final DwgReader reader,
                                    @NotNull final ObjectReadInfo objectInfo,
                                    @NotNull final AcPolyline2D entity) throws IOException {
        // Unlike the 3D polyline reader, which reads raw flag bytes, both flags and smoothing type
        // are bit shorts converted by their enums.
        reader.setTypeFlags(entity, AcPolyline.TypeFlags.fromInternal(reader.readBitShort()));
        entity.setSmoothingType(SmoothingType.fromInternal(reader.readBitShort()));
        // These are the polyline's default start and end widths. Individual vertices can carry
        // their own widths.
        entity.setStartWidth(reader.readBitDouble());
        entity.setEndWidth(reader.readBitDouble());
        entity.setThickness(reader.readBitThickness());
        entity.setElevation(reader.readBitDouble());
        entity.setUpward(reader.readBitExtrusion());
        final long entityHandle = entity.getHandle().getValue();
        // R2004 and newer store a vertex count before the vertex handles. Older files store only
        // start and end handles. This must be read before the SEQEND handle that follows.
        if (reader.isR2004AndNewer()) {
            final int numberOfVertices = reader.readBitLong();
            ReadHelper.readAndRegisterSequence(entityHandle, reader, numberOfVertices);
        } else {
            ReadHelper.readAndRegisterSequenceStartEnd(entityHandle, reader);
        }

        // Resolver for SEQEND handle
        reader.readHandleAndAddResolver(entity.getHandle().getValue(), handle -> {
            // This runs later, when the handle is resolved. A non-SEQEND target is logged, and the
            // polyline is left without an end marker.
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
        return "AcDb2dPolyline";
    }

    /**
     * The returned type code is the 0x0f constant declared above.
     */
    @Override
    public @Nullable Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    /**
     * The reader reports the class of the entity it produces.
     */
    @Override
    public @NotNull Class<AcPolyline2D> getDecaffClass() {
        return AcPolyline2D.class;
    }
}
