/*
 * Reads radius dimensions. DwgBasicDimensionReader reads the common dimension fields, and three
 * radius-specific values follow them. getDimensionType reports the radius kind through an
 * override, and the DWG type code is fixed.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcDimension;
import de.torrino.ac.db.AcRadialDimension;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * Reader for a radius dimension.
 *
 * @see AcRadialDimension
 */
class DwgRadiusDimensionReader extends DwgBasicDimensionReader<AcRadialDimension>
{
    /**
     * The DWG object type.
     */
    public static final int DWG_OBJECT_TYPE = 0x19;

    @Override
    protected @NotNull AcDimension.Type getDimensionType()
    {
        // This tags every dimension read here as a radius dimension.
        return AcDimension.Type.Radius;
    }

    @Override
    public @NotNull AcRadialDimension create(final @NotNull DwgReader reader)
    {
        return new AcRadialDimension(reader.getDrawing());
    }

    @Override
    public void readEntityData(final @NotNull DwgReader reader,
                               final @NotNull ObjectReadInfo info,
                               final @NotNull AcRadialDimension dimension) throws IOException
    {
        // The shared dimension fields must be read first. The definition point, the arc-line
        // intersection point and the leader length follow them, in that order.
        super.readEntityData(reader, info, dimension);
        dimension.setDefinitionPoint(reader.readBitPoint3D());
        dimension.setArcLineIntersection(reader.readBitPoint3D());
        dimension.setLeaderLength(reader.readBitDouble());
    }

    @Override
    public @Nullable Integer getDwgObjectType()
    {
        return DWG_OBJECT_TYPE;
    }

    @Override
    public @NotNull Class<AcRadialDimension> getDecaffClass()
    {
        return AcRadialDimension.class;
    }
}
