/*
 * Describes the polygon mesh vertex kind to the shared 3D vertex reader. The reader creates the
 * vertex, and its data are read by inherited logic. It is identified by DXF name VERTEX, DWG code
 * 0x0c and class name AcDbPolygonMeshVertex.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcPolyMesh;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

class DwgPolyMeshVertexReader extends DwgBasicVertex3DReader<AcPolyMesh.Vertex> {

    private static final String DXF_OBJECT_TYPE = "VERTEX";

    public static final int DWG_OBJECT_TYPE = 0x0c;

    @Override
    public @NotNull AcPolyMesh.Vertex create(@NotNull DwgReader reader) {
        return reader.createPolyMeshVertex();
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
        return "AcDbPolygonMeshVertex";
    }

    @Override
    public @NotNull Class<AcPolyMesh.Vertex> getDecaffClass() {
        return AcPolyMesh.Vertex.class;
    }
}
