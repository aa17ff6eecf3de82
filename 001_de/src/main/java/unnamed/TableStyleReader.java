package unnamed;

import java.io.IOException;

import de.torrino.ac.database.AttachmentPoint;
import de.torrino.ac.database.CellAlignment;
import de.torrino.ac.database.CellDataLabel;
import de.torrino.ac.database.CellFormatHolder;
import de.torrino.ac.database.CellMap;
import de.torrino.ac.database.CellProperties;
import de.torrino.ac.database.CellStyle;
import de.torrino.ac.database.DataType;
import de.torrino.ac.database.MeasureKind;
import de.torrino.ac.database.TableStyle;
import de.torrino.ac.io.dwg.DwgReader2;

/**
 * Codec for TABLESTYLE
 */
class TableStyleReader extends AbstractEntryCodec<TableStyle>
{
    @Override
    public String getDxfName()
    {
        return "TABLESTYLE";
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbTableStyle";
    }

    @Override
    protected TableStyle create(final DwgReader2 r)
    {
        return new TableStyle(r.getDocument());
    }

    private static void readCellMargins(final DwgReader2 r, final CellProperties m)
    throws IOException
    {
        m.setMargin(r.readShort());
        m.setVisible(r.readBit());
        m.setMarginValue(r.readOptionalColor());
    }

    static void readTableStyleData(final DwgReader2 r, final CellStyle h, final long style_id)
    throws IOException
    {
        // The text style handle is resolved lazily through the callback, which may fire after this
        // method returns.
        r.resolveReference(style_id, new TableStyleCallback(r, h));

        h.setHeight(r.readDouble());
        // Unknown alignment codes fall back to TopLeft.
        h.setAlignment(AttachmentPoint.fromValue(r.readShort(), AttachmentPoint.TopLeft));
        h.setBorderWidth(r.readOptionalColor());
        h.setBorderHeight(r.readOptionalColor());
        h.setInherited(r.readBit());

        // The six margin blocks must be read in this exact order to match the stream layout.
        readCellMargins(r, h.getFormat());
        readCellMargins(r, h.getBorder());
        readCellMargins(r, h.getContent());
        readCellMargins(r, h.getMargins());
        readCellMargins(r, h.getTitle());
        readCellMargins(r, h.getHeader());

        // Data type, measure kind and description exist only in the new format.
        if (r.hasFlagJ()) {
            h.setDataType(DataType.fromCode(r.readSignedInt(), DataType.Unknown));
            h.setMeasureKind(MeasureKind.fromCode(r.readSignedInt(), MeasureKind.None));
            h.setDescription(r.readStringValue());
        }
    }

    /**
     * Reads the shared cell data first, then the fields specific to table styles.
     */
    static void readCellData(final long style_id, final DwgReader2 r, final CellData q)
    throws IOException
    {
        TableObjectReader.readCellData(style_id, r, q);
        q.setFlags(r.readSignedInt());
        q.setLabel(CellDataLabel.fromCode(r.readSignedInt(), CellDataLabel.Label));
        q.setName(r.readStringValue());
    }

    @Override
    protected void readFields(final DwgReader2 r, final TableStyle table_style)
    throws IOException
    {
        final long style_id = table_style.getHandle().getValue();

        // The legacy layout stores a cell map; the other layout stores a format holder with
        // header, data and title styles.
        if (r.hasFlagK()) {
            table_style.setVersion((short) r.readChar());
            table_style.setDescription(r.readStringValue());
            // These two ints are read only to advance the stream; their values are not used.
            r.readSignedInt();
            r.readSignedInt();
            r.getPositionAt(style_id);
            final CellMap cell_map = table_style.getCellMap();
            // A legacy style without a cell map cannot be read, so this fails hard.
            if (cell_map == null) throw new InternalError("Data/version mismatch!");
            readCellData(style_id, r, cell_map.getCells());

            final int cnt = r.readSignedInt();
            for (int i = 0; i < cnt; ++i) {
                final int cell_idx = r.readSignedInt();
                CellData q = cell_map.getCell(cell_idx);
                // A cell index not yet in the map gets a new cell of Unknown type, so every
                // counted block is still read.
                if (q == null) {
                    q = new CellData(TableCellType.Unknown, cell_idx);
                    cell_map.addCell(q);
                }
                readCellData(style_id, r, q);
            }
            
        } else {
            table_style.setDescription(r.readStringValue());
            final CellFormatHolder h = table_style.getFormatHolder();
            h.setAlignment(CellAlignment.fromCode(r.readShort(), CellAlignment.Downwards));
            h.setFlags(r.readShort());
            h.setHeight(r.readDouble());
            h.setWidth(r.readDouble());
            h.setBold(r.readBit());
            h.setItalic(r.readBit());

            // Header, data and title styles must be read in this order.
            readTableStyleData(r, h.getHeader(), style_id);
            readTableStyleData(r, h.getData(), style_id);
            readTableStyleData(r, h.getTitle(), style_id);
        }
    }
}
