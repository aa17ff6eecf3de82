/*
 * Reads a dictionary variable: an 8-bit scheme number stored as a short, followed by its text
 * value. No fixed DWG type code is given.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcDictionaryVariable;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * Class for reading dictionary variable objects.
 */
class DwgDictionaryVarReader extends DwgObjectReader<AcDictionaryVariable> {

    @Override
    protected @NotNull AcDictionaryVariable create(@NotNull DwgReader reader) {
        return new AcDictionaryVariable(reader.getDrawing());
    }

    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectReadInfo,
                                  @NotNull AcDictionaryVariable acDictionaryVariable) throws IOException {
        // Exactly eight bits are read before the text, so the text read starts right after them.
        acDictionaryVariable.setSchemeNumber((short) reader.readBits(8));
        acDictionaryVariable.setValue(reader.readVariableText());
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "DICTIONARYVAR";
    }

    @Override
    public @Nullable Integer getDwgObjectType() {
        return null;
    }

    @Override
    public @NotNull String getAcClass() {
        return "AcDbDictionaryVar";
    }

    @Override
    public @NotNull Class<AcDictionaryVariable> getDecaffClass() {
        return AcDictionaryVariable.class;
    }
}
