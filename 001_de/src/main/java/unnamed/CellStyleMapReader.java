/*
 * Reads a cell style map: a signed count followed by that many cell styles, each filled by
 * TableStyleReader.readCellData using the map's handle.
 */
package unnamed;

import java.io.IOException;

/**
 * Cell style map reader.
 */
class CellStyleMapReader extends AbstractEntryCodec<de.torrino.ac.database.CellStyleMap>
{
    @Override
    protected de.torrino.ac.database.CellStyleMap create(de.torrino.ac.io.dwg.DwgFormatReader reader)
    {
        return new de.torrino.ac.database.CellStyleMap(reader.getDocument());
    }

    @Override
    protected void readFields(de.torrino.ac.io.dwg.DwgFormatReader reader, de.torrino.ac.database.CellStyleMap styleMap) throws IOException
    {
        final long handle = styleMap.getHandle().getValue();
        // A count of zero or less reads nothing and leaves the style list empty; each style starts
        // as Unknown with an empty name and its loop index, so the third gets 2.
        int count = reader.readSignedInt();
        for (int i = 0; i < count; i++)
        {
            final de.torrino.ac.database.CellStyle record = new de.torrino.ac.database.CellStyle(TableCellType.Unknown, "", i);
            TableStyleReader.readCellData(handle, reader, record);
            styleMap.getCellStyles().add(record);
        }
    }

    @Override
    public String getDxfName()
    {
        return "CELLSTYLEMAP";
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbCellStyleMap";
    }
}
