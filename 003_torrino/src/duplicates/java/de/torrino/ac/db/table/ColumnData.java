/*
 * Groups one table column's stored data (a name plus linked-data, formatted-data and layout parts)
 * and reads and writes it as nested DXF sections. While reading, a group 1 marker string makes one
 * part the active reader on the DxfReadState, so that part takes the following groups. childPopped
 * reacts when the layout part is popped. prepareWrite, finishRead and write each visit the three
 * parts in one fixed order: linked, formatted, then layout.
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

/**
 * TODO: Dokumentation/ Tests
 */
public class ColumnData implements StackedDxfIOInterface,DrawingCloneable<ColumnData>
{
    /**
     * The name of the column, by default "COLUMN"
     */
    @NotNull
    private String name;

    /**
     * The LinkedTableDataColumn
     */
    @NotNull private final LinkedTableDataColumn linkedTableDataColumn;

    /**
     * The FormattedTableDataColumn
     */
    @NotNull private final FormattedTableDataColumn formattedTableDataColumn;

    /**
     * The TableColumn
     */
    @NotNull private final TableColumn tableColumn;

    public ColumnData()
    {
        this("COLUMN");
    }

    /**
     * Each instance creates its own parts. These fields are final, so the getters return the same
     * part objects for the whole life of the column.
     */
    public ColumnData(@NotNull final String name)
    {
        this.name = name;
        linkedTableDataColumn = new LinkedTableDataColumn();
        formattedTableDataColumn = new FormattedTableDataColumn();
        tableColumn = new TableColumn();
    }

    /**
     * The linked and formatted parts are deep-cloned through the shared CloneContext. The layout
     * part uses its own clone() and never sees the context. The name string is shared, which is
     * harmless because Java strings are immutable.
     */
    protected ColumnData(@NotNull ColumnData other, @NotNull CloneContext cc)
    {
        this.name = other.name;
        linkedTableDataColumn = other.linkedTableDataColumn.getDeepClone(cc);
        formattedTableDataColumn = other.formattedTableDataColumn.getDeepClone(cc);
        tableColumn = other.tableColumn.clone();
    }

    @NotNull
    @Override
    public ColumnData getDeepClone(@NotNull final CloneContext cc)
    {
        return new ColumnData(this,cc);
    }

    @Override
    public boolean finishRead(@NotNull final DxfReadState data)
    {
        // Compound |= evaluates its right side every time, so all three parts run their finishRead
        // even after one has returned true. The result is true when any part returned true.
        boolean result = linkedTableDataColumn.finishRead(data);
        result |= formattedTableDataColumn.finishRead(data);
        result |= tableColumn.finishRead(data);

        return result;
    }

    /**
     * Plain numeric and binary values are not consumed at this level. Returning false reports the
     * group as unhandled.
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
        // Only group 1 carries section markers. Any other group code, and any group 1 string other
        // than the three markers, returns false. For example, group 1 with "TABLECOLUMN_BEGIN"
        // makes the layout part the active reader.
        switch(group)
        {
            case 1:
            {
                switch(value)
                {
                    case "LINKEDTABLEDATACOLUMN_BEGIN":
                    {
                        StackedIOHelper.pushActiveReader(data,linkedTableDataColumn);
                        return true;
                    }
                    case "FORMATTEDTABLEDATACOLUMN_BEGIN":
                    {
                        StackedIOHelper.pushActiveReader(data,formattedTableDataColumn);
                        return true;
                    }
                    case "TABLECOLUMN_BEGIN":
                    {
                        StackedIOHelper.pushActiveReader(data,tableColumn);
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
        return false;
    }

    @Override
    public void prepareWrite(@NotNull final WritePreparator preparator)
    {
        linkedTableDataColumn.prepareWrite(preparator);
        formattedTableDataColumn.prepareWrite(preparator);
        tableColumn.prepareWrite(preparator);
    }

    @SuppressWarnings("RedundantThrows")
    @Override
    public void write(@NotNull final ExtendedDxfWriter writer) throws AcException
    {
        // The name goes out under group 300 before any part, followed by the parts in the same
        // order as their begin markers.
        writer.write(300,name);
        linkedTableDataColumn.write(writer);
        formattedTableDataColumn.write(writer);
        tableColumn.write(writer);
    }

    @Override
    public void childPopped(@NotNull final DxfReadState data, @NotNull final StackedDxfIOInterface child)
    {
        // This is an identity check, so only the layout part triggers a further popActiveReader.
        // Popping the linked or formatted part leaves this column ready for its next marker.
        if (tableColumn == child)
        {
            StackedIOHelper.popActiveReader(data);
        }
    }

    @NotNull
    public String getName()
    {
        return name;
    }

    @NotNull
    public LinkedTableDataColumn getLinkedTableDataColumn()
    {
        return linkedTableDataColumn;
    }

    @NotNull
    public FormattedTableDataColumn getFormattedTableDataColumn()
    {
        return formattedTableDataColumn;
    }

    @NotNull
    public TableColumn getTableColumn()
    {
        return tableColumn;
    }
}
