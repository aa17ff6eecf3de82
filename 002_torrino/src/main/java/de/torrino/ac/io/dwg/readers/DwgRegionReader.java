/*
 * Provides creation and type names for regions. The region data is read by
 * DwgAcisBasedEntityReader, as no read method is overridden here.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcRegion;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Reader for a region object.
 *
 * @see AcRegion
 */
/* package */ class DwgRegionReader extends DwgAcisBasedEntityReader<AcRegion>
{
    /** The DWG object type.  */
    public static final int DWG_OBJECT_TYPE = 0x25;

    @Override
    public @NotNull AcRegion create(final @NotNull DwgReader reader)
    {
        return new AcRegion(reader.getDrawing());
    }

    @Override
    public @NotNull String getDxfObjectType()
    {
        return "REGION";
    }

    @Override
    public @Nullable Integer getDwgObjectType()
    {
        return DWG_OBJECT_TYPE;
    }

    @Override
    public @NotNull String getAcClass()
    {
        // The class name is the general modeler geometry class, not one named after regions, even
        // though the DXF name is REGION.
        return "AcDbModelerGeometry";
    }

    @Override
    public @NotNull Class<AcRegion> getDecaffClass()
    {
        return AcRegion.class;
    }
}
