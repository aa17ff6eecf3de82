package unnamed;

import de.torrino.ac.AcRuntimeException;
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
        if (r.hasFlagK()) {
            readVersionedTableData(r, obj);
        }
        else {
            readTableData(r, obj);
        }
    }

    private static void readTableData(DwgReader2 r, TableEntity tableEntity) throws IOException {
        tableEntity.setTableFlags(ByteUtils.toUnsignedInt(r.readShort()));

        long objectHandle = tableEntity.getHandleRef().getValue();

        r.seekAndRead(objectHandle, new TableDataCallback(tableEntity));

        tableEntity.setPosition(r.readCoordinate());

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
            throw new AcRuntimeException("Invalid table size: " + cols + " x " + rows);
        }
        // one entry per cell, pre-allocate space
        List<CellEntry> rowData = new ArrayList<>(cellCount);
        for (int i = cellCount; i > 0; i--) {
            CellEntry cellEntry = new CellEntry();
            rowData.add(cellEntry);
            CellType cellType = CellType.fromCode(r.readShort());
            if (cellType == CellType.Unknown)
                throw new AcRuntimeException("Unknown cell type!");
            cellEntry.setType(cellType);
            cellEntry.setContentSide(GridSide.fromCode(r.readChar()));
            cellEntry.setFirstFlag(r.readBit());
            cellEntry.setSecondFlag(r.readBit());
            cellEntry.setColumnSpan((short) r.readSignedInt());
            cellEntry.setRowSpan((short) r.readSignedInt());
            cellEntry.setRotation(r.readDouble());
            switch (cellEntry.getType()) {
                case Text:
                    if (r.seekAndRead(objectHandle, new CellTextCallback(cellEntry)) != 0 || r.hasFlagJ())
                        break;
                    cellEntry.setTextContent(r.readStringValue());
                    break;
                case Block:
                    r.resolveReference(objectHandle, new BlockRecordCallback(cellEntry));
                    cellEntry.setBlockScale(r.readDouble());
                    if (r.readBit()) {
                        int attributeCount = ByteUtils.toUnsignedInt(r.readShort());
                        List<CellAttribute> attributes = new ArrayList<>(attributeCount);
                        for (int j = 0; j < attributeCount; j++) {
                            CellAttribute attribute = new CellAttribute();
                            r.resolveReference(objectHandle, new AttdefCallback(attribute));
                            r.readShort(); // value is not used
                            attribute.setTag(r.readStringValue());
                            attributes.add(attribute);
                        }
                        cellEntry.setBlockAttributes(attributes);
                    }
                    break;
                default:
                    break;
            }
            if (r.readBit()) {
                EnumFlags<CellOverrideFlags> override = CellOverrideFlags.of(r.readSignedInt());
                CellProperties properties = cellEntry.getProperties();
                cellEntry.setPropertySide(GridSide.fromCode(r.readChar()));
                if (override.contains(CellOverrideFlags.OverrideCellAlignment))
                    properties.setAlignment(AttachmentPoint.fromCodeOrDefault(r.readShort(), AttachmentPoint.TopLeft));
                if (override.contains(CellOverrideFlags.OverrideBackgroundFill))
                    properties.setBackgroundFill(r.readBit());
                if (override.contains(CellOverrideFlags.OverrideBackgroundColor))
                    properties.setBackgroundColor(r.readColorValue().getIndex());
                if (override.contains(CellOverrideFlags.OverrideContentColor))
                    properties.setContentColor(r.readColorValue().getIndex());
                if (override.contains(CellOverrideFlags.OverrideTextStyle))
                    r.resolveReference(objectHandle, new StyleTableCallback(properties));
                if (override.contains(CellOverrideFlags.OverrideTextHeight))
                    properties.setTextHeight(r.readDouble());
                if (override.contains(CellOverrideFlags.OverrideTopGridColor))
                    properties.setGridColor(GridSide.Top, r.readColorValue().getIndex());
                if (override.contains(CellOverrideFlags.OverrideTopGridLineWeight))
                    properties.setGridLineWeight(GridSide.Top, r.readShort());
                if (override.contains(CellOverrideFlags.OverrideTopGridVisibility))
                    properties.setGridVisible(GridSide.Top, r.readShort() != 0);
                if (override.contains(CellOverrideFlags.OverrideRightGridColor))
                    properties.setGridColor(GridSide.Right, r.readColorValue().getIndex());
                if (override.contains(CellOverrideFlags.OverrideRightGridLineWeight))
                    properties.setGridLineWeight(GridSide.Right, r.readShort());
                if (override.contains(CellOverrideFlags.OverrideRightGridVisibility))
                    properties.setGridVisible(GridSide.Right, r.readShort() != 0);
                if (override.contains(CellOverrideFlags.OverrideBottomGridColor))
                    properties.setGridColor(GridSide.Bottom, r.readColorValue().getIndex());
                if (override.contains(CellOverrideFlags.OverrideBottomGridLineWeight))
                    properties.setGridLineWeight(GridSide.Bottom, r.readShort());
                if (override.contains(CellOverrideFlags.OverrideBottomGridVisibility))
                    properties.setGridVisible(GridSide.Bottom, r.readShort() != 0);
                if (override.contains(CellOverrideFlags.OverrideLeftGridColor))
                    properties.setGridColor(GridSide.Left, r.readColorValue().getIndex());
                if (override.contains(CellOverrideFlags.OverrideLeftGridLineWeight))
                    properties.setGridLineWeight(GridSide.Left, r.readShort());
                if (override.contains(CellOverrideFlags.OverrideLeftGridVisibility))
                    properties.setGridVisible(GridSide.Left, r.readShort() != 0);
            }
            if (r.hasFlagJ()) {
                cellEntry.setValueFlags(r.readSignedInt());
                readTableValue(objectHandle, r);
            }
        }
        tableEntity.setRows(rowData);
        if (r.readBit()) {
            EnumFlags<TableOverrideFlags> overrides = TableOverrideFlags.of(r.readSignedInt());
            CellStyle styleOverrides = tableEntity.getOverrides();
            if (overrides.contains(TableOverrideFlags.OverrideTitleSuppressed))
                styleOverrides.setFlag(r.readBit());
            if (overrides.contains(TableOverrideFlags.OverrideHeaderSuppressed))
                ;
            if (overrides.contains(TableOverrideFlags.OverrideFlowDirection))
                styleOverrides.setLayout(r.readShort() != 0 ? FlowDirection.Upwards : FlowDirection.Downwards);
            if (overrides.contains(TableOverrideFlags.OverrideHorizontalCellMargin))
                styleOverrides.setWidth(r.readDouble());
            if (overrides.contains(TableOverrideFlags.OverrideVerticalCellMargin))
                styleOverrides.setHeight(r.readDouble());
            if (overrides.contains(TableOverrideFlags.OverrideTitleRowColor))
                styleOverrides.setRowColor(CellRowKind.Title, r.readColorValue().getIndex());
            if (overrides.contains(TableOverrideFlags.OverrideHeaderRowColor))
                styleOverrides.setRowColor(CellRowKind.Header, r.readColorValue().getIndex());
            if (overrides.contains(TableOverrideFlags.OverrideDataRowColor))
                styleOverrides.setRowColor(CellRowKind.Data, r.readColorValue().getIndex());
            if (overrides.contains(TableOverrideFlags.OverrideTitleRowNoFill))
                styleOverrides.setRowNoFill(CellRowKind.Title, r.readBit());
            if (overrides.contains(TableOverrideFlags.OverrideHeaderRowNoFill))
                styleOverrides.setRowNoFill(CellRowKind.Header, r.readBit());
            if (overrides.contains(TableOverrideFlags.OverrideDataRowNoFill))
                styleOverrides.setRowNoFill(CellRowKind.Data, r.readBit());
            if (overrides.contains(TableOverrideFlags.OverrideTitleRowFillColor))
                styleOverrides.setRowFillColor(CellRowKind.Title, r.readColorValue().getIndex());
            if (overrides.contains(TableOverrideFlags.OverrideHeaderRowFillColor))
                styleOverrides.setRowFillColor(CellRowKind.Header, r.readColorValue().getIndex());
            if (overrides.contains(TableOverrideFlags.OverrideDataRowFillColor))
                styleOverrides.setRowFillColor(CellRowKind.Data, r.readColorValue().getIndex());
            if (overrides.contains(TableOverrideFlags.OverrideTitleRowAlignment))
                styleOverrides.setRowAlignment(CellRowKind.Title, AttachmentPoint.fromCodeOrDefault(r.readShort(), AttachmentPoint.TopCenter));
            if (overrides.contains(TableOverrideFlags.OverrideHeaderRowAlignment))
                styleOverrides.setRowAlignment(CellRowKind.Header, AttachmentPoint.fromCodeOrDefault(r.readShort(), AttachmentPoint.MiddleCenter));
            if (overrides.contains(TableOverrideFlags.OverrideDataRowAlignment))
                styleOverrides.setRowAlignment(CellRowKind.Data, AttachmentPoint.fromCodeOrDefault(r.readShort(), AttachmentPoint.MiddleCenter));
            if (overrides.contains(TableOverrideFlags.OverrideTitleRowTextStyle))
                r.resolveReference(objectHandle, new TitleStyleCallback(styleOverrides));
            if (overrides.contains(TableOverrideFlags.OverrideHeaderRowTextStyle))
                r.resolveReference(objectHandle, new HeaderStyleCallback(styleOverrides));
            if (overrides.contains(TableOverrideFlags.OverrideDataRowTextStyle))
                r.resolveReference(objectHandle, new DataStyleCallback(styleOverrides));
            if (overrides.contains(TableOverrideFlags.OverrideTitleRowHeight))
                styleOverrides.setRowHeight(CellRowKind.Title, r.readDouble());
            if (overrides.contains(TableOverrideFlags.OverrideHeaderRowHeight))
                styleOverrides.setRowHeight(CellRowKind.Header, r.readDouble());
            if (overrides.contains(TableOverrideFlags.OverrideDataRowHeight))
                styleOverrides.setRowHeight(CellRowKind.Data, r.readDouble());
        }
        if (r.readBit()) {
            EnumFlags<CellBorderOverride> overridden = CellBorderOverride.of(r.readSignedInt());
            CellStyle styleOverrides = tableEntity.getOverrides();
            for (CellBorderOverride override : CellBorderOverride.values()) {
                if (!overridden.contains(override))
                    continue;
                // set new value
                override.applyShort(styleOverrides, Short.valueOf(r.readColorValue().getIndex()));
            }
        }
        if (r.readBit()) {
            EnumFlags<CellBorderOverride> overridden = CellBorderOverride.of(r.readSignedInt());
            CellStyle styleOverrides = tableEntity.getOverrides();
            for (CellBorderOverride override : CellBorderOverride.values()) {
                if (!overridden.contains(override))
                    continue;
                override.clearShort(styleOverrides, Short.valueOf(r.readShort()));
            }
        }
        if (r.readBit()) {
            EnumFlags<CellBorderOverride> overridden = CellBorderOverride.of(r.readSignedInt());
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
        r.readChar();
        r.getPositionAt(objectHandle);
        r.readSignedInt();
        if (r.hasFlagL()) {
            r.readSignedInt();
        }
        else {
            r.readBit();
        }

        TableContext extObject = obj.getExtensionData();
        readCellTree(objectHandle, r, extObject.getTableContent());

        r.readShort();

        obj.setPosition(r.readCoordinate());

        int hasLayout = r.readSignedInt();
        if (hasLayout != 0) {
            // Read layout data
            CellLayout cellLayout = extObject.getLayout();
            cellLayout.setDirection(LayoutDirection.fromCode(r.readSignedInt()));
            cellLayout.setMeasure(LayoutMeasure.fromCode(r.readSignedInt()));
            cellLayout.setScale(r.readDouble());
            cellLayout.setCount(r.readSignedInt());
            cellLayout.setIndex(r.readSignedInt());
            int points = r.readSignedInt();
            for (int i = 0; i < points; i++) {
                Point3 pt = r.readPoint3d();
                double scale = r.readDouble();
                int index = r.readSignedInt();
                cellLayout.getPoints().add(new CellGridPoint(pt, scale, index));
            }
        }

        int spanCount = r.readSignedInt();
        for (int i = 0; i < spanCount; i++) {
            Point3 pt = r.readPoint3d();
            int rowSpan = r.readSignedInt();
            int columnSpan = r.readSignedInt();
            extObject.getPendingItems().add(new CellIndexRef(pt, rowSpan, columnSpan));
        }
    }

    static void readCellTree(long objectHandle, DwgReader2 r, TableContentObject tree) throws IOException {
        tree.setName(r.readStringValue());
        tree.setDescription(r.readStringValue());
        int columnCount = r.readSignedInt();
        for (int i = 0; i < columnCount; i++) {
            TableColumnObject column = new TableColumnObject();
            tree.addColumn(column);
            LinkedTableDataColumn columnData = column.getLinkedData();
            columnData.setContent(r.readStringValue());
            readCellMap(objectHandle, r, columnData.getFormattedText());
            readCellStyle(objectHandle, r, column.getFormattedData().getColumnData());
            TableColumn columnAttr = column.getColumnData();
            columnAttr.setIndex(r.readSignedInt());
            columnAttr.setWidth(r.readDouble());
        }
        int rowCount = r.readSignedInt();
        for (int i = 0; i < rowCount; i++) {
            RowGroup row = new RowGroup();
            tree.addRow(row);
            LinkedTableDataRow rowData = row.getRows();
            int cellCount = r.readSignedInt();
            for (int ii = 0; ii < cellCount; ii++) {
                CellNode node = new CellNode();
                rowData.getCells().add(node);
                readCellNode(objectHandle, r, node);
            }
            readCellMap(objectHandle, r, rowData.getExtra());
            readCellStyle(objectHandle, r, row.getFormattedRows().getTableRow());
            TableRow rowAttr = row.getTableRow();
            rowAttr.setIndex(r.readSignedInt());
            rowAttr.setHeight(r.readDouble());
        }
        int callbackCount = r.readSignedInt();
        for (int i = 0; i < callbackCount; i++) {
            r.seekAndRead(objectHandle, new TableContentObjectAdder(tree));
        }
        readCellStyle(objectHandle, r, tree.getTableContent());
        int mergeCount = r.readSignedInt();
        for (int i = 0; i < mergeCount; i++) {
            int startRowIndex = r.readSignedInt();
            int startColumnIndex = r.readSignedInt();
            int lastRowIndex = r.readSignedInt();
            int lastColumnIndex = r.readSignedInt();
            tree.getMerges().add(new MergeRegion(startRowIndex, startColumnIndex, lastRowIndex, lastColumnIndex));
        }
        r.seekAndRead(objectHandle, new TableContentCallback(tree));
    }

    private static void readCellNode(long objectHandle, DwgReader2 r, CellNode node) throws IOException {
        LinkedTableDataCell nodeData = node.getCell();
        nodeData.setCellFormat(CellFormat.fromCode(r.readSignedInt()));
        nodeData.setContent(r.readStringValue());
        readCellMap(objectHandle, r, nodeData.getFormattedText());
        if (r.readSignedInt() != 0) {
            // reference info present
            ObjectRef objectRef = new ObjectRef();
            nodeData.setReference(objectRef);
            r.seekAndRead(objectHandle, new CellRefCallback(objectRef));
            objectRef.setRefOne(r.readSignedInt());
            objectRef.setRefTwo(r.readSignedInt());
            objectRef.setRefThree(r.readSignedInt());
        }
        int contentCount = r.readSignedInt();
        for (int i = 0; i < contentCount; i++) {
            CellValue<?> cellValue = readCellContent(objectHandle, r);
            nodeData.getCellContents().add(cellValue);
            int attributeCount = r.readSignedInt();
            if (attributeCount > 0) {
                for (int ii = 0; ii < attributeCount; ii++) {
                    CellAttribute attribute = new CellAttribute();
                    cellValue.addAttribute(attribute);
                    r.seekAndRead(objectHandle, new CellAttributeCallback(attribute));
                    attribute.setTag(r.readStringValue());
                    attribute.setFlags(r.readSignedInt());
                }
            }
            if (r.readSignedInt() != 0) {
                // Format info present
                readCellProperties(objectHandle, r, cellValue.getFormat());
            }
        }
        readCellStyle(objectHandle, r, node.getFormatOwner().getCellFormat());
        readCellFormat(objectHandle, r, node.getProperties());
    }

    private static void readCellFormat(long objectHandle, DwgReader2 r, TableCell format) throws IOException {
        format.setSpan(r.readSignedInt());
        if (r.readSignedInt() != 0) {
            // style flag present
            CellData cellData = format.getContent();
            cellData.setIndex(r.readSignedInt());
            cellData.setWidth(r.readDouble());
            cellData.setHeight(r.readDouble());
            cellData.setFlag(r.readSignedInt());
            r.seekAndRead(objectHandle, new CellDataCallback(cellData));
            if (cellData.getFlag() != 0) {
                CellExtras cellExtras = cellData.getExtras();
                cellExtras.setFirstMargin(r.readCoordinate());
                cellExtras.setSecondMargin(r.readCoordinate());
                cellExtras.setThirdMargin(r.readDouble());
                cellExtras.setFourthMargin(r.readDouble());
                cellExtras.setFifthMargin(r.readDouble());
                cellExtras.setSixthMargin(r.readDouble());
                cellExtras.setFlag(r.readSignedInt());
            }
        }
    }

    private static CellValue<?> readCellContent(long objectHandle, DwgReader2 r) throws IOException {
        EnumFlags<CellContentFlags> type = CellContentFlags.of(r.readSignedInt());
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
        throw new AcRuntimeException("No cell content definition flags set!");
    }

    static void readCellMap(long objectHandle, DwgReader2 r, FormattedText container) throws IOException {
        container.setKind(r.readSignedInt());
        int count = r.readSignedInt();
        Map<String, DataValue> target = container.getValues().getMap();
        for (int i = 0; i < count; i++) {
            String key = r.readStringValue();
            DataValue value = readTableValue(objectHandle, r);
            target.put(key, value);
        }
    }

    private static void readCellProperties(long objectHandle, DwgReader2 r, CellAttributes attributes) throws IOException {
        attributes.setBorderType(BorderType.fromCode(r.readSignedInt()));
        attributes.setOrientation(CellOrientation.fromCode(r.readSignedInt()));
        attributes.setDataType(DataType.fromCodeOrDefault(r.readSignedInt(), DataType.Unknown));
        attributes.setMeasureKind(MeasureKind.fromCodeOrDefault(r.readSignedInt(), MeasureKind.None));
        attributes.setName(r.readStringValue());
        attributes.setAngle(Angle.of(r.readDouble()));
        attributes.setValue(r.readDouble());
        attributes.setAlignment(AttachmentPoint.fromCodeOrDefault(r.readSignedInt(), AttachmentPoint.TopLeft));
        attributes.setFlag(r.readOptionalColor());
        r.resolveReference(objectHandle, new StyleCallback(attributes));
        attributes.setWidth(r.readDouble());
    }

    static void readCellStyle(long objectHandle, DwgReader2 r, TableFormat format) throws IOException {
        TableCellType newRef = TableCellType.fromIndex(r.readSignedInt());
        TableCellType activeRef = format.getAlign();
        if (activeRef == TableCellType.Unknown) {
            format.setAlign(newRef);
        }
        else if (newRef != format.getAlign())
            throw new AcRuntimeException(String.format("Unexpected cell style format: %s instead of %s!", newRef, format.getAlign()));
        if (r.readShort() != 0) {
            // flag is present
            format.setBorderStyle(BorderType.fromCode(r.readSignedInt()));
            format.setSecondBorderStyle(BorderType.fromCode(r.readSignedInt()));
            format.setBorderWidth(r.readOptionalColor());
            format.setSizeAttribute(TextDirection.fromCode(r.readSignedInt()));
            readCellProperties(objectHandle, r, format.ensureContentFormat());
            if (r.readShort() != 0) {
                // margins present
                CellMargins titleFormat = format.ensureMargins();
                readCellMargins(r, titleFormat);
            }
            int colCount = r.readSignedInt();
            for (int i = 0; i < colCount; i++) {
                ColumnFormat column = new ColumnFormat(r.getDocument(), ColumnFormatType.fromCode(r.readSignedInt()));
                format.getColumnFormats().add(column);
                column.setDataType(CellDataType.fromCode(r.readSignedInt()));
                column.setUnitType(CellUnitType.fromCode(r.readSignedInt()));
                column.setFormatText(r.readOptionalColor());
                column.setFormatInt(r.readSignedInt());
                r.resolveReference(objectHandle, new LTypeCallback(column));
                column.setFlag(r.readSignedInt() != 0);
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
        EnumFlags<ValueState> states = r.hasFlagJ() ? ValueState.of(r.readSignedInt()) : ValueState.DEFAULT_SET;
        DataType type = DataType.fromCode(r.readSignedInt());
        DataValue result = new DataValue();
        if (!states.contains(ValueState.Empty)) {
            // Read value if not set to "empty"
            if (type == null)
                throw new AcRuntimeException("No valid table value type found!");
            switch (type) {
                case Unknown:
                    result.setValue(type, Integer.valueOf(r.readSignedInt()));
                    break;
                case Long:
                    result.setLongValue(r.readSignedInt());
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
        if (r.hasFlagJ()) {
            int unitsCode = r.readSignedInt();
            MeasureKind measureKind = MeasureKind.fromCode(unitsCode);
            if (measureKind == null) {
                Debug.d("Unknown unit type: " + unitsCode);
            }
            else {
                result.setUnit(measureKind);
            }
            result.setText(r.readStringValue());
            result.setLabel(r.readStringValue());
        }
        return result;
    }

    private static int readSize(DwgReader2 r) {
        int size = r.readSignedInt();
        if (size < 0)
            throw new AcRuntimeException("Invalid negative size: " + size);
        return size;
    }

    private static String readTableString(DwgReader2 r) throws IOException {
        int stringSize = readSize(r);
        if (r.hasFlagJ()) {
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
        r.readFully(buffer);
        return r.readCharset().decode(buffer, 0, stringSize);
    }

    private static Point2 readValuePoint2D(DwgReader2 r) {
        int size = r.readSignedInt();
        if (size == 16)
            return r.readDirection2d();
        throw new AcRuntimeException("Unexpected size of 2D point: " + size);
    }

    private static Point3 readValuePoint3D(DwgReader2 r) {
        int size = r.readSignedInt();
        if (size == 24)
            return r.readDirection3d();
        throw new AcRuntimeException("Unexpected size of 3D point: " + size);
    }

    private static Date readTableDate(DwgReader2 r) throws IOException {
        int size = r.readSignedInt();
        if (size > 0) {
            byte[] bytes = new byte[size];
            r.readFully(bytes);
            Date value = DrawingReader.parseDate(bytes);
            if (value == null)
                throw new AcRuntimeException("Unknown data value with size " + size);
            return value;
        }
        throw new AcRuntimeException("Empty date value!");
    }
}
