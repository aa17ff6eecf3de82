/*
 * Reads tolerance entities, with DWG type code 46. R13/R14 files carry a short and two doubles
 * before the geometry, which are read and discarded. In every version, the insertion point, x-axis
 * direction, upward vector and text follow, and then the dimension style handle, which is handed
 * to a resolver.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcDimStyle;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcTolerance;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

class DwgToleranceReader extends DwgEntityReader<AcTolerance> {

    public static final int DWG_OBJECT_TYPE = 46;

    @NotNull
    @Override
    public AcTolerance create(@NotNull DwgReader reader) {
        return new AcTolerance(reader.getDrawing());
    }

    @Override
    public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectReadInfo, @NotNull AcTolerance tolerance) throws IOException {

        if (reader.isR13R14()) {
            // skipped values
            reader.readRawShort();
            reader.readBitDouble();
            reader.readBitDouble();
        }

        tolerance.setInsertionPoint(reader.readBitPoint3D());
        tolerance.setXAxisDirection(reader.readBitVector3D());
        tolerance.setUpward(reader.readBitVector3D());
        tolerance.setText(reader.readVariableText());

        // The callback sets the dimension style only when the resolved target is an AcDimStyle.
        // Otherwise it warns with "DIMSTYLE" and leaves the style unset.
        reader.readHandleAndAddResolver(tolerance.getHandle().getValue(), (AcHandle handle) -> {
            final AcDimStyle dimensionStyle = handle.getObjectAs(AcDimStyle.class);
            if (dimensionStyle == null) {
                reader.showHandleReferenceWarning(handle, "DIMSTYLE");
            } else {
                tolerance.setDimensionStyle(dimensionStyle);
            }
        });
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "TOLERANCE";
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @NotNull
    @Override
    public String getAcClass() {
        return "AcDbTolerance";
    }

    @NotNull
    @Override
    public Class<AcTolerance> getDecaffClass() {
        return AcTolerance.class;
    }
}
