/*
 * Reads a polygon mesh header, another entity with DXF name POLYLINE. After the type flags and
 * smoothing type come four unsigned shorts for NrCtrlM, NrCtrlN, NrApproxM and NrApproxN. The
 * vertex sequence and the closing SEQEND are then handled as in the 2D polyline reader.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcPolyMesh;
import de.torrino.ac.db.AcPolyline;
import de.torrino.ac.db.AcSeqEnd;
import de.torrino.ac.db.SmoothingType;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Primitives;
import de.torrino.util.debug.Debug;

import java.io.IOException;

class DwgPolyMeshReader extends DwgEntityReader<AcPolyMesh> {

    private static final String DXF_OBJECT_TYPE = "POLYLINE";

    public static final int DWG_OBJECT_TYPE = 0x1e;

    @Override
    public @NotNull AcPolyMesh create(@NotNull DwgReader reader) {
        return new AcPolyMesh(reader.getDrawing());
    }

    @Override
    public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull AcPolyMesh data)
            throws IOException {
        // These six shorts are read in fixed stream order. The type flags are applied through
        // reader.setTypeFlags rather than a setter on the mesh.
        reader.setTypeFlags(data, AcPolyline.TypeFlags.fromInternal(reader.readBitShort()));
        data.setSmoothingType(SmoothingType.fromInternal(reader.readBitShort()));
        // Each count is widened as unsigned, so a raw short of -2 gives 65534 rather than a
        // negative size.
        data.setNrCtrlM(Primitives.unsigned(reader.readBitShort()));
        data.setNrCtrlN(Primitives.unsigned(reader.readBitShort()));
        data.setNrApproxM(Primitives.unsigned(reader.readBitShort()));
        data.setNrApproxN(Primitives.unsigned(reader.readBitShort()));
        final long handle = data.getHandle().getValue();
        // On R2004 and newer an extra bit-long is read here and passed to readAndRegisterSequence.
        // Older versions register the sequence from start and end handles instead.
        if (reader.isR2004AndNewer()) {
            ReadHelper.readAndRegisterSequence(handle, reader, reader.readBitLong());
        } else {
            ReadHelper.readAndRegisterSequenceStartEnd(handle, reader);
        }
        // The SEQEND handle is resolved by callback. A reference to any other type is only logged,
        // and the mesh then lacks its end marker.
        reader.readHandleAndAddResolver(handle, ref -> {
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
        return "AcDbPolygonMesh";
    }

    @Override
    public @NotNull Class<AcPolyMesh> getDecaffClass() {
        return AcPolyMesh.class;
    }
}
