/*
 * Reads a dictionary that also names a default entry. The plain dictionary reader handles the
 * shared fields, then one extra handle is read. That handle goes to a resolver callback keyed on
 * the dictionary's own handle value, not straight to the object.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcDictionary;
import de.torrino.ac.db.AcDictionaryWithDefault;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Reader implementation for {@link AcDictionaryWithDefault}
 */
class DwgDictionaryWithDefaultReader extends DwgDictionaryReader
{
    static final String AC_CLASS = "AcDbDictionaryWithDefault";

    @Override
    @NotNull
    protected AcDictionary create(@NotNull DwgReader reader)
    {
        return new AcDictionaryWithDefault(reader.getDrawing());
    }

    @Override
    protected void readInternalData(@NotNull DwgReader reader, @NotNull AcDictionary dictionary) throws IOException
    {
        // The shared dictionary data comes first in the stream, so it must be read before the
        // default-object handle.
        super.readInternalData(reader, dictionary);

        // The cast relies on create having built an AcDictionaryWithDefault for this reader.
        final AcDictionaryWithDefault dictionaryWithDefault = (AcDictionaryWithDefault)dictionary;
        // handle of default object
        reader.readHandleAndAddResolver(dictionaryWithDefault.getHandle().getValue(),
                dictionaryWithDefault::setDefaultHandle);
    }

    @Override
    @NotNull
    public String getDxfObjectType()
    {
        return "ACDBDICTIONARYWDFLT";
    }
}
