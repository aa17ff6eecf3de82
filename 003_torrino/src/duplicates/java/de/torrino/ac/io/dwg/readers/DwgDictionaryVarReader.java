/*
 * Reads a dictionary variable object from a DWG stream. create builds an empty
 * AcDictionaryVariable bound to the reader's drawing, then readInternalData fills it from the
 * object data. The two getters give the DXF name and the class name for this reader.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcDictionaryVariable;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

class DwgDictionaryVarReader extends DwgObjectReader<AcDictionaryVariable>
{
    static final String AC_CLASS = "AcDbDictionaryVar";

    @Override
    @NotNull
    protected AcDictionaryVariable create(@NotNull DwgReader reader)
    {
        return new AcDictionaryVariable(reader.getDrawing());
    }

    @Override
    protected void readInternalData(@NotNull DwgReader reader, @NotNull AcDictionaryVariable dictionaryVariable)
            throws IOException
    {
        // Field order is fixed: the 8-bit scheme number comes first, then the variable's text
        // value.
        dictionaryVariable.setSchemeNumber((short)reader.readBits(8));
        dictionaryVariable.setValue(reader.readVariableText());
    }

    @Override
    @NotNull
    public String getDxfObjectType()
    {
        return "DICTIONARYVAR";
    }

    @Override
    @NotNull
    public String getAcClass()
    {
        return AC_CLASS;
    }
}
