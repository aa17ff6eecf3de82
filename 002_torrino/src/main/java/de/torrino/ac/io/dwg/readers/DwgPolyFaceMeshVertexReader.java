/*
 * Describes the polyface mesh vertex kind to the shared 3D vertex reader. The reader creates the
 * vertex, and its fields are read by inherited logic. It is identified by DXF name VERTEX and DWG
 * code 0x0d. It reports the class name AcDbPolygonMeshVertex, the same one the polygon mesh vertex
 * reader gives.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcPolyFaceMesh;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

class DwgPolyFaceMeshVertexReader extends DwgBasicVertex3DReader<AcPolyFaceMesh.Vertex> {

    private static final String DXF_OBJECT_TYPE = "VERTEX";

    public static final int DWG_OBJECT_TYPE = 0x0d;

    @Override
    public @NotNull AcPolyFaceMesh.Vertex create(@NotNull DwgReader reader) {
        return reader.createPolyFaceMeshVertex();
    }

    @Override
    public @NotNull String getAcClass() {
        return "AcDbPolygonMeshVertex";
    }

    @Override
    public @Nullable Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return DXF_OBJECT_TYPE;
    }

    @Override
    public @NotNull Class<AcPolyFaceMesh.Vertex> getDecaffClass() {
        return AcPolyFaceMesh.Vertex.class;
    }
}
