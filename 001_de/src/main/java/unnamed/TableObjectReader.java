package unnamed;

import de.torrino.autocad.AutocadException;
import de.torrino.autocad.DrawingReader;
import de.torrino.ac.database.AttachmentPoint;
import de.torrino.ac.database.CellBorderOverride;
import de.torrino.ac.database.CellEntry;
import de.torrino.ac.database.CellOverrideFlags;
import de.torrino.ac.database.CellProperties;
import de.torrino.ac.database.CellStyle;
import de.torrino.ac.database.CellType;
import de.torrino.ac.database.DataType;
import de.torrino.ac.database.DataValue;
import de.torrino.ac.database.FlowDirection;
import de.torrino.ac.database.GridSide;
import de.torrino.ac.database.MeasureKind;
import de.torrino.ac.database.CellRowKind;
import de.torrino.ac.database.TableEntity;
import de.torrino.ac.database.TableOverrideFlags;
import de.torrino.ac.database.ValueState;
import de.torrino.ac.io.dwg.DwgReader2;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * TABLE loader.
 */
class TableObjectReader extends AbstractInsertReader<TableEntity> {
    @Override
    protected TableEntity create(DwgReader2 r) {
        return new TableEntity(r.getDocument());
    }

    @Override
    public String getDxfName() {
        return "ACAD_TABLE";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbTable";
    }

    @Override
    protected void readFields(DwgReader2 r, ChunkRecord chunk, TableEntity obj) throws IOException {
        super.readFields(r, chunk, obj);
        if (r.isVersionedTable()) {
            readVersionedTableData(r, obj);
        }
        else {
            readTableData(r, obj);
        }
    }

