/*
 * Models a table entity that reads its state from tagged group codes and writes it back as a block
 * reference followed by table data. Reading runs through the onDouble, onShort, onString, onInt
 * and onLong handlers. Cell codes go to the most recently added TableCell, or to defaultCell
 * before any cell exists, while row heights, column widths and binary data are gathered by helpers
 * deferred on the ReadContext. Style and block handles are resolved at once when possible, or
 * later by resolver callbacks that set package-visible fields. copyFrom duplicates all state for
 * another document, and visitTable emits it in a fixed order.
 */
package de.torrino.ac.database;

import de.torrino.autocad.DrawingVersion;
import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.BoundingBox;
import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.Point32;
import unnamed.ReadContext;
import unnamed.Transform3D;
import unnamed.Vec3;

public class TableEntity extends BaseEntity<TableEntity> {
    /**
     * Raw binary payload; when set, visitTable writes its length under 160 and the bytes under
     * 310.
     */
    private byte[] data;
    private int version;
    /**
     * Set by the first 280 code on versions that have a version field, so that every later 280 is
     * read as the title flag.
     */
    private boolean versionRead;
    TableStyle tableStyle;
    /**
     * Assigned directly while reading, or later by HandleResolver or BlockRefSetter, which is why
     * it is package-visible.
     */
    BlockTableRecord blockRef;
    /**
     * The constructor replaces this initializer; read through codes 11, 21 and 31 and written
     * under 11.
     */
    private Vec3 position = Vec3.UNIT_X;
    private int tableFlags;
    private int rowCount;
    private int columnCount;
    private int headerRows;
    private int dataRows;
    private int titleRows;
    private int footerRows;
    double[] rowHeights;
    double[] columnWidths;
    private FlowDirection direction = FlowDirection.Downwards;
    private double rotation;
    private double scale;
    private boolean titleSuppressed;
    private boolean headerSuppressed;
    /**
     * Receives the cell codes that arrive before code 171 has created the first cell.
     */
    private CellFormat defaultCell;
    /** The cell entries of the table. */
    private List<TableCell> rows = null;
    /** The overrides contain settings that overide the settings of the table style. */
    private unnamed.TableStyleOverrides overrides;
    private unnamed.TableContext extensionData;

    public TableEntity(final Document document) {
        super(document);
        // Overrides the field initializer with a new point at (1, 0, 0).
        this.position = new Point32(1.0, 0.0, 0.0);
        defaultCell = new CellFormat();
    }

    @Override
    protected void copyFrom(final DbObject<?> source, final CopyContext context) {
        super.copyFrom(source, context);
        final TableEntity source2 = (TableEntity)source;

        // Binary data is cloned, so the copy and the source never share one array.
        data = source2.data != null ? source2.data.clone() : null;
        version = source2.version;
        // Style and block are resolved through the copy context, and each setter stores the copied
        // object on this entity when the context delivers it.
        tableStyle = resolveCopyOf(source2.tableStyle, context, CreateMode.SharedCreate, new TableStyleSetter(this));
        blockRef = resolveCopyOf(source2.blockRef, context, CreateMode.SharedCreate, new BlockRefSetter(this));

        // position and direction are assigned by reference rather than duplicated.
        position = source2.position;
        tableFlags = source2.tableFlags;
        rowCount = source2.rowCount;
        columnCount = source2.columnCount;
        headerRows = source2.headerRows;
        dataRows = source2.dataRows;
        titleRows = source2.titleRows;
        footerRows = source2.footerRows;
        rowHeights = copyArray(source2.rowHeights);
        columnWidths = copyArray(source2.columnWidths);
        direction = source2.direction;
        rotation = source2.rotation;
        scale = source2.scale;
        titleSuppressed = source2.titleSuppressed;
        headerSuppressed = source2.headerSuppressed;
        defaultCell = source2.defaultCell.copy();
        // Each cell is rebuilt with the copy context, and a null cell list stays null.
        if (source2.rows != null) {
            rows = new ArrayList<TableCell>(source2.rows.size());
            for (final TableCell row2 : source2.rows) {
                rows.add(new TableCell(row2, context));
            }
        }
        overrides = source2.overrides == null ? null : new unnamed.TableStyleOverrides(source2.overrides, context);
    }

    @Override
    protected TableEntity newCopy(final Document document) {
        return new TableEntity(document);
    }

    @Override
    protected boolean isSupported(final DrawingVersion version) {
        // Tables are supported only in R13 and later formats.
        return version.isR13OrLater();
    }

    @Override
    public String typeName(final DrawingVersion latestVersion) {
        // Returns a fixed class group name whatever version is passed.
        return "ObjectDBX Classes";
    }

