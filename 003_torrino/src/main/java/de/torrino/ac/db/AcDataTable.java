/*
 * Holds a table of named, typed columns, writes it as a DXF record, and takes part in deep cloning
 * and reference collection. The row count is table state that each column copies into its fixed
 * array when it is added, so setNumRows must come before addColumn. Cells are immutable values
 * made by Cell's factories, which pair each CellType with one Java type. Column.setCell rejects
 * cells of another type, and writeCell's casts depend on that pairing. collectReferences follows
 * the handle cells, and deepCopyFrom remaps them through clone listeners.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.util.EnumBitMask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A data table object: named columns of typed cells, all columns with the same number of rows.
 */
public class AcDataTable extends AcObject<AcDataTable> {
    public static final String DXF_RECORD_NAME = "DATATABLE";
    public static final String AUTOCAD_CLASS_NAME = "AcDbDataTable";

    /**
     * The type of the cells of a column.
     */
    public enum CellType {
        /**
         * Each constant pairs a handle flag with the DXF group code of its cell values. write
         * stores the ordinal as group 92 and fromInternal reads it back, so the declaration order
         * is part of the written data, and reordering constants changes what files mean.
         */
        Unknown(false, -1),
        Integer(false, 93),
        Double(false, 40),
        CharPtr(false, 3),
        Point(false, 10),
        ObjectId(true, 331),
        HardOwnerId(true, 360),
        SoftOwnerId(true, 350),
        HardPtrId(true, 340),
        SoftPtrId(true, 330),
        Bool(false, 71),
        Vector(false, 11);

        /**
         * Whether the cells of this type hold handles.
         */
        public final boolean forHandle;
        /**
         * DXF group code of the cell values.
         */
        private final int groupCode;

        CellType(boolean forHandle, int groupCode) {
            this.forHandle = forHandle;
            this.groupCode = groupCode;
        }

        /**
         * Gets the cell type for an internal value (the ordinal).
         *
         * @param internalValue internal value
         * @param defaultValue  returned for unknown values
         * @return the cell type
         */
        @NotNull
        public static CellType fromInternal(int internalValue, @NotNull CellType defaultValue) {
            // Maps an ordinal back to its constant with a range check. With 12 constants, 3 gives
            // CharPtr, while -1 or 12 give defaultValue.
            final CellType[] types = values();
            return internalValue >= 0 && internalValue < types.length ? types[internalValue] : defaultValue;
        }
    }

    /**
     * The immutable value of one cell.
     */
    public static final class Cell {
        @NotNull
        private final CellType type;
        @Nullable
        private final Object value;

        /**
         * Private, so every cell comes from a factory that pairs the type with a matching value:
         * Integer, Double, String, IPoint3D, Boolean, IVector3D, or AcHandle for the handle types.
         */
        private Cell(@NotNull CellType type, @Nullable Object value) {
            this.type = type;
            this.value = value;
        }

        @NotNull
        public static Cell makeInt(int value) {
            return new Cell(CellType.Integer, value);
        }

        @NotNull
        public static Cell makeDouble(double value) {
            return new Cell(CellType.Double, value);
        }

        @NotNull
        public static Cell makeCharPtr(@NotNull String value) {
            return new Cell(CellType.CharPtr, value);
        }

        @NotNull
        public static Cell makePoint(@NotNull IPoint3D value) {
            return new Cell(CellType.Point, value);
        }

        @NotNull
        public static Cell makeBool(boolean value) {
            return new Cell(CellType.Bool, value);
        }

        @NotNull
        public static Cell makeVector(@NotNull IVector3D value) {
            return new Cell(CellType.Vector, value);
        }

        /**
         * Creates a cell of one of the handle types.
         *
         * @param type   the handle cell type
         * @param handle the handle
         * @return the cell
         */
        @NotNull
        public static Cell makeFromHandle(@NotNull CellType type, @Nullable AcHandle handle) {
            // Only the five handle types get through. Any cell whose type has forHandle set
            // therefore holds an AcHandle or null, which handleValue and deepCopyFrom cast on.
            if (!type.forHandle) {
                throw new IllegalArgumentException("Not a handle cell type: " + type);
            }
            return new Cell(type, handle);
        }

