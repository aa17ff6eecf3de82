/*
 * Reads the raster variables object: its class version, frame display mode, quality flag and image
 * units, in that stream order.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcRasterVariables;
import de.torrino.ac.db.FrameDisplay;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

class DwgRasterVariablesReader extends DwgObjectReader<AcRasterVariables> {

    /**
     * ACDB class name
     */
    static final String AC_CLASS = "AcDbRasterVariables";

    @NotNull
    @Override
    protected AcRasterVariables create(@NotNull final DwgReader reader) {
        return new AcRasterVariables(reader.getDrawing());
    }

    @SuppressWarnings({"AutoUnboxing", "OverlyComplexBooleanExpression"})
    @Override
    protected void readInternalData(@NotNull final DwgReader reader,
                                    @NotNull final AcRasterVariables object) throws IOException {
        object.setClassVersion(reader.readBitLong());
        // The raw bit short is converted with DisplayAndPlot passed as the second argument to the
        // conversion.
        object.setFrameDisplay(FrameDisplay.fromInternal(reader.readBitShort(), FrameDisplay.DisplayAndPlot));
        // Any nonzero value counts as high quality. Only 0 gives false.
        object.setHighQuality(reader.readBitShort() != 0);
        object.setImageUnits(AcRasterVariables.ImageUnits.fromInternal(reader.readBitShort()));
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "RASTERVARIABLES";
    }

    @Override
    @NotNull
    public String getAcClass() {
        return AC_CLASS;
    }
}