    public void setData(final byte[] data) {
        this.data = data;
    }

    public void setTableStyle(final TableStyle tableStyle) {
        this.tableStyle = tableStyle;
    }

    public unnamed.TableStyleOverrides getOverrides() {
        // Created on first access, so this getter never returns null; getExtensionData follows the
        // same pattern.
        if (overrides == null) {
            overrides = new unnamed.TableStyleOverrides();
        }
        return overrides;
    }

    public unnamed.TableContext getExtensionData() {
        if (extensionData == null) {
            extensionData = new unnamed.TableContext(this);
        }
        return extensionData;
    }

    public void setPosition(final Vec3 position) {
        this.position = position;
    }

    public void setTableFlags(final int tableFlags) {
        this.tableFlags = tableFlags;
    }

    public void setRowCount(final int rowCount) {
        this.rowCount = rowCount;
    }

    public void setColumnCount(final int columnCount) {
        this.columnCount = columnCount;
    }

    public void setRowHeights(final double[] rowHeights) {
        this.rowHeights = rowHeights;
    }

    public void setColumnWidths(final double[] columnWidths) {
        this.columnWidths = columnWidths;
    }

    public void setRows(final List<TableCell> rows) {
        this.rows = rows;
    }

    @Override
    public boolean onDouble(final short code, final double value, final ReadContext context) {
        // Each case returns true once it has consumed the code; codes without a case go to the
        // base class.
        switch (code) {
            // Codes 144 and 145 belong only to a cell; before any cell exists they are reported as
            // not handled.
            case 144:
            case 145: {
                if (rows != null) {
                    return rows.get(rows.size() - 1).onDouble(code, value, context);
                }
                return false;
            }

            case 141: {
                // Each 141 carries one row height for the collector deferred under ROWS by code
                // 91. A missing collector only triggers a warning, and the code still counts as
                // handled.
                final YValuesCollector dueObject = (YValuesCollector)context.getDeferred(this, "ROWS");
                if (dueObject != null) {
                    dueObject.addValue(value);
                }
                else {
                    Debug.warn("No RowHeightsReadHelper available!");
                }
                return true;
            }

            case 142: {
                final XValuesCollector dueObject2 = (XValuesCollector)context.getDeferred(this, "COLUMNS");
                if (dueObject2 != null) {
                    dueObject2.addValue(value);
                }
                else {
                    Debug.warn("No ColumnWidthsReadHelper available!");
                }
                return true;
            }

            case 40:
            case 41:
            case 140: {
                // These codes count as cell data only inside the AcDbTable subclass section;
                // elsewhere they fall through to the base class.
                if ("AcDbTable".equals(context.getSectionName())) {
                    if (rows != null) {
                        return rows.get(rows.size() - 1).onDouble(code, value, context);
                    }
                    return defaultCell.onDouble(code, value, context);
                }
                break;
            }

            case 11:
            case 21:
            case 31: {
                // Each of 11, 21 and 31 replaces one coordinate of position.
                position = Coords.withVector3DCoordinate(position, code, value);
                return true;
            }
        }
        return super.onDouble(code, value, context);
    }

    /**
     * Returns the most recently added cell, which receives the cell-level codes, or null before
     * any code 171 has created one.
     */
    private TableCell getLastRow() {
        if (rows != null) {
            return rows.get(rows.size() - 1);
        }
        return null;
    }

    @Override
    public boolean onShort(final short code, final short number, final ReadContext context) {
        switch (code) {
            case 64:
            case 65:
            case 66:
            case 68:
            case 69:
            case 275:
            case 276:
            case 278:
            case 279:
            case 283:
            case 285:
            case 286:
            case 288:
            // Format codes go to the current cell, or to defaultCell while no cell exists yet, so
            // values seen before the first cell set table-wide defaults.
            case 289: {
                final TableCell lastRow = getLastRow();
                return (lastRow != null) ? lastRow.onShort(code, number, context) : defaultCell.onShort(code, number, context);
            }

            // Code 171 starts a new cell; the list is created lazily, and the code is also passed
            // to the new cell so it can record it.
            case 171: {
                if (rows == null) {
                    rows = new ArrayList<TableCell>();
                }
                final TableCell dataRow = new TableCell();
                rows.add(dataRow);

                dataRow.onShort(code, number, context);
                return true;
            }

            case 172:
            case 173:
            case 174:
            case 175:
            case 176:
            case 177:
            case 178:
            // Cell-only codes: with no cell they return false directly, so the base class does not
            // see them either.
            case 179: {
                final TableCell lastRow = getLastRow();
                return lastRow != null && lastRow.onShort(code, number, context);
            }

            case 170:
            case 63: {
                final TableCell lastRow = getLastRow();
                return lastRow != null ? lastRow.onShort(code, number, context) : defaultCell.onShort(code, number, context);
            }

            case 280: {
                // Only the first code 280 of this table is taken as the version. Every later one
                // sets the title flag.
                if (context.getTarget().isAtLeast(DrawingVersion.TABLE_VERSION_FIELD)) {
                    // the first 280 code carries the version, a second one the title flag
                    if (!versionRead) {
                        versionRead = true;
                        version = number;
                        return true;
                    }
                    // For example, 280 = 4 followed by 280 = 1 gives version 4 and a suppressed
                    // title.
                    titleSuppressed = number != 0;
                    return true;
                }
                else {
                    // Targets without the version field have no version code, so every 280 is the
                    // title flag.
                    titleSuppressed = number != 0;
                    return true;
                }
            }
            case 281: {
                headerSuppressed = (number != 0);
                return true;
            }
        }
        return super.onShort(code, number, context);
    }

