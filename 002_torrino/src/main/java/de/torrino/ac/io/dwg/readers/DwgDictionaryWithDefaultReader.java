/*
 * Reads a dictionary-with-default object: create makes an AcDictionaryWithDefault for the reader's
 * drawing. readObjectData lets the plain dictionary reader consume its fields, then reads one more
 * handle for the default entry.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcDictionary;
import de.torrino.ac.db.AcDictionaryWithDefault;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

class DwgDictionaryWithDefaultReader extends DwgDictionaryReader
{
    @Override
    @NotNull
    protected AcDictionary create(@NotNull DwgReader reader)
    {
        return new AcDictionaryWithDefault(reader.getDrawing());
    }

    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo readInfo, @NotNull AcDictionary dictionary) throws IOException
    {
        // The base dictionary fields come first in the stream, so the default-entry handle can
        // only be read after super has consumed them.
        super.readObjectData(reader, readInfo, dictionary);
        // The cast only succeeds for an AcDictionaryWithDefault such as create produces; any other
        // AcDictionary here throws ClassCastException.
        AcDictionaryWithDefault adwd = (AcDictionaryWithDefault) dictionary;

        // handle of the default entry
        reader.readHandleAndAddResolver(adwd.getHandle().getValue(), adwd::setDefaultHandle);
    }

    @Override
    public @NotNull String getAcClass()
    {
        return "AcDbDictionaryWithDefault";
    }

    @Override
    @Nullable
    public Integer getDwgObjectType()
    {
        return null;
    }

    @Override
    @NotNull
    public String getDxfObjectType()
    {
        return "ACDBDICTIONARYWDFLT";
    }

    @Override
    @NotNull
    public Class<?> getDecaffClass()
    {
        return AcDictionaryWithDefault.class;
    }
}
