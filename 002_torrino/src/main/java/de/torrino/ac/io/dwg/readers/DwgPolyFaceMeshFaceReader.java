/*
 * Reads one face record of a polyface mesh, stored under the DXF name VERTEX with DWG code 0x0e.
 * The reader creates the face rather than a constructor. Its only data are four bit-short vertex
 * references, passed to setReferences in read order.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcPolyFaceMesh;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

class DwgPolyFaceMeshFaceReader extends DwgEntityReader<AcPolyFaceMesh.Face> {

    private static final String DXF_OBJECT_TYPE = "VERTEX";

    public static final int DWG_OBJECT_TYPE = 0x0e;

    @Override
    public @NotNull AcPolyFaceMesh.Face create(@NotNull DwgReader reader) {
        return reader.createPolyFaceMeshFace();
    }

    @Override
    public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info,
                               @NotNull AcPolyFaceMesh.Face data) throws IOException {
        // Java evaluates arguments left to right, so the four shorts reach setReferences in stream
        // order. Reading them into locals in another order would permute the face corners.
        data.setReferences(reader.readBitShort(), reader.readBitShort(), reader.readBitShort(), reader.readBitShort());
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
        return "AcDbFaceRecord";
    }

    @Override
    public @NotNull Class<AcPolyFaceMesh.Face> getDecaffClass() {
        return AcPolyFaceMesh.Face.class;
    }
}
