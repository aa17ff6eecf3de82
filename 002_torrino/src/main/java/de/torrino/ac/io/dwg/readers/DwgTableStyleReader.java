/*
 * Reads table style objects in one of two layouts, chosen by file version. R2010 and newer files
 * give a format version, a name, some skipped values, one extended cell style for the whole table
 * and a counted list of further cell styles keyed by id. Older files give a name, the flow
 * direction, flags, margins, two suppression flags and three fixed cell styles for title, header
 * and data, in that order. Text style references are handed to handle resolvers rather than set
 * immediately.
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
import de.torrino.annotation.Nullable;

import java.io.IOException;

class DwgTableStyleReader extends DwgObjectReader<AcTableStyle> {

    @NotNull
    @Override
    protected AcTableStyle create(@NotNull final DwgReader reader) {
        return new AcTableStyle(reader.getDrawing());
    }

    /**
     * Each border is stored as a line weight, a visibility bool and a true color, in that order.
     */
    private static void readBorder(@NotNull final DwgReader reader, @NotNull final AcTableStyle.TableBorder border) throws IOException {
        border.setLineWeight(reader.readBitShort());
        border.setVisible(reader.readBool());
        border.setColor(reader.readTrueColor());
    }

    static void readCellStyle(@NotNull final DwgReader reader, @NotNull final AcTableStyle.CellStylePre2010 cellStyle, final long tableHandle) throws IOException {

        // The text style handle comes first. The callback sets the style once the handle is
        // resolved, or warns with "STYLE" when the target is not an AcTextStyle.
        reader.readHandleAndAddResolver(tableHandle, handle -> {
            final AcTextStyle textStyle = handle.getObjectAs(AcTextStyle.class);
            if (textStyle == null) {
                reader.showHandleReferenceWarning(handle, "STYLE");
            } else {
                cellStyle.setTextStyle(textStyle);
            }
        });

        cellStyle.setTextHeight(reader.readBitDouble());
        // Attachment codes that fromInternal does not know fall back to TopLeft.
        cellStyle.setTextAttachment(AcMText.Attachment.fromInternal(reader.readBitShort(), AcMText.Attachment.TopLeft));
        cellStyle.setTextColor(reader.readTrueColor());
        cellStyle.setFillColor(reader.readTrueColor());
        cellStyle.setFilled(reader.readBool());

        // The six borders come in a fixed stream order: top, inside horizontal, bottom, left,
        // inside vertical, right. Reordering these calls would misread every later field.
        readBorder(reader, cellStyle.getBorderTop());
        readBorder(reader, cellStyle.getBorderInsideHorizontal());
        readBorder(reader, cellStyle.getBorderBottom());
        readBorder(reader, cellStyle.getBorderLeft());
        readBorder(reader, cellStyle.getBorderInsideVertical());
        readBorder(reader, cellStyle.getBorderRight());

        // Only R2007 and newer files add the data type, unit type and format string. Unknown codes
        // fall back to Unknown and None.
        if (reader.isR2007AndNewer()) {
            cellStyle.setDataType(DataType.fromInternal(reader.readBitLong(), DataType.Unknown));
            cellStyle.setDataUnitType(DataUnitType.fromInternal(reader.readBitLong(), DataUnitType.None));
            cellStyle.setDataFormat(reader.readVariableText());
        }
    }

    /**
     * An extended cell style is the common cell style read by DwgAcadTableReader, followed by an
     * id, a type class (falling back to Label) and a name.
     */
    static void readExtendedCellStyle(long tableHandle, @NotNull final DwgReader reader, @NotNull final ExtendedTableCellStyle cellStyle) throws IOException {
        DwgAcadTableReader.readCellStyle(tableHandle, reader, cellStyle);
        cellStyle.setId(reader.readBitLong());
        cellStyle.setCellTypeClass(AcTableStyle.CellTypeClass.fromInternal(reader.readBitLong(), AcTableStyle.CellTypeClass.Label));
        cellStyle.setCellStyleName(reader.readVariableText());
    }

    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectReadInfo, @NotNull AcTableStyle dwgObject) throws IOException {

        // The object's own handle value is passed to every handle read and resolver in this
        // object.
        final long tableHandle = dwgObject.getHandle().getValue();

        if (reader.isR2010AndNewer()) {
            // The format version is stored in one raw byte and kept as a short.
            dwgObject.setFormatVersion((short) reader.readRawChar());
            dwgObject.setName(reader.readVariableText());
            // skipped values
            reader.readBitLong();
            reader.readBitLong();
            reader.readHandle(tableHandle);
            AcTableStyle.DataNew dataNew = dwgObject.getDataNew();
            // A 2010-layout object must already have its new-format data, or reading stops with an
            // InternalError.
            if (dataNew == null) {
                throw new InternalError("Data/version mismatch!");
            }
            readExtendedCellStyle(tableHandle, reader, dataNew.getTableCellStyle());
            int numCellStyles = reader.readBitLong();
            // Each entry is an id followed by a style. An id that is already known refills that
            // style in place, and an unknown id adds a new style of type Unknown. For example,
            // with a count of 2 and ids 5 and 99, where only 5 exists, style 5 is overwritten and
            // style 99 is added. A repeated id overwrites the earlier read.
            for (int i = 0; i < numCellStyles; i++) {
                int styleId = reader.readBitLong();
                ExtendedTableCellStyle cellStyle = dataNew.getCellStyle(styleId);
                if (cellStyle == null) {
                    cellStyle = new ExtendedTableCellStyle(CellStyleType.Unknown, styleId);
                    dataNew.addCellStyle(cellStyle);
                }
                readExtendedCellStyle(tableHandle, reader, cellStyle);
            }
        } else {
            dwgObject.setName(reader.readVariableText());
            final AcTableStyle.DataOld dataOld = dwgObject.requireDataOld();
            // Unknown flow direction codes fall back to Downwards.
            dataOld.setFlowDirection(AcTable.VerticalFlowDirection.fromInternal(reader.readBitShort(), AcTable.VerticalFlowDirection.Downwards));
            dataOld.setFlags(reader.readBitShort());
            dataOld.setHorizontalCellMargin(reader.readBitDouble());
            dataOld.setVerticalCellMargin(reader.readBitDouble());
            dataOld.setSuppressingTitle(reader.readBool());
            dataOld.setSuppressingColumnHeadings(reader.readBool());
            readCellStyle(reader, dataOld.getTitleCellStyle(), tableHandle);
            readCellStyle(reader, dataOld.getHeaderCellStyle(), tableHandle);
            readCellStyle(reader, dataOld.getDataCellStyle(), tableHandle);
        }
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "TABLESTYLE";
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        // Table styles have no fixed DWG type code, so null is returned.
        return null;
    }

    @NotNull
    @Override
    public String getAcClass() {
        return "AcDbTableStyle";
    }

    @NotNull
    @Override
    public Class<AcTableStyle> getDecaffClass() {
        return AcTableStyle.class;
    }
}
