/*
 * Reads the body of a TABLE entity from a DWG stream into a TableEntity. It picks one of two
 * layouts by file version: R2010 and later go through readVersionedTableData, and earlier files go
 * through readTableData. Both paths read fields strictly in stream order, so one skipped or extra
 * read shifts every field after it. Handle-typed fields are not read inline; they go to
 * r.resolveReference together with the table's own handle and a callback object built around the
 * target. readTableValue, readCellTree, readCellMap and readCellStyle are shared helpers and have
 * package visibility; the rest are private.
 */
package unnamed;

import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.AcadUtil;
import de.torrino.ac.database.AttachmentPoint;
import de.torrino.ac.database.CellBorderOverride;
import de.torrino.ac.database.CellEdge;
import de.torrino.ac.database.CellOverride;
import de.torrino.ac.database.ContentType;
import de.torrino.ac.database.DataType;
import de.torrino.ac.database.DataValue;
import de.torrino.ac.database.FlowDirection;
import de.torrino.ac.database.MeasureKind;
import de.torrino.ac.database.OwnedStyleListener;
import de.torrino.ac.database.OwnedValueListener;
import de.torrino.ac.database.CellRowKind;
import de.torrino.ac.database.TableEntity;
import de.torrino.ac.database.TableOverride;
import de.torrino.ac.database.ValueState;
import de.torrino.ac.io.dwg.DwgFormatReader;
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
    /**
     * Returns a new, empty TableEntity bound to the document of the reader that is decoding it.
     */
    @Override
    protected TableEntity create(DwgFormatReader r) {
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

    /**
     * The superclass reads the common insert fields first, because the table data follows them in
     * the stream. R2010 and later files then use the versioned layout, and older files use the
     * legacy layout with one record per cell.
     */
    @Override
    protected void readFields(DwgFormatReader r, ChunkRecord chunk, TableEntity obj) throws IOException {
        super.readFields(r, chunk, obj);
        if (r.isR2010OrLater()) {
            readVersionedTableData(r, obj);
        }
        else {
            readTableData(r, obj);
        }
    }

    /**
     * Reads the pre-R2010 layout in this order: flags, style reference, insertion point, column
     * and row counts, column widths, row heights, one record per grid cell, then four optional
     * blocks. Each optional block is guarded by a leading bit: the table-wide overrides, then
     * three border-override blocks.
     */
    private static void readTableData(DwgFormatReader r, TableEntity tableEntity) throws IOException {
        // The short is widened as unsigned, so a stored -1 becomes 65535 rather than a negative
        // flag set.
        tableEntity.setTableFlags(ByteUtils.toUnsignedInt(r.readShort()));

        // This handle is passed as the owner to every resolveReference call in this method.
        long objectHandle = tableEntity.getHandle().getValue();

        r.resolveReference(objectHandle, new TableStyleHandler(tableEntity));

        tableEntity.setPosition(r.readCoordinate());

        // readSize rejects negative counts. Zero is accepted and gives empty width or height
        // arrays and no cell records.
        int cols = readSize(r);
        tableEntity.setColumnCount(cols);
        int rows = readSize(r);
        tableEntity.setRowCount(rows);

        // All column widths come before any row height in the stream, so the two loops must keep
        // this order.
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
        // Example: 3 columns by 2 rows gives 6 cell records. 65536 by 65536 overflows int, and
        // instead of a negative list capacity it raises an AcRuntimeException naming both sizes.
        try {
            cellCount = Math.multiplyExact(cols, rows);
        }
        catch (ArithmeticException e) {
            throw new AcRuntimeException("Invalid table size: " + cols + " x " + rows);
        }
        // one entry per cell, pre-allocate space
        List<de.torrino.ac.database.TableCell> rowData = new ArrayList<>(cellCount);
        // The counter only counts repetitions. Cells are appended in the order their records are
        // read, so list index k holds the k-th record.
        for (int i = cellCount; i > 0; i--) {
            de.torrino.ac.database.TableCell cellEntry = new de.torrino.ac.database.TableCell();
            rowData.add(cellEntry);
            // An unknown type stops the read at once, because the rest of the cell record depends
            // on the type.
            ContentType cellType = ContentType.fromCode(r.readShort());
            if (cellType == ContentType.Unknown)
                throw new AcRuntimeException("Unknown cell type!");
            cellEntry.setCellType(cellType);
            cellEntry.setBorders(CellEdge.fromIndex(r.readChar()));
            cellEntry.setLocked(r.readBit());
            cellEntry.setMerged(r.readBit());
            // Both spans are read as ints and narrowed to short, so a value outside the short
            // range wraps; for example, 40000 becomes -25536.
            cellEntry.setColumnSpan((short) r.readSignedInt());
            cellEntry.setRowSpan((short) r.readSignedInt());
            cellEntry.setRotationAngle(r.readDouble());
            switch (cellEntry.getCellType()) {
                case Text:
                    // The inline string is read only when resolveReference returns 0 and the file
                    // is older than R2007. In every other case no string is read at this point.
                    if (r.resolveReference(objectHandle, new OwnedValueListener(cellEntry)) != 0 || r.isR2007OrLater())
                        break;
                    cellEntry.setTextValue(r.readStringValue());
                    break;
                // A block cell holds a style reference, a text height, and then an attribute list
                // that is present only when the next bit is set.
                case Block:
                    r.resolveReference(objectHandle, new OwnedStyleListener(cellEntry));
                    cellEntry.setTextHeight(r.readDouble());
                    if (r.readBit()) {
                        // The count is widened as unsigned. Each entry holds a reference, a short
                        // that is consumed and dropped, and then the attribute name.
                        int attributeCount = ByteUtils.toUnsignedInt(r.readShort());
                        List<CellContentItem> attributes = new ArrayList<>(attributeCount);
                        for (int j = 0; j < attributeCount; j++) {
                            CellContentItem attribute = new CellContentItem();
                            r.resolveReference(objectHandle, new AttdefCallback(attribute));
                            r.readShort(); // value is not used
                            attribute.setName(r.readStringValue());
                            attributes.add(attribute);
                        }
                        cellEntry.setContents(attributes);
                    }
                    break;
                default:
                    break;
            }
            // The per-cell override block starts with a mask. Each set bit means one value
            // follows, in the order the checks below test them, so reordering the checks would
            // misread every later field.
            if (r.readBit()) {
                EnumFlags<CellOverride> override = CellOverride.fromIndex(r.readSignedInt());
                de.torrino.ac.database.CellFormat properties = cellEntry.ensureOverrides();
                cellEntry.setGridOverrides(CellEdge.fromIndex(r.readChar()));
                if (override.contains(CellOverride.OverrideCellAlignment))
                    properties.setAlignment(AttachmentPoint.fromCode(r.readShort(), AttachmentPoint.TopLeft));
                if (override.contains(CellOverride.OverrideBackgroundFill))
                    properties.setWrap(r.readBit());
                if (override.contains(CellOverride.OverrideBackgroundColor))
                    properties.setRotation(r.readColorValue().getShortIndex());
                if (override.contains(CellOverride.OverrideContentColor))
                    properties.setIndent(r.readColorValue().getShortIndex());
                if (override.contains(CellOverride.OverrideTextStyle))
                    r.resolveReference(objectHandle, new StyleTableCallback(properties));
                if (override.contains(CellOverride.OverrideTextHeight))
                    properties.setScale(r.readDouble());
                if (override.contains(CellOverride.OverrideTopGridColor))
                    properties.setSideMargin(CellEdge.Top, r.readColorValue().getShortIndex());
                if (override.contains(CellOverride.OverrideTopGridLineWeight))
                    properties.setSideBorderWidth(CellEdge.Top, r.readShort());
                if (override.contains(CellOverride.OverrideTopGridVisibility))
                    properties.setSideVisible(CellEdge.Top, r.readShort() != 0);
                if (override.contains(CellOverride.OverrideRightGridColor))
                    properties.setSideMargin(CellEdge.Right, r.readColorValue().getShortIndex());
                if (override.contains(CellOverride.OverrideRightGridLineWeight))
                    properties.setSideBorderWidth(CellEdge.Right, r.readShort());
                if (override.contains(CellOverride.OverrideRightGridVisibility))
                    properties.setSideVisible(CellEdge.Right, r.readShort() != 0);
                if (override.contains(CellOverride.OverrideBottomGridColor))
                    properties.setSideMargin(CellEdge.Bottom, r.readColorValue().getShortIndex());
                if (override.contains(CellOverride.OverrideBottomGridLineWeight))
                    properties.setSideBorderWidth(CellEdge.Bottom, r.readShort());
                if (override.contains(CellOverride.OverrideBottomGridVisibility))
                    properties.setSideVisible(CellEdge.Bottom, r.readShort() != 0);
                if (override.contains(CellOverride.OverrideLeftGridColor))
                    properties.setSideMargin(CellEdge.Left, r.readColorValue().getShortIndex());
                if (override.contains(CellOverride.OverrideLeftGridLineWeight))
                    properties.setSideBorderWidth(CellEdge.Left, r.readShort());
                if (override.contains(CellOverride.OverrideLeftGridVisibility))
                    properties.setSideVisible(CellEdge.Left, r.readShort() != 0);
            }
            // From R2007 on, each cell record ends with an int and a table value. The value
            // returned here is not stored, but the call still consumes its bytes, so the next cell
            // starts at the right position.
            if (r.isR2007OrLater()) {
                cellEntry.setIntValue(r.readSignedInt());
                readTableValue(objectHandle, r);
            }
        }
        // The cell list is attached only after every record has been read, so an exception
        // part-way through leaves the entity's rows unset.
        tableEntity.setRows(rowData);
        // Table-wide style overrides use the same pattern: a mask, then one value for each set
        // flag, in the order tested below.
        if (r.readBit()) {
            EnumFlags<TableOverride> overrides = TableOverride.ofMask(r.readSignedInt());
            TableStyleOverrides styleOverrides = tableEntity.getOverrides();
            if (overrides.contains(TableOverride.OverrideTitleSuppressed))
                styleOverrides.setTitleSuppressed(r.readBit());
            // The header-suppressed bit must still be consumed to keep the stream aligned, even
            // though it is not stored.
            if (overrides.contains(TableOverride.OverrideHeaderSuppressed))
                r.readBit(); // value is not used
            if (overrides.contains(TableOverride.OverrideFlowDirection))
                styleOverrides.setFlowDirection(r.readShort() != 0 ? FlowDirection.Upwards : FlowDirection.Downwards);
            if (overrides.contains(TableOverride.OverrideHorizontalCellMargin))
                styleOverrides.setHorizontalCellMargin(r.readDouble());
            if (overrides.contains(TableOverride.OverrideVerticalCellMargin))
                styleOverrides.setVerticalCellMargin(r.readDouble());
            if (overrides.contains(TableOverride.OverrideTitleRowColor))
                styleOverrides.setRowColor(CellRowKind.Title, r.readColorValue().getShortIndex());
            if (overrides.contains(TableOverride.OverrideHeaderRowColor))
                styleOverrides.setRowColor(CellRowKind.Header, r.readColorValue().getShortIndex());
            if (overrides.contains(TableOverride.OverrideDataRowColor))
                styleOverrides.setRowColor(CellRowKind.Data, r.readColorValue().getShortIndex());
            if (overrides.contains(TableOverride.OverrideTitleRowNoFill))
                styleOverrides.setRowNoFill(CellRowKind.Title, r.readBit());
            if (overrides.contains(TableOverride.OverrideHeaderRowNoFill))
                styleOverrides.setRowNoFill(CellRowKind.Header, r.readBit());
            if (overrides.contains(TableOverride.OverrideDataRowNoFill))
                styleOverrides.setRowNoFill(CellRowKind.Data, r.readBit());
            if (overrides.contains(TableOverride.OverrideTitleRowFillColor))
                styleOverrides.setRowFillColor(CellRowKind.Title, r.readColorValue().getShortIndex());
            if (overrides.contains(TableOverride.OverrideHeaderRowFillColor))
                styleOverrides.setRowFillColor(CellRowKind.Header, r.readColorValue().getShortIndex());
            if (overrides.contains(TableOverride.OverrideDataRowFillColor))
                styleOverrides.setRowFillColor(CellRowKind.Data, r.readColorValue().getShortIndex());
            // Each row kind passes its own second point to fromCode: TopCenter for the title row
            // and MiddleCenter for the header and data rows.
            if (overrides.contains(TableOverride.OverrideTitleRowAlignment))
                styleOverrides.setRowAlignment(CellRowKind.Title, AttachmentPoint.fromCode(r.readShort(), AttachmentPoint.TopCenter));
            if (overrides.contains(TableOverride.OverrideHeaderRowAlignment))
                styleOverrides.setRowAlignment(CellRowKind.Header, AttachmentPoint.fromCode(r.readShort(), AttachmentPoint.MiddleCenter));
            if (overrides.contains(TableOverride.OverrideDataRowAlignment))
                styleOverrides.setRowAlignment(CellRowKind.Data, AttachmentPoint.fromCode(r.readShort(), AttachmentPoint.MiddleCenter));
            if (overrides.contains(TableOverride.OverrideTitleRowTextStyle))
                r.resolveReference(objectHandle, new TitleStyleCallback(styleOverrides));
            if (overrides.contains(TableOverride.OverrideHeaderRowTextStyle))
                r.resolveReference(objectHandle, new HeaderStyleCallback(styleOverrides));
            if (overrides.contains(TableOverride.OverrideDataRowTextStyle))
                r.resolveReference(objectHandle, new DataStyleCallback(styleOverrides));
            if (overrides.contains(TableOverride.OverrideTitleRowHeight))
                styleOverrides.setRowHeight(CellRowKind.Title, r.readDouble());
            if (overrides.contains(TableOverride.OverrideHeaderRowHeight))
                styleOverrides.setRowHeight(CellRowKind.Header, r.readDouble());
            if (overrides.contains(TableOverride.OverrideDataRowHeight))
                styleOverrides.setRowHeight(CellRowKind.Data, r.readDouble());
        }
        // The three border blocks share one shape: a bit, a mask, then one value for each set
        // flag. Flags are visited in the declaration order of CellBorderOverride, so reordering
        // the enum constants would change the read order. This first block reads color indices.
        if (r.readBit()) {
            EnumFlags<CellBorderOverride> overridden = CellBorderOverride.of(r.readSignedInt());
            TableStyleOverrides styleOverrides = tableEntity.getOverrides();
            for (CellBorderOverride override : CellBorderOverride.values()) {
                if (!overridden.contains(override))
                    continue;
                // set new value
                override.applyShort(styleOverrides, Short.valueOf(r.readColorValue().getShortIndex()));
            }
        }
        // The second border block reads a plain short for each set flag and passes it to
        // clearShort.
        if (r.readBit()) {
            EnumFlags<CellBorderOverride> overridden = CellBorderOverride.of(r.readSignedInt());
            TableStyleOverrides styleOverrides = tableEntity.getOverrides();
            for (CellBorderOverride override : CellBorderOverride.values()) {
                if (!overridden.contains(override))
                    continue;
                override.clearShort(styleOverrides, Short.valueOf(r.readShort()));
            }
        }
        // The third border block reads a short for each set flag and turns it into a boolean,
        // where nonzero means true.
        if (r.readBit()) {
            EnumFlags<CellBorderOverride> overridden = CellBorderOverride.of(r.readSignedInt());
            TableStyleOverrides styleOverrides = tableEntity.getOverrides();
            for (CellBorderOverride override : CellBorderOverride.values()) {
                if (!overridden.contains(override))
                    continue;
                // set new value
                override.applyBoolean(styleOverrides, Boolean.valueOf(r.readShort() != 0));
            }
        }
    }

    /**
     * Reads the R2010+ layout in this order: skipped header values, the cell tree, a short, the
     * insertion point, an optional layout block and the span list. Results go into the table's
     * extension data.
     */
    private static void readVersionedTableData(DwgFormatReader r, TableEntity obj) throws IOException {
        long objectHandle = obj.getHandle().getValue();
        // header values which are skipped
        r.readChar();
        // The char, the value from getPositionAt and the following int are all read and their
        // results discarded.
        r.getPositionAt(objectHandle);
        r.readSignedInt();
        // R2013 and later store an int here and earlier files a single bit; either one is dropped.
        if (r.isR2013OrLater()) {
            r.readSignedInt();
        }
        else {
            r.readBit();
        }

        // The extension data supplies three targets: the context for the cell tree, the state for
        // layout values and the pending-item list for spans.
        TableContext extObject = obj.getExtensionData();
        readCellTree(objectHandle, r, extObject.getContext());

        r.readShort();

        obj.setPosition(r.readCoordinate());

        // The layout block follows only when this int is nonzero; zero skips straight to the span
        // list.
        int hasLayout = r.readSignedInt();
        if (hasLayout != 0) {
            // Read layout data
            TableStyle cellLayout = extObject.getState();
            cellLayout.setOptions(TableOption.fromValue(r.readSignedInt()));
            cellLayout.setStyle(Justification.ofCode(r.readSignedInt()));
            cellLayout.setPadding(r.readDouble());
            cellLayout.setColumnCount(r.readSignedInt());
            cellLayout.setRowCount(r.readSignedInt());
            // Each entry holds a point, a scale and an index, read in that order and appended to
            // the layout's entry list.
            int points = r.readSignedInt();
            for (int i = 0; i < points; i++) {
                Point2 pt = r.readPoint3d();
                double scale = r.readDouble();
                int index = r.readSignedInt();
                cellLayout.getEntries().add(new ColumnDefinition(pt, scale, index));
            }
        }

        // Each span holds a point, then the row span, then the column span, in that order.
        int spanCount = r.readSignedInt();
        for (int i = 0; i < spanCount; i++) {
            Point2 pt = r.readPoint3d();
            int rowSpan = r.readSignedInt();
            int columnSpan = r.readSignedInt();
            extObject.getPendingItems().add(new CellRange(pt, rowSpan, columnSpan));
        }
    }

    /**
     * Reads a cell tree in this order: name, label, columns, rows, field references, the tree-wide
     * style, merge ranges, and a final link reference. readVersionedTableData calls it for the
     * table's context.
     */
    static void readCellTree(long objectHandle, DwgFormatReader r, TableContentObject tree) throws IOException {
        tree.setName(r.readStringValue());
        tree.setLabel(r.readStringValue());
        int columnCount = r.readSignedInt();
        for (int i = 0; i < columnCount; i++) {
            TableColumnObject column = new TableColumnObject();
            // The column is attached to the tree before its data is read, so the tree keeps it
            // even if a later read throws.
            tree.addColumn(column);
            LinkedTableDataColumn columnData = column.getLinkedData();
            // Each column holds a content string, a value map, a style, an index and a width, in
            // that order.
            columnData.setContent(r.readStringValue());
            readCellMap(objectHandle, r, columnData.getFormattedText());
            readCellStyle(objectHandle, r, column.getFormattedData().getColumn());
            TableColumn columnAttr = column.getColumnData();
            columnAttr.setIndex(r.readSignedInt());
            columnAttr.setWidth(r.readDouble());
        }
        int rowCount = r.readSignedInt();
        for (int i = 0; i < rowCount; i++) {
            RowGroup row = new RowGroup();
            tree.addRow(row);
            LinkedTableDataRow rowData = row.getRows();
            // Each row holds its cells first, then its value map, style, index and height.
            int cellCount = r.readSignedInt();
            for (int ii = 0; ii < cellCount; ii++) {
                TableDataCell node = new TableDataCell();
                rowData.getCells().add(node);
                readCellNode(objectHandle, r, node);
            }
            readCellMap(objectHandle, r, rowData.getExtra());
            readCellStyle(objectHandle, r, row.getFormattedRows().getRow());
            TableRow rowAttr = row.getTableRow();
            rowAttr.setIndex(r.readSignedInt());
            rowAttr.setHeight(r.readDouble());
        }
        int callbackCount = r.readSignedInt();
        for (int i = 0; i < callbackCount; i++) {
            // Each reference is resolved with a new FieldHandleAdder on the same tree. A count of
            // zero or less reads nothing.
            r.resolveReference(objectHandle, new FieldHandleAdder(tree));
        }
        readCellStyle(objectHandle, r, tree.getData());
        // Each merge range is four ints: start row, start column, last row, last column. For
        // example, 0, 0, 1, 2 gives start (0,0) and last (1,2), stored as one Insets2 in
        // tree.getRows().
        int mergeCount = r.readSignedInt();
        for (int i = 0; i < mergeCount; i++) {
            int startRowIndex = r.readSignedInt();
            int startColumnIndex = r.readSignedInt();
            int lastRowIndex = r.readSignedInt();
            int lastColumnIndex = r.readSignedInt();
            tree.getRows().add(new Insets2(startRowIndex, startColumnIndex, lastRowIndex, lastColumnIndex));
        }
        r.resolveReference(objectHandle, new TableContentLinkCallback(tree));
    }

    /**
     * Reads one cell in this order: format code, content string, value map, optional reference
     * info, content entries, cell style and the trailing format block.
     */
    private static void readCellNode(long objectHandle, DwgFormatReader r, TableDataCell node) throws IOException {
        LinkedTableDataCell nodeData = node.getLinkedData();
        nodeData.setCellFormat(CellFormat.fromValue(r.readSignedInt()));
        nodeData.setContent(r.readStringValue());
        readCellMap(objectHandle, r, nodeData.getFormattedText());
        // A nonzero int means reference info follows: an owner reference, then three ints stored
        // as rowFrom, colFrom and colTo.
        if (r.readSignedInt() != 0) {
            // reference info present
            ObjectRef objectRef = new ObjectRef();
            nodeData.setReference(objectRef);
            r.resolveReference(objectHandle, new OwnerSetter(objectRef));
            objectRef.setRowFrom(r.readSignedInt());
            objectRef.setColFrom(r.readSignedInt());
            objectRef.setColTo(r.readSignedInt());
        }
        // Each content entry holds a value, its attributes and optional format info, and the
        // entries are read in sequence.
        int contentCount = r.readSignedInt();
        for (int i = 0; i < contentCount; i++) {
            CellValue<?> cellValue = readCellContent(objectHandle, r);
            nodeData.getCellContents().add(cellValue);
            int attributeCount = r.readSignedInt();
            // A zero or negative count reads no attributes. Each attribute holds a reference, a
            // name and a level.
            if (attributeCount > 0) {
                for (int ii = 0; ii < attributeCount; ii++) {
                    CellContentItem attribute = new CellContentItem();
                    cellValue.addItem(attribute);
                    r.resolveReference(objectHandle, new AttdefCallback(attribute));
                    attribute.setName(r.readStringValue());
                    attribute.setLevel(r.readSignedInt());
                }
            }
            if (r.readSignedInt() != 0) {
                // Format info present
                readCellProperties(objectHandle, r, cellValue.getFormat());
            }
        }
        // The style and the format block come after all content entries, so they must be read
        // last.
        readCellStyle(objectHandle, r, node.getFormatData().getCell());
        readCellFormat(objectHandle, r, node.getContentRef());
    }

    /**
     * Reads a span, then an optional block that is present when the next int is nonzero.
     */
    private static void readCellFormat(long objectHandle, DwgFormatReader r, TableCell format) throws IOException {
        format.setSpan(r.readSignedInt());
        if (r.readSignedInt() != 0) {
            // style flag present
            CellData cellData = format.getContent();
            cellData.setIndex(r.readSignedInt());
            cellData.setWidth(r.readDouble());
            cellData.setHeight(r.readDouble());
            cellData.setFlag(r.readSignedInt());
            r.resolveReference(objectHandle, new CellRefHandler(cellData));
            // The flag read a few lines above decides whether the extras follow: two coordinates,
            // four doubles and a final flag.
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

    /**
     * Flags are tested in this order: Value, then Field, then Block. The first match wins, so a
     * mask with both Value and Field set is read as a value. A mask with none of these flags
     * throws.
     */
    private static CellValue<?> readCellContent(long objectHandle, DwgFormatReader r) throws IOException {
        EnumFlags<CellContentType> type = CellContentType.fromFlags(r.readSignedInt());
        if (type.contains(CellContentType.Value))
            return new CellContent(readTableValue(objectHandle, r));
        if (type.contains(CellContentType.Field)) {
            FieldContent content = new FieldContent();
            r.resolveReference(objectHandle, new CellContentObjectSetter(content));
            return content;
        }
        if (type.contains(CellContentType.Block)) {
            BlockCellContent content = new BlockCellContent();
            r.resolveReference(objectHandle, new BlockRecordHandler(content));
            return content;
        }
        throw new AcRuntimeException("No cell content definition flags set!");
    }

    /**
     * Reads a kind code, a pair count and then key and value pairs. Under the java.util.Map
     * contract, a repeated key replaces the earlier value. A zero or negative count leaves the map
     * unchanged.
     */
    static void readCellMap(long objectHandle, DwgFormatReader r, FormattedText container) throws IOException {
        container.setKind(r.readSignedInt());
        int count = r.readSignedInt();
        Map<String, DataValue> target = container.getValues().getMap();
        for (int i = 0; i < count; i++) {
            String key = r.readStringValue();
            DataValue value = readTableValue(objectHandle, r);
            target.put(key, value);
        }
    }

    /**
     * Reads the content format fields in a fixed order. Unrecognized data-type and length-mode
     * codes become DataType.Unknown and MeasureKind.None rather than throwing. The angle is stored
     * in radians, and the text style is a reference whose callback also holds the reader.
     */
    private static void readCellProperties(long objectHandle, DwgFormatReader r, ContentFormat attributes) throws IOException {
        attributes.setOverrides(BorderFlag.fromCode(r.readSignedInt()));
        attributes.setPropertyFlags(BlockScale.fromCode(r.readSignedInt()));
        attributes.setDataType(DataType.fromCodeOrDefault(r.readSignedInt(), DataType.Unknown));
        attributes.setLengthMode(MeasureKind.fromCodeOrDefault(r.readSignedInt(), MeasureKind.None));
        attributes.setDataFormat(r.readStringValue());
        attributes.setAngle(Angle.fromRadians(r.readDouble()));
        attributes.setBlockScale(r.readDouble());
        attributes.setAnchor(AttachmentPoint.fromCode(r.readSignedInt(), AttachmentPoint.TopLeft));
        attributes.setColor(r.readOptionalColor());
        r.resolveReference(objectHandle, new TextStyleCallback(r, attributes));
        attributes.setTextHeight(r.readDouble());
    }

    /**
     * Reads a cell style and checks its alignment kind. Example: if the format still holds
     * Unknown, the code read here is stored. If it already holds one kind and another is read, an
     * AcRuntimeException names both.
     */
    static void readCellStyle(long objectHandle, DwgFormatReader r, TableFormat format) throws IOException {
        TableCellType newRef = TableCellType.fromIndex(r.readSignedInt());
        TableCellType activeRef = format.getAlign();
        if (activeRef == TableCellType.Unknown) {
            format.setAlign(newRef);
        }
        else if (newRef != format.getAlign())
            throw new AcRuntimeException(String.format("Unexpected cell style format: %s instead of %s!", newRef, format.getAlign()));
        // A zero short means the style carries no body, and only the kind code above is consumed.
        if (r.readShort() != 0) {
            // flag is present
            format.setOverrides(BorderFlag.fromCode(r.readSignedInt()));
            format.setBorderStyle(BorderFlag.fromCode(r.readSignedInt()));
            format.setContext(r.readOptionalColor());
            format.setSizeAttribute(SizeFlag.fromCode(r.readSignedInt()));
            readCellProperties(objectHandle, r, format.ensureContentFormat());
            // Margins are a nested optional part, guarded by their own short.
            if (r.readShort() != 0) {
                // margins present
                CellMargins titleFormat = format.ensureMargins();
                readCellMargins(r, titleFormat);
            }
            // Each grid format holds a side code, styles, a border type, a color, a weight, a
            // linetype reference, an invisibility flag and a scale. The weight int is narrowed to
            // short.
            int colCount = r.readSignedInt();
            for (int i = 0; i < colCount; i++) {
                GridFormat column = new GridFormat(r.getDocument(), BorderSide.fromCode(r.readSignedInt()));
                format.getGridFormats().add(column);
                // The class name is fully qualified because the import of
                // de.torrino.ac.database.CellOverride would otherwise take the simple name.
                column.setGridStyles(unnamed.CellOverride.fromValue(r.readSignedInt()));
                column.setBorderType(BorderType.fromCode(r.readSignedInt()));
                column.setColor(r.readOptionalColor());
                column.setWeight((short) r.readSignedInt());
                r.resolveReference(objectHandle, new LTypeCallback(column));
                column.setInvisible(r.readSignedInt() != 0);
                column.setScale(r.readDouble());
            }
        }
    }

    /**
     * Six doubles are read in a fixed order, and each one goes to the margin setter in the same
     * position.
     */
    private static void readCellMargins(DwgFormatReader r, CellMargins margins) {
        margins.setFirstMargin(r.readDouble());
        margins.setSecondMargin(r.readDouble());
        margins.setThirdMargin(r.readDouble());
        margins.setFourthMargin(r.readDouble());
        margins.setFifthMargin(r.readDouble());
        margins.setSixthMargin(r.readDouble());
    }

    /**
     * Reads a typed value. From R2007 on it has a state mask before the type and a units code,
     * text and label after the payload. Older files have only the type and payload.
     */
    static DataValue readTableValue(long objectHandle, DwgFormatReader r) throws IOException {
        // Older files have no state mask, so DEFAULT_SET is used instead.
        EnumFlags<ValueState> states = r.isR2007OrLater() ? ValueState.setOf(r.readSignedInt()) : ValueState.DEFAULT_SET;
        DataType type = DataType.fromCode(r.readSignedInt());
        DataValue result = new DataValue();
        // When the Empty state is set, no payload is read, but the type code has already been
        // consumed and the R2007 trailer is still read.
        if (!states.contains(ValueState.Empty)) {
            // Read value if not set to "empty"
            if (type == null)
                throw new AcRuntimeException("No valid table value type found!");
            switch (type) {
                case Unknown:
                    // The Unknown type still carries an int payload, which is stored boxed
                    // together with the type.
                    result.setValue(type, Integer.valueOf(r.readSignedInt()));
                    break;
                case Long:
                    // The Long type is read here as a signed 32-bit int.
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
                    // An object-id payload is resolved as a reference, with a callback that writes
                    // into the result.
                    r.resolveReference(objectHandle, new VariantObjectIdSetter(result));
                    break;
                case General:
                    result.setStringValue(readTableString(r));
                    break;
                // Any other type reads no payload bytes.
                default:
                    break;
            }
        }
        if (r.isR2007OrLater()) {
            int unitsCode = r.readSignedInt();
            MeasureKind measureKind = MeasureKind.fromCode(unitsCode);
            // An unrecognized units code is only logged. The read continues, and the value's unit
            // stays unset.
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

    /**
     * Reads a count and rejects negative values with an AcRuntimeException. Zero is accepted.
     */
    private static int readSize(DwgFormatReader r) {
        int size = r.readSignedInt();
        if (size < 0)
            throw new AcRuntimeException("Invalid negative size: " + size);
        return size;
    }

    /**
     * stringSize counts bytes. From R2007 on, the bytes are read as 16-bit units; before that,
     * they are decoded with the reader's charset.
     */
    private static String readTableString(DwgFormatReader r) throws IOException {
        int stringSize = readSize(r);
        if (r.isR2007OrLater()) {
            StringBuilder sb = new StringBuilder();
            // The loop steps by 2, so a size of 6 reads three units at i = 0, 2 and 4. An odd size
            // of 5 also reads three.
            for (int i = 0; i < stringSize; i += 2) {
                sb.append((char)r.readRawShort());
            }
            String str = sb.toString();
            // The text is cut at the first NUL; with no NUL, it is kept whole.
            int term = str.indexOf('\0');
            if (term >= 0)
                str = str.substring(0, term);
            return str;
        }
        byte[] buffer = new byte[stringSize];
        r.readFully(buffer);
        return r.readCharset().decode(buffer, 0, stringSize);
    }

    private static ModelEvent readValuePoint2D(DwgFormatReader r) {
        int size = r.readSignedInt();
        // Only a declared size of exactly 16 is accepted; any other size throws before any point
        // data is read.
        if (size == 16)
            return r.readRawPoint2d();
        throw new AcRuntimeException("Unexpected size of 2D point: " + size);
    }

    private static Point2 readValuePoint3D(DwgFormatReader r) {
        int size = r.readSignedInt();
        // Only a declared size of exactly 24 is accepted; any other size throws.
        if (size == 24)
            return r.readRawPoint3d();
        throw new AcRuntimeException("Unexpected size of 3D point: " + size);
    }

    /**
     * Reads a byte count and that many bytes, then converts them with AcadUtil.toDate. A zero or
     * negative count throws "Empty date value!", and a null conversion result throws an error that
     * gives the size.
     */
    private static Date readTableDate(DwgFormatReader r) throws IOException {
        int size = r.readSignedInt();
        if (size > 0) {
            byte[] bytes = new byte[size];
            r.readFully(bytes);
            Date value = AcadUtil.toDate(bytes);
            if (value == null)
                throw new AcRuntimeException("Unknown data value with size " + size);
            return value;
        }
        throw new AcRuntimeException("Empty date value!");
    }
}
