package unnamed;

import java.io.IOException;

/**
 * Dictionary reader.
 */
class DictionaryReader extends NonEntityReader<de.torrino.ac.database.Dictionary>
{
    @Override
    protected de.torrino.ac.database.Dictionary createObject(de.torrino.ac.io.dwg.DwgReader2 reader)
    {
        return new de.torrino.ac.database.Dictionary(reader.getDatabase());
    }

    @Override
    protected void readObjectData(de.torrino.ac.io.dwg.DwgReader2 reader, de.torrino.ac.database.Dictionary dictionary) throws IOException
    {
        int cloning = reader.readBitLong();
        if (reader.getVersion().isBetween( de.torrino.autocad.EntityType.R13b, de.torrino.autocad.EntityType.R14 ))
        {
            // skipped
            reader.readRawChar();
        }

        if (reader.isR2000OrLater())
        {
            final short iSize = reader.readBitShort();
            final de.torrino.ac.database.DuplicateRecordCloning dictionaryCloningEnum = de.torrino.ac.database.DuplicateRecordCloning.fromIndex(iSize, dictionary.getCloning());
            dictionary.setCloning( dictionaryCloningEnum );
            final char hardOwnerFlag = reader.readRawChar();
            dictionary.setHardOwner(hardOwnerFlag != 0);
        }

        final long handle = dictionary.getHandle().getValue();
        for (int i = 0; i < cloning; i++)
        {
            final String key = reader.readText();
            reader.readReference( handle, new DictionaryEntryCallback(this, dictionary, key) );
        }
    }

    @Override
    public String getTypeName()
    {
        return "DICTIONARY";
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbDictionary";
    }
}
