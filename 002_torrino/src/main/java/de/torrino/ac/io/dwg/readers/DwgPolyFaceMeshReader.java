/*
 * Reads the header of a polyface mesh, one of several entities sharing the DXF name POLYLINE. Two
 * capacities are read as unsigned shorts. The child sequence is then registered in the same
 * version-dependent way as for 2D polylines and polygon meshes. The closing SEQEND handle is bound
 * later by a callback that adds it to the mesh.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcPolyFaceMesh;
import de.torrino.ac.db.AcSeqEnd;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Primitives;
import de.torrino.util.debug.Debug;

import java.io.IOException;

class DwgPolyFaceMeshReader extends DwgEntityReader<AcPolyFaceMesh> {

    private static final String DXF_OBJECT_TYPE = "POLYLINE";

    public static final int DWG_OBJECT_TYPE = 0x1d;

    @Override
    public @NotNull AcPolyFaceMesh create(@NotNull DwgReader reader) {
        return new AcPolyFaceMesh(reader.getDrawing());
    }

    @Override
    public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull AcPolyFaceMesh data)
            throws IOException {
        // Primitives.unsigned keeps counts above 32767 from turning negative: a raw short of -1
        // becomes 65535.
        data.setVertexCapacity(Primitives.unsigned(reader.readBitShort()));
        data.setFaceCapacity(Primitives.unsigned(reader.readBitShort()));
        final long handle = data.getHandle().getValue();
        // Only on R2004 and newer is an extra bit-long read and passed on; older files use the
        // start/end variant. The branch must match the file version or the following handle is
        // misread.
        if (reader.isR2004AndNewer()) {
            ReadHelper.readAndRegisterSequence(handle, reader, reader.readBitLong());
        } else {
            ReadHelper.readAndRegisterSequenceStartEnd(handle, reader);
        }
        // The target is checked when the callback runs; anything other than an AcSeqEnd is logged
        // and not added.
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
        return "AcDbPolyFace";
    }

    @Override
    public @NotNull Class<AcPolyFaceMesh> getDecaffClass() {
        return AcPolyFaceMesh.class;
    }
}