    private static void readTableData(DwgReader2 r, TableEntity tableEntity) throws IOException {
        tableEntity.setTableFlags(NumberUtil.unsignedValue(r.readShort()));

        long objectHandle = tableEntity.getHandleRef().getValue();

        r.seekAndRead(objectHandle, new TableDataCallback(tableEntity));

        tableEntity.setPosition(r.readLocation());

        int cols = readSize(r);
        tableEntity.setColumnCount(cols);
        int rows = readSize(r);
        tableEntity.setRowCount(rows);

        double[] columnWidths = new double[cols];
        for (int i = 0; i < cols; i++) {
            columnWidths[i] = r.readDouble();
        }
        tableEntity.setColumnWidths(columnWidths);
        double[] rowHeights = new double[rows];
        for (int i = 0; i < rows; i++) {
            rowHeights[i] = r.readDouble();
        }
        tableEntity.setRowHeights(rowHeights);

        int cellCount;
        try {
            cellCount = Math.multiplyExact(cols, rows);
        }
        catch (ArithmeticException e) {
            throw new AutocadException("Invalid table size: " + cols + " x " + rows);
        }
        // one entry per cell, pre-allocate space
        List<CellEntry> rowData = new ArrayList<>(cellCount);
        for (int i = cellCount; i > 0; i--) {
            CellEntry cellEntry = new CellEntry();
            rowData.add(cellEntry);
            CellType cellType = CellType.fromCode(r.readShort());
            if (cellType == CellType.Unknown)
                throw new AutocadException("Unknown cell type!");
            cellEntry.setType(cellType);
            cellEntry.setContentSide(GridSide.fromCode(r.readByte()));
            cellEntry.setFirstFlag(r.readBoolean());
            cellEntry.setSecondFlag(r.readBoolean());
            cellEntry.setColumnSpan((short) r.readInt());
            cellEntry.setRowSpan((short) r.readInt());
            cellEntry.setRotation(r.readDouble());
            switch (cellEntry.getType()) {
                case Text:
                    if (r.seekAndRead(objectHandle, new CellTextCallback(cellEntry)) != 0 || r.isExtended())
                        break;
                    cellEntry.setTextContent(r.readString());
                    break;
                case Block:
                    r.seekAndRead(objectHandle, new BlockRecordCallback(cellEntry));
                    cellEntry.setBlockScale(r.readDouble());
                    if (r.readBoolean()) {
                        int attributeCount = NumberUtil.unsignedValue(r.readShort());
                        List<CellAttribute> attributes = new ArrayList<>(attributeCount);
                        for (int j = 0; j < attributeCount; j++) {
                            CellAttribute attribute = new CellAttribute();
                            r.seekAndRead(objectHandle, new AttdefCallback(attribute));
                            r.readShort(); // value is not used
                            attribute.setTag(r.readString());
                            attributes.add(attribute);
                        }
                        cellEntry.setBlockAttributes(attributes);
                    }
                    break;
                default:
                    break;
            }
            if (r.readBoolean()) {
                EnumFlags<CellOverrideFlags> override = CellOverrideFlags.of(r.readInt());
                CellProperties properties = cellEntry.getProperties();
                cellEntry.setPropertySide(GridSide.fromCode(r.readByte()));
                if (override.contains(CellOverrideFlags.OverrideCellAlignment))
                    properties.setAlignment(AttachmentPoint.fromCodeOrDefault(r.readShort(), AttachmentPoint.TopLeft));
                if (override.contains(CellOverrideFlags.OverrideBackgroundFill))
                    properties.setBackgroundFill(r.readBoolean());
                if (override.contains(CellOverrideFlags.OverrideBackgroundColor))
                    properties.setBackgroundColor(r.readColor().getIndex());
                if (override.contains(CellOverrideFlags.OverrideContentColor))
                    properties.setContentColor(r.readColor().getIndex());
                if (override.contains(CellOverrideFlags.OverrideTextStyle))
                    r.seekAndRead(objectHandle, new StyleTableCallback(properties));
                if (override.contains(CellOverrideFlags.OverrideTextHeight))
                    properties.setTextHeight(r.readDouble());
                if (override.contains(CellOverrideFlags.OverrideTopGridColor))
                    properties.setGridColor(GridSide.Top, r.readColor().getIndex());
                if (override.contains(CellOverrideFlags.OverrideTopGridLineWeight))
                    properties.setGridLineWeight(GridSide.Top, r.readShort());
                if (override.contains(CellOverrideFlags.OverrideTopGridVisibility))
                    properties.setGridVisible(GridSide.Top, r.readShort() != 0);
                if (override.contains(CellOverrideFlags.OverrideRightGridColor))
                    properties.setGridColor(GridSide.Right, r.readColor().getIndex());
                if (override.contains(CellOverrideFlags.OverrideRightGridLineWeight))
                    properties.setGridLineWeight(GridSide.Right, r.readShort());
                if (override.contains(CellOverrideFlags.OverrideRightGridVisibility))
                    properties.setGridVisible(GridSide.Right, r.readShort() != 0);
                if (override.contains(CellOverrideFlags.OverrideBottomGridColor))
                    properties.setGridColor(GridSide.Bottom, r.readColor().getIndex());
                if (override.contains(CellOverrideFlags.OverrideBottomGridLineWeight))
                    properties.setGridLineWeight(GridSide.Bottom, r.readShort());
                if (override.contains(CellOverrideFlags.OverrideBottomGridVisibility))
                    properties.setGridVisible(GridSide.Bottom, r.readShort() != 0);
                if (override.contains(CellOverrideFlags.OverrideLeftGridColor))
                    properties.setGridColor(GridSide.Left, r.readColor().getIndex());
                if (override.contains(CellOverrideFlags.OverrideLeftGridLineWeight))
                    properties.setGridLineWeight(GridSide.Left, r.readShort());
                if (override.contains(CellOverrideFlags.OverrideLeftGridVisibility))
                    properties.setGridVisible(GridSide.Left, r.readShort() != 0);
            }
            if (r.isExtended()) {
                cellEntry.setValueFlags(r.readInt());
                readTableValue(objectHandle, r);
            }
        }
        tableEntity.setRows(rowData);
        if (r.readBoolean()) {
            EnumFlags<TableOverrideFlags> overrides = TableOverrideFlags.of(r.readInt());
            CellStyle styleOverrides = tableEntity.getOverrides();
            if (overrides.contains(TableOverrideFlags.OverrideTitleSuppressed))
                styleOverrides.setFlag(r.readBoolean());
            if (overrides.contains(TableOverrideFlags.OverrideHeaderSuppressed))
                ;
            if (overrides.contains(TableOverrideFlags.OverrideFlowDirection))
                styleOverrides.setLayout(r.readShort() != 0 ? FlowDirection.Upwards : FlowDirection.Downwards);
            if (overrides.contains(TableOverrideFlags.OverrideHorizontalCellMargin))
                styleOverrides.setWidth(r.readDouble());
            if (overrides.contains(TableOverrideFlags.OverrideVerticalCellMargin))
                styleOverrides.setHeight(r.readDouble());
            if (overrides.contains(TableOverrideFlags.OverrideTitleRowColor))
                styleOverrides.setRowColor(CellRowKind.Title, r.readColor().getIndex());
            if (overrides.contains(TableOverrideFlags.OverrideHeaderRowColor))
                styleOverrides.setRowColor(CellRowKind.Header, r.readColor().getIndex());
            if (overrides.contains(TableOverrideFlags.OverrideDataRowColor))
                styleOverrides.setRowColor(CellRowKind.Data, r.readColor().getIndex());
            if (overrides.contains(TableOverrideFlags.OverrideTitleRowNoFill))
                styleOverrides.setRowNoFill(CellRowKind.Title, r.readBoolean());
            if (overrides.contains(TableOverrideFlags.OverrideHeaderRowNoFill))
                styleOverrides.setRowNoFill(CellRowKind.Header, r.readBoolean());
            if (overrides.contains(TableOverrideFlags.OverrideDataRowNoFill))
                styleOverrides.setRowNoFill(CellRowKind.Data, r.readBoolean());
            if (overrides.contains(TableOverrideFlags.OverrideTitleRowFillColor))
                styleOverrides.setRowFillColor(CellRowKind.Title, r.readColor().getIndex());
            if (overrides.contains(TableOverrideFlags.OverrideHeaderRowFillColor))
                styleOverrides.setRowFillColor(CellRowKind.Header, r.readColor().getIndex());
            if (overrides.contains(TableOverrideFlags.OverrideDataRowFillColor))
                styleOverrides.setRowFillColor(CellRowKind.Data, r.readColor().getIndex());
            if (overrides.contains(TableOverrideFlags.OverrideTitleRowAlignment))
                styleOverrides.setRowAlignment(CellRowKind.Title, AttachmentPoint.fromCodeOrDefault(r.readShort(), AttachmentPoint.TopCenter));
            if (overrides.contains(TableOverrideFlags.OverrideHeaderRowAlignment))
                styleOverrides.setRowAlignment(CellRowKind.Header, AttachmentPoint.fromCodeOrDefault(r.readShort(), AttachmentPoint.MiddleCenter));
            if (overrides.contains(TableOverrideFlags.OverrideDataRowAlignment))
                styleOverrides.setRowAlignment(CellRowKind.Data, AttachmentPoint.fromCodeOrDefault(r.readShort(), AttachmentPoint.MiddleCenter));
            if (overrides.contains(TableOverrideFlags.OverrideTitleRowTextStyle))
                r.seekAndRead(objectHandle, new TitleStyleCallback(styleOverrides));
            if (overrides.contains(TableOverrideFlags.OverrideHeaderRowTextStyle))
                r.seekAndRead(objectHandle, new HeaderStyleCallback(styleOverrides));
            if (overrides.contains(TableOverrideFlags.OverrideDataRowTextStyle))
                r.seekAndRead(objectHandle, new DataStyleCallback(styleOverrides));
            if (overrides.contains(TableOverrideFlags.OverrideTitleRowHeight))
                styleOverrides.setRowHeight(CellRowKind.Title, r.readDouble());
            if (overrides.contains(TableOverrideFlags.OverrideHeaderRowHeight))
                styleOverrides.setRowHeight(CellRowKind.Header, r.readDouble());
            if (overrides.contains(TableOverrideFlags.OverrideDataRowHeight))
                styleOverrides.setRowHeight(CellRowKind.Data, r.readDouble());
        }
        if (r.readBoolean()) {
            EnumFlags<CellBorderOverride> overridden = CellBorderOverride.of(r.readInt());
            CellStyle styleOverrides = tableEntity.getOverrides();
            for (CellBorderOverride override : CellBorderOverride.values()) {
                if (!overridden.contains(override))
                    continue;
                // set new value
                override.applyShort(styleOverrides, Short.valueOf(r.readColor().getIndex()));
            }
        }
        if (r.readBoolean()) {
            EnumFlags<CellBorderOverride> overridden = CellBorderOverride.of(r.readInt());
            CellStyle styleOverrides = tableEntity.getOverrides();
            for (CellBorderOverride override : CellBorderOverride.values()) {
                if (!overridden.contains(override))
                    continue;
                override.clearShort(styleOverrides, Short.valueOf(r.readShort()));
            }
        }
        if (r.readBoolean()) {
            EnumFlags<CellBorderOverride> overridden = CellBorderOverride.of(r.readInt());
            CellStyle styleOverrides = tableEntity.getOverrides();
            for (CellBorderOverride override : CellBorderOverride.values()) {
                if (!overridden.contains(override))
                    continue;
                // set new value
                override.applyBoolean(styleOverrides, Boolean.valueOf(r.readShort() != 0));
            }
        }
    }

