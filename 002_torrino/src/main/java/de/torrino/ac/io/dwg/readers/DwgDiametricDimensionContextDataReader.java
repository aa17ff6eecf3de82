/*
 * Reads the annotation context data of a diametric dimension. The shared dimension context is read
 * first through the superclass, and then two points follow: the definition point, then the
 * arc-line intersection. This order is the reverse of the two points in
 * DwgDiameterDimensionReader. No fixed DWG type code exists, so only the DXF and class names
 * identify this kind.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcDiametricDimensionContextData;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.context.DiametricDimensionContextData;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * Class for reading context data objects for diametric dimensions.
 */
class DwgDiametricDimensionContextDataReader
        extends DwgDimensionContextDataReader<AcDiametricDimensionContextData, DiametricDimensionContextData> {

    @Override
    protected void readEntityRelatedData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectReadInfo,
                                         @NotNull AcHandledObject<?> entity, @NotNull DiametricDimensionContextData contextData) throws IOException {
        // The superclass fields precede the two points in the stream.
        super.readEntityRelatedData(reader, objectReadInfo, entity, contextData);
        // The definition point comes before the intersection point here, unlike in the entity
        // reader; swapping these reads would exchange the two stored points.
        contextData.setDefinitionPoint(reader.readBitPoint3D());
        contextData.setArcLineIntersection(reader.readBitPoint3D());
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "ACDB_DMDIMOBJECTCONTEXTDATA_CLASS";
    }

    @Override
    public @NotNull String getAcClass() {
        return "AcDbDiametricDimensionObjectContextData";
    }

    @Override
    public @Nullable Integer getDwgObjectType() {
        return null;
    }

    @Override
    protected @NotNull AcDiametricDimensionContextData create(@NotNull DwgReader reader) {
        return new AcDiametricDimensionContextData(reader.getDrawing());
    }

    @Override
    public @NotNull Class<AcDiametricDimensionContextData> getDecaffClass() {
        return AcDiametricDimensionContextData.class;
    }
}
