package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.DrawingCloneable;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Class representing a row in the object data of a table entity.
 */
public class LinkedTableDataRow implements StackedDxfIOInterface, DrawingCloneable<LinkedTableDataRow> {

    public static final String DATA_ID = "LINKEDTABLEDATAROW";
    public static final String DATA_BEGIN  = DATA_ID + "_BEGIN";
    public static final String DATA_END = DATA_ID + "_END";

    @NotNull private List<CellData> cells;
    @NotNull private final CustomData customData;

    /**
     * A fresh row starts with no cells and empty custom data, so write() emits a count of 0 and no
     * cell records.
     */
    public LinkedTableDataRow() {
        cells = new LinkedList<CellData>();
        customData = new CustomData();
    }

    protected LinkedTableDataRow(@NotNull LinkedTableDataRow other, @NotNull CloneContext context) {
        // An empty source keeps the LinkedList a new row starts with. Otherwise an ArrayList is
        // sized to the exact cell count, so the copy holds deep clones in the same order.
        if (other.cells.isEmpty()) {
            this.cells = new LinkedList<CellData>();
        } else {
            this.cells = new ArrayList<CellData>(other.cells.size());
            for (CellData cell : other.cells) {
                this.cells.add(cell.getDeepClone(context));
            }
        }
        this.customData = other.customData.getDeepClone(context);
    }

    @Override
    @NotNull
    public LinkedTableDataRow getDeepClone(@NotNull CloneContext context) {
        return new LinkedTableDataRow(this, context);
    }

    public void collectReferences(@NotNull AcHandledObject.HandleCollector collector) {
        customData.collectReferences(collector);
        cells.forEach(cell -> cell.collectReferences(collector));
    }

    /**
     * Every cell is finished even after one fails, so each gets its chance to resolve its read
     * data.
     */
    @Override
    public boolean finishRead(@NotNull DxfReadState readState) {
        boolean result = true;
        for (CellData cell : cells) {
            if (!cell.finishRead(readState)) result = false;
        }
        // Like the cell results, this ANDs the custom data result in, so a failed cell keeps the
        // whole result false while the custom data still gets finished.
        result &= customData.finishRead(readState);
        return result;
    }

    /**
     * Only here to satisfy the interface {@link StackedDxfIOInterface}.
     * This class ignores double values!
     *
     * @param dxfCode the group code
     * @param value   the value for the group
     * @param readState the current read state
     * @return {@code false} for this class
     */
    @Override
    public boolean setGroup(short dxfCode, double value, @NotNull DxfReadState readState) {
        return false;
    }

    /**
     * Only here to satisfy the interface {@link StackedDxfIOInterface}.
     * This class ignores short values!
     *
     * @param dxfCode the group code
     * @param value   the value for the group
     * @param readState the current read state
     * @return {@code false} for this class
     */
    @Override
    public boolean setGroup(short dxfCode, short value, @NotNull DxfReadState readState) {
        return false;
    }

    @Override
    public boolean setGroup(short dxfCode, int value, @NotNull DxfReadState readState) {


        // Code 90 is the cell count that write() emits. Code 91 hands reading over to the custom
        // data.
        switch (dxfCode) {
            case 90:
                // A count of zero or less keeps the current list and sets no counter, so a later
                // 300 group finds no counter.
                if (value > 0) {
                    // New array, grows while the cells are read
                    this.cells = new ArrayList<CellData>();
                    // The counter is shared through the read state, so it stays alive while the
                    // pushed cell readers are active. Example: a count of 3 lets three 300 groups
                    // create cells.
                    readState.setTemporaryData("AcLinkedTableData#CellsLeft", value);
                }
                return true;
            case 91:
                // The custom data becomes the active reader before it gets this group, so the
                // groups that follow go to it.
                StackedIOHelper.pushActiveReader(readState, customData);
                return customData.setGroup(dxfCode, value, readState);
        }
        return false;
    }

    @Override
    public boolean setGroup(short dxfCode, long value, @NotNull DxfReadState readState) {
        // Only here to satisfy the interface
        return false;
    }

    @Override
    public boolean setGroup(short dxfCode, @NotNull String value, @NotNull DxfReadState readState) {


        switch (dxfCode) {
            case 300:
                // The cast expects the Integer stored by code 90. Without an earlier positive
                // count the value is null, and unboxing it throws once assertions are off.
                Integer cellsLeft = (Integer) readState.getTemporaryData("AcLinkedTableData#CellsLeft");
                assert cellsLeft != null;
                // Once the counter reaches 0, further 300 groups are consumed but create no cells.
                if (cellsLeft > 0) {
                    final CellData cellData = new CellData(value);
                    cells.add(cellData);
                    // The new cell reads its own following groups until it pops itself. The
                    // counter drops by one for each cell taken, e.g. 3 to 2.
                    StackedIOHelper.pushActiveReader(readState, cellData);
                    readState.setTemporaryData("AcLinkedTableData#CellsLeft", cellsLeft - 1);
                }
                return true;
            case 309:
                // Only the matching end marker ends this row's reading. Any other 309 value falls
                // through as unhandled.
                if (DATA_END.equals(value)) {
                    StackedIOHelper.popActiveReader(readState);
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Only here to satisfy the interface {@link StackedDxfIOInterface}.
     * This class ignores byte array values!
     *
     * @param dxfCode the group code
     * @param value   the value for the group
     * @param readState the current read state
     * @return {@code false} for this class
     */
    @Override
    public boolean setGroup(short dxfCode, @NotNull byte[] value, @NotNull DxfReadState readState) {
        return false;
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator preparator) {
        for (CellData cell : cells) {
            cell.prepareWrite(preparator);
        }
        customData.prepareWrite(preparator);
    }

    /**
     * The group order here is what setGroup expects on reading: begin marker, count 90, the cells,
     * custom data, then end marker 309.
     */
    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        writer.write(1, DATA_BEGIN);
        writer.writeInt32(90, cells.size());
        for (CellData cell : cells) {
            cell.write(writer);
        }
        customData.write(writer);
        writer.write(309, DATA_END);
    }

    @Override
    public void childPopped(@NotNull DxfReadState readState, @NotNull StackedDxfIOInterface child) {
        // do nothing
    }

    /**
     * Returns the cell data held by this entity in the order as in the file.
     *
     * @return The cell data held by this entity in the order as in the file. Never {@code null}, but may be empty.
     */
    @NotNull
    public List<CellData> getCells() {
        return cells;
    }

    /**
     * Returns the custom data that belongs to this object data.
     *
     * @return The custom data that belongs to this object data. Never {@code null}, but may be empty.
     */
    @NotNull
    public CustomData getCustomData() {
        return customData;
    }
}
