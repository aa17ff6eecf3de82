package unnamed;

import java.io.IOException;

/**
 * Dictionary variable record reader.
 */
class DictionaryVarReader extends NonEntityReader<de.torrino.ac.database.DictionaryVar>
{
    @Override
    protected de.torrino.ac.database.DictionaryVar createObject(de.torrino.ac.io.dwg.DwgReader reader)
    {
        return new de.torrino.ac.database.DictionaryVar(reader.getDatabase());
    }

    @Override
    protected void readObjectData(de.torrino.ac.io.dwg.DwgReader reader, de.torrino.ac.database.DictionaryVar dictVar) throws IOException
    {
        dictVar.setRecordFlags((short)reader.readBits(8));
        dictVar.setValue(reader.readText());
    }

    @Override
    public String getTypeName()
    {
        return "DICTIONARYVAR";
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbDictionaryVar";
    }
}