    private static void readVersionedTableData(DwgReader2 r, TableEntity obj) throws IOException {
        long objectHandle = obj.getHandleRef().getValue();
        // header values which are skipped
        r.readByte();
        r.skipHandle(objectHandle);
        r.readInt();
        if (r.hasExtraHeader()) {
            r.readInt();
        }
        else {
            r.readBoolean();
        }

        TableContext extObject = obj.getExtensionData();
        readCellTree(objectHandle, r, extObject.getTableContent());

        r.readShort();

        obj.setPosition(r.readLocation());

        int hasLayout = r.readInt();
        if (hasLayout != 0) {
            // Read layout data
            CellLayout cellLayout = extObject.getLayout();
            cellLayout.setDirection(LayoutDirection.fromCode(r.readInt()));
            cellLayout.setMeasure(LayoutMeasure.fromCode(r.readInt()));
            cellLayout.setScale(r.readDouble());
            cellLayout.setCount(r.readInt());
            cellLayout.setIndex(r.readInt());
            int points = r.readInt();
            for (int i = 0; i < points; i++) {
                Point3 pt = r.readPoint3D();
                double scale = r.readDouble();
                int index = r.readInt();
                cellLayout.getPoints().add(new CellGridPoint(pt, scale, index));
            }
        }

        int spanCount = r.readInt();
        for (int i = 0; i < spanCount; i++) {
            Point3 pt = r.readPoint3D();
            int rowSpan = r.readInt();
            int columnSpan = r.readInt();
            extObject.getPendingItems().add(new CellIndexRef(pt, rowSpan, columnSpan));
        }
    }

