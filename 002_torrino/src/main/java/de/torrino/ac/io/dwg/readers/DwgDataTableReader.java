/*
 * Reads a data table: format version, column count, row count and table name, then each column's
 * type code and name followed by one cell per row. The column type picks a cell reader. Scalar
 * readers read the value at once and store it. Handle readers hand a callback to the DwgReader,
 * and the cell is set only when that callback receives the resolved handle. Cells are therefore
 * read column by column, not row by row.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcDataTable;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * Class for reading table objects.
 */
class DwgDataTableReader extends DwgObjectReader<AcDataTable> {

    /**
     * Stores one cell at the given row of a column, either right away or through a handle
     * callback.
     */
    private interface CellReader {
        void read(@NotNull DwgReader reader, @NotNull AcDataTable.Column column, int row) throws IOException;
    }

    /**
     * Adapts a reader that only produces a cell value into a CellReader by storing that value at
     * the requested row.
     */
    private interface SimpleCellReader extends CellReader {
        @NotNull AcDataTable.Cell readCell(@NotNull DwgReader reader) throws IOException;

        @Override
        default void read(@NotNull DwgReader reader, @NotNull AcDataTable.Column column, int row) throws IOException {
            column.setCell(row, readCell(reader));
        }
    }

    /**
     * One stateless instance per scalar type, shared by all columns and tables.
     */
    private static final SimpleCellReader INTEGER_CELL_READER =
            reader -> AcDataTable.Cell.makeInt(reader.readBitLong());
    private static final SimpleCellReader DOUBLE_CELL_READER =
            reader -> AcDataTable.Cell.makeDouble(reader.readBitDouble());
    private static final SimpleCellReader CHAR_PTR_CELL_READER =
            reader -> AcDataTable.Cell.makeCharPtr(reader.readVariableText());
    private static final SimpleCellReader POINT_CELL_READER =
            reader -> AcDataTable.Cell.makePoint(reader.readBitPoint3D());
    private static final SimpleCellReader BOOL_CELL_READER =
            reader -> AcDataTable.Cell.makeBool(reader.readBool());
    private static final SimpleCellReader VECTOR_CELL_READER =
            reader -> AcDataTable.Cell.makeVector(reader.readBitVector3D());
    /**
     * Holds the table's base handle for relative handle reads; the cell is built from the column's
     * cell type and the handle only when the callback runs.
     */
    private static class HandleCellReader implements CellReader {
        private final long handleRef;

        HandleCellReader(long handleRef) {
            this.handleRef = handleRef;
        }

        @Override
        public void read(@NotNull DwgReader reader, @NotNull AcDataTable.Column column, int row) throws IOException {
            reader.readHandleAndAddResolver(handleRef,
                    handle -> column.setCell(row, AcDataTable.Cell.makeFromHandle(column.getCellType(), handle)));
        }
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "DATATABLE";
    }

    @Override
    public @NotNull String getAcClass() {
        return "AcDbDataTable";
    }

    @Override
    public @Nullable Integer getDwgObjectType() {
        return null; // undefined
    }

    @Override
    protected @NotNull AcDataTable create(@NotNull DwgReader reader) {
        return new AcDataTable(reader.getDrawing());
    }

    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectReadInfo,
                                  @NotNull AcDataTable acDataTable) throws IOException {
        long handleRef = acDataTable.getHandle().getValue(); // base handle for relative reference

        acDataTable.setFormatVersion(reader.readBitShort());
        int numCols = reader.readBitLong();
        int numRows = reader.readBitLong();
        acDataTable.setNumRows(numRows); // make sure number of rows is set
        acDataTable.setName(reader.readVariableText());
        for (int i = 0; i < numCols; ++i) {
            int cellType = reader.readBitLong();
            // An unmapped type code becomes Unknown and aborts with an IOException, because
            // without a known cell layout the rest of the stream could not be read in step.
            AcDataTable.CellType columnCellType = AcDataTable.CellType.fromInternal(cellType, AcDataTable.CellType.Unknown);
            if (columnCellType == AcDataTable.CellType.Unknown) {
                throw new IOException("Unsupported cell type " + cellType);
            }
            String columnName = reader.readVariableText();
            AcDataTable.Column column = acDataTable.addColumn(columnName, columnCellType);

            // determine suitable reader
            CellReader cellReader;
            // For example, a Double column in a table with 3 rows reads three bit doubles, one
            // after the other, right after the column name.
            switch (columnCellType) {
                case Integer:
                    cellReader = INTEGER_CELL_READER;
                    break;
                case Double:
                    cellReader = DOUBLE_CELL_READER;
                    break;
                case CharPtr:
                    cellReader = CHAR_PTR_CELL_READER;
                    break;
                case Point:
                    cellReader = POINT_CELL_READER;
                    break;
                case Bool:
                    cellReader = BOOL_CELL_READER;
                    break;
                case Vector:
                    cellReader = VECTOR_CELL_READER;
                    break;
                case ObjectId:
                case HardOwnerId:
                case SoftOwnerId:
                case HardPtrId:
                case SoftPtrId:
                    // All five handle-based column types share one way of reading: a handle
                    // relative to the table's handle.
                    cellReader = new HandleCellReader(handleRef);
                    break;
                // Unknown was rejected above, so this branch is hit only by a CellType constant
                // that has no case here.
                default:
                    throw new IOException("Not expected to reach here!");
            }
            // Example with 2 columns and 3 rows: type, name and 3 cells for column 0, then type,
            // name and 3 cells for column 1.
            for (int j = 0; j < numRows; ++j) {
                cellReader.read(reader, column, j);
            }
        }
    }

    @Override
    public @NotNull Class<AcDataTable> getDecaffClass() {
        return AcDataTable.class;
    }
}
