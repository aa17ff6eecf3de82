/*
 * Reads a TABLESTYLE object in one of two layouts chosen by file version. From R2010 the style
 * carries a cell map. The table-wide cell style is read first, then a counted list of cell styles
 * keyed by index, and any index the map lacks is created and registered. Older files store flow
 * direction, margins and wrap options directly, followed by three fixed cell styles. The older
 * layout resolves the text style through a callback before reading heights, colors and six
 * borders.
 */
package unnamed;

import java.io.IOException;

import de.torrino.ac.database.AttachmentPoint;
import de.torrino.ac.database.CellKind;
import de.torrino.ac.database.CellBorder;
import de.torrino.ac.database.CellStyle;
import de.torrino.ac.database.TableCellStyle;
import de.torrino.ac.database.DataType;
import de.torrino.ac.database.FlowDirection;
import de.torrino.ac.database.MeasureKind;
import de.torrino.ac.database.TableStyle;
import de.torrino.ac.database.TableStyles;
import de.torrino.ac.io.dwg.DwgFormatReader;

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
    protected TableStyle create(final DwgFormatReader r)
    {
        return new TableStyle(r.getDocument());
    }

    /**
     * Reads one border as line weight, visibility bit and optional color, in that order.
     */
    private static void readCellMargins(final DwgFormatReader r, final CellBorder m)
    throws IOException
    {
        m.setLineWeight(r.readShort());
        m.setVisible(r.readBit());
        m.setColor(r.readOptionalColor());
    }

    static void readTableStyleData(final DwgFormatReader r, final TableCellStyle h, final long style_id)
    throws IOException
    {
        // The text style callback is registered for style_id before any of the cell style's fields
        // are read.
        r.resolveReference(style_id, new TableStyleCallback(r, h));

        h.setTextHeight(r.readDouble());
        h.setAlignment(AttachmentPoint.fromCode(r.readShort(), AttachmentPoint.TopLeft));
        h.setContentColor(r.readOptionalColor());
        h.setBackgroundColor(r.readOptionalColor());
        h.setHasBackground(r.readBit());

        // The six borders are stored as top, inside horizontal, bottom, left, inside vertical,
        // right; any other order misreads every later field.
        readCellMargins(r, h.getTopBorder());
        readCellMargins(r, h.getInsideHorizontalBorder());
        readCellMargins(r, h.getBottomBorder());
        readCellMargins(r, h.getLeftBorder());
        readCellMargins(r, h.getInsideVerticalBorder());
        readCellMargins(r, h.getRightBorder());

        if (r.isR2007OrLater()) {
            // Unknown codes fall back to DataType.Unknown and MeasureKind.None.
            h.setDataType(DataType.fromCodeOrDefault(r.readSignedInt(), DataType.Unknown));
            h.setLengthMode(MeasureKind.fromCodeOrDefault(r.readSignedInt(), MeasureKind.None));
            h.setDataFormat(r.readStringValue());
        }
    }

    /**
     * Reads the shared cell style through TableObjectReader, then the flags, the kind (with Label
     * as the fallback) and the label text.
     */
    static void readCellData(final long style_id, final DwgFormatReader r, final CellStyle q)
    throws IOException
    {
        TableObjectReader.readCellStyle(style_id, r, q);
        q.setFlags(r.readSignedInt());
        q.setKind(CellKind.fromValue(r.readSignedInt(), CellKind.Label));
        q.setLabel(r.readStringValue());
    }

    @Override
    protected void readFields(final DwgFormatReader r, final TableStyle table_style)
    throws IOException
    {
        final long style_id = table_style.getHandle().getValue();

        if (r.isR2010OrLater()) {
            table_style.setVersion((short) r.readChar());
            table_style.setName(r.readStringValue());
            // Two ints are read and discarded to stay aligned with the stream.
            r.readSignedInt();
            r.readSignedInt();
            r.getPositionAt(style_id);
            final TableStyles cell_map = table_style.getCellMap();
            // A style without a cell map cannot take R2010 data, so reading stops with an
            // InternalError.
            if (cell_map == null) throw new InternalError("Data/version mismatch!");
            readCellData(style_id, r, cell_map.getTableStyle());

            final int cnt = r.readSignedInt();
            for (int i = 0; i < cnt; ++i) {
                final int cell_idx = r.readSignedInt();
                CellStyle q = cell_map.getStyle(cell_idx);
                if (q == null) {
                    // An index missing from the map gets a new Unknown-type style with an empty
                    // name. It is registered before its data is read, so it stays in the map.
                    q = new CellStyle(TableCellType.Unknown, "", cell_idx);
                    cell_map.registerStyle(q);
                }
                readCellData(style_id, r, q);
            }
            
        } else {
            table_style.setName(r.readStringValue());
            final TableStyle h = table_style;
            // A short outside FlowDirection's ordinals falls back to Downwards.
            h.setDirection(EnumUtils.getByOrdinalOr(FlowDirection.values(), r.readShort(), FlowDirection.Downwards));
            h.setOrder(r.readShort());
            h.setHorizontalMargin(r.readDouble());
            h.setVerticalMargin(r.readDouble());
            h.setAutoFit(r.readBit());
            h.setWrapText(r.readBit());

            // Title, header and data styles must be read in this order.
            readTableStyleData(r, h.getTitleCellStyle(), style_id);
            readTableStyleData(r, h.getHeaderCellStyle(), style_id);
            readTableStyleData(r, h.getDataCellStyle(), style_id);
        }
    }
}