    static void readCellTree(long objectHandle, DwgReader2 r, TableContentObject tree) throws IOException {
        tree.setName(r.readString());
        tree.setDescription(r.readString());
        int columnCount = r.readInt();
        for (int i = 0; i < columnCount; i++) {
            TableColumnObject column = new TableColumnObject();
            tree.addColumn(column);
            LinkedTableDataColumn columnData = column.getLinkedData();
            columnData.setContent(r.readString());
            readCellMap(objectHandle, r, columnData.getFormattedText());
            readCellStyle(objectHandle, r, column.getFormattedData().getColumnData());
            TableColumn columnAttr = column.getColumnData();
            columnAttr.setIndex(r.readInt());
            columnAttr.setWidth(r.readDouble());
        }
        int rowCount = r.readInt();
        for (int i = 0; i < rowCount; i++) {
            RowGroup row = new RowGroup();
            tree.addRow(row);
            LinkedTableDataRow rowData = row.getRows();
            int cellCount = r.readInt();
            for (int ii = 0; ii < cellCount; ii++) {
                CellNode node = new CellNode();
                rowData.getCells().add(node);
                readCellNode(objectHandle, r, node);
            }
            readCellMap(objectHandle, r, rowData.getExtra());
            readCellStyle(objectHandle, r, row.getFormattedRows().getTableRow());
            TableRow rowAttr = row.getTableRow();
            rowAttr.setIndex(r.readInt());
            rowAttr.setHeight(r.readDouble());
        }
        int callbackCount = r.readInt();
        for (int i = 0; i < callbackCount; i++) {
            r.seekAndRead(objectHandle, new TableContentObjectAdder(tree));
        }
        readCellStyle(objectHandle, r, tree.getTableContent());
        int mergeCount = r.readInt();
        for (int i = 0; i < mergeCount; i++) {
            int startRowIndex = r.readInt();
            int startColumnIndex = r.readInt();
            int lastRowIndex = r.readInt();
            int lastColumnIndex = r.readInt();
            tree.getMerges().add(new MergeRegion(startRowIndex, startColumnIndex, lastRowIndex, lastColumnIndex));
        }
        r.seekAndRead(objectHandle, new TableContentCallback(tree));
    }

