/*
 * Reads a dictionary with a default entry: all plain dictionary fields first, then one more
 * reference naming the default entry.
 */
package unnamed;

import java.io.IOException;

/**
 * Reader for dictionaries with a default entry.
 */
class DictionaryWdfltReader extends DictionaryReader
{
    @Override
    protected de.torrino.ac.database.Dictionary create(de.torrino.ac.io.dwg.DwgFormatReader reader)
    {
        return new de.torrino.ac.database.DictionaryWithDefault(reader.getDocument());
    }

    @Override
    protected void readFields(de.torrino.ac.io.dwg.DwgFormatReader reader, de.torrino.ac.database.Dictionary dictionary) throws IOException
    {
        super.readFields(reader, dictionary);
        // The cast holds because create above makes a DictionaryWithDefault for this reader.
        de.torrino.ac.database.DictionaryWithDefault wdflt = (de.torrino.ac.database.DictionaryWithDefault)dictionary;

        // default entry
        reader.resolveReference(wdflt.getHandle().getValue(), new DictionaryWdfltCallback(this, wdflt));
    }

    @Override
    public String getDxfName()
    {
        return "ACDBDICTIONARYWDFLT";
    }
}
