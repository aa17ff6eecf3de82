/*
 * Stores a cell style id and an optional cell format, and reads and writes them as DXF groups. On
 * reading, group 90 sets the style id, and a non-zero group 91 creates a fresh TableCellFormat and
 * pushes it as the active reader so the following groups go to it; the group 309 end marker pops
 * this cell. write emits the same layout between begin and end markers, with group 91 as a 1 or 0
 * flag that tells whether format data follows.
 */
package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.DrawingCloneable;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Class representing a cell in a table.
 */
public class TableCell implements StackedDxfIOInterface, DrawingCloneable<TableCell> {

    public static final String DATA_ID = "TABLECELL";
    public static final String DATA_BEGIN = DATA_ID + "_BEGIN";
    public static final String DATA_END = DATA_ID + "_END";

    private int cellStyleId;
    /**
     * Null when the cell has no format of its own; requireCellFormat creates one on demand.
     */
    private TableCellFormat cellFormat;

    public TableCell() {
        super();
    }

    protected TableCell(@NotNull TableCell original, @NotNull CloneContext context) {
        this.cellStyleId = original.cellStyleId;
        // A null format stays null in the copy, so write emits the 0 flag for the copy as well.
        if (original.cellFormat != null) {
            this.cellFormat = original.cellFormat.getDeepClone(context);
        }
    }

    @NotNull
    @Override
    public TableCell getDeepClone(@NotNull CloneContext context) {
        return new TableCell(this, context);
    }

    @Override
    public void childPopped(@NotNull DxfReadState readState, @NotNull StackedDxfIOInterface child) {
        // do nothing
    }

    @Override
    public boolean setGroup(short code, double value,  @NotNull DxfReadState readState) {
        return false;
    }

    @Override
    public boolean setGroup(short code, short value,  @NotNull DxfReadState readState) {
        return false;
    }

    @Override
    public boolean setGroup(short code, int value,  @NotNull DxfReadState readState) {
        switch (code) {
            case 90:
                this.cellStyleId = value;
                return true;
            case 91:
                // A zero value is still accepted but leaves any existing format untouched; a
                // non-zero value replaces it with an empty format that the following groups fill.
                if (value != 0) {
                    // I guess this is a bool tag for the CellFormat data tag...
                    cellFormat = new TableCellFormat();
                    StackedIOHelper.pushActiveReader(readState, cellFormat);
                }
                return true;
            default: return false;
        }
    }

    @Override
    public boolean setGroup(short code, long value,  @NotNull DxfReadState readState) {
        return false;
    }

    @Override
    public boolean setGroup(short code, @NotNull String value,  @NotNull DxfReadState readState) {
        switch (code) {
            case 309:
                if (DATA_END.equals(value)) {
                    StackedIOHelper.popActiveReader(readState);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean setGroup(short code, @NotNull byte[] value,  @NotNull DxfReadState readState) {
        return false;
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState readState) {
        // Without a format there is nothing to finish, so the cell counts as read; otherwise the
        // format's result decides.
        return (cellFormat == null) || cellFormat.finishRead(readState);
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator preparator) {
        // do nothing
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        writer.write(1, DATA_BEGIN);
        writer.writeInt32(90, cellStyleId);
        if (cellFormat != null) {
            // I guess this is a bool tag for the CellFormat data tag...
            writer.writeInt32(91, 1);
            // The format data directly follows the 1 flag, matching the reader, which pushes the
            // new format right after reading that flag.
            cellFormat.write(writer);
        } else {
            writer.writeInt32(91,0);
        }
        writer.write(309, DATA_END);
    }

    public int getCellStyleId() {
        return cellStyleId;
    }

    public void setCellStyleId(int cellStyleId) {
        this.cellStyleId = cellStyleId;
    }

    @Nullable
    public TableCellFormat getCellFormat() {
        return cellFormat;
    }

    public void setCellFormat(@Nullable TableCellFormat cellFormat) {
        this.cellFormat = cellFormat;
    }

    @NotNull
    public TableCellFormat requireCellFormat() {
        // Creates the format only once and keeps it, so later calls return the same instance, and
        // write then emits the 1 flag.
        if (cellFormat == null) {
            cellFormat = new TableCellFormat();
        }
        return cellFormat;
    }
}