    private static void readCellNode(long objectHandle, DwgReader2 r, CellNode node) throws IOException {
        LinkedTableDataCell nodeData = node.getCell();
        nodeData.setCellFormat(CellFormat.fromCode(r.readInt()));
        nodeData.setContent(r.readString());
        readCellMap(objectHandle, r, nodeData.getFormattedText());
        if (r.readInt() != 0) {
            // reference info present
            ObjectRef objectRef = new ObjectRef();
            nodeData.setReference(objectRef);
            r.seekAndRead(objectHandle, new CellRefCallback(objectRef));
            objectRef.setRefOne(r.readInt());
            objectRef.setRefTwo(r.readInt());
            objectRef.setRefThree(r.readInt());
        }
        int contentCount = r.readInt();
        for (int i = 0; i < contentCount; i++) {
            CellValue<?> cellValue = readCellContent(objectHandle, r);
            nodeData.getCellContents().add(cellValue);
            int attributeCount = r.readInt();
            if (attributeCount > 0) {
                for (int ii = 0; ii < attributeCount; ii++) {
                    CellAttribute attribute = new CellAttribute();
                    cellValue.addAttribute(attribute);
                    r.seekAndRead(objectHandle, new CellAttributeCallback(attribute));
                    attribute.setTag(r.readString());
                    attribute.setFlags(r.readInt());
                }
            }
            if (r.readInt() != 0) {
                // Format info present
                readCellProperties(objectHandle, r, cellValue.getFormat());
            }
        }
        readCellStyle(objectHandle, r, node.getFormatOwner().getCellFormat());
        readCellFormat(objectHandle, r, node.getProperties());
    }

    private static void readCellFormat(long objectHandle, DwgReader2 r, TableCell format) throws IOException {
        format.setSpan(r.readInt());
        if (r.readInt() != 0) {
            // style flag present
            CellData cellData = format.getContent();
            cellData.setIndex(r.readInt());
            cellData.setWidth(r.readDouble());
            cellData.setHeight(r.readDouble());
            cellData.setFlag(r.readInt());
            r.seekAndRead(objectHandle, new CellDataCallback(cellData));
            if (cellData.getFlag() != 0) {
                CellExtras cellExtras = cellData.getExtras();
                cellExtras.setFirstMargin(r.readLocation());
                cellExtras.setSecondMargin(r.readLocation());
                cellExtras.setThirdMargin(r.readDouble());
                cellExtras.setFourthMargin(r.readDouble());
                cellExtras.setFifthMargin(r.readDouble());
                cellExtras.setSixthMargin(r.readDouble());
                cellExtras.setFlag(r.readInt());
            }
        }
    }