    @Override
    public boolean onString(final short code, final String value, final ReadContext context) {
        switch (code) {
            case 2:
            case 7: {
                final TableCell lastRow = getLastRow();
                if (lastRow != null) {
                    return lastRow.onString(code, value, context);
                }
                // Before any cell, code 7 names a text style whose lookup is queued on the context
                // as a finalizer, and it counts as handled; code 2 goes to the base class instead.
                if (code == 7) {
                    context.addFinalizer(new StyleLookupTask(this, value));
                    return true;
                }
                break;
            }

            case 1:
            case 3:
            case 300:
            case 301:
            case 302:
            case 303:
            case 304:
            case 331: {
                final TableCell lastRow = getLastRow();
                return lastRow != null && lastRow.onString(code, value, context);
            }

            case 340:
            case 343: {
                // A zero handle means no reference. Otherwise the block is taken at once if the
                // object is already known, and if not, HandleResolver sets it when the handle
                // turns up.
                final Long handle = Handle.parse(value);
                if (handle != 0L) {
                    final Handle obj = context.findObject(handle);
                    if (obj != null) {
                        blockRef = obj.getObject(BlockTableRecord.class);
                    }
                    else {
                        context.awaitObject(handle, new HandleResolver(this));
                    }
                }
                return true;
            }

            case 342: {
                final Long handle2 = Handle.parse(value);
                if (handle2 != 0L) {
                    // The style is always resolved later through TableStyleResolver, and unlike
                    // 340 and 343 the code still falls through to the base class.
                    context.awaitObject(handle2, new TableStyleResolver(this));
                    break;
                }
                break;
            }
        }
        return super.onString(code, value, context);
    }

    @Override
    public boolean onInt(final short code, final int number, final ReadContext context) {
        switch (code) {
            case 92: {
                // Before the first cell, 92 sets the column count and defers an XValuesCollector
                // sized to it under COLUMNS, which takes the following 142 widths; inside a cell
                // it is cell data. Outside AcDbTable the base class handles it.
                if ("AcDbTable".equals(context.getSectionName())) {
                    final TableCell lastRow = getLastRow();
                    if (lastRow != null) {
                        return lastRow.onInt(code, number, context);
                    }
                    columnCount = number;
                    context.defer(this, "COLUMNS", new XValuesCollector(this, number));
                    return true;
                }
                break;
            }

            case 91: {
                final TableCell lastRow = getLastRow();
                if (lastRow != null) {
                    return lastRow.onInt(code, number, context);
                }
                // Same pattern for rows: 91 sets rowCount and defers the ROWS collector that
                // receives the 141 heights.
                rowCount = number;
                context.defer(this, "ROWS", new YValuesCollector(this, number));
                return true;
            }

            case 90: {
                tableFlags = number;
                return true;
            }

            case 93:
            case 94:
            case 95:
            case 96: {
                final TableCell lastRow = getLastRow();
                if (lastRow != null) {
                    return lastRow.onInt(code, number, context);
                }
                // Before any cell, 93, 94, 95 and 96 give the header, data, title and footer row
                // counts.
                switch (code) {
                    case 93:
                        headerRows = number;
                        break;
                    case 94:
                        dataRows = number;
                        break;
                    case 95:
                        titleRows = number;
                        break;
                    case 96:
                        footerRows = number;
                        break;
                }
                return false;
            }
        }
        return super.onInt(code, number, context);
    }

    @Override
    public boolean onLong(final short code, final long number, final ReadContext context) {
        switch (code) {
            case 160: {
                // 160 announces the length of the binary data that follows. A length that fits an
                // int defers a BinaryDataLoader under BINARY_310, which hands the bytes to
                // setData. Larger lengths, and all other codes, return false without consulting
                // the base class.
                if (number <= Integer.MAX_VALUE) {
                    context.defer(this, "BINARY_310", new BinaryDataLoader(this, this, (int)number));
                    return true;
                }
                break;
            }
        }
        return false;
    }

