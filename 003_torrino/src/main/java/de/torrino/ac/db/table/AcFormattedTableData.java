/*
 * Reads and writes the formatted layer of table data: one table cell style and a list of merged
 * cell ranges, stacked on the linked table data handled by the superclass. While reading, this
 * class handles a group only when the current subclass marker is its own and no nested reader is
 * active; code 1 "TABLEFORMAT_BEGIN" pushes the cell style as the active reader, code 90 starts
 * the merged ranges, and codes 91–94 fill them through an index kept in the read state. Any other
 * group goes to the superclass. Writing, preparing and finishing always run the superclass first,
 * then the cell style, then the ranges.
 */
package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Abstract table data formatted representation.
 */
public abstract class AcFormattedTableData extends AcLinkedTableData
{
    public final static String AUTOCAD_CLASS_NAME = "AcDbFormattedTableData";

    private static final String KEY_CURRENT_CELL_RANGE_INDEX = "AcFormattedTableData.CurrentCellRangeIndex";

    /**
     * Its type marker is the string that a code 300 group must match while this subclass is being
     * read.
     */
    private TableCellStyle tableCellStyle = new TableCellStyle(CellStyleType.FormattedTableData);

    /**
     * Stays a LinkedList until a read or a clone supplies ranges; setGroup then reads ranges by
     * index, so those lists are ArrayLists.
     */
    private List<CellRange> mergedCellRanges = new LinkedList<>();

    /**
     * Creates new instance
     *
     * @param tableOwner The table that owns this table data
     */
    protected AcFormattedTableData(@NotNull final AcHandledObject<?> tableOwner)
    {
        super(tableOwner);
    }

    /**
     * Clone constructor
     *
     * @param tableOwner The new table that owns this table data
     * @param original   The original table data
     * @param cc         The clone context
     */
    protected AcFormattedTableData(@NotNull final AcHandledObject<?> tableOwner,
            @NotNull final AcFormattedTableData original, @NotNull final CloneContext cc)
    {
        super(tableOwner, original, cc);
        this.tableCellStyle = original.tableCellStyle.getDeepClone(cc);
        // An empty source keeps a LinkedList, while a non-empty one gets a presized ArrayList.
        // Each range is cloned on its own so the copy never shares range objects with the
        // original.
        if (original.mergedCellRanges.isEmpty())
        {
            this.mergedCellRanges = new LinkedList<>();
        }
        else
        {
            this.mergedCellRanges = new ArrayList<>(original.mergedCellRanges.size());
            for (CellRange range : original.mergedCellRanges)
            {
                this.mergedCellRanges.add(range.clone());
            }
        }
    }

    @Override
    public boolean setGroup(final short code, @NotNull final String str, @NotNull final DxfReadState state)
    {
        // The null-reader check matters: while the cell style or a nested reader is active, the
        // superclass passes every group to that reader.
        if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())
            && StackedIOHelper.getActiveReader(state) == null)
        {
            switch (code)
            {
                case 1:
                    if ("TABLEFORMAT_BEGIN".equals(str))
                    {
                        StackedIOHelper.pushActiveReader(state, this.tableCellStyle);
                        return true;
                    }
                    // A code 1 with any other text falls through to the superclass.
                    break;
                case 300:
                    // Returns straight away, so a code 300 that does not match the marker is
                    // rejected here rather than passed to the superclass.
                    return str.equals(this.tableCellStyle.getType().getMarker());
            }
        }
        return super.setGroup(code, str, state);
    }

    @Override
    @SuppressWarnings("SwitchStatementWithoutDefaultBranch")
    public boolean setGroup(final short code, final int data, @NotNull final DxfReadState state)
    {
        if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())
            && StackedIOHelper.getActiveReader(state) == null)
        {
            switch (code)
            {
                case 90:
                    // A count of zero or less consumes the group but sets no index, so later 91–94
                    // groups find no index and go to the superclass.
                    if (data > 0)
                    {
                        this.mergedCellRanges = new ArrayList<>();
                        state.setTemporaryData(KEY_CURRENT_CELL_RANGE_INDEX, -1);
                    }
                    return true;
                case 91:
                case 92:
                case 93:
                case 94:
                    final Integer cri = (Integer)state.getTemporaryData(KEY_CURRENT_CELL_RANGE_INDEX);
                    if (cri != null)
                    {
                        int index = cri;
                        // Code 91 opens the next range. For example, after "90 2" the index is -1:
                        // the first 91 raises it to 0 and appends a range, 92–94 fill range 0, and
                        // the second 91 raises it to 1 and appends another.
                        if (code == 91)
                        {
                            state.setTemporaryData(KEY_CURRENT_CELL_RANGE_INDEX, ++index);
                            if (index == this.mergedCellRanges.size())
                            {
                                this.mergedCellRanges.add(new CellRange());
                            }
                        }
                        assert index >= 0;
                        if (index < this.mergedCellRanges.size())
                        {
                            return this.mergedCellRanges.get(index).setGroup(code, data, state);
                        }
                    }
                    break;
            }
        }
        return super.setGroup(code, data, state);
    }

    @Override
    public boolean finishRead(@NotNull final DxfReadState state)
    {
        // Uses a non-short-circuit & so that every part, including each merged range through the
        // fold that starts at TRUE, finishes reading even after an earlier part fails.
        return super.finishRead(state)
               & this.tableCellStyle.finishRead(state)
               & Types.foldLeft(this.mergedCellRanges, Boolean.TRUE, (result, element) -> result & element.finishRead(state));
    }

    @Override
    public void prepareWrite(@NotNull final WritePreparator preparator)
    {
        super.prepareWrite(preparator);
        this.tableCellStyle.prepareWrite(preparator);
        for (CellRange mergedCellRange : this.mergedCellRanges)
        {
            mergedCellRange.prepareWrite(preparator);
        }
    }

    @Override
    public void write(@NotNull final ExtendedDxfWriter writer) throws AcException
    {
        super.write(writer);

        writer.write(100, AUTOCAD_CLASS_NAME);

        this.tableCellStyle.write(writer);

        // The count is written even when it is 0, which matches the code 90 group that setGroup
        // expects.
        writer.writeInt32(90, this.mergedCellRanges.size());
        for (CellRange mergedCellRange : this.mergedCellRanges)
        {
            mergedCellRange.write(writer);
        }
    }

    /**
     * Returns the table cell style associated with this table data.
     *
     * @return The table cell style
     */
    @NotNull
    public TableCellStyle getTableCellStyle()
    {
        return this.tableCellStyle;
    }

    @NotNull
    public List<CellRange> getMergedCellRanges()
    {
        // Returns the live list, so changes to it show up in the next prepareWrite and write.
        return this.mergedCellRanges;
    }

}