    private static CellValue<?> readCellContent(long objectHandle, DwgReader2 r) throws IOException {
        EnumFlags<CellContentFlags> type = CellContentFlags.of(r.readInt());
        if (type.contains(CellContentFlags.Value))
            return new ValueContent(readTableValue(objectHandle, r));
        if (type.contains(CellContentFlags.Field)) {
            FieldContent content = new FieldContent();
            r.seekAndRead(objectHandle, new FieldCallback(content));
            return content;
        }
        if (type.contains(CellContentFlags.Block)) {
            BlockContent content = new BlockContent();
            r.seekAndRead(objectHandle, new BlockContentCallback(content));
            return content;
        }
        throw new AutocadException("No cell content definition flags set!");
    }

    static void readCellMap(long objectHandle, DwgReader2 r, FormattedText container) throws IOException {
        container.setKind(r.readInt());
        int count = r.readInt();
        Map<String, DataValue> target = container.getValues().getMap();
        for (int i = 0; i < count; i++) {
            String key = r.readString();
            DataValue value = readTableValue(objectHandle, r);
            target.put(key, value);
        }
    }

    private static void readCellProperties(long objectHandle, DwgReader2 r, CellAttributes attributes) throws IOException {
        attributes.setBorderType(BorderType.fromCode(r.readInt()));
        attributes.setOrientation(CellOrientation.fromCode(r.readInt()));
        attributes.setDataType(DataType.fromCodeOrDefault(r.readInt(), DataType.Unknown));
        attributes.setMeasureKind(MeasureKind.fromCodeOrDefault(r.readInt(), MeasureKind.None));
        attributes.setName(r.readString());
        attributes.setAngle(Angle.of(r.readDouble()));
        attributes.setValue(r.readDouble());
        attributes.setAlignment(AttachmentPoint.fromCodeOrDefault(r.readInt(), AttachmentPoint.TopLeft));
        attributes.setFlag(r.readDoubleValue());
        r.seekAndRead(objectHandle, new StyleCallback(attributes));
        attributes.setWidth(r.readDouble());
    }

    static void readCellStyle(long objectHandle, DwgReader2 r, TableFormat format) throws IOException {
        TableCellType newRef = TableCellType.fromIndex(r.readInt());
        TableCellType activeRef = format.getAlign();
        if (activeRef == TableCellType.Unknown) {
            format.setAlign(newRef);
        }
        else if (newRef != format.getAlign())
            throw new AutocadException(String.format("Unexpected cell style format: %s instead of %s!", newRef, format.getAlign()));
        if (r.readShort() != 0) {
            // flag is present
            format.setBorderStyle(BorderType.fromCode(r.readInt()));
            format.setSecondBorderStyle(BorderType.fromCode(r.readInt()));
            format.setBorderWidth(r.readDoubleValue());
            format.setSizeAttribute(TextDirection.fromCode(r.readInt()));
            readCellProperties(objectHandle, r, format.ensureContentFormat());
            if (r.readShort() != 0) {
                // margins present
                CellMargins titleFormat = format.ensureMargins();
                readCellMargins(r, titleFormat);
            }
            int colCount = r.readInt();
            for (int i = 0; i < colCount; i++) {
                ColumnFormat column = new ColumnFormat(r.readFormatName(), ColumnFormatType.fromCode(r.readInt()));
                format.getColumnFormats().add(column);
                column.setDataType(CellDataType.fromCode(r.readInt()));
                column.setUnitType(CellUnitType.fromCode(r.readInt()));
                column.setFormatText(r.readDoubleValue());
                column.setFormatInt(r.readInt());
                r.seekAndRead(objectHandle, new LTypeCallback(column));
                column.setFlag(r.readInt() != 0);
                column.setScale(r.readDouble());
            }
        }
    }