        @NotNull
        public CellType getType() {
            return type;
        }

        /**
         * @return the value: Integer, Double, String, IPoint3D, Boolean, IVector3D or AcHandle
         */
        @Nullable
        public Object getValue() {
            return value;
        }

        /**
         * @return the handle of a handle cell, {@code null} for other cells
         */
        @Nullable
        public AcHandle handleValue() {
            // Gives null both for non-handle cells and for handle cells built with a null handle.
            return type.forHandle ? (AcHandle) value : null;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    /**
     * A named column of cells of one type.
     */
    public static final class Column implements Iterable<Cell> {
        @NotNull
        private final String name;
        @NotNull
        private final CellType cellType;
        /**
         * Sized once from the table's row count when the column is created; rows that are never
         * set stay null.
         */
        @NotNull
        private final Cell[] cells;

        private Column(@NotNull String name, @NotNull CellType cellType, int numRows) {
            this.name = name;
            this.cellType = cellType;
            this.cells = new Cell[numRows];
        }

        @NotNull
        public String getName() {
            return name;
        }

        @NotNull
        public CellType getCellType() {
            return cellType;
        }

        /**
         * Sets the cell of a row.
         *
         * @param row  the row index
         * @param cell the cell, of this column's type
         */
        public void setCell(int row, @NotNull Cell cell) {
            // Keeps every cell in a column of the column's own type, which writeCell's casts rely
            // on. A row outside the array throws ArrayIndexOutOfBoundsException.
            if (cell.getType() != cellType) {
                throw new IllegalArgumentException("Cell type " + cell.getType() + " in column of type " + cellType);
            }
            cells[row] = cell;
        }

        /**
         * Iterates the cells which are set, in row order.
         */
        @NotNull
        @Override
        public Iterator<Cell> iterator() {
            // Skips null rows, so it can yield fewer cells than the row count. write reads the
            // array directly so that it emits one value per row.
            return Arrays.stream(cells).filter(c -> c != null).iterator();
        }
    }

    /**
     * Written as group 70 and not interpreted here.
     */
    private short formatVersion;
    private int numRows;
    @NotNull
    private String name = "";
    @NotNull
    private final List<Column> columns = new ArrayList<>();

    public AcDataTable(@NotNull Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext cloneContext) {
        super.deepCopyFrom(source, cloneContext);
        final AcDataTable table = (AcDataTable) source;
        // numRows is copied before any addColumn call, so each copied column gets an array as long
        // as the source's row count.
        formatVersion = table.formatVersion;
        numRows = table.numRows;
        name = table.name;
        for (Column column : table.columns) {
            final Column copy = addColumn(column.name, column.cellType);
            for (int row = 0; row < numRows; ++row) {
                final Cell cell = column.cells[row];
                // Handle cells that hold a handle are not shared. A listener on the source handle
                // stores, in the same row, a new cell carrying the handle it receives, and the
                // copy's row stays null until it is called. Other cells, including null ones, are
                // shared because they are immutable.
                if (cell != null && cell.type.forHandle && cell.value != null) {
                    // Copies the loop index into an effectively final local so the lambda can
                    // capture it.
                    final int r = row;
                    cloneContext.addCloneListener((AcHandle) cell.value, CloneContext.CloneCreation.SeparateCreate,
                            (oldHandle, newHandle) -> copy.cells[r] = new Cell(cell.type, newHandle));
                }
                else {
                    copy.cells[row] = cell;
                }
            }
        }
    }

    @Override
    @Nullable
    public AcDataTable getSameObject(@NotNull Drawing targetDrawing) {
        // Reports no counterpart in the target drawing, for any table.
        return null;
    }

    @Override
    @NotNull
    protected AcDataTable create(@NotNull Drawing drawing) {
        return new AcDataTable(drawing);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // Class registration applies from R13 on.
        return version.isR13orNewer();
    }

    public short getFormatVersion() {
        return formatVersion;
    }

    public void setFormatVersion(short formatVersion) {
        this.formatVersion = formatVersion;
    }

    public int getNumRows() {
        return numRows;
    }

    /**
     * Sets the number of rows; columns added afterwards get this many cells.
     *
     * @param numRows number of rows
     */
    public void setNumRows(int numRows) {
        // Existing columns keep their old array size.
        this.numRows = numRows;
    }

    @NotNull
    public String getName() {
        return name;
    }

    public void setName(@NotNull String name) {
        this.name = name;
    }

    /**
     * Adds an empty column with the current number of rows.
     *
     * @param columnName the column name
     * @param cellType   the type of the column's cells
     * @return the new column
     */
    @NotNull
    public Column addColumn(@NotNull String columnName, @NotNull CellType cellType) {
        final Column column = new Column(columnName, cellType, numRows);
        columns.add(column);
        return column;
    }

    @NotNull
    public List<Column> getColumns() {
        // Read-only view of the list. Columns are still added only through addColumn, but each
        // returned Column can still be changed through setCell.
        return Collections.unmodifiableList(columns);
    }

    @Override
    protected void collectReferences(@NotNull HandleCollector collector) {
        super.collectReferences(collector);
        for (Column column : columns) {
            // Only handle columns are scanned, and the column iterator skips unset rows. A handle
            // cell that holds null passes null to the collector.
            if (column.cellType.forHandle) {
                for (Cell cell : column) {
                    collector.add(cell.handleValue());
                }
            }
        }
    }

    @NotNull
    @Override
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @NotNull
    @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        // Group order is format version 70, column count 90, row count 91 and table name 1. Then,
        // per column, come its type ordinal 92, one value per array slot and its name 2, so a
        // reader knows each column's type before its values. Example: a 2-row table with one
        // Integer column whose second row is unset writes 92 with 1, then 93 with the first value,
        // then 93 with 0, then 2 with the name.
        writePreamble(writer);
        writer.writeInt16(70, formatVersion);
        writer.writeInt32(90, columns.size());
        writer.writeInt32(91, numRows);
        writer.write(1, name);
        for (Column column : columns) {
            writer.writeInt32(92, column.cellType.ordinal());
            for (Cell cell : column.cells) {
                writeCell(writer, column.cellType, cell);
            }
            writer.write(2, column.name);
        }
        writeEEDAndUnknownEmbeddedObjects(writer);
    }

