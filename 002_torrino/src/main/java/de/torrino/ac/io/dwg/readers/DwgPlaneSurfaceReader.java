/*
 * Supplies the plane surface kind to the shared surface reader. It creates an empty AcPlaceSurface
 * tied to the drawing and names its DXF and class types, and all field reading is inherited.
 * getDwgObjectType returns null, so no fixed numeric type code is given.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcPlaneSurface;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

class DwgPlaneSurfaceReader extends DwgSurfaceBaseReader<AcPlaneSurface> {

    @Override
    public @NotNull AcPlaneSurface create(@NotNull DwgReader reader) {
        return new AcPlaneSurface(reader.getDrawing());
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "PLANESURFACE";
    }

    @Override
    public @Nullable Integer getDwgObjectType() {
        return null;
    }

    @Override
    public @NotNull String getAcClass() {
        return "AcDbPlaneSurface";
    }

    @Override
    public @NotNull Class<AcPlaneSurface> getDecaffClass() {
        return AcPlaneSurface.class;
    }
}