    private static void readCellMargins(DwgReader2 r, CellMargins margins) {
        margins.setFirstMargin(r.readDouble());
        margins.setSecondMargin(r.readDouble());
        margins.setThirdMargin(r.readDouble());
        margins.setFourthMargin(r.readDouble());
        margins.setFifthMargin(r.readDouble());
        margins.setSixthMargin(r.readDouble());
    }

    static DataValue readTableValue(long objectHandle, DwgReader2 r) throws IOException {
        EnumFlags<ValueState> states = r.isExtended() ? ValueState.of(r.readInt()) : ValueState.DEFAULT_SET;
        DataType type = DataType.fromCode(r.readInt());
        DataValue result = new DataValue();
        if (!states.contains(ValueState.Empty)) {
            // Read value if not set to "empty"
            if (type == null)
                throw new AutocadException("No valid table value type found!");
            switch (type) {
                case Unknown:
                    result.setValue(type, Integer.valueOf(r.readInt()));
                    break;
                case Long:
                    result.setLongValue(r.readInt());
                    break;
                case Double:
                    result.setDoubleValue(r.readDouble());
                    break;
                case String:
                    result.setStringValue(readTableString(r));
                    break;
                case Date:
                    result.setDateValue(readTableDate(r));
                    break;
                case Point2D:
                    result.setPoint2DValue(readValuePoint2D(r));
                    break;
                case Point3D:
                    result.setPoint3DValue(readValuePoint3D(r));
                    break;
                case ObjectId:
                    r.seekAndRead(objectHandle, new TableValueObjectAdder(result));
                    break;
                case General:
                    result.setStringValue(readTableString(r));
                    break;
                default:
                    break;
            }
        }
        if (r.isExtended()) {
            int unitsCode = r.readInt();
            MeasureKind measureKind = MeasureKind.fromCode(unitsCode);
            if (measureKind == null) {
                Debug.d("Unknown unit type: " + unitsCode);
            }
            else {
                result.setUnit(measureKind);
            }
            result.setText(r.readString());
            result.setLabel(r.readString());
        }
        return result;
    }

    private static int readSize(DwgReader2 r) {
        int size = r.readInt();
        if (size < 0)
            throw new AutocadException("Invalid negative size: " + size);
        return size;
    }

    private static String readTableString(DwgReader2 r) throws IOException {
        int stringSize = readSize(r);
        if (r.isExtended()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < stringSize; i += 2) {
                sb.append((char)r.readChar());
            }
            String str = sb.toString();
            int term = str.indexOf('\0');
            if (term >= 0)
                str = str.substring(0, term);
            return str;
        }
        byte[] buffer = new byte[stringSize];
        r.readBytes(buffer);
        return r.getCharset().decode(buffer, 0, stringSize);
    }

    private static Point2 readValuePoint2D(DwgReader2 r) {
        int size = r.readInt();
        if (size == 16)
            return r.readPoint2DRaw();
        throw new AutocadException("Unexpected size of 2D point: " + size);
    }

    private static Point3 readValuePoint3D(DwgReader2 r) {
        int size = r.readInt();
        if (size == 24)
            return r.readPoint3DRaw();
        throw new AutocadException("Unexpected size of 3D point: " + size);
    }

    private static Date readTableDate(DwgReader2 r) throws IOException {
        int size = r.readInt();
        if (size > 0) {
            byte[] bytes = new byte[size];
            r.readBytes(bytes);
            Date value = DrawingReader.parseDate(bytes);
            if (value == null)
                throw new AutocadException("Unknown data value with size " + size);
            return value;
        }
        throw new AutocadException("Empty date value!");
    }
}