    private static void writeCell(@NotNull ExtendedDxfWriter writer, @NotNull CellType type, @Nullable Cell cell) throws AcException {
        // A null cell is written with a default so that every row produces one group: 0, 0.0, the
        // zero point or vector, false, or a null handle object.
        final Object value = cell != null ? cell.value : null;
        switch (type) {
            case Integer:
                writer.writeInt32(type.groupCode, value != null ? (Integer) value : 0);
                break;
            case Double:
                writer.writeFloat(type.groupCode, value != null ? (Double) value : 0.0);
                break;
            case CharPtr:
                writer.write(type.groupCode, (String) value);
                break;
            case Point:
                writer.write(type.groupCode, value != null ? (IPoint3D) value : IPoint3D.ZERO);
                break;
            case Vector:
                writer.write(type.groupCode, value != null ? (IVector3D) value : IVector3D.ZERO);
                break;
            case Bool:
                writer.write(type.groupCode, value != null && (Boolean) value);
                break;
            default:
                // The handle types land here and write the object their handle refers to.
                writer.writeHandle(type.groupCode, value != null ? ((AcHandle) value).getObject() : null);
                break;
        }
    }

    @Override
    public void accept(@NotNull AcObjectVisitor visitor) {
        visitor.visit(this);
    }

    @NotNull
    @Override
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        // Adds the Name flag to the basic flags because the table carries a name. DWG and DXF
        // report the same mask.
        return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Name);
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Name);
    }
}
