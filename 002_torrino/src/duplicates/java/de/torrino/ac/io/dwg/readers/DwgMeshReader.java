package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.db.AcMesh;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.util.debug.Debug;

import java.io.IOException;

/**
 * Reading meshes from DWG files.
 */
public class DwgMeshReader extends DwgEntityReader<AcMesh> {
    @Override
    public @NotNull AcMesh create(@NotNull DwgReader reader) {
        return new AcMesh(reader.getDrawing());
    }

    @Override
    public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectReadInfo, @NotNull AcMesh mesh) throws IOException {
        mesh.setVersionNumber(reader.readBitShort()); // 71
        mesh.setBlendCrease(reader.readBool()); // 72
        mesh.setSubDivisionLevels(reader.readBitLong()); // 91

        // A 32-bit count taken from the file; the loop below reads exactly this many points.
        int vertexCount = reader.readBitLong(); // 92
        // each point needs at least 6 bits, so don't reserve more than the remaining data can hold
        mesh.ensureVertexCapacity((int) Math.min(vertexCount, remainingBits(reader, objectReadInfo) / 6));
        for (int i = 0; i < vertexCount; i++) {
            mesh.addVertex(reader.readBitPoint3D()); // 10
        }

        // faceSize counts every value in the face list, including the size entries, not the number
        // of faces.
        int faceSize = reader.readBitLong(); // 93
        int posInFaceData = 0;
        int[] faceData = null;
        // Trace with faceSize 7 and values 3,0,1,2,2,4,5: value 3 opens a face of three indices
        // (0,1,2), which is added; value 2 opens the next face (4,5), which is added at the last
        // value.
        for (int i = 0; i < faceSize; i++) {
            int val = reader.readBitLong();
            if (faceData == null) {
                // need a new face...
                if (val < 0 || val > faceSize - i - 1) {
                    throw new AcInternalException("Invalid face size in mesh!");
                }
                faceData = new int[val];
                posInFaceData = 0;
            } else {
                // we have a face...
                faceData[posInFaceData++] = val;
                if (posInFaceData == faceData.length) {
                    // complete
                    mesh.addFace(faceData);
                    faceData = null;
                }
            }
        }

        int edgeCount = reader.readBitLong(); // 94
        // each edge needs at least 4 bits, so don't reserve more than the remaining data can hold
        mesh.ensureEdgeCapacity((int) Math.min(edgeCount, remainingBits(reader, objectReadInfo) / 4));
        for (int i = 0; i < edgeCount; i++) {
            // Two bit longs per edge; arguments are evaluated left to right, so the first value
            // read is the first argument.
            mesh.addEdge(reader.readBitLong(), reader.readBitLong()); // 90 (91)
        }

        int creaseCount = reader.readBitLong(); // 95
        // Crease values are either absent (count 0) or given one per edge; any other count is
        // rejected.
        if (creaseCount > 0 && creaseCount != edgeCount) {
            throw new AcInternalException("Crease count does not match edge count!");
        }
        Indexable<AcMesh.Edge> edges = mesh.getEdges();
        for (int i = 0; i < creaseCount; i++) {
            // Crease values are assigned by position to the edges added above.
            edges.get(i).setCreaseValue(reader.readBitDouble());
        }
        int overrideCount = reader.readBitLong();
        // Overrides are only logged; no override data is read.
        if (overrideCount > 0) {
            Debug.error("DWG MESH with overrides!");
        }
    }

    /**
     * Bits left between the current position and the end of the object data, clamped to zero: end
     * 1000 and position 1200 give 0.
     */
    private static long remainingBits(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectReadInfo) {
        return Math.max(0L, objectReadInfo.getEndDataPosition().getBitPosition() - reader.getPosition().getBitPosition());
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "MESH";
    }

    @Override
    public @Nullable Integer getDwgObjectType() {
        return null;
    }

    @Override
    public @NotNull String getAcClass() {
        return "AcDbSubDMesh";
    }

    @Override
    public @NotNull Class<AcMesh> getDecaffClass() {
        return AcMesh.class;
    }
}
