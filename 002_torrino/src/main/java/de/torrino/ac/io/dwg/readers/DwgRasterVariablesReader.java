/*
 * Reads the raster variables object as four values in fixed stream order: class version, frame
 * display mode, a quality flag and image units. The object has no fixed DWG type number and is
 * found by its DXF name and class name.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcRasterVariables;
import de.torrino.ac.db.FrameDisplay;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * Reader for a raster variables object.
 *
 * @see AcRasterVariables
 */
class DwgRasterVariablesReader extends DwgObjectReader<AcRasterVariables>
{
    @Override
    protected @NotNull AcRasterVariables create(final @NotNull DwgReader reader)
    {
        return new AcRasterVariables(reader.getDrawing());
    }

    @Override
    protected void readObjectData(final @NotNull DwgReader reader,
                                  final @NotNull ObjectReadInfo info,
                                  final @NotNull AcRasterVariables variables) throws IOException
    {
        variables.setClassVersion(reader.readBitLong());
        // FrameDisplay.fromInternal gets DisplayAndPlot as a second argument, which the ImageUnits
        // lookup below does not get.
        variables.setFrameDisplay(FrameDisplay.fromInternal(reader.readBitShort(), FrameDisplay.DisplayAndPlot));
        // Any nonzero short means high quality; only 0 turns it off.
        variables.setHighQuality(reader.readBitShort() != 0);
        variables.setImageUnits(AcRasterVariables.ImageUnits.fromInternal(reader.readBitShort()));
    }

    @Override
    public @NotNull String getDxfObjectType()
    {
        return "RASTERVARIABLES";
    }

    @Override
    public @NotNull String getAcClass()
    {
        return "AcDbRasterVariables";
    }

    @Override
    public @Nullable Integer getDwgObjectType()
    {
        // Null means no fixed DWG type number.
        return null;
    }

    @Override
    public @NotNull Class<AcRasterVariables> getDecaffClass()
    {
        return AcRasterVariables.class;
    }
}
