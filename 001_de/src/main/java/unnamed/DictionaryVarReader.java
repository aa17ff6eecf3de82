/*
 * Reads a DICTIONARYVAR object: eight bits taken as the record flags, then the value string, both
 * stored on a DictionaryVar created for the reader's document.
 */
package unnamed;

import java.io.IOException;

/**
 * Dictionary variable record reader.
 */
class DictionaryVarReader extends AbstractEntryCodec<de.torrino.ac.database.DictionaryVar>
{
    @Override
    protected de.torrino.ac.database.DictionaryVar create(de.torrino.ac.io.dwg.DwgFormatReader reader)
    {
        return new de.torrino.ac.database.DictionaryVar(reader.getDocument());
    }

    @Override
    protected void readFields(de.torrino.ac.io.dwg.DwgFormatReader reader, de.torrino.ac.database.DictionaryVar dictVar) throws IOException
    {
        dictVar.setRecordFlags((short)reader.readBits(8));
        dictVar.setValue(reader.readStringValue());
    }

    @Override
    public String getDxfName()
    {
        return "DICTIONARYVAR";
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbDictionaryVar";
    }
}
