/*
 * Reads the context data object of a radial dimension. Its entity-related part is the common
 * dimension context layout, read by the superclass, followed by one definition point. The
 * superclass call therefore comes first to keep the stream position right. The object has no fixed
 * DWG type number and is identified by its DXF name and class name.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcRadialDimensionContextData;
import de.torrino.ac.db.context.RadialDimensionContextData;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * Reader for a radial dimension context data object.
 *
 * @see AcRadialDimensionContextData
 */
class DwgRadialDimensionContextDataReader extends DwgDimensionContextDataReader<AcRadialDimensionContextData, RadialDimensionContextData>
{
    @Override
    protected void readEntityRelatedData(final @NotNull DwgReader reader,
                                         final @NotNull ObjectReadInfo info,
                                         final @NotNull AcHandledObject<?> entity,
                                         final @NotNull RadialDimensionContextData data) throws IOException
    {
        // The shared dimension context fields precede the definition point in the stream.
        super.readEntityRelatedData(reader, info, entity, data);
        // The definition point is stored as a full 3D point.
        data.setDefinitionPoint(reader.readBitPoint3D());
    }

    @Override
    public @NotNull String getDxfObjectType()
    {
        return "ACDB_RADIMOBJECTCONTEXTDATA_CLASS";
    }

    @Override
    public @NotNull String getAcClass()
    {
        return "AcDbRadialDimensionObjectContextData";
    }

    @Override
    public @Nullable Integer getDwgObjectType()
    {
        // Null means this object type has no fixed DWG type number.
        return null;
    }

    @Override
    protected @NotNull AcRadialDimensionContextData create(final @NotNull DwgReader reader)
    {
        return new AcRadialDimensionContextData(reader.getDrawing());
    }

    @Override
    public @NotNull Class<AcRadialDimensionContextData> getDecaffClass()
    {
        return AcRadialDimensionContextData.class;
    }
}
