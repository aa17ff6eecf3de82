package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcText;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Reads a DWG {@code TEXT} entity.
 */
class DwgTextReader extends DwgTextBaseReader<AcText> {
    /**
     * Type code that selects this reader for a DWG object.
     */
    public final static int DWG_OBJECT_TYPE = 1;

    /**
     * {@inheritDoc}
     * <p>
     * Returns {@code TEXT}.
     */
    @Override
    @NotNull
    public String getDxfObjectType() {
        return "TEXT";
    }

    /**
     * {@inheritDoc}
     * <p>
     * Returns {@code AcDbText}
     *
     * @return the corresponding C++ class
     */
    @Override
    @NotNull
    public String getAcClass() {
        return "AcDbText";
    }

    /**
     * Creates a fresh text entity bound to the drawing being read.
     */
    @NotNull
    @Override
    public AcText create(@NotNull DwgReader reader) {
        return new AcText(reader.getDrawing());
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @NotNull
    @Override
    public Class<AcText> getDecaffClass() {
        return AcText.class;
    }
}
