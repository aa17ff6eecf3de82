/*
 * Reads a table style in one of two layouts chosen by file version. R2010 and newer files hold a
 * format version, the name, an extended table cell style and a counted list of extended cell
 * styles keyed by id. Older files hold the name, flow direction, margins, suppression switches and
 * three fixed cell styles for title, header and data. Text style handles in cell styles are
 * resolved through callbacks, so those references are filled in only when resolution runs.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcMText;
import de.torrino.ac.db.AcTable;
import de.torrino.ac.db.AcTableStyle;
import de.torrino.ac.db.AcTextStyle;
import de.torrino.ac.db.DataType;
import de.torrino.ac.db.DataUnitType;
import de.torrino.ac.db.table.CellStyleType;
import de.torrino.ac.db.table.ExtendedTableCellStyle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

class DwgTableStyleReader extends DwgObjectReader<AcTableStyle> {
    public static final String AC_CLASS = "AcDbTableStyle";

    @NotNull
    @Override
    protected AcTableStyle create(@NotNull DwgReader dwgReader) {
        return new AcTableStyle(dwgReader.getDrawing());
    }

    /**
     * Each border is three fields in this order: line weight, visibility and true color.
     */
    private static void readBorder(@NotNull DwgReader dwgReader, @NotNull AcTableStyle.TableBorder border) throws IOException {
        border.setLineWeight(dwgReader.readBitShort()); // 170
        border.setVisible(dwgReader.readBool()); // 280
        border.setColor(dwgReader.readTrueColor()); // 64
    }

    /**
     * A handle that does not resolve to a text style only produces a warning and leaves the text
     * style unset. Unknown text attachment values fall back to TopLeft. R2007 and newer files
     * append a data type, a unit type and a format string.
     */
    static void readCellStyle(@NotNull DwgReader dwgReader, @NotNull AcTableStyle.CellStylePre2010 cellStyle, long ownerHandle) throws IOException {
        dwgReader.readHandleAndAddResolver(ownerHandle, textStyleHandle -> {
            AcTextStyle textStyle = textStyleHandle.getObjectAs(AcTextStyle.class);
            if (textStyle == null) {
                dwgReader.showHandleReferenceWarning(textStyleHandle, "STYLE");
            } else {
                cellStyle.setTextStyle(textStyle);
            }
        }); // 7
        cellStyle.setTextHeight(dwgReader.readBitDouble()); // 140
        int textAttachment = dwgReader.readBitShort(); // 170
        cellStyle.setTextAttachment(AcMText.Attachment.fromInternal(textAttachment, AcMText.Attachment.TopLeft));
        cellStyle.setTextColor(dwgReader.readTrueColor()); // 64
        cellStyle.setFillColor(dwgReader.readTrueColor()); // 63
        cellStyle.setFilled(dwgReader.readBool()); // 283
        readBorder(dwgReader, cellStyle.getBorderTop()); // top border
        readBorder(dwgReader, cellStyle.getBorderInsideHorizontal()); // inside horizontal border
        readBorder(dwgReader, cellStyle.getBorderBottom()); // bottom border
        readBorder(dwgReader, cellStyle.getBorderLeft()); // left border
        readBorder(dwgReader, cellStyle.getBorderInsideVertical()); // inside vertical border
        readBorder(dwgReader, cellStyle.getBorderRight()); // right border
        // Older files end the cell style after the six borders, so these three fields are read
        // only for R2007 and newer.
        if (dwgReader.isR2007AndNewer()) {
            cellStyle.setDataType(DataType.fromInternal(dwgReader.readBitLong(), DataType.Unknown));
            cellStyle.setDataUnitType(DataUnitType.fromInternal(dwgReader.readBitLong(), DataUnitType.None));
            cellStyle.setDataFormat(dwgReader.readVariableText());
        }
    }

    /**
     * Reads the shared cell style fields through DwgAcadTableReader first, then the id, the cell
     * type class (Label when unknown) and the style name.
     */
    static void readExtendedCellStyle(long ownerHandle, @NotNull DwgReader dwgReader, @NotNull ExtendedTableCellStyle cellStyle) throws IOException {
        DwgAcadTableReader.readCellStyle(ownerHandle, dwgReader, cellStyle);
        cellStyle.setId(dwgReader.readBitLong()); // 91
        cellStyle.setCellTypeClass(AcTableStyle.CellTypeClass.fromInternal(dwgReader.readBitLong(), AcTableStyle.CellTypeClass.Label));
        cellStyle.setCellStyleName(dwgReader.readVariableText()); // 301
    }

    @Override
    protected void readInternalData(@NotNull DwgReader dwgReader, @NotNull AcTableStyle tableStyle) throws IOException {
        // This value is passed as the reference handle for every handle this object reads,
        // including the nested cell styles.
        final long ownerHandle = tableStyle.getHandle().getValue(); // needed for resolving the handle
        if (dwgReader.isR2010AndNewer()) {
            tableStyle.setFormatVersion((short)dwgReader.readRawChar()); // 280
            tableStyle.setName(dwgReader.readVariableText()); // 3
            // These two bit longs and the following handle are read only to advance the stream,
            // and their values are discarded.
            dwgReader.readBitLong();
            dwgReader.readBitLong();
            dwgReader.readHandle(ownerHandle);
            AcTableStyle.DataNew dataNew = tableStyle.getDataNew();
            // The new layout needs the DataNew part, and when the style has none, reading stops
            // with an InternalError.
            if (dataNew == null) {
                throw new InternalError("Data/version mismatch!");
            }
            readExtendedCellStyle(ownerHandle, dwgReader, dataNew.getTableCellStyle());
            // A zero or negative count reads no additional cell styles.
            int nrOfCellStyles = dwgReader.readBitLong();
            for (int i = 0; i < nrOfCellStyles; i++) {
                int cellStyleId = dwgReader.readBitLong();
                // A style already present under this id is filled in place. An unknown id first
                // gets a new style of type Unknown. For example, id 42 with no match is created,
                // added and then read.
                ExtendedTableCellStyle cellStyle = dataNew.getCellStyle(cellStyleId);
                if (cellStyle == null) {
                    cellStyle = new ExtendedTableCellStyle(CellStyleType.Unknown, cellStyleId);
                    dataNew.addCellStyle(cellStyle);
                }
                readExtendedCellStyle(ownerHandle, dwgReader, cellStyle);
            }
        } else {
            tableStyle.setName(dwgReader.readVariableText()); // 3
            AcTableStyle.DataOld dataOld = tableStyle.requireDataOld();
            // Flow direction falls back to Downwards for values the enum does not know.
            dataOld.setFlowDirection(AcTable.VerticalFlowDirection.fromInternal(dwgReader.readBitShort(), AcTable.VerticalFlowDirection.Downwards)); // 70
            dataOld.setFlags(dwgReader.readBitShort()); // 71
            dataOld.setHorizontalCellMargin(dwgReader.readBitDouble()); // 40
            dataOld.setVerticalCellMargin(dwgReader.readBitDouble()); // 41
            dataOld.setSuppressingTitle(dwgReader.readBool()); // 280
            dataOld.setSuppressingColumnHeadings(dwgReader.readBool()); // 281

            // per cell style: text style handle, text height, text attachment, text color, fill color,
            // filled flag and 6 borders with three values each: line weight, visible and color
            readCellStyle(dwgReader, dataOld.getTitleCellStyle(), ownerHandle);
            readCellStyle(dwgReader, dataOld.getHeaderCellStyle(), ownerHandle);
            readCellStyle(dwgReader, dataOld.getDataCellStyle(), ownerHandle);
        }
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "TABLESTYLE";
    }

    @Override
    @NotNull
    public String getAcClass() {
        return AC_CLASS;
    }
}
