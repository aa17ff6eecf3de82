/*
 * Reads a dictionary: an entry count, version-specific settings, then for each entry a key string
 * followed by a handle reference that DictionaryEntryCallback puts into the dictionary.
 */
package unnamed;

import java.io.IOException;

/**
 * Dictionary reader.
 */
class DictionaryReader extends AbstractEntryCodec<de.torrino.ac.database.Dictionary>
{
    @Override
    protected de.torrino.ac.database.Dictionary create(de.torrino.ac.io.dwg.DwgFormatReader reader)
    {
        return new de.torrino.ac.database.Dictionary(reader.getDocument());
    }

    @Override
    protected void readFields(de.torrino.ac.io.dwg.DwgFormatReader reader, de.torrino.ac.database.Dictionary dictionary) throws IOException
    {
        // cloning holds the entry count for the loop below; zero or a negative value reads no
        // entries.
        int cloning = reader.readSignedInt();
        // R13b to R14 streams carry one extra char here, read and discarded.
        if (reader.getVersion().isBetween( de.torrino.autocad.DrawingVersion.R13b, de.torrino.autocad.DrawingVersion.R14 ))
        {
            // skipped
            reader.readChar();
        }

        if (reader.isR2000OrLater())
        {
            final short iSize = reader.readShort();
            // The short selects the duplicate policy, with the current policy passed as fallback.
            final de.torrino.ac.database.DuplicatePolicy dictionaryCloningEnum = de.torrino.ac.database.DuplicatePolicy.fromIndex(iSize, dictionary.getDuplicatePolicy());
            dictionary.setDuplicatePolicy( dictionaryCloningEnum );
            final char hardOwnerFlag = reader.readChar();
            dictionary.setHardOwner(hardOwnerFlag != 0);
        }

        final long handle = dictionary.getHandle().getValue();
        for (int i = 0; i < cloning; i++)
        {
            // Each callback captures the key read just before its own reference, pairing keys and
            // objects one to one.
            final String key = reader.readStringValue();
            reader.resolveReference( handle, new DictionaryEntryCallback(this, dictionary, key) );
        }
    }

    @Override
    public String getDxfName()
    {
        return "DICTIONARY";
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbDictionary";
    }
}
