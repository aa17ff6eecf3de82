/*
 * Reads a scale object: its flags, name, paper and drawing unit values and unit-scale flag.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcScale;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

class DwgScaleReader extends DwgObjectReader<AcScale> {

    /**
     * ACDB class
     */
    static final String AC_CLASS = "AcDbScale";

    @NotNull
    @Override
    protected AcScale create(@NotNull final DwgReader reader) {
        // The empty name is replaced once the name is read in readInternalData.
        return new AcScale("", reader.getDrawing());
    }

    @SuppressWarnings("AutoUnboxing")
    @Override
    protected void readInternalData(@NotNull final DwgReader reader,
                                    @NotNull final AcScale object) throws IOException {
        // The flag value is stored as read, without interpreting it.
        object.setUnknownFlags(reader.readBitShort());
        object.setName(reader.readVariableText());
        // Paper units come before drawing units. Swapping these reads would invert the stored
        // ratio.
        object.setPaperUnits(reader.readBitDouble());
        object.setDrawingUnits(reader.readBitDouble());
        object.setUnitScale(reader.readBool());
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "SCALE";
    }

    @Override
    @NotNull
    public String getAcClass() {
        return AC_CLASS;
    }
}
