/*
 * Binds the TEXT entity to the shared text reader. It reports the DXF name, the fixed DWG type
 * code 1 and the class name, and creates an empty AcText in the reader's drawing for the base
 * class to fill.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcText;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

class DwgTextReader extends DwgTextBaseReader<AcText> {

    public static final int DWG_OBJECT_TYPE = 1;

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "TEXT";
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @NotNull
    @Override
    public String getAcClass() {
        return "AcDbText";
    }

    @NotNull
    @Override
    public AcText create(@NotNull DwgReader reader) {
        // The new text belongs to the drawing before any of its fields are read.
        return new AcText(reader.getDrawing());
    }

    @NotNull
    @Override
    public Class<AcText> getDecaffClass() {
        return AcText.class;
    }
}
