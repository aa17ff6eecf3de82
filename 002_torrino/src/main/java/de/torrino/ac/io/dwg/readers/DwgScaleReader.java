/*
 * Reads a scale object: flags, description text, paper units, drawing units and a unit-scale flag,
 * in that stream order. It has no fixed DWG type number.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcScale;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * Reader for a scale object.
 *
 * @see AcScale
 */
class DwgScaleReader extends DwgObjectReader<AcScale>
{
    @Override
    protected @NotNull AcScale create(final @NotNull DwgReader reader)
    {
        // The scale starts with an empty name, and readObjectData reads none.
        return new AcScale("", reader.getDrawing());
    }

    @Override
    protected void readObjectData(final @NotNull DwgReader reader,
                                  final @NotNull ObjectReadInfo info,
                                  final @NotNull AcScale scale) throws IOException
    {
        // The flags are stored as read, without interpretation.
        scale.setUnknownFlags(reader.readBitShort());
        scale.setDescription(reader.readVariableText());
        scale.setPaperUnits(reader.readBitDouble());
        scale.setDrawingUnits(reader.readBitDouble());
        // The last field is a single boolean.
        scale.setUnitScale(reader.readBool());
    }

    @Override
    public @NotNull String getDxfObjectType()
    {
        return "SCALE";
    }

    @Override
    public @Nullable Integer getDwgObjectType()
    {
        return null;
    }

    @Override
    public @NotNull String getAcClass()
    {
        return "AcDbScale";
    }

    @Override
    public @NotNull Class<AcScale> getDecaffClass()
    {
        return AcScale.class;
    }
}
