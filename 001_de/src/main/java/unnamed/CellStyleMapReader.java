package unnamed;

import java.io.IOException;

/**
 * Cell style map reader.
 */
class CellStyleMapReader extends NonEntityReader<de.torrino.ac.database.CellStyleMap>
{
    @Override
    protected de.torrino.ac.database.CellStyleMap createObject(de.torrino.ac.io.dwg.DwgReader reader)
    {
        return new de.torrino.ac.database.CellStyleMap(reader.getDatabase());
    }

    @Override
    protected void readObjectData(de.torrino.ac.io.dwg.DwgReader reader, de.torrino.ac.database.CellStyleMap styleMap) throws IOException
    {
        final long handle = styleMap.getHandle().getValue();
        int count = reader.readBitLong();
        for (int i = 0; i < count; i++)
        {
            final TableCellStyle record = new TableCellStyle(TableCellType.Unknown, i);
            TableStyleReader.readCellData(handle, reader, record);
            styleMap.getCellStyles().add(record);
        }
    }

    @Override
    public String getTypeName()
    {
        return "CELLSTYLEMAP";
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbCellStyleMap";
    }
}