    @Override
    public String getTypeName() {
        return "ACAD_TABLE";
    }

    @Override
    public void drawWithMode(final BoundingBox frustum, final Transform3D localToRel, final ReferenceLoadMode blockMode) {
        // Draws the referenced block with the block transform appended to localToRel; without a
        // block nothing is drawn.
        final Block block = getReferencedBlock();
        if (block != null) {
            block.drawWithMode(frustum, localToRel.multiply(getBlockTransform()), blockMode);
        }
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbTable";
    }

    @Override
    public void visitEntity(final ChangeListener x) {
        // Cells are visited before the entity's own base-class visit.
        if (rows != null) {
            for (final TableCell row : rows) {
                row.visitEntity(x);
            }
        }
        super.visitEntity(x);
    }

    @Override
    public void visitTable(final CountingWriter writer) {
        // Versions below TABLE_SUPPORT are still written if they are R13 or later, with a message;
        // earlier versions write nothing at all.
        if (!this.getVersion().isAtLeast(DrawingVersion.TABLE_SUPPORT)) {
            if (this.getVersion().isR13OrLater()) {
                Debug.message("Writing ACAD_TABLE for version %0 ...", this.getVersion());
            }
            else {
                Debug.warn("Cannot write ACAD_TABLE for per-R13 version!");
                return;
            }
        }
        // With binary data, its length (160) and bytes (310) go into the block reference part as
        // extra values; without it the entity is written as a plain block reference.
        if (data != null) {
            unnamed.Int64Value dataLength = new unnamed.Int64Value((short) 160, data.length);
            unnamed.ByteArrayElement binary0 = new unnamed.ByteArrayElement((short) 310, data);
            this.writeEntityWithHandles(writer, "AcDbBlockReference", java.util.Arrays.<unnamed.GroupValue>asList(dataLength, binary0));
        }
        else {
            this.writeEntityAs(writer, "AcDbBlockReference");
        }
        // The block name under 2 and the insertion point under 10 come before the AcDbTable part.
        final Block block = this.getReferencedBlock();
        if (block != null) {
            writer.addString(2, block.getEntryName());
        }
        writer.writePoint3d(10, this.getInsertPoint());
        this.writeSubclassMarker(writer, "AcDbTable");
        // 280 carries the version only where the format has that field, which matches onShort
        // reading the first 280 as version and a later one as the title flag.
        if (this.getVersion().isAtLeast(DrawingVersion.TABLE_VERSION_FIELD)) {
            writer.addShort(280, version);
        }
        writer.writeEntityRefOptional(342, tableStyle, true);
        writer.writeEntityRefOptional(343, blockRef, false);
        writer.writePoint3d(11, position);
        writer.addInt(90, tableFlags);
        writer.addInt(91, rowCount);
        writer.addInt(92, columnCount);
        writer.addInt(93, headerRows);
        writer.addInt(94, dataRows);
        writer.addInt(95, titleRows);
        writer.addInt(96, footerRows);
        writer.writeBooleanIfChanged(280, titleSuppressed, false);
        writer.writeBooleanIfChanged(281, headerSuppressed, false);
        // One 141 per row height and one 142 per column width, the same codes onDouble collects
        // when reading.
        if (rowHeights != null) {
            for (double rowHeight : rowHeights) {
                writer.addDouble(141, rowHeight);
            }
        }
        if (columnWidths != null) {
            for (double columnWidth : columnWidths) {
                writer.addDouble(142, columnWidth);
            }
        }
        // Cells follow in list order, and each cell writes its own codes.
        if (rows != null) {
            for (final TableCell row2 : rows) {
                row2.visitTable(writer);
            }
        }
        this.writeUpwardDir(writer);
        this.writeExtras(writer);
    }

    @Override
    public <S> void accept(final EntityTypes<S> visitor, final S parameter) {
        visitor.visit(this, parameter);
    }

    @Override
    public void render(final EntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public de.torrino.ac.database.EntityType getEntityType() {
        return EntityTypes.TABLE;
    }

    @Override
    public void collect(final Collection<Node> result) {
        super.collect(result);
    }

    @Override
    public String getDescription2() {
        return "ACAD_TABLE";
    }

    @Override
    public Severity getPersistence() {
        return Severity.Substantial;
    }

    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
        // Adds the Text key to the default property set.
        return this.getDefaultKeys().with(PrivacyLeakFlags.Text);
    }
}
