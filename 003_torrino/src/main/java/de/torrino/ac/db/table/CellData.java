/*
 * Holds one table cell's stored data (a name plus linked-data, formatted-data and layout parts)
 * and reads and writes it in the nested DXF layout sketched in the class comment. Group 1 marker
 * strings choose which part becomes the active reader on the DxfReadState. Binary groups are
 * forwarded to whatever reader is currently active. Popping the layout part triggers one more pop
 * of the read state. Cloning, finishRead, prepareWrite and write visit the three parts in a fixed
 * order, while reference collection involves only the linked part.
 */
package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.DrawingCloneable;
import de.torrino.ac.io.dxf.DxfIOInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

/**
 * TYP: OBJECT, CELL
 * ="CELL_BEGIN" # Data for CELL starts
 * 300 (String) "" # The MARKER name is employed here
 * ... all entities saved with CELL_CONTEXT_DATA
 * ="CELL_END" # Data for CELL finished
 *
 * Cell data to be saved or loaded
 *
 * TODO: Tests
 */
public class CellData implements StackedDxfIOInterface,DrawingCloneable<CellData>
{
    /**
     * The name of the cell, by default "CELL"
     */
    private final String name;

    /**
     * The LinkedTableDataCell
     */
    private final LinkedTableDataCell linkedTableDataCell;

    /**
     * The FormattedTableDataCell
     */
    private final FormattedTableDataCell formattedTableDataCell;

    /**
     * The TableCell
     */
    @NotNull private final TableCell tableCell;

    public CellData()
    {
        this("CELL");
    }

    public CellData(@NotNull final String name)
    {
        this.name = name;
        linkedTableDataCell = new LinkedTableDataCell();
        formattedTableDataCell = new FormattedTableDataCell();
        tableCell = new TableCell();
    }

    /**
     * Every part, including the layout part, is deep-cloned through the same CloneContext, so
     * shared objects can be mapped consistently across the copy. The name is final and shared as
     * an immutable string.
     */
    protected CellData(@NotNull CellData other, @NotNull CloneContext cc)
    {
        this.name = other.name;
        linkedTableDataCell = other.linkedTableDataCell.getDeepClone(cc);
        formattedTableDataCell = other.formattedTableDataCell.getDeepClone(cc);
        tableCell = other.tableCell.getDeepClone(cc);
    }

    @Override
    @NotNull
    public CellData getDeepClone(@NotNull final CloneContext cc)
    {
        return new CellData(this,cc);
    }

    /**
     * Only the linked data part is asked for handle references. The formatted and layout parts add
     * nothing through this method.
     */
    public void collectReferences(@NotNull AcHandledObject.HandleCollector collector)
    {
        linkedTableDataCell.collectReferences(collector);
    }

    @Override
    public boolean finishRead(@NotNull final DxfReadState data)
    {
        // Each compound |= evaluates its right side even after an earlier true, so no part skips
        // its finishRead. The cell reports true if at least one part did.
        boolean result = linkedTableDataCell.finishRead(data);
        result |= formattedTableDataCell.finishRead(data);
        result |= tableCell.finishRead(data);

        return result;
    }

    /**
     * Numeric values are not stored on the cell itself. False tells the caller the group was not
     * consumed.
     */
    @Override
    public boolean setGroup(final short group, final double value, @NotNull final DxfReadState data)
    {
        return false;
    }

    @Override
    public boolean setGroup(final short group, final short value, @NotNull final DxfReadState data)
    {
        return false;
    }

    @Override
    public boolean setGroup(final short group, final int value, @NotNull final DxfReadState data)
    {
        return false;
    }

    @Override
    public boolean setGroup(final short group, final long value, @NotNull final DxfReadState data)
    {
        return false;
    }

    @Override
    public boolean setGroup(final short group, @NotNull final String value, @NotNull final DxfReadState data)
    {
        // Group code 1 is the only one examined. For example, group 1 "LINKEDTABLEDATACELL_BEGIN"
        // pushes the linked part. Any other string, or any other group code, yields false.
        switch(group)
        {
            case 1:
            {
                switch(value)
                {
                    case "LINKEDTABLEDATACELL_BEGIN":
                    {
                        StackedIOHelper.pushActiveReader(data,linkedTableDataCell);
                        return true;
                    }
                    case "FORMATTEDTABLEDATACELL_BEGIN":
                    {
                        StackedIOHelper.pushActiveReader(data,formattedTableDataCell);
                        return true;
                    }
                    case "TABLECELL_BEGIN":
                    {
                        StackedIOHelper.pushActiveReader(data,tableCell);
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean setGroup(final short group, @NotNull final byte[] value, @NotNull final DxfReadState data)
    {
        // Unlike the other value overloads, binary data is handed to the read state's active
        // reader instead of being refused. When no reader is active, the group is reported as
        // unhandled.
        final DxfIOInterface reader = StackedIOHelper.getActiveReader(data);
        if (reader != null)
        {
            return reader.setGroup(group,value,data);
        }
        return false;
    }

    @Override
    public void prepareWrite(@NotNull final WritePreparator preparator)
    {
        linkedTableDataCell.prepareWrite(preparator);
        formattedTableDataCell.prepareWrite(preparator);
        tableCell.prepareWrite(preparator);
    }

    @Override
    public void write(@NotNull final ExtendedDxfWriter writer) throws AcException
    {
        // Group 300 carries the cell name and is emitted before the parts, which follow in the
        // same order as their begin markers.
        writer.write(300,name);
        linkedTableDataCell.write(writer);
        formattedTableDataCell.write(writer);
        tableCell.write(writer);
    }

    @Override
    public void childPopped(@NotNull final DxfReadState data, @NotNull final StackedDxfIOInterface child)
    {
        // The check compares identity, not equality. Popping the linked or formatted part leaves
        // the cell waiting for its next marker; only the layout part causes the extra pop.
        if (child == tableCell)
        {
            StackedIOHelper.popActiveReader(data);
        }
    }

    public String getName()
    {
        return name;
    }

    public LinkedTableDataCell getLinkedTableDataCell()
    {
        return linkedTableDataCell;
    }

    public FormattedTableDataCell getFormattedTableDataCell()
    {
        return formattedTableDataCell;
    }

    @NotNull
    public TableCell getTableCell()
    {
        return tableCell;
    }
}
