/*
 * Models a DXF ACAD_TABLE entity as a block reference that also carries table layout, per-cell
 * content and style overrides, and moves it in and out of DXF. During reading the typed setGroup
 * overloads receive group codes: a group 171 opens a new CellData, after which most cell codes go
 * to the last cell, while codes seen before any cell fill table fields or
 * generalCellStyleOverrides. Row heights and column widths are gathered by helpers registered with
 * the read state when groups 91 and 92 arrive. Writing emits the table fields and then each cell.
 * Copying and reference collection walk the same nested cell and override objects, and nested
 * enums turn set override values into bit masks.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.db.groups.DxfByteArrayGroup;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfInt64Group;
import de.torrino.ac.db.table.AttributeValue;
import de.torrino.ac.db.table.TableDataR2010;
import de.torrino.ac.io.dxf.DxfReadInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.DxfWriteInterface;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.generics.Types;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * An {@link AcEntity} to represent a table.
 */
public class AcTable extends AcBlockReference<AcTable> {
    /**
     * Copies all table state from element, which must itself be an AcTable or the cast fails.
     * Plain values are assigned directly. The table style and block record go through
     * getDeepCloneOf with SharedCreate, passing a lambda that assigns the field when the clone is
     * delivered. Cells and table style overrides are rebuilt through their copy constructors, so
     * clone listeners for the handles they hold are registered on the same context.
     */
    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> element, @NotNull CloneContext context) {
        super.deepCopyFrom(element, context);
        final AcTable src = (AcTable)element;
        // Cloning the byte array keeps the copy from sharing raw binary data with the source; a
        // null source array stays null.
        binaryData = src.binaryData == null ? null : src.binaryData.clone();
        tableVersionNumber = src.tableVersionNumber;
        tableStyle = getDeepCloneOf(src.tableStyle, context, CloneContext.CloneCreation.SharedCreate, s -> tableStyle = s);
        blockRecord = getDeepCloneOf(src.blockRecord, context, CloneContext.CloneCreation.SharedCreate, s -> blockRecord = s);
        horizontalDirection = src.horizontalDirection;
        tableValueFlag = src.tableValueFlag;
        numberRows = src.numberRows;
        numberColumns = src.numberColumns;
        overrideFlags = src.overrideFlags;
        overrideBorderColorFlags = src.overrideBorderColorFlags;
        overrideBorderLineWeightFlags = src.overrideBorderLineWeightFlags;
        overrideBorderVisibilityFlags = src.overrideBorderVisibilityFlags;
        rowHeights = copy(src.rowHeights);
        columnWidths = copy(src.columnWidths);
        verticalFlowDirection = src.verticalFlowDirection;
        horizontalCellMargin = src.horizontalCellMargin;
        verticalCellMargin = src.verticalCellMargin;
        suppressingTitle = src.suppressingTitle;
        suppressingHeaderRow = src.suppressingHeaderRow;
        // Relies on the source's general overrides being non-null, as the package constructor
        // creates them; getClone gives the copy its own edge override map.
        generalCellStyleOverrides = src.generalCellStyleOverrides.getClone();

        // When the source has no cell list, cellData is left as it is on this object. Each cell is
        // copied with the CellData copy constructor in the same order, which matters because
        // reading treats the last cell as the current one.
        if (src.cellData != null) {
            cellData = new ArrayList<>(src.cellData.size());
            for (CellData data : src.cellData) {
                cellData.add(new CellData(data, context));
            }
        }
        // Table style overrides are copied only when present; the copy constructor rebuilds the
        // title, header and data row overrides.
        tableStyleOverrides = src.tableStyleOverrides == null ? null : new TableStyleOverrides(src.tableStyleOverrides, context);
    }

    /**
     * Reports the objects this table refers to: its table style and block record, the references
     * held by its cells (field handle, block record, attribute definitions, cell text style) and
     * the row text styles inside the table style overrides. tableStyle and blockRecord are handed
     * to the collector even when they are null.
     */
    @Override
    protected void collectReferences(@NotNull HandleCollector collector) {
        super.collectReferences(collector);
        collector.add(tableStyle);
        collector.add(blockRecord);
        if (cellData != null) {
            cellData.forEach(cd->cd.collectReferences(collector));
        }
        if (tableStyleOverrides != null) {
            tableStyleOverrides.collectReferences(collector);
        }
    }

    /**
     * Returns an empty table in the given drawing through the package constructor, with the
     * default horizontal direction and an empty general override object.
     */
    @Override
    protected @NotNull AcTable create(@NotNull Drawing drawing) {
        return new AcTable(drawing);
    }

    /**
     * A class registration is requested for R13 and newer targets and not for older ones.
     */
    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        return version.isR13orNewer();
    }

    /**
     * The application name does not depend on the version argument.
     */
    @Override
    public @NotNull String getApplicationName(@NotNull AcVersion version) {
        return "ObjectDBX Classes";
    }

    // ==================================================================

    /**
     * The DXF record name for tables.
     * This is actually an <em>object code</em>.
     */
    public static final String DXF_RECORD_NAME = "ACAD_TABLE";
    /**
     * Prefix for the {@link AcBlock} anonymous block.
     */
    public static final String BLOCK_PREFIX = "*T";

    /**
     * In files of version 2010 or newer a second group 280 is compared with this value, and
     * anything different sets suppressingTitle.
     */
    public static final int TABLE_VERSION_2010 = 0;

    /**
     * AutoCAD object name.
     */
    public static final String ENTITY_TYPE = DXF_RECORD_NAME;
    /**
     * AutoCAD class name.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbTable";

    // =========================== The data =========================

    protected static final String COLUMN_HELPER_TAG = "COLUMNS";
    /** finish read helper key */
    protected static final String ROW_HELPER_TAG = "ROWS";
    /** temporary data key marking that the table version was already read */
    protected static final String TABLE_VERSION_TAG = "VERSION";



    /**
     * Raw bytes announced by group 160 and collected by a BinaryDataReader; when non-null, write
     * puts their length and contents into the preamble as groups 160 and 310.
     */
    private byte[] binaryData;
    /**
     * Taken from the first group 280 of a read in 2010 or newer files, and written as group 280
     * for those versions.
     */
    private int tableVersionNumber;
    private AcTableStyle tableStyle;
    private AcBlockRecord blockRecord;
    /**
     * Filled coordinate by coordinate from groups 11, 21 and 31 through CoordHelper.set and
     * written back as group 11; the package constructor replaces this default with a new Vector3D
     * of the same direction.
     */
    private @NotNull IVector3D horizontalDirection = IVector3D.X_AXIS;
    /**
     * Group 90 when read outside any cell; inside a cell the same code goes to the cell's value
     * flag instead.
     */
    private int tableValueFlag;
    /**
     * Group 91 outside a cell; reading it also registers the row height helper. It is written back
     * as group 91 independently of the length of rowHeights.
     */
    private int numberRows;
    /**
     * Group 92 outside a cell within the AcDbTable section; reading it also registers the column
     * width helper.
     */
    private int numberColumns;
    /**
     * Groups 93 to 96 fill this and the next three fields when no cell is open, and write emits
     * them under the same codes.
     */
    private int overrideFlags;
    private int overrideBorderColorFlags;
    private int overrideBorderLineWeightFlags;
    private int overrideBorderVisibilityFlags;
    /**
     * Set after reading by RowHeightsReadHelper from the 141 groups, one entry per group in file
     * order; it stays null when no helper ran. Written back as one 141 per entry.
     */
    private double[] rowHeights;
    /**
     * Built the same way as rowHeights, from the 142 groups by ColumnWidthsReadHelper, and written
     * back as one 142 per entry.
     */
    private double[] columnWidths;
    /**
     * Copied and exposed through accessors but neither read from nor written to DXF by this class;
     * the same holds for the two cell margins below.
     */
    private @NotNull VerticalFlowDirection verticalFlowDirection = VerticalFlowDirection.Downwards;
    private double horizontalCellMargin;
    private double verticalCellMargin;
    /**
     * Set from group 280 as described in setGroup(short) and written as a boolean 280 after the
     * table flags.
     */
    private boolean suppressingTitle;
    /**
     * Set from group 281, any non-zero value meaning true.
     */
    private boolean suppressingHeaderRow;
    /**
     * Receives style groups read before any cell exists; write does not emit this object directly.
     */
    private CellStyleOverrides generalCellStyleOverrides;
    /**
     * Null until the first group 171 or setCellData. The last element is the current cell to which
     * later cell groups are routed, so the list order follows the file.
     */
    private java.util.List<CellData> cellData = null;

    /**
     * Created on demand by requireTableStyleOverrides; the table's own setGroup and write code
     * here does not fill or emit it.
     */
    private TableStyleOverrides tableStyleOverrides;

    /**
     * Created on demand by requireTableDataR2010, which passes this table to the new object.
     */
    private TableDataR2010 tableDataR2010;

    // ========================= The constructors ========================

    AcTable(@NotNull Drawing drawing) {
        // The drawing is passed up to the block reference; tableStyle and blockRecord stay null
        // until reading, copying or a setter supplies them.
        super(drawing);
        horizontalDirection = new Vector3D(1, 0, 0);
        generalCellStyleOverrides = new CellStyleOverrides();
    }

    /**
     * Create a new table using the specified {@link AcTableStyle}.
     */
    public AcTable(@NotNull AcTableStyle style) {
        // The new table belongs to the style's drawing, and the style is assigned directly rather
        // than resolved through a handle.
        this(style.getDrawing());
        tableStyle = style;
    }


    /**
     * Returns the stored array itself, so changes made by the caller show up in what write emits.
     */
    public byte[] getBinaryData() {
        return binaryData;
    }

    /**
     * Stores the array without copying; null removes the 160 and 310 groups from the preamble on
     * write.
     */
    public void setBinaryData(byte[] binaryData) {
        this.binaryData = binaryData;
    }

    public int getTableVersionNumber() {
        return tableVersionNumber;
    }

    public void setTableVersionNumber(int tableVersionNumber) {
        this.tableVersionNumber = tableVersionNumber;
    }

    public AcTableStyle getTableStyle() {
        return tableStyle;
    }

    public void setTableStyle(@NotNull AcTableStyle tableStyle) {
        this.tableStyle = tableStyle;
    }

    @Nullable
    public TableStyleOverrides getTableStyleOverrides() {
        return tableStyleOverrides;
    }

    /**
     * Creates an empty overrides object on the first call and keeps it, so getTableStyleOverrides
     * returns non-null afterwards.
     */
    @NotNull
    public TableStyleOverrides requireTableStyleOverrides() {
        if (tableStyleOverrides == null) {
            tableStyleOverrides = new TableStyleOverrides();
        }

        return tableStyleOverrides;
    }

    @Nullable
    public TableDataR2010 getTableDataR2010() {
        return tableDataR2010;
    }

    /**
     * Lazily creates the R2010 data bound to this table and returns the same instance on later
     * calls.
     */
    @NotNull
    public TableDataR2010 requireTableDataR2010() {
        if (tableDataR2010 == null) {
            tableDataR2010 = new TableDataR2010(this);
        }
        return tableDataR2010;
    }

    public AcBlockRecord getBlockRecord() {
        return blockRecord;
    }

    public void setBlockRecord(AcBlockRecord blockRecord) {
        this.blockRecord = blockRecord;
    }

    public @NotNull IVector3D getHorizontalDirection() {
        return horizontalDirection;
    }

    public void setHorizontalDirection(@NotNull IVector3D horizontalDirection) {
        this.horizontalDirection = horizontalDirection;
    }

    public int getTableValueFlag() {
        return tableValueFlag;
    }

    public void setTableValueFlag(int tableValueFlag) {
        this.tableValueFlag = tableValueFlag;
    }

    public int getNumberRows() {
        return numberRows;
    }

    public void setNumberRows(int numberRows) {
        this.numberRows = numberRows;
    }

    public int getNumberColumns() {
        return numberColumns;
    }

    public void setNumberColumns(int numberColumns) {
        this.numberColumns = numberColumns;
    }

    public int getOverrideFlags() {
        return overrideFlags;
    }

    public void setOverrideFlags(int overrideFlags) {
        this.overrideFlags = overrideFlags;
    }

    public int getOverrideBorderColorFlags() {
        return overrideBorderColorFlags;
    }

    public void setOverrideBorderColorFlags(int overrideBorderColorFlags) {
        this.overrideBorderColorFlags = overrideBorderColorFlags;
    }

    public int getOverrideBorderLineWeightFlags() {
        return overrideBorderLineWeightFlags;
    }

    public void setOverrideBorderLineWeightFlags(int overrideBorderLineWeightFlags) {
        this.overrideBorderLineWeightFlags = overrideBorderLineWeightFlags;
    }

    public int getOverrideBorderVisibilityFlags() {
        return overrideBorderVisibilityFlags;
    }

    public void setOverrideBorderVisibilityFlags(int overrideBorderVisibilityFlags) {
        this.overrideBorderVisibilityFlags = overrideBorderVisibilityFlags;
    }

    /**
     * Returns the internal array, not a copy; it is null until set or filled after reading.
     */
    public double[] getRowHeights() {
        return rowHeights;
    }

    public void setRowHeights(double[] rowHeights) {
        this.rowHeights = rowHeights;
    }

    public double[] getColumnWidths() {
        return columnWidths;
    }

    public void setColumnWidths(double[] columnWidths) {
        this.columnWidths = columnWidths;
    }

    public @NotNull VerticalFlowDirection getVerticalFlowDirection() {
        return verticalFlowDirection;
    }

    public void setVerticalFlowDirection(@NotNull VerticalFlowDirection verticalFlowDirection) {
        this.verticalFlowDirection = verticalFlowDirection;
    }

    public double getHorizontalCellMargin() {
        return horizontalCellMargin;
    }

    public void setHorizontalCellMargin(double horizontalCellMargin) {
        this.horizontalCellMargin = horizontalCellMargin;
    }

    public double getVerticalCellMargin() {
        return verticalCellMargin;
    }

    public void setVerticalCellMargin(double verticalCellMargin) {
        this.verticalCellMargin = verticalCellMargin;
    }

    public boolean isSuppressingTitle() {
        return suppressingTitle;
    }

    public void setSuppressingTitle(boolean suppressingTitle) {
        this.suppressingTitle = suppressingTitle;
    }

    public boolean isSuppressingHeaderRow() {
        return suppressingHeaderRow;
    }

    public void setSuppressingHeaderRow(boolean suppressingHeaderRow) {
        this.suppressingHeaderRow = suppressingHeaderRow;
    }

    public CellStyleOverrides getGeneralCellStyleOverrides() {
        return generalCellStyleOverrides;
    }

    public void setGeneralCellStyleOverrides(CellStyleOverrides generalCellStyleOverrides) {
        this.generalCellStyleOverrides = generalCellStyleOverrides;
    }

    public java.util.List<CellData> getCellData() {
        return cellData;
    }

    /**
     * The list is stored as given and reading appends to it on each group 171, so it must support
     * add. An empty list would make the current-cell lookup call get(-1) and throw
     * IndexOutOfBoundsException.
     */
    public void setCellData(@NotNull java.util.List<CellData> cellData) {
        this.cellData = cellData;
    }

    // --- the reading ---

    /**
     * Returns a key for the {@link #rowHeights} helper.
     *
     * @return the key
     */
    private String getRowHelperKey() {
        // Builds the key from the handle's string form followed by ":rows", so tables with
        // different handles get different keys.
        return String.format("%s:rows", getHandle());
    }

    /**
     * Returns a key for the {@link #columnWidths} helper.
     *
     * @return the key
     */
    private String getColumnHelperKey() {
        // Same scheme as the row key, with the suffix ":columns".
        return String.format("%s:columns", getHandle());
    }

    /**
     * Handles double-valued groups. Direction coordinates 11, 21 and 31 are taken every time; the
     * 40, 41 and 140 style codes are claimed only in the AcDbTable section; 141 and 142 feed the
     * row and column helpers; 144 and 145 go to the current cell. Other codes, and the style codes
     * outside the AcDbTable section, go to the block reference handling in super.
     */
    @Override
    public boolean setGroup(short groupCode, double d, @NotNull DxfReadState state) {
        switch (groupCode) {
        case 11:
        case 21:
        case 31:
            horizontalDirection = CoordHelper.set(horizontalDirection, groupCode, d);
            return true;
        case 40:
        case 41:
        case 140:
            // The current AutoCAD class decides the meaning of these codes; outside the AcDbTable
            // section the break hands them to super.
            if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
                if (cellData != null) {
                    // Once a cell exists the value goes to the last cell, which handles 140 as
                    // text height in its style override but returns false for 40 and 41.
                    return cellData.get(cellData.size() - 1).setGroup(groupCode, d, state);
                }
                return generalCellStyleOverrides.setGroup(groupCode, d, state);
            }
            break;
        case 141: {
            // The helper was registered under this table and ROW_HELPER_TAG when group 91 was
            // read, so 141 groups are expected after it. Example: 91 = 3 followed by 141 groups
            // 1.0, 1.5 and 2.0 gives rowHeights {1.0, 1.5, 2.0} once the helper runs. Without a
            // helper the value is logged as an error and dropped, yet the group still counts as
            // handled.
            final RowHeightsReadHelper helper = (RowHeightsReadHelper)state.getFinishReadResolver(this, ROW_HELPER_TAG);
            if (helper != null) {
                helper.addValue(d);
            } else {
                Debug.error("No RowHeightsReadHelper available!");
            }
            return true;
        }
        case 142: {
            // Same as 141, with the helper registered by group 92 inside the AcDbTable section.
            final ColumnWidthsReadHelper helper = (ColumnWidthsReadHelper)state.getFinishReadResolver(this, COLUMN_HELPER_TAG);
            if (helper != null) {
                helper.addValue(d);
            } else {
                Debug.error("No ColumnWidthsReadHelper available!");
            }
            return true;
        }
        // These belong to a cell, where 144 becomes the block scale and 145 the rotation; with no
        // cell open they are rejected without consulting super.
        case 144: // Block table record scale
        case 145:
            if (cellData != null) {
                return cellData.get(cellData.size() - 1).setGroup(groupCode, d, state);
            }
            return false;
        default:
            break;
        }
        return super.setGroup(groupCode, d, state);
    }

    /**
     * Returns the cell most recently opened by a group 171, or null before the first one. A
     * non-null but empty list, as setCellData or copying an empty list could leave, would make
     * get(-1) throw.
     */
    @Nullable
    private CellData getCurrentCellData() {
        if (cellData != null) {
            return cellData.get(cellData.size() - 1);
        }
        return null;
    }

    /**
     * Handles short-valued groups. Style codes go to the current cell or, before any cell, to
     * generalCellStyleOverrides. Group 171 opens a new cell, 172 to 179 describe the current cell,
     * and 280 and 281 are table flags.
     */
    @Override
    public boolean setGroup(short groupCode, short s, @NotNull DxfReadState state) {
        switch (groupCode) {
        case 63:
        case 64:
        case 65:
        case 66:
        case 68:
        case 69:
        case 170:
        case 275:
        case 276:
        case 278:
        case 279:
        case 283:
        case 285:
        case 286:
        case 288:
        case 289: {
            // Inside a cell, group 170 sets the cell's raw alignment short, while before any cell
            // it goes to the general overrides, where it becomes an MText attachment. The other
            // codes here are edge colors, line weights and visibilities plus fill, content color
            // and background fill, all handled by CellStyleOverrides.
            final CellData cd = getCurrentCellData();
            if (cd != null) {
                return cd.setGroup(groupCode, s, state);
            }
            return generalCellStyleOverrides.setGroup(groupCode, s, state);
        }
        //
        // cell spec
        //
        case 171: {
            if (cellData == null) {
                // The list grows with the cells actually read, so it doesn't matter whether the row and column numbers are accurate.
                cellData = new ArrayList<>();
            }
            // The cell is appended before its 171 value is applied, so this group both opens the
            // cell and sets its CellType; every following cell group lands on it until the next
            // 171.
            final CellData cd = new CellData();
            cellData.add(cd);
            cd.setGroup(groupCode, s, state);
            return true;
        }
        case 172:
        case 173:
        case 174:
        case 175:
        case 176:
        case 177:
        case 178:
        case 179:
            // Without an open cell these cell-only codes are rejected. Within a cell, 179 is not
            // one of the cell's own codes and falls to its style override, which is created if
            // needed and then returns false.
            final CellData cd = getCurrentCellData();
            if (cd != null) {
                return cd.setGroup(groupCode, s, state);
            }
            return false;
        //
        // general
        //
        case 280:
            // In 2010 or newer files group 280 is expected twice. The first occurrence, marked
            // through the read state's temporary data, is the table version; a later one sets
            // suppressingTitle to whether it differs from TABLE_VERSION_2010. Example: 280 = 0
            // then 280 = 1 gives version 0 and a suppressed title. Older files carry a single 280,
            // where any non-zero value suppresses the title. This mirrors write, which emits the
            // version 280 first.
            if (state.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
                if (state.getTemporaryData(TABLE_VERSION_TAG) == null) {
                    state.setTemporaryData(TABLE_VERSION_TAG, Boolean.TRUE);
                    tableVersionNumber = s;
                } else {
                    suppressingTitle = s != TABLE_VERSION_2010;
                }
            } else {
                suppressingTitle = s != 0;
            }
            return true;
        case 281:
            suppressingHeaderRow = s != 0;
            return true;
        default:
            break;
        }
        return super.setGroup(groupCode, s, state);
    }

    /**
     * Handles string groups. Cell text, cell value and attribute codes are accepted only with an
     * open cell; 2 and 7 go to the cell first; 340 and 343 set block records and 342 the table
     * style.
     */
    @Override
    public boolean setGroup(short groupCode, @NotNull String s, @NotNull DxfReadState state) {
        switch (groupCode) {
        case 300:
        case 301:
        case 302:
        case 303:
        case 304:
        case 331:
        case 1: // long text
        case 3: { // while text
            // These codes are accepted only inside a cell; before the first 171 they are rejected
            // rather than passed to super.
            final CellData cd = getCurrentCellData();
            if (cd != null) {
                return cd.setGroup(groupCode, s, state);
            }
            return false;
        }
        case 2: // text for a block
        case 7: { // text style
            // With an open cell, 2 is appended to the cell text and 7 names the cell's text style.
            // Without one, 7 is accepted here and 2 falls through to super.
            CellData cd = getCurrentCellData();
            if (cd != null) {
                return cd.setGroup(groupCode, s, state);
            }
            if (groupCode == 7) {
                state.addCompletionRunner(() -> {
                    final AcTextStyle textStyle = getDrawing().getTextStyle(s);
                    if (textStyle != null) {
                    }
                });
                return true;
            }
            // block name...?
            break;
        }
        case 340: { // block table record
            // Inside a cell, 340 is the cell's block record; the table's own is written as 343.
            final CellData cd = getCurrentCellData();
            // Without an open cell, 340 falls through and is treated like 343, setting the table's
            // own block record.
            if (cd != null) {
                return cd.setGroup(groupCode, s, state);
            }
        }
        // Fall through
        case 343:
            // Handle 0 means no record. A handle already known to the read state is resolved now;
            // otherwise a resolver assigns the block record once the handle is read, so the field
            // can still be null right after this call.
            final Long br = AcHandle.parseHandle(s);
            if (br != 0) {
                final AcHandle bHandle = state.getHandle(br);
                if (bHandle != null) {
                    this.blockRecord = bHandle.getObjectAs(AcBlockRecord.class);
                } else {
                    state.addHandleResolver(br, handle -> blockRecord = handle.getObjectAs(AcBlockRecord.class));
                }
            }
            return true;
        case 342:
            // The table style is registered through a handle resolver without checking whether the
            // handle is already known. Afterwards the group is still handed to super, whose answer
            // is returned.
            final Long sh = AcHandle.parseHandle(s);
            if (sh != 0) {
                state.addHandleResolver(sh, h -> this.tableStyle = h.getObjectAs(AcTableStyle.class));
            }
            // Fall through
        default:
            // do nothing
        }
        return super.setGroup(groupCode, s, state);
    }

    /**
     * Handles int-valued groups. Codes 90, 91 and 93 to 96 go to the current cell when one is open
     * and otherwise to table fields; 92 does the same only inside the AcDbTable section. Other
     * codes go to super.
     */
    @Override
    public boolean setGroup(short groupCode, int i, @NotNull DxfReadState state) {
        switch (groupCode) {
        case 90: {
            final CellData cd = getCurrentCellData();
            if (cd != null) {
                return cd.setGroup(groupCode, i, state);
            }
            this.tableValueFlag = i;
            return true;
        }
        case 91: {
            // Inside a cell, 91 reaches the cell's style override, which accepts and ignores it;
            // outside a cell it sets numberRows and registers the row height helper keyed by this
            // table and ROW_HELPER_TAG, which later 141 groups feed.
            final CellData cd = getCurrentCellData();
            if (cd != null) {
                return cd.setGroup(groupCode, i, state);
            }
            this.numberRows = i;
            state.addFinishReadResolver(this, ROW_HELPER_TAG, new RowHeightsReadHelper(this, i));
            return true;
        }
        case 92: {
            // Outside the AcDbTable section 92 goes to super. Inside it, an open cell takes 92 as
            // its extended flags; otherwise it sets numberColumns and registers the column width
            // helper for the 142 groups.
            if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
                final CellData cd = getCurrentCellData();
                if (cd != null) {
                    return cd.setGroup(groupCode, i, state);
                }
                this.numberColumns = i;
                state.addFinishReadResolver(this, COLUMN_HELPER_TAG, new ColumnWidthsReadHelper(this, i));
                return true;
            }
            // no "else" here!
            break;
        }
        // Outside a cell, 93 to 96 fill the table-level override flag fields that write emits
        // under the same codes.
        case 94: {
            final CellData cd = getCurrentCellData();
            if (cd != null) {
                return cd.setGroup(groupCode, i, state);
            }
            this.overrideBorderColorFlags = i;
            return false;
        }
        case 95: {
            final CellData cd = getCurrentCellData();
            if (cd != null) {
                return cd.setGroup(groupCode, i, state);
            }
            this.overrideBorderLineWeightFlags = i;
            return false;
        }
        case 96: {
            final CellData cd = getCurrentCellData();
            if (cd != null) {
                return cd.setGroup(groupCode, i, state);
            }
            this.overrideBorderVisibilityFlags = i;
            return false;
        }
        case 93: {
            final CellData cd = getCurrentCellData();
            if (cd != null) {
                return cd.setGroup(groupCode, i, state);
            }
            this.overrideFlags = i;
            return false;
        }
        default:
            break;
        }
        return super.setGroup(groupCode, i, state);
    }

    /**
     * Handles long groups; only 160, the byte length of the binary data, is taken. Lengths above
     * Integer.MAX_VALUE are refused because the reader receives an int size. Every other long
     * group returns false without consulting super.
     */
    @Override
    public boolean setGroup(short groupCode, long l, @NotNull DxfReadState state) {
        switch (groupCode) {
        case 160:
            if (l > Integer.MAX_VALUE) {
                // TODO: Handle data chunks.
                return false;
            }
            // A BinaryDataReader given the announced length is registered under the key
            // BINARY_310; its setData stores the collected bytes on this table through
            // setBinaryData. Example: 160 = 48 registers a reader with size 48.
            state.addFinishReadResolver(this, "BINARY_310", new BinaryDataReader<AcTable>(this, (int)l) {
                @Override
                protected void setData(@NotNull AcTable dxfFileObject, byte[] data) {
                    dxfFileObject.setBinaryData(data);
                }
            });
            return true;
        default:
            return false;
        }
    }

    @Override
    public @NotNull String getEntityType() {
        return ENTITY_TYPE;
    }

    /**
     * Bounds come from the table's block, transformed by the given transformation combined with
     * this reference's insertion transformation; without a block nothing is added.
     */
    @Override
    public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation, @NotNull RayBoundsHandling rayBoundsHandling, boolean paperOnly) {
        final AcBlock block = getBlock();
        if (block != null) {
            block.addBounds(bounds, transformation.mult(getBlockInsertionTransformation()), rayBoundsHandling, paperOnly);
        }
    }

    @Override
    public @Nullable String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    // --- the writing ---

    @Override
    public void prepareWrite(@NotNull WritePreparator preparator) {
        // Cells are prepared before the inherited preparation; CellData.prepareWrite has an empty
        // body.
        if (cellData != null) {
            for (CellData d : cellData) {
                d.prepareWrite(preparator);
            }
        }
        super.prepareWrite(preparator);
    }

    /**
     * Writes the whole ACAD_TABLE record. Targets older than R13 are refused with an error and
     * nothing is written; R13 up to before 2006 are written with a warning. The order is preamble,
     * block name, insertion point, AcDbTable marker, version (2010 and newer), style and block
     * record handles, direction, flags 90 to 96, title and header flags, row heights, column
     * widths, cells, then inherited and extended data.
     */
    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        // Detect version
        if (!getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2006)) {
            if (!getVersion().isR13orNewer()) {
                Debug.error("Cannot write ACAD_TABLE for per-R13 version!");
                return;
            } else {
                Debug.warn("Writing ACAD_TABLE for version %0 ...", getVersion());
            }
        }
        // Write the preamble
        if (binaryData != null) {
            // Binary data travels in the preamble with the 160 length group first, matching
            // reading, where 160 registers the reader that gathers the 310 bytes.
            final DxfGroup binLength = new DxfInt64Group((short)160, binaryData.length);
            final DxfGroup binData = new DxfByteArrayGroup((short)310, binaryData);
            writePreamble(writer, "AcDbBlockReference", Types.asList(binLength, binData));
        } else {
            writePreamble(writer, "AcDbBlockReference");
        }
        // Write the block name
        final AcBlock block = getBlock();
        // Group 2 is left out when the table has no block.
        if (block != null) { writer.write((short)2, block.getName()); }
        // Write insertion
        writer.write((short)10, getInsertPoint());
        // Write own class marker
        writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);

        // The version group precedes the boolean 280 written below, which is the order
        // setGroup(short) expects when reading 2010 or newer files.
        if (getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
            writer.writeInt16((short)280, tableVersionNumber);
        }
        writer.writeHandle((short)342, tableStyle, true);
        writer.writeHandle((short)343, blockRecord, false);
        writer.write((short)11, horizontalDirection);
        writer.writeInt32((short)90, tableValueFlag);
        writer.writeInt32((short)91, numberRows);
        writer.writeInt32((short)92, numberColumns);
        writer.writeInt32((short)93, overrideFlags);
        writer.writeInt32((short)94, overrideBorderColorFlags);
        writer.writeInt32((short)95, overrideBorderLineWeightFlags);
        writer.writeInt32((short)96, overrideBorderVisibilityFlags);
        writer.write((short)280, suppressingTitle, false);
        writer.write((short)281, suppressingHeaderRow, false);
        // One 141 per row height and then one 142 per column width, in array order, which the read
        // helpers rebuild into arrays of the same length; null arrays write nothing.
        if (rowHeights != null) {
            for (double h : rowHeights) {
                writer.writeFloat((short)141, h);
            }
        }
        if (columnWidths != null) {
            for (double w : columnWidths) {
                writer.writeFloat((short)142, w);
            }
        }
        // Each cell writes its own groups starting with its 171 type, which on reading opens a new
        // CellData, so the cell order survives a round trip.
        if (cellData != null) {
            for (CellData data : cellData) {
                // Write cell data
                data.write(writer);
            }
        }

        // Inherited groups follow the table's own, then extended entity data and unknown embedded
        // objects close the record.
        writeUpward(writer);
        writeEEDAndUnknownEmbeddedObjects(writer);
    }

    // --- Behavior ---

    @Override
    public <S> void convert(@NotNull AcConverter<S> conv, S converterBase) {
        conv.convert(this, converterBase);
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_TABLE;
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> collector) {
        super.collectProperties(collector);
    }

    @Override
    public @NotNull String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Override
    public @NotNull MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        // Tables add the Text flag to the basic DWG flags because cells store text strings.
        return super.getBasicPrivacyLeakFlagsDwg().set(PrivacyLeakFlags.Text);
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        // Same addition for DXF output.
        return super.getBasicPrivacyLeakFlagsDxf().set(PrivacyLeakFlags.Text);
    }

    // ====================== The helpers ===========================

    public static abstract class DoubleArrayReadHelper implements Runnable {
        /**
         * The table whose row or column array the subclass assigns in set.
         */
        protected final AcTable table;
        private final java.util.List<Double> values;


        /**
         * Values are kept in arrival order. size is accepted but neither limits nor preallocates
         * the list, so the final array has as many entries as addValue calls.
         */
        public DoubleArrayReadHelper(AcTable table, int size) {
            values = new ArrayList<>();
            this.table = table;
        }

        public void addValue(double value) {
            values.add(value);
        }

        @Override
        public void run() {
            // Unboxes the collected values into a new array and passes it to set; with no values
            // an empty array, not null, is stored. Example: values 2.5 and 4.0 give {2.5, 4.0}.
            final double[] resultArray = new double[values.size()];
            for (int i = 0 ; i < resultArray.length ; i++) {
                resultArray[i] = values.get(i).doubleValue();
            }
            set(resultArray);
        }

        protected abstract void set(double[] resultArray);
    }

    private static class RowHeightsReadHelper extends DoubleArrayReadHelper {
        private RowHeightsReadHelper(AcTable table, int size) {
            super(table, size);
        }

        @Override
        protected void set(double[] resultArray) {
            // As a nested class it can assign the table's private rowHeights directly, replacing
            // any earlier array.
            table.rowHeights = resultArray;
        }
    }

    private static class ColumnWidthsReadHelper extends DoubleArrayReadHelper {
        private ColumnWidthsReadHelper(AcTable table, int size) {
            super(table, size);
        }

        @Override
        protected void set(double[] resultArray) {
            // Same for columnWidths.
            table.columnWidths = resultArray;
        }
    }

    // ==================================================================

    public static class CellData implements DxfReadInterface, DxfWriteInterface {
        /**
         * A new cell has no style override, empty texts and a block scale of 1; the field
         * initializers add a span of 1 in both directions and no edge flags.
         */
        public CellData() {
            this.styleOverride = null;
            this.cellText = "";
            // Empty rather than null texts let groups 1, 2, 3 and 302, 303 be appended with +=
            // without a leading "null".
            this.text = "";
            blockScale = 1;
        }

        /**
         * Copies a cell for a clone operation. Plain values, texts and flag masks are assigned;
         * attribute values are deep-cloned through the same context and the style override gets
         * its own copy. The field handle and block record are set only by clone listeners
         * registered with SharedCreate, so they stay null in the copy until those listeners fire.
         */
        public CellData(@NotNull CellData src, @NotNull CloneContext context) {
            cellAlignment = src.cellAlignment;
            cellType = src.cellType;
            cellEdgeOverrideFlags = src.cellEdgeOverrideFlags;
            cellMerged = src.cellMerged;
            cellAutofitFlag = src.cellAutofitFlag;
            horizontalSpan = src.horizontalSpan;
            verticalSpan = src.verticalSpan;
            virtualEdgeFlags = src.virtualEdgeFlags;
            rotation = src.rotation;

            if (src.fieldHandle != null) {
                context.addCloneListener(src.fieldHandle, CloneContext.CloneCreation.SharedCreate, (orig, clone) -> fieldHandle = clone);
            }
            text = src.text;

            if (src.blockTableRecord != null) {
                // The listener is keyed by the block record's handle and stores the clone
                // converted to AcBlockRecord.
                context.addCloneListener(src.blockTableRecord.getHandle(), CloneContext.CloneCreation.SharedCreate,
                        (orig, clone) -> blockTableRecord = clone.getObjectAs(AcBlockRecord.class));
            }

            blockScale = src.blockScale;
            if (src.attributeValues != null) {
                attributeValues = new ArrayList<>(src.attributeValues.size());
                for (AttributeValue vals : src.attributeValues) {
                    attributeValues.add(vals.getDeepClone(context));
                }
            }
            styleOverride = src.styleOverride == null ? null : src.styleOverride.getClone();
            extendedCellFlags = src.extendedCellFlags;
            cellText = src.cellText;
            tableCellValueFlag = src.tableCellValueFlag;
        }

        /**
         * Feeds the cell's field handle, block record, each attribute's definition and the style
         * override's text style to the collector; the first two are passed even when null.
         */
        void collectReferences(@NotNull HandleCollector collector) {
            collector.add(fieldHandle);
            collector.add(blockTableRecord);
            if (attributeValues != null) {
                attributeValues.forEach(av->collector.add(av.getAttdef()));
            }
            if (styleOverride != null) {
                styleOverride.collectReferences(collector);
            }
        }

        /** A constant for text cell values. */
        public static final String TEXT_CELL_VALUE_START = "CELL_VALUE";
        /** A constant for text cell values. */
        public static final String TEXT_CELL_VALUE_END = "ACVALUE_END";
        /** A constant for text cell values. */
        public static final short GROUP_CELL_VALUE_START = 301;
        /** A constant for text cell values. */
        public static final short GROUP_CELL_VALUE_END = 304;

        /**
         * Raw group 170 value read while a cell is open, kept apart from the style override's
         * MText attachment.
         */
        private short cellAlignment;
        /**
         * Set from group 171 by ordinal and written back as its ordinal, so the constant order
         * Unknown, Text, Block must not change.
         */
        private @NotNull CellType cellType = CellType.Unknown;
        /**
         * From group 172; a value of 0 maps straight to NO_EDGE.
         */
        private @NotNull EnumBitMask<CellEdgeFlags> cellEdgeOverrideFlags = CellEdgeFlags.NO_EDGE;
        private boolean cellMerged;
        private boolean cellAutofitFlag;
        /**
         * Spans come from groups 175 and 176 and default to 1 when those groups are absent.
         */
        private short horizontalSpan = 1;
        private short verticalSpan = 1;
        /**
         * Group 90 inside a cell.
         */
        private int tableCellValueFlag;
        private @NotNull EnumBitMask<CellEdgeFlags> virtualEdgeFlags = CellEdgeFlags.NO_EDGE;
        private double rotation;
        /**
         * Resolved later from group 344 by a handle resolver; it holds the handle, not the object.
         */
        private AcHandle fieldHandle;
        /**
         * Joined from groups 1, 2 and 3 in reading order and written for text cells under groups 1
         * and 3.
         */
        private String text;
        /**
         * Set from group 340 inside a cell and written as 340 for non-text cells.
         */
        private AcBlockRecord blockTableRecord;
        /**
         * Group 144, default 1; written for non-text cells.
         */
        private double blockScale;
        /**
         * LinkedList created on the first 331; each 331 starts a new AttributeValue and a
         * following 300 goes to the last one.
         */
        private List<AttributeValue> attributeValues;
        /**
         * Created by requireStyleOverride, which the default branches of the short and int readers
         * also call, so an unrecognized code can leave an empty override behind.
         */
        private CellStyleOverrides styleOverride;
        /**
         * Group 92 inside a cell; written for 2010 or newer targets.
         */
        private int extendedCellFlags;
        /**
         * Joined from groups 302 and 303 and written as 302 and 303 between the 2010 start and end
         * markers.
         */
        private String cellText;

        public @NotNull CellType getCellType() {
            return cellType;
        }

        public void setCellType(@NotNull CellType cellType) {
            this.cellType = cellType;
        }

        public @NotNull EnumBitMask<CellEdgeFlags> getCellEdgeOverrideFlags() {
            return cellEdgeOverrideFlags;
        }

        public void setCellEdgeOverrideFlags(@NotNull EnumBitMask<CellEdgeFlags> cellEdgeOverrideFlags) {
            this.cellEdgeOverrideFlags = cellEdgeOverrideFlags;
        }

        public boolean isCellMerged() {
            return cellMerged;
        }

        public void setCellMerged(boolean cellMerged) {
            this.cellMerged = cellMerged;
        }

        public boolean isCellAutofitFlag() {
            return cellAutofitFlag;
        }

        public void setCellAutofitFlag(boolean cellAutofitFlag) {
            this.cellAutofitFlag = cellAutofitFlag;
        }

        public short getHorizontalSpan() {
            return horizontalSpan;
        }

        public void setHorizontalSpan(short horizontalSpan) {
            this.horizontalSpan = horizontalSpan;
        }

        public short getVerticalSpan() {
            return verticalSpan;
        }

        public void setVerticalSpan(short verticalSpan) {
            this.verticalSpan = verticalSpan;
        }

        public @NotNull EnumBitMask<CellEdgeFlags> getVirtualEdgeFlags() {
            return virtualEdgeFlags;
        }

        public void setVirtualEdgeFlags(@NotNull EnumBitMask<CellEdgeFlags> virtualEdgeFlags) {
            this.virtualEdgeFlags = virtualEdgeFlags;
        }

        public short getCellAlignment() {
            return cellAlignment;
        }

        public void setCellAlignment(short cellAlignment) {
            this.cellAlignment = cellAlignment;
        }

        public double getRotation() {
            return rotation;
        }

        public void setRotation(double rotation) {
            this.rotation = rotation;
        }

        public AcHandle getFieldHandle() {
            return fieldHandle;
        }

        public void setFieldHandle(AcHandle fieldHandle) {
            this.fieldHandle = fieldHandle;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public @Nullable AcBlockRecord getBlockTableRecord() {
            return blockTableRecord;
        }

        public void setBlockTableRecord(@Nullable AcBlockRecord blockTableRecord) {
            this.blockTableRecord = blockTableRecord;
        }

        public int getTableCellValueFlag() {
            return tableCellValueFlag;
        }

        public void setTableCellValueFlag(int tableCellValueFlag) {
            this.tableCellValueFlag = tableCellValueFlag;
        }

        public double getBlockScale() {
            return blockScale;
        }

        public void setBlockScale(double blockScale) {
            this.blockScale = blockScale;
        }

        public List<AttributeValue> getAttributeValues() {
            return attributeValues;
        }

        public void setAttributeValues(List<AttributeValue> attributeValues) {
            this.attributeValues = attributeValues;
        }

        public int getExtendedCellFlags() {
            return extendedCellFlags;
        }

        public void setExtendedCellFlags(int extendedCellFlags) {
            this.extendedCellFlags = extendedCellFlags;
        }

        public String getCellText() {
            return cellText;
        }

        public void setCellText(String cellText) {
            this.cellText = cellText;
        }

        public @Nullable CellStyleOverrides getStyleOverride() {
            return styleOverride;
        }

        /**
         * Create-on-demand accessor; repeated calls return the same instance.
         */
        public @NotNull CellStyleOverrides requireStyleOverride() {
            if (styleOverride == null) {
                styleOverride = new CellStyleOverrides();
            }
            return styleOverride;
        }

        // =======================================================

        @Override
        public boolean setGroup(short groupCode, double d, @NotNull DxfReadState state) {
            // The cell's double groups are 140, 144 and 145; 140 goes into the style override as
            // text height and anything else returns false.
            switch (groupCode) {
            case 140: // text height
                return requireStyleOverride().setGroup(groupCode, d, state);
            case 144:
                this.blockScale = d;
                return true;
            case 145:
                this.rotation = d;
                return true;
            default:

                return false;
            }
        }

        @Override
        public boolean setGroup(short groupCode, short s, @NotNull DxfReadState state) {
            // Codes 170 to 178 belong to the cell itself; any other short goes to the style
            // override, which is created if needed.
            switch (groupCode) {
            case 170: // alignment inside the cell
                cellAlignment = s;
                return true;
            case 171: // cell type
                // Maps by ordinal with Unknown as the fallback argument: 1 gives Text and 2 gives
                // Block.
                cellType = Enums.getEnumFromOrdinal(CellType.values(), s, CellType.Unknown);
                return true;
            case 172: // cell edge override flags
                cellEdgeOverrideFlags = s == 0 ? CellEdgeFlags.NO_EDGE : CellEdgeFlags.fromInternal(s);
                return true;
            case 173: // cell merged flag
                cellMerged = s != 0;
                return true;
            case 174: // cell autoFit flag
                cellAutofitFlag = s != 0;
                return true;
            case 175: // horizontal span
                horizontalSpan = s;
                return true;
            case 176: // vertical span
                verticalSpan = s;
                return true;
            case 177: // cell override flags
                // The read override mask is only logged. The mask that write emits is recomputed
                // from the style override's fields, so those fields, not this group, decide it.
                Debug.message("Cell Overrides: %0", s);
                return true;
            case 178: // virtual edge flags
                virtualEdgeFlags = s == 0 ? CellEdgeFlags.NO_EDGE : CellEdgeFlags.fromInternal(s);
                return true;
            default:

                return requireStyleOverride().setGroup(groupCode, s, state);
            }
        }

        @Override
        public boolean setGroup(short groupCode, int i, @NotNull DxfReadState state) {
            // 90 and 92 belong to the cell; other int codes go to the style override, which
            // accepts and ignores 91.
            switch (groupCode) {
            case 90: // table cell value
                tableCellValueFlag = i;
                return true;
            case 92: // extended cell flags
                this.extendedCellFlags = i;
                return true;
            default:

                return requireStyleOverride().setGroup(groupCode, i, state);
            }
        }

        @Override
        public boolean setGroup(short groupCode, long _l, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, @NotNull String s, @NotNull DxfReadState state) {
            // String groups of a cell. 1, 2 and 3 append to text and 302, 303 to cellText, so
            // pieces must arrive in order: 3 "Hello " then 1 "World" gives "Hello World". 331
            // opens an attribute value, and 301 and 304 are marker groups that are accepted and
            // dropped.
            switch (groupCode) {
            case 300:
                // seems to be the beginning of an attdef
                if (attributeValues != null) {
                    // 300 belongs to the most recent attribute value; with none open it is the
                    // empty placeholder that write emits, accepted and discarded.
                    return attributeValues.get(attributeValues.size() - 1).setGroup(groupCode, s, state);
                }
                return true;
            case 301: // part of TEXT_CELL_VALUE_START
            case 304: // TEXT_CELL_VALUE_END
                // just ignore
                return true;
            case 302: // more cell text
            case 303: {
                cellText += s;
                return true;
            }
            case 331:
                if (attributeValues == null) {
                    attributeValues = new LinkedList<>();
                }
                // Each 331 starts a fresh AttributeValue, which also receives the 331 itself.
                final AttributeValue v = new AttributeValue();
                attributeValues.add(v);
                return v.setGroup(groupCode, s, state);
            case 1: // text in pieces
            case 2:
            case 3: // text in pieces
                text += s;
                return true;
            case 340: // block table record
                // Same resolution as the table's own block record: 0 means none, a known handle
                // resolves now, otherwise a resolver sets the field later.
                final Long br = AcHandle.parseHandle(s);
                if (br != 0) {
                    final AcHandle bHandle = state.getHandle(br);
                    if (bHandle != null) {
                        this.blockTableRecord = bHandle.getObjectAs(AcBlockRecord.class);
                    } else {
                        state.addHandleResolver(br, handle -> blockTableRecord = handle.getObjectAs(AcBlockRecord.class));
                    }
                }
                return true;
            case 344: // fieldHandle
                final Long fh = AcHandle.parseHandle(s);
                // The field handle is set through a resolver without checking whether the state
                // already knows the handle, and handle 0 leaves it unset.
                if (fh != 0) {
                    state.addHandleResolver(fh, handle -> fieldHandle = handle);
                }
                return true;
            case 7:
                // 7 names the cell's text style; an empty name leaves the style unchanged.
                return requireStyleOverride().setGroup(groupCode, s, state);
            default:

                return false;
            }
        }

        @Override
        public boolean setGroup(short groupCode, @NotNull byte[] data, @NotNull DxfReadState state) {
            return false;
        }

        /**
         * Attribute lists that are empty, or hold a single value whose getAttdef() is null, are
         * dropped to null, so write emits the empty 300 placeholder for non-text cells instead of
         * a count. Example: one 331 with no attribute definition leaves attributeValues null. The
         * remaining values and the style override then finish their own reading.
         */
        @Override
        public boolean finishRead(@NotNull DxfReadState state) {
            if (attributeValues != null) {
                if (attributeValues.isEmpty() || (attributeValues.size() == 1 && attributeValues.get(0).getAttdef() == null)) {
                    attributeValues = null;
                }
                if (attributeValues != null) {
                    for (AttributeValue value : attributeValues) {
                        value.finishRead(state);
                    }
                }
            }
            if (styleOverride != null) {
                styleOverride.finishRead(state);
            }
            return true;
        }

        @Override
        public void prepareWrite(@NotNull WritePreparator preparator) {
            // nothing to do
        }

        /**
         * Writes the cell groups. For 2010 or newer targets the override mask goes under 91
         * instead of 177, and the 301 CELL_VALUE and 304 ACVALUE_END markers frame the extended
         * flags, value flag, content and cellText.
         */
        @Override
        public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
            final boolean isWriting2010 = writer.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2010);
            // The type comes first because on reading 171 opens the cell that the following groups
            // fill.
            writer.writeInt16((short)171, cellType.ordinal()); // cell type
            writer.write((short)172, cellEdgeOverrideFlags); // edge flags (direction bitmap)
            writer.write((short)173, cellMerged); // merged cell flag
            writer.write((short)174, cellAutofitFlag); // autofit flag
            writer.writeInt16((short)175, horizontalSpan); // horizontal span
            writer.writeInt16((short)176, verticalSpan); // vertical span
            final CellStyleOverrides style = getStyleOverride();
            // The mask is computed from which style override fields are set, and is NONE without
            // an override. Example: an override with only a text height gives the single
            // OverrideTextHeight flag, bit 5.
            writer.write(isWriting2010 ? (short)91 : (short)177, style == null ? CellStyleOverrideFlags.NONE : style.getCellOverrideFlags());
            writer.write((short)178, virtualEdgeFlags); // virtual edge flags (CellEdgeFlags)


            if (style != null) {
                style.write(writer);
            }

            if (isWriting2010) {
                // extended cell flags
                writer.writeInt32((short)92, extendedCellFlags);
                writer.write(GROUP_CELL_VALUE_START, TEXT_CELL_VALUE_START);
            }
            writer.writeInt32((short)90, tableCellValueFlag);

            if (cellType == CellType.Text) {
                // Text cells write their text in pieces under 1 and 3, which reading appends back
                // together.
                AcFileObject.writeExtendedString(writer, (short)1, (short)3, text);

                // The empty 300 after the text is what reading discards when no attribute value is
                // open.
                writer.write((short)300, "");

            } else {
                // Non-text cells, including Unknown, write a block record handle and scale and
                // then either 179 with the attribute count followed by each attribute, or an empty
                // 300 when there are none.
                writer.writeHandle((short)340, blockTableRecord, false);
                writer.writeFloat((short)144, blockScale);

                if (attributeValues != null && !attributeValues.isEmpty()) {
                    // 179 carries the count, followed by each attribute's own groups.
                    writer.writeInt16((short)179, attributeValues.size()); // attribute count
                    for (AttributeValue vals : attributeValues) {
                        vals.write(writer);
                    }
                } else {
                    // attributes
                    writer.write((short)300, "");
                }

            }

            if (isWriting2010) {
                // 302 and 303 are derived from GROUP_CELL_VALUE_START and match the codes that
                // reading appends to cellText.
                AcFileObject.writeExtendedString(writer, (short)(GROUP_CELL_VALUE_START + 1), (short)(GROUP_CELL_VALUE_START + 2), cellText);
                // 304 closes the frame opened by the 301 marker; reading ignores both markers.
                writer.write(GROUP_CELL_VALUE_END, TEXT_CELL_VALUE_END);
            }
        }
    }

    // ----------------------------------------------------------------

    public static class CellStyleOverrides implements Cloneable, DxfReadInterface, DxfWriteInterface {

        /**
         * Each override field is null when not overridden, and getCellOverrideFlags tests exactly
         * that. The text style comes from group 7 by name.
         */
        private AcTextStyle style;
        private Double textHeight;
        private AcMText.Attachment cellAlignment;
        private Short contentColorIndex;
        private Short fillColorIndex;
        /** Key: {@link CellEdgeFlags} */
        private Map<CellEdgeFlags, SingleBorderOverrides> edgeOverrides;
        /**
         * Group 283, any non-zero value meaning true.
         */
        private Boolean backgroundFill;

        public CellStyleOverrides() {
        }

        /**
         * The text style is the one reference here; border values are plain numbers.
         */
        void collectReferences(@NotNull HandleCollector collector) {
            collector.add(style);
        }

        /**
         * The EnumMap is created on first need and keyed by edge.
         */
        private void initEdgeOverrides() {
            if (edgeOverrides == null) {
                edgeOverrides = new EnumMap<>(CellEdgeFlags.class);
            }
        }

        /**
         * Lookup without creating anything, so getters never allocate; null means no entry for
         * that edge.
         */
        @Nullable
        private SingleBorderOverrides getBorderOverrides(@NotNull CellEdgeFlags fl) {
            if (edgeOverrides == null) return null;
            return edgeOverrides.get(fl);
        }

        /**
         * Used by all setters, so setting even a null value creates an empty entry for that edge.
         * Example: setEdgeColorIndex(Top, null) adds a Top entry whose values are all null, which
         * getCellOverrideFlags still treats as not overridden.
         */
        @NotNull
        private SingleBorderOverrides requireBorderOverrides(@NotNull CellEdgeFlags fl) {
            initEdgeOverrides();
            SingleBorderOverrides o = edgeOverrides.get(fl);
            if (o == null) {
                o = new SingleBorderOverrides();
                edgeOverrides.put(fl, o);
            }
            return o;
        }

        /**
         * Recomputed from the current fields on each call; nothing is cached.
         */
        public @NotNull EnumBitMask<CellStyleOverrideFlags> getCellOverrideFlags() {
            return CellStyleOverrideFlags.getFlagsFor(this);
        }

        public AcTextStyle getTextStyle() {
            return style;
        }

        public void setTextStyle(AcTextStyle style) {
            this.style = style;
        }

        public Double getTextHeight() {
            return textHeight;
        }

        public void setTextHeight(Double textHeight) {
            this.textHeight = textHeight;
        }

        public @Nullable AcMText.Attachment getCellAlignment() {
            return cellAlignment;
        }

        public void setCellAlignment(@NotNull AcMText.Attachment cellAlignment) {
            this.cellAlignment = cellAlignment;
        }

        public Short getContentColorIndex() {
            return contentColorIndex;
        }

        public void setContentColorIndex(Short contentColorIndex) {
            this.contentColorIndex = contentColorIndex;
        }

        public Short getFillColorIndex() {
            return fillColorIndex;
        }

        public void setFillColorIndex(Short fillColorIndex) {
            this.fillColorIndex = fillColorIndex;
        }

        public @Nullable Short getEdgeColorIndex(@NotNull CellEdgeFlags flags) {
            final SingleBorderOverrides o = getBorderOverrides(flags);
            return o == null ? null : o.colorIndex;
        }

        /**
         * This is what reading calls for groups 65, 66, 68 and 69.
         */
        public void setEdgeColorIndex(@NotNull CellEdgeFlags flags, @Nullable Short colorIndex) {
            final SingleBorderOverrides o = requireBorderOverrides(flags);
            o.colorIndex = colorIndex;
        }

        public @Nullable Short getEdgeLineWeight(@NotNull CellEdgeFlags flags) {
            final SingleBorderOverrides o = getBorderOverrides(flags);
            return o == null ? null : o.lineWeight;
        }

        public void setEdgeLineWeight(@NotNull CellEdgeFlags flags, @Nullable Short lineWeight) {
            final SingleBorderOverrides o = requireBorderOverrides(flags);
            o.lineWeight = lineWeight;
        }

        public @Nullable Boolean getEdgeVisibility(@NotNull CellEdgeFlags flags) {
            final SingleBorderOverrides o = getBorderOverrides(flags);
            return o == null ? null : o.visible;
        }

        public void setEdgeVisibility(@NotNull CellEdgeFlags flags, @Nullable Boolean visibility) {
            final SingleBorderOverrides o = requireBorderOverrides(flags);
            o.visible = visibility;
        }

        public Boolean getBackgroundFill() {
            return backgroundFill;
        }

        public void setBackgroundFill(Boolean backgroundFill) {
            this.backgroundFill = backgroundFill;
        }

        // =======================================================

        @Override
        public boolean setGroup(short groupCode, double d, @NotNull DxfReadState state) {
            // Text height, group 140, is the one double override; anything else returns false.
            switch (groupCode) {
            case 140: // text height
                this.textHeight = d;
                return true;
            default:

                return false;
            }
        }

        @Override
        public boolean setGroup(short groupCode, short s, @NotNull DxfReadState state) {
            // Maps codes to edges as CellEdgeFlags does for writing: 69, 279, 289 Top; 65, 275,
            // 285 Right; 66, 276, 286 Bottom; 68, 278, 288 Left. Changing one side without the
            // other breaks round trips.
            switch (groupCode) {
            case 63: // fill color index
                this.fillColorIndex = s;
                return true;
            case 64: // content color index
                this.contentColorIndex = s;
                return true;
            case 65:
                setEdgeColorIndex(CellEdgeFlags.Right, s);
                return true;
            case 66:
                setEdgeColorIndex(CellEdgeFlags.Bottom, s);
                return true;
            case 68:
                setEdgeColorIndex(CellEdgeFlags.Left, s);
                return true;
            case 69:
                setEdgeColorIndex(CellEdgeFlags.Top, s);
                return true;
            case 275:
                setEdgeLineWeight(CellEdgeFlags.Right, s);
                return true;
            case 276:
                setEdgeLineWeight(CellEdgeFlags.Bottom, s);
                return true;
            case 278:
                setEdgeLineWeight(CellEdgeFlags.Left, s);
                return true;
            case 279:
                setEdgeLineWeight(CellEdgeFlags.Top, s);
                return true;
            case 170:
                // The raw value goes through AcMText.Attachment.fromInternal with MiddleCenter as
                // fallback.
                cellAlignment = AcMText.Attachment.fromInternal(s, AcMText.Attachment.MiddleCenter);
                return true;
            case 177:
                // 177, the stored override mask, is accepted and dropped since the mask is derived
                // from the fields.
                return true;
            case 283: // background fill?
                this.backgroundFill = Boolean.valueOf(s != 0);
                return true;
            case 285:
                setEdgeVisibility(CellEdgeFlags.Right, s != 0);
                return true;
            case 286:
                setEdgeVisibility(CellEdgeFlags.Bottom, s != 0);
                return true;
            case 288:
                setEdgeVisibility(CellEdgeFlags.Left, s != 0);
                return true;
            case 289:
                setEdgeVisibility(CellEdgeFlags.Top, s != 0);
                return true;

            default:

                return false;
            }
        }

        @Override
        public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
            switch (groupCode) {
            // 91 carries the mask in 2010 or newer files and is accepted and dropped for the same
            // reason.
            case 91:
                return true;
            default:

                return false;
            }
        }

        @Override
        public boolean setGroup(short groupCode, long _l, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, @NotNull String s, @NotNull DxfReadState state) {
            switch (groupCode) {
            case 7:
                // An empty name leaves any existing style in place; otherwise the style is looked
                // up in the drawing by name when the group is read.
                if (!s.isEmpty()) {
                    // not a char style
                    style = state.getDrawing().getTextStyle(s);
                }
                return true;
            default:

                return false;
            }
        }

        @Override
        public boolean setGroup(short groupCode, @NotNull byte[] data, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean finishRead(@NotNull DxfReadState state) {
            return true;
        }

        // ___________________________________________________________

        @Override
        public void prepareWrite(@NotNull WritePreparator preparator) {
            // nothing to do
        }

        /**
         * Writes the overrides in this order: text style name, height, alignment ordinal, content
         * and fill colors, per-edge colors, per-edge line weights, the 283 fill group and per-edge
         * visibilities. Edge groups follow the CellEdgeFlags order Top, Right, Bottom, Left and
         * use each edge's own codes; null edge values are skipped.
         */
        @Override
        public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
            if (style != null) {
                writer.write((short)7, style.getName());
            }
            if (textHeight != null) {
                writer.writeFloat((short)140, textHeight);
            }
            if (cellAlignment != null) {
                writer.writeInt16((short)170, cellAlignment.ordinal());
            }
            if (contentColorIndex != null) {
                writer.writeInt16((short)64, contentColorIndex);
            }
            if (fillColorIndex != null) {
                writer.writeInt16((short)63, fillColorIndex);
            }

            // Three separate passes keep all edge colors before all line weights, with the
            // visibilities last after the fill group.
            for (CellEdgeFlags fl : CellEdgeFlags.values()) {
                final Short c = getEdgeColorIndex(fl);
                if (c != null) {
                    writer.writeInt16(fl.getColorGroupCode(), c);
                }
            }
            for (CellEdgeFlags fl : CellEdgeFlags.values()) {
                final Short lw = getEdgeLineWeight(fl);
                if (lw != null) {
                    writer.writeInt16(fl.getLineWeightGroupCode(), lw);
                }
            }

            writer.write((short)283, backgroundFill);

            for (CellEdgeFlags fl : CellEdgeFlags.values()) {
                final Boolean b = getEdgeVisibility(fl);
                if (b != null) {
                    writer.write(fl.getVisibilityGroupCode(), b);
                }
            }
        }

        // ________________________________________________

        @Override
        protected Object clone() throws CloneNotSupportedException {
            // super.clone copies fields shallowly, so the clone shares the text style object and
            // the immutable boxed values, but the edge map is rebuilt with copied entries so
            // border changes on either object do not reach the other.
            final CellStyleOverrides result = (CellStyleOverrides) super.clone();
            if (edgeOverrides != null) {
                result.edgeOverrides = new EnumMap<>(CellEdgeFlags.class);
                for (Map.Entry<CellEdgeFlags, SingleBorderOverrides> entry : edgeOverrides.entrySet()) {
                    result.edgeOverrides.put(entry.getKey(), entry.getValue().copy());
                }
            }
            return result;
        }

        /**
         * Since the class implements Cloneable, Object.clone does not throw here; the catch logs
         * and returns this object rather than null.
         */
        public CellStyleOverrides getClone() {
            try {
                return (CellStyleOverrides)clone();
            } catch (CloneNotSupportedException e) {
                Debug.error(e);
                return this;
            }
        }
    }

    // =====================================================================================

    public static class TableStyleOverrides implements DxfReadInterface, DxfWriteInterface {

        public TableStyleOverrides() {}

        /**
         * Copies the scalar overrides and gives the copy its own row overrides, whose text styles
         * are remapped through the clone context.
         */
        public TableStyleOverrides(@NotNull TableStyleOverrides source, @NotNull CloneContext context) {
            suppressingTitle = source.suppressingTitle;

            verticalFlowDirection = source.verticalFlowDirection;
            horizontalCellMargin = source.horizontalCellMargin;
            verticalCellMargin = source.verticalCellMargin;

            if (source.titleRowStyleOverrides != null) {
                this.titleRowStyleOverrides = new RowStyleOverrides(source.titleRowStyleOverrides, context);
            }
            if (source.headerRowStyleOverrides != null) {
                this.headerRowStyleOverrides = new RowStyleOverrides(source.headerRowStyleOverrides, context);
            }
            if (source.dataRowStyleOverrides != null) {
                this.dataRowStyleOverrides = new RowStyleOverrides(source.dataRowStyleOverrides, context);
            }
        }

        /**
         * Row text styles are the references here, collected from the rows that have overrides.
         */
        void collectReferences(@NotNull HandleCollector collector) {
            if (titleRowStyleOverrides != null) titleRowStyleOverrides.collectReferences(collector);
            if (headerRowStyleOverrides != null) headerRowStyleOverrides.collectReferences(collector);
            if (dataRowStyleOverrides != null) dataRowStyleOverrides.collectReferences(collector);
        }

        /**
         * Null means not overridden, which is what TableStyleOverrideFlags tests.
         */
        private Boolean suppressingTitle;
        private VerticalFlowDirection verticalFlowDirection;
        private Double horizontalCellMargin;
        private Double verticalCellMargin;
        private RowStyleOverrides titleRowStyleOverrides;
        private RowStyleOverrides headerRowStyleOverrides;
        private RowStyleOverrides dataRowStyleOverrides;

        /**
         * Returns the existing row overrides without creating them. Every RowType constant has a
         * case, so the exception is reached only if a constant is added without one; a null rt
         * throws from the switch.
         */
        @Nullable
        private RowStyleOverrides getOverrides(@NotNull RowType rt) {
            switch (rt) {
            case Title: return titleRowStyleOverrides;
            case Header: return headerRowStyleOverrides;
            case Data: return dataRowStyleOverrides;
            }
            throw new AcInternalException("Can't reach here!");
        }

        /**
         * Same switch, creating the row overrides on first need.
         */
        @NotNull
        private RowStyleOverrides requireOverrides(@NotNull RowType rt) {
            switch (rt) {
            case Title:
                if (titleRowStyleOverrides == null) {
                    titleRowStyleOverrides = new RowStyleOverrides();
                }
                return titleRowStyleOverrides;
            case Header:
                if (headerRowStyleOverrides == null) {
                    headerRowStyleOverrides = new RowStyleOverrides();
                }
                return headerRowStyleOverrides;
            case Data:
                if (dataRowStyleOverrides == null) {
                    dataRowStyleOverrides = new RowStyleOverrides();
                }
                return dataRowStyleOverrides;
            }
            throw new AcInternalException("Can't reach here!");
        }

        public Boolean getSuppressingTitle() {
            return suppressingTitle;
        }

        public void setSuppressingTitle(Boolean suppressingTitle) {
            this.suppressingTitle = suppressingTitle;
        }

        public boolean isSuppressingHeader() {
            return true;
        }

        public VerticalFlowDirection getVerticalFlowDirection() {
            return verticalFlowDirection;
        }

        public void setVerticalFlowDirection(VerticalFlowDirection verticalFlowDirection) {
            this.verticalFlowDirection = verticalFlowDirection;
        }

        public Double getHorizontalCellMargin() {
            return horizontalCellMargin;
        }

        public void setHorizontalCellMargin(Double horizontalCellMargin) {
            this.horizontalCellMargin = horizontalCellMargin;
        }

        public Double getVerticalCellMargin() {
            return verticalCellMargin;
        }

        public void setVerticalCellMargin(Double verticalCellMargin) {
            this.verticalCellMargin = verticalCellMargin;
        }

        /**
         * Getters go through getOverrides and return null for a row without overrides; setters go
         * through requireOverrides and create them, even when the value set is null.
         */
        public @Nullable Short getRowColorIndex(@NotNull RowType rt) {
            final RowStyleOverrides o = getOverrides(rt);
            return o == null ? null : o.getContentColorIndex();
        }

        public void setRowColorIndex(@NotNull RowType rt, @Nullable Short colorIndex) {
            final RowStyleOverrides o = requireOverrides(rt);
            o.setContentColorIndex(colorIndex);
        }

        public @Nullable Boolean getRowNoFill(@NotNull RowType rt) {
            final RowStyleOverrides o = getOverrides(rt);
            return o == null ? null : o.isNoFill();
        }

        public void setRowNoFill(@NotNull RowType rt, @Nullable Boolean noFill) {
            final RowStyleOverrides o = requireOverrides(rt);
            o.setNoFill(noFill);
        }

        public @Nullable Short getRowFillColorIndex(@NotNull RowType rt) {
            final RowStyleOverrides o = getOverrides(rt);
            return o == null ? null : o.getFillColorIndex();
        }

        public void setRowFillColorIndex(@NotNull RowType rt, Short fillColorIndex) {
            final RowStyleOverrides o = requireOverrides(rt);
            o.setFillColorIndex(fillColorIndex);
        }

        public @Nullable AcMText.Attachment getRowAlignment(@NotNull RowType rt) {
            final RowStyleOverrides o = getOverrides(rt);
            return o == null ? null : o.getAlignment();
        }

        public void setRowAlignment(@NotNull RowType rt, @Nullable AcMText.Attachment cellAlignment) {
            final RowStyleOverrides o = requireOverrides(rt);
            o.setAlignment(cellAlignment);
        }

        public @Nullable Double getRowHeight(@NotNull RowType rt) {
            final RowStyleOverrides o = getOverrides(rt);
            return o == null ? null : o.getRowHeight();
        }

        public void setRowHeight(@NotNull RowType rt, @Nullable Double rowHeight) {
            final RowStyleOverrides o = requireOverrides(rt);
            o.setRowHeight(rowHeight);
        }

        public @Nullable AcTextStyle getRowTextStyle(@NotNull RowType rt) {
            final RowStyleOverrides o = getOverrides(rt);
            return o == null ? null : o.getTextStyle();
        }

        public void setRowTextStyle(@NotNull RowType rt, @Nullable AcTextStyle style) {
            final RowStyleOverrides o = requireOverrides(rt);
            o.setTextStyle(style);
        }

        public Short getBorderColorIndex(@NotNull RowType rt, @NotNull BorderType bt) {
            final RowStyleOverrides o = getOverrides(rt);
            return o == null ? null : o.getBorderColorIndex(bt);
        }

        public void setBorderColorIndex(@NotNull RowType rt, @NotNull BorderType bt, @Nullable Short colorIndex) {
            final RowStyleOverrides o = requireOverrides(rt);
            o.setBorderColorIndex(bt, colorIndex);
        }

        public Boolean getBorderVisibility(@NotNull RowType rt, @NotNull BorderType bt) {
            final RowStyleOverrides o = getOverrides(rt);
            return o == null ? null : o.getBorderVisibility(bt);
        }

        public void setBorderVisibility(@NotNull RowType rt, @NotNull BorderType bt, @Nullable Boolean visible) {
            final RowStyleOverrides o = requireOverrides(rt);
            o.setBorderVisiblity(bt, visible);
        }

        public Short getBorderLineWeight(@NotNull RowType rt, @NotNull BorderType bt) {
            final RowStyleOverrides o = getOverrides(rt);
            return o == null ? null : o.getBorderLineWeight(bt);
        }

        public void setBorderLineWeight(@NotNull RowType rt, @NotNull BorderType bt, @Nullable Short lineWeight) {
            final RowStyleOverrides o = requireOverrides(rt);
            o.setBorderLineWeight(bt, lineWeight);
        }

        // =======================================================

        @Override
        public boolean finishRead(@NotNull DxfReadState state) {
            return true;
        }

        /**
         * Groups 40 and 41, the cell margins, are read here; every other code returns false.
         */
        @Override
        public boolean setGroup(short groupCode, double d, @NotNull DxfReadState state) {
            switch (groupCode) {
            case 40:
                this.horizontalCellMargin = d;
                return true;
            case 41:
                this.verticalCellMargin = d;
                return true;
            default:
                return false;
            }
        }

        @Override
        public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, long value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, @NotNull byte[] data, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public void prepareWrite(@NotNull WritePreparator preparator) {
            // nothing to do
        }

        @Override
        public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
            // The margins are written as 40 and 41, the codes setGroup(double) reads.
            writer.writeFloat((short)40, horizontalCellMargin);
            writer.writeFloat((short)41, verticalCellMargin);
        }

        // ===============================================================================

        private static class BorderStyleOverrides implements Cloneable {
            /**
             * One entry per border type, created on first set.
             */
            private Map<BorderType, SingleBorderOverrides> borderOverridesMap = new EnumMap<>(BorderType.class);

            private BorderStyleOverrides() {

            }

            private SingleBorderOverrides requireOverrides(@NotNull BorderType type) {
                SingleBorderOverrides o = borderOverridesMap.get(type);
                if (o == null) {
                    o = new SingleBorderOverrides();
                    borderOverridesMap.put(type, o);
                }
                return o;
            }

            public @Nullable Short getColorIndex(@NotNull BorderType type) {
                SingleBorderOverrides o = borderOverridesMap.get(type);
                return o == null ? null : o.colorIndex;
            }

            public void setColorIndex(@NotNull BorderType type, @Nullable Short colorIndex) {
                requireOverrides(type).colorIndex = colorIndex;
            }

            public @Nullable Boolean getVisibility(@NotNull BorderType type) {
                SingleBorderOverrides o = borderOverridesMap.get(type);
                return o == null ? null : o.visible;
            }

            public void setVisibility(@NotNull BorderType type, @Nullable Boolean visible) {
                requireOverrides(type).visible = visible;
            }

            public @Nullable Short getLineWeight(@NotNull BorderType type) {
                SingleBorderOverrides o = borderOverridesMap.get(type);
                return o == null ? null : o.lineWeight;
            }

            public void setLineWeight(@NotNull BorderType type, @Nullable Short lineWeight) {
                requireOverrides(type).lineWeight = lineWeight;
            }

            /**
             * Gives the clone its own map with copied entries; the catch cannot be reached for a
             * Cloneable class and turns the checked exception into an internal one.
             */
            @Override
            public BorderStyleOverrides clone() {
                try {
                    final BorderStyleOverrides result = (BorderStyleOverrides)super.clone();
                    result.borderOverridesMap = new EnumMap<>(BorderType.class);
                    for (Map.Entry<BorderType, SingleBorderOverrides> entry : borderOverridesMap.entrySet()) {
                        result.borderOverridesMap.put(entry.getKey(), entry.getValue().copy());
                    }
                    return result;
                } catch (CloneNotSupportedException e) {
                    throw new AcInternalException("No cloning!");
                }
            }
        }

        /**
         * Overrides for one row type: content and fill colors, no-fill flag, alignment, text
         * style, height and per-border values, each null when not set.
         */
        private static class RowStyleOverrides {
            private Short contentColorIndex;
            private Boolean noFill;
            private Short fillColorIndex;
            private AcMText.Attachment alignment;
            private AcTextStyle textStyle;
            private Double rowHeight;
            private BorderStyleOverrides borderStyleOverrides;

            private RowStyleOverrides() {}

            /**
             * Plain values are assigned and border overrides cloned. A text style already cloned
             * in the context is used directly; otherwise a listener on its handle sets it once the
             * clone exists, and a clone that is not an AcTextStyle is logged and leaves the field
             * null.
             */
            private RowStyleOverrides(@NotNull RowStyleOverrides source, @NotNull CloneContext context) {
                contentColorIndex = source.contentColorIndex;
                noFill = source.noFill;
                fillColorIndex = source.fillColorIndex;
                alignment = source.alignment;
                rowHeight = source.rowHeight;
                borderStyleOverrides = source.borderStyleOverrides == null ? null : source.borderStyleOverrides.clone();
                if (source.textStyle != null) {
                    this.textStyle = context.getRegisteredClone(source.textStyle);
                    if (this.textStyle == null) {
                        context.addCloneListener(source.textStyle.getHandle(), CloneContext.CloneCreation.SharedCreate,
                                (handle, clone) -> {
                                    final AcTextStyle textStyle = clone.getObjectAs(AcTextStyle.class);
                                    if (textStyle == null) {
                                        Debug.error("Not a STYLE: %0!", clone.getObject());
                                    } else {
                                        this.textStyle = textStyle;
                                    }
                                });
                    }
                }
            }

            void collectReferences(@NotNull HandleCollector collector) {
                collector.add(textStyle);
            }

            /**
             * Creates the border overrides on first set; getters check for null instead.
             */
            private @NotNull BorderStyleOverrides requireRowBorderStyleOverrides() {
                if (borderStyleOverrides == null) {
                    borderStyleOverrides = new BorderStyleOverrides();
                }
                return borderStyleOverrides;
            }

            public @Nullable AcMText.Attachment getAlignment() {
                return alignment;
            }

            public void setAlignment(@Nullable AcMText.Attachment alignment) {
                this.alignment = alignment;
            }

            public @Nullable Short getContentColorIndex() {
                return contentColorIndex;
            }

            public void setContentColorIndex(@Nullable Short contentColorIndex) {
                this.contentColorIndex = contentColorIndex;
            }

            public @Nullable Short getFillColorIndex() {
                return fillColorIndex;
            }

            public void setFillColorIndex(@Nullable Short fillColorIndex) {
                this.fillColorIndex = fillColorIndex;
            }

            public @Nullable Boolean isNoFill() {
                return noFill;
            }

            public void setNoFill(@Nullable Boolean noFill) {
                this.noFill = noFill;
            }

            public @Nullable Double getRowHeight() {
                return rowHeight;
            }

            public void setRowHeight(@Nullable Double rowHeight) {
                this.rowHeight = rowHeight;
            }

            public @Nullable AcTextStyle getTextStyle() {
                return textStyle;
            }

            public void setTextStyle(@Nullable AcTextStyle textStyle) {
                this.textStyle = textStyle;
            }

            public @Nullable Short getBorderColorIndex(@NotNull BorderType type) {
                return borderStyleOverrides == null ? null : borderStyleOverrides.getColorIndex(type);
            }

            public void setBorderColorIndex(@NotNull BorderType type, @Nullable Short colorIndex) {
                requireRowBorderStyleOverrides().setColorIndex(type, colorIndex);
            }

            public @Nullable Boolean getBorderVisibility(@NotNull BorderType type) {
                return borderStyleOverrides == null ? null : borderStyleOverrides.getVisibility(type);
            }

            public void setBorderVisiblity(@NotNull BorderType type, @Nullable Boolean visible) {
                requireRowBorderStyleOverrides().setVisibility(type, visible);
            }

            public @Nullable Short getBorderLineWeight(@NotNull BorderType type) {
                return borderStyleOverrides == null ? null : borderStyleOverrides.getLineWeight(type);
            }

            public void setBorderLineWeight(@NotNull BorderType type, @Nullable Short lineWeight) {
                requireRowBorderStyleOverrides().setLineWeight(type, lineWeight);
            }
        }
    }

    /**
     * Color index, visibility and line weight for one edge or border, each null when not
     * overridden.
     */
    private static class SingleBorderOverrides implements Cloneable {
        @Nullable Short colorIndex;
        @Nullable Boolean visible;
        @Nullable Short lineWeight;

        /** A separate copy, so a cloned style never shares its border values. */
        SingleBorderOverrides copy() {
            final SingleBorderOverrides copy = new SingleBorderOverrides();
            copy.colorIndex = colorIndex;
            copy.visible = visible;
            copy.lineWeight = lineWeight;
            return copy;
        }
    }

    /**
     * Bits 0 to 22, one per table-level override, each with a test for whether the matching
     * nullable value in TableStyleOverrides is set.
     */
    public static enum TableStyleOverrideFlags implements BitFlag {
        OverrideTitleSuppressed(0) {
            @Override
            public boolean isOverridden(@NotNull TableStyleOverrides overrides) {
                return overrides.getSuppressingTitle() != null;
            }
        },
        OverrideHeaderSuppressed(1) {
            @Override
            public boolean isOverridden(@NotNull TableStyleOverrides overrides) {
                return false;
            }
        },
        OverrideFlowDirection(2) {
            @Override
            public boolean isOverridden(@NotNull TableStyleOverrides overrides) {
                return overrides.getVerticalFlowDirection() != null;
            }
        },
        OverrideHorizontalCellMargin(3) {
            @Override
            public boolean isOverridden(@NotNull TableStyleOverrides overrides) {
                return overrides.getHorizontalCellMargin() != null;
            }
        },
        OverrideVerticalCellMargin(4) {
            @Override
            public boolean isOverridden(@NotNull TableStyleOverrides overrides) {
                return overrides.getVerticalCellMargin() != null;
            }
        },
        OverrideTitleRowColor(5) {
            @Override
            public boolean isOverridden(@NotNull TableStyleOverrides overrides) {
                return overrides.getRowColorIndex(RowType.Title) != null;
            }
        },
        OverrideHeaderRowColor(6) {
            @Override
            public boolean isOverridden(@NotNull TableStyleOverrides overrides) {
                return overrides.getRowColorIndex(RowType.Header) != null;
            }
        },
        OverrideDataRowColor(7) {
            @Override
            public boolean isOverridden(@NotNull TableStyleOverrides overrides) {
                return overrides.getRowColorIndex(RowType.Data) != null;
            }
        },
        OverrideTitleRowNoFill(8) {
            @Override
            public boolean isOverridden(@NotNull TableStyleOverrides overrides) {
                return overrides.getRowNoFill(RowType.Title) != null;
            }
        },
        OverrideHeaderRowNoFill(9) {
            @Override
            public boolean isOverridden(@NotNull TableStyleOverrides overrides) {
                return overrides.getRowNoFill(RowType.Header) != null;
            }
        },
        OverrideDataRowNoFill(10) {
            @Override
            public boolean isOverridden(@NotNull TableStyleOverrides overrides) {
                return overrides.getRowNoFill(RowType.Data) != null;
            }
        },
        OverrideTitleRowFillColor(11) {
            @Override
            public boolean isOverridden(@NotNull TableStyleOverrides overrides) {
                return overrides.getRowFillColorIndex(RowType.Title) != null;
            }
        },
        OverrideHeaderRowFillColor(12) {
            @Override
            public boolean isOverridden(@NotNull TableStyleOverrides overrides) {
                return overrides.getRowFillColorIndex(RowType.Header) != null;
            }
        },
        OverrideDataRowFillColor(13) {
            @Override
            public boolean isOverridden(@NotNull TableStyleOverrides overrides) {
                return overrides.getRowFillColorIndex(RowType.Data) != null;
            }
        },
        OverrideTitleRowAlignment(14) {
            @Override
            public boolean isOverridden(@NotNull TableStyleOverrides overrides) {
                return overrides.getRowAlignment(RowType.Title) != null;
            }
        },
        OverrideHeaderRowAlignment(15) {
            @Override
            public boolean isOverridden(@NotNull TableStyleOverrides overrides) {
                return overrides.getRowAlignment(RowType.Header) != null;
            }
        },
        OverrideDataRowAlignment(16) {
            @Override
            public boolean isOverridden(@NotNull TableStyleOverrides overrides) {
                return overrides.getRowAlignment(RowType.Data) != null;
            }
        },
        OverrideTitleRowTextStyle(17) {
            @Override
            public boolean isOverridden(@NotNull TableStyleOverrides overrides) {
                return overrides.getRowTextStyle(RowType.Title) != null;
            }
        },
        OverrideHeaderRowTextStyle(18) {
            @Override
            public boolean isOverridden(@NotNull TableStyleOverrides overrides) {
                return overrides.getRowTextStyle(RowType.Header) != null;
            }
        },
        OverrideDataRowTextStyle(19) {
            @Override
            public boolean isOverridden(@NotNull TableStyleOverrides overrides) {
                return overrides.getRowTextStyle(RowType.Data) != null;
            }
        },
        OverrideTitleRowHeight(20) {
            @Override
            public boolean isOverridden(@NotNull TableStyleOverrides overrides) {
                return overrides.getRowHeight(RowType.Title) != null;
            }
        },
        OverrideHeaderRowHeight(21) {
            @Override
            public boolean isOverridden(@NotNull TableStyleOverrides overrides) {
                return overrides.getRowHeight(RowType.Header) != null;
            }
        },
        OverrideDataRowHeight(22) {
            @Override
            public boolean isOverridden(@NotNull TableStyleOverrides overrides) {
                return overrides.getRowHeight(RowType.Data) != null;
            }
        },
        ;

        /**
         * Delegate that does the bit work for isSetIn, setIn and clearIn.
         */
        @NotNull
        private final BitFlag flag;

        TableStyleOverrideFlags(int bit) {
            this.flag = SimpleBitFlag.get(bit);
        }

        @Override
        public boolean isSetIn(@NotNull BitMask mask) {
            return flag.isSetIn(mask);
        }

        @Override
        public @NotNull BitMask setIn(@NotNull BitMask mask) {
            return flag.setIn(mask);
        }

        @Override
        public @NotNull BitMask clearIn(@NotNull BitMask mask) {
            return flag.clearIn(mask);
        }

        public abstract boolean isOverridden(@NotNull TableStyleOverrides overrides);

        /**
         * Cached so getFlagsFor does not copy the array that values() returns on each call.
         */
        private static final TableStyleOverrideFlags[] VALUES = values();

        /**
         * NONE is the empty starting mask for getFlagsFor.
         */
        public static final EnumBitMask<TableStyleOverrideFlags> NONE = EnumBitMask.NONE32.cast(TableStyleOverrideFlags.class);

        public static final EnumBitMask<TableStyleOverrideFlags> ALL = EnumBitMask.get32(0x1FFFFF, TableStyleOverrideFlags.class);

        /**
         * Starts from NONE and sets the flag of each override whose test passes. Example:
         * overrides with only a horizontal cell margin and a title row height give
         * OverrideHorizontalCellMargin (bit 3) and OverrideTitleRowHeight (bit 20).
         */
        public static @NotNull EnumBitMask<TableStyleOverrideFlags> getFlagsFor(@NotNull TableStyleOverrides overrides) {
            EnumBitMask<TableStyleOverrideFlags> result = NONE;

            for (TableStyleOverrideFlags f : VALUES) {
                if (f.isOverridden(overrides)) {
                    result = result.set(f);
                }
            }

            return result;
        }

        public static @NotNull EnumBitMask<TableStyleOverrideFlags> fromInternal(int i) {
            return EnumBitMask.get32(i, TableStyleOverrideFlags.class);
        }

    }

    /**
     * Mapped by ordinal: 0 is Downwards, 1 is Upwards.
     */
    public static enum VerticalFlowDirection {
        Downwards, Upwards,
        ;

        private static final VerticalFlowDirection[] VALUES = values();

        public static @Nullable VerticalFlowDirection fromInternal(int i) {
            return Enums.getEnumFromOrdinal(VALUES, i);
        }

        public static @NotNull VerticalFlowDirection fromInternal(int i, @NotNull VerticalFlowDirection _nullFallback) {
            return Enums.getEnumFromOrdinal(VALUES, i, _nullFallback);
        }
    }

    public static enum CellType {
        Unknown,
        Text,
        Block,
        ;

        /**
         * Out-of-range input maps to Unknown. Example: -1 and 3 give Unknown, 1 gives Text.
         */
        public static @NotNull CellType fromInternal(int i) {
            final CellType[] values = values();
            return i >= 0 && i < values.length ? values[i] : Unknown;
        }
    }

    public static enum RowType {
        Title,
        Header,
        Data,
    }

    public static enum BorderType {
        HorizontalTop,
        HorizontalInternal,
        HorizontalBottom,
        VerticalLeft,
        VerticalInternal,
        VerticalRight;
    }

    /**
     * Eighteen flags, one per row type and border type pair, with bit = 6 × row type ordinal +
     * border type ordinal. Example: Header and VerticalLeft give 6 × 1 + 3 = 9.
     */
    public static enum BorderStyleOverrideFlags implements BitFlag {
        OverrideTitleHorizontalTop(0, RowType.Title, BorderType.HorizontalTop),
        OverrideTitleHorizontalInternal(1, RowType.Title, BorderType.HorizontalInternal),
        OverrideTitleHorizontalBottom(2, RowType.Title, BorderType.HorizontalBottom),
        OverrideTitleVerticalLeft(3, RowType.Title, BorderType.VerticalLeft),
        OverrideTitleVerticalInternal(4, RowType.Title, BorderType.VerticalInternal),
        OverrideTitleVerticalRight(5, RowType.Title, BorderType.VerticalRight),
        OverrideHeaderHorizontalTop(6, RowType.Header, BorderType.HorizontalTop),
        OverrideHeaderHorizontalInternal(7, RowType.Header, BorderType.HorizontalInternal),
        OverrideHeaderHorizontalBottom(8, RowType.Header, BorderType.HorizontalBottom),
        OverrideHeaderVerticalLeft(9, RowType.Header, BorderType.VerticalLeft),
        OverrideHeaderVerticalInternal(10, RowType.Header, BorderType.VerticalInternal),
        OverrideHeaderVerticalRight(11, RowType.Header, BorderType.VerticalRight),
        OverrideDataHorizontalTop(12, RowType.Data, BorderType.HorizontalTop),
        OverrideDataHorizontalInternal(13, RowType.Data, BorderType.HorizontalInternal),
        OverrideDataHorizontalBottom(14, RowType.Data, BorderType.HorizontalBottom),
        OverrideDataVerticalLeft(15, RowType.Data, BorderType.VerticalLeft),
        OverrideDataVerticalInternal(16, RowType.Data, BorderType.VerticalInternal),
        OverrideDataVerticalRight(17, RowType.Data, BorderType.VerticalRight),
        ;
        @NotNull
        private final BitFlag flag;
        @NotNull
        private final RowType rowType;
        @NotNull
        private final BorderType borderType;

        BorderStyleOverrideFlags(int bit, @NotNull RowType rt, @NotNull BorderType bt) {
            this.flag = SimpleBitFlag.get(bit);
            this.rowType = rt;
            this.borderType = bt;
        }

        @Override
        public boolean isSetIn(@NotNull BitMask mask) {
            return flag.isSetIn(mask);
        }

        @Override
        public @NotNull BitMask setIn(@NotNull BitMask mask) {
            return flag.setIn(mask);
        }

        @Override
        public @NotNull BitMask clearIn(@NotNull BitMask mask) {
            return flag.clearIn(mask);
        }

        /**
         * The accessors forward to TableStyleOverrides for this flag's row and border; the setters
         * create the row and border entries if they are missing.
         */
        public void setColorIndexFor(@NotNull TableStyleOverrides overrides, @Nullable Short colorIndex) {
            overrides.setBorderColorIndex(rowType, borderType, colorIndex);
        }

        @Nullable
        public Short getColorIndexFrom(@NotNull TableStyleOverrides overrides) {
            return overrides.getBorderColorIndex(rowType, borderType);
        }

        /**
         * Sets each flag whose color index is overridden; the visibility and line weight variants
         * below work the same way. Example: only Data VerticalRight colored gives a mask with bit
         * 17.
         */
        @NotNull
        public static EnumBitMask<BorderStyleOverrideFlags> getColorIndexFlagsFor(@NotNull TableStyleOverrides overrides) {
            EnumBitMask<BorderStyleOverrideFlags> result = NONE;

            for (BorderStyleOverrideFlags f : values()) {
                if (f.getColorIndexFrom(overrides) != null) {
                    result = result.set(f);
                }
            }

            return result;
        }

        @Nullable
        public Boolean getVisibilityFrom(@NotNull TableStyleOverrides overrides) {
            return overrides.getBorderVisibility(rowType, borderType);
        }

        public void setVisibilityFor(@NotNull TableStyleOverrides overrides, @Nullable Boolean visibility) {
            overrides.setBorderVisibility(rowType, borderType,visibility);
        }

        @NotNull
        public static EnumBitMask<BorderStyleOverrideFlags> getVisibilityFlagsFor(@NotNull TableStyleOverrides overrides) {
            EnumBitMask<BorderStyleOverrideFlags> result = NONE;

            for (BorderStyleOverrideFlags f : values()) {
                if (f.getVisibilityFrom(overrides) != null) {
                    result = result.set(f);
                }
            }

            return result;
        }

        public void setLineWeightFor(@NotNull TableStyleOverrides overrides, @Nullable Short border) {
            overrides.setBorderLineWeight(rowType, borderType, border);
        }

        @Nullable
        public Short getLineWeightFrom(@NotNull TableStyleOverrides overrides) {
            return overrides.getBorderLineWeight(rowType, borderType);
        }

        @NotNull
        public static EnumBitMask<BorderStyleOverrideFlags> getLineWeightFlagsFor(@NotNull TableStyleOverrides overrides) {
            EnumBitMask<BorderStyleOverrideFlags> result = NONE;

            for (BorderStyleOverrideFlags f : values()) {
                if (f.getLineWeightFrom(overrides) != null) {
                    result = result.set(f);
                }
            }

            return result;
        }

        /**
         * ALL sets the low 18 bits, one per constant 0 to 17.
         */
        public static final EnumBitMask<BorderStyleOverrideFlags> NONE = EnumBitMask.NONE32.cast(BorderStyleOverrideFlags.class);
        public static final EnumBitMask<BorderStyleOverrideFlags> ALL = EnumBitMask.get32(0x3FFFF, BorderStyleOverrideFlags.class);

        public static @NotNull EnumBitMask<BorderStyleOverrideFlags> fromInternal(int bitMask) {
            return EnumBitMask.get32(bitMask, BorderStyleOverrideFlags.class);
        }
    }

    /**
     * Eighteen cell-level overrides on bits 0 to 17, each tested against a nullable field of
     * CellStyleOverrides; getFlagsFor builds the mask that CellData.write emits.
     */
    public static enum CellStyleOverrideFlags implements BitFlag {
        OverrideCellAlignment(0) {
            @Override
            public boolean isOverridden(@NotNull CellStyleOverrides overrides) {
                return overrides.getCellAlignment() != null;
            }
        },
        OverrideBackgroundFill(1) {
            @Override
            public boolean isOverridden(@NotNull CellStyleOverrides overrides) {
                return overrides.getBackgroundFill() != null;
            }
        },
        OverrideBackgroundColor(2) {
            @Override
            public boolean isOverridden(@NotNull CellStyleOverrides overrides) {
                return overrides.getFillColorIndex() != null;
            }
        },
        OverrideContentColor(3) {
            @Override
            public boolean isOverridden(@NotNull CellStyleOverrides overrides) {
                return overrides.getContentColorIndex() != null;
            }
        },
        OverrideTextStyle(4) {
            @Override
            public boolean isOverridden(@NotNull CellStyleOverrides overrides) {
                return overrides.getTextStyle() != null;
            }
        },
        OverrideTextHeight(5) {
            @Override
            public boolean isOverridden(@NotNull CellStyleOverrides overrides) {
                return overrides.getTextHeight() != null;
            }
        },
        OverrideTopGridColor(6) {
            @Override
            public boolean isOverridden(@NotNull CellStyleOverrides overrides) {
                return overrides.getEdgeColorIndex(CellEdgeFlags.Top) != null;
            }
        },
        OverrideRightGridColor(7) {
            @Override
            public boolean isOverridden(@NotNull CellStyleOverrides overrides) {
                return overrides.getEdgeColorIndex(CellEdgeFlags.Right) != null;
            }
        },
        OverrideBottomGridColor(8) {
            @Override
            public boolean isOverridden(@NotNull CellStyleOverrides overrides) {
                return overrides.getEdgeColorIndex(CellEdgeFlags.Bottom) != null;
            }
        },
        OverrideLeftGridColor(9) {
            @Override
            public boolean isOverridden(@NotNull CellStyleOverrides overrides) {
                return overrides.getEdgeColorIndex(CellEdgeFlags.Left) != null;
            }
        },
        OverrideTopGridLineWeight(10) {
            @Override
            public boolean isOverridden(@NotNull CellStyleOverrides overrides) {
                return overrides.getEdgeLineWeight(CellEdgeFlags.Top) != null;
            }
        },
        OverrideRightGridLineWeight(11) {
            @Override
            public boolean isOverridden(@NotNull CellStyleOverrides overrides) {
                return overrides.getEdgeLineWeight(CellEdgeFlags.Right) != null;
            }
        },
        OverrideBottomGridLineWeight(12) {
            @Override
            public boolean isOverridden(@NotNull CellStyleOverrides overrides) {
                return overrides.getEdgeLineWeight(CellEdgeFlags.Bottom) != null;
            }
        },
        OverrideLeftGridLineWeight(13) {
            @Override
            public boolean isOverridden(@NotNull CellStyleOverrides overrides) {
                return overrides.getEdgeLineWeight(CellEdgeFlags.Left) != null;
            }
        },
        OverrideTopGridVisibility(14) {
            @Override
            public boolean isOverridden(@NotNull CellStyleOverrides overrides) {
                return overrides.getEdgeVisibility(CellEdgeFlags.Top) != null;
            }
        },
        OverrideRightGridVisibility(15) {
            @Override
            public boolean isOverridden(@NotNull CellStyleOverrides overrides) {
                return overrides.getEdgeVisibility(CellEdgeFlags.Right) != null;
            }
        },
        OverrideBottomGridVisibility(16) {
            @Override
            public boolean isOverridden(@NotNull CellStyleOverrides overrides) {
                return overrides.getEdgeVisibility(CellEdgeFlags.Bottom) != null;
            }
        },
        OverrideLeftGridVisibility(17) {
            @Override
            public boolean isOverridden(@NotNull CellStyleOverrides overrides) {
                return overrides.getEdgeVisibility(CellEdgeFlags.Left) != null;
            }
        },
        ;

        @NotNull
        private final BitFlag flag;

        CellStyleOverrideFlags(int bit) {
            this.flag = SimpleBitFlag.get(bit);
        }

        @Override
        public boolean isSetIn(@NotNull BitMask bitMask) {
            return flag.isSetIn(bitMask);
        }

        @Override
        public @NotNull BitMask setIn(@NotNull BitMask bitMask) {
            return flag.setIn(bitMask);
        }

        @Override
        public @NotNull BitMask clearIn(@NotNull BitMask bitMask) {
            return flag.clearIn(bitMask);
        }

        public abstract boolean isOverridden(@NotNull CellStyleOverrides overrides);

        /**
         * Example: an override with a text height and a Left visibility gives OverrideTextHeight
         * (bit 5) and OverrideLeftGridVisibility (bit 17).
         */
        public static @NotNull EnumBitMask<CellStyleOverrideFlags> getFlagsFor(@NotNull CellStyleOverrides overrides) {
            EnumBitMask<CellStyleOverrideFlags> result = NONE;

            for (CellStyleOverrideFlags f : VALUES) {
                if (f.isOverridden(overrides)) {
                    result = result.set(f);
                }
            }

            return result;
        }

        /**
         * ALL covers the low 18 bits, one per constant; VALUES is cached so getFlagsFor does not
         * copy the array on each call.
         */
        public static final EnumBitMask<CellStyleOverrideFlags> NONE = EnumBitMask.NONE32.cast(CellStyleOverrideFlags.class);
        public static final EnumBitMask<CellStyleOverrideFlags> ALL = EnumBitMask.get32(0x3FFFF, CellStyleOverrideFlags.class);
        private static final CellStyleOverrideFlags[] VALUES = values();

        public static EnumBitMask<CellStyleOverrideFlags> fromInternal(int value) {
            return EnumBitMask.get32(value, CellStyleOverrideFlags.class);
        }
    }

    /**
     * Four cell edges, each with its bit and the group codes for its color, line weight and
     * visibility that CellStyleOverrides.write uses; the reader in CellStyleOverrides hard-codes
     * the same numbers.
     */
    public static enum CellEdgeFlags implements BitFlag {
        Top(0, 69, 279, 289),
        Right(1, 65, 275, 285),
        Bottom(2, 66, 276, 286),
        Left(3, 68, 278, 288),
        ;

        private final short colorGroupCode;
        private final short lineWeightGroupCode;
        private final short visibilityGroupCode;
        /**
         * The masks are 16-bit; NO_EDGE has no edge set and ALL_EDGES holds all four edges.
         */
        public static final EnumBitMask<CellEdgeFlags> NO_EDGE = EnumBitMask.NONE16.cast(CellEdgeFlags.class);
        public static final EnumBitMask<CellEdgeFlags> ALL_EDGES = EnumBitMask.get16(values());

        /**
         * The group codes arrive as int and are narrowed to short; all of them fit.
         */
        CellEdgeFlags(int bit, int colorGroupCode, int lineWeightGroup, int visibilityGroup) {
            flag = SimpleBitFlag.get(bit);
            this.colorGroupCode = (short)colorGroupCode;
            this.lineWeightGroupCode = (short)lineWeightGroup;
            this.visibilityGroupCode = (short)visibilityGroup;
        }

        public short getColorGroupCode() {
            return colorGroupCode;
        }

        public short getLineWeightGroupCode() {
            return lineWeightGroupCode;
        }

        public short getVisibilityGroupCode() {
            return visibilityGroupCode;
        }

        @NotNull
        private final BitFlag flag;

        @Override
        public boolean isSetIn(@NotNull BitMask bitMask) {
            return flag.isSetIn(bitMask);
        }

        @Override
        public @NotNull BitMask setIn(@NotNull BitMask bitMask) {
            return flag.setIn(bitMask);
        }

        @Override
        public @NotNull BitMask clearIn(@NotNull BitMask bitMask) {
            return flag.clearIn(bitMask);
        }

        /**
         * Wraps the raw 16-bit value read from groups 172 and 178 as an edge mask.
         */
        public static EnumBitMask<CellEdgeFlags> fromInternal(int value) {
            return EnumBitMask.get16(value, CellEdgeFlags.class);
        }
    }
}
