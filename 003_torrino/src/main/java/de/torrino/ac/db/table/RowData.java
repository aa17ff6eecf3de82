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

/**
 * Class representing a row in the object data of a table entity.
 *
 * @see LinkedTableDataRow
 * @see FormattedTableDataRow
 * @see TableRow
 */
public class RowData implements StackedDxfIOInterface, DrawingCloneable<RowData> {

    /**
     * The three parts are final and created up front, so reading fills the existing objects rather
     * than replacing them.
     */
    @NotNull private final String name;
    @NotNull private final LinkedTableDataRow linkedTableDataRow;
    @NotNull private final FormattedTableDataRow formattedTableDataRow;
    @NotNull private final TableRow tableRow;

    public RowData() {
        this("ROW");
    }

    public RowData(@NotNull String name) {
        this.name = name;
        linkedTableDataRow = new LinkedTableDataRow();
        formattedTableDataRow = new FormattedTableDataRow();
        tableRow = new TableRow();
    }

    protected RowData(@NotNull RowData other, @NotNull CloneContext context) {
        this.name = other.name;
        this.linkedTableDataRow = other.linkedTableDataRow.getDeepClone(context);
        this.formattedTableDataRow = other.formattedTableDataRow.getDeepClone(context);
        // The table row uses a plain clone(), not a clone context, unlike the two data parts.
        this.tableRow = other.tableRow.clone();
    }

    @Override
    @NotNull
    public RowData getDeepClone(@NotNull CloneContext context) {
        return new RowData(this, context);
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState readState) {
        return linkedTableDataRow.finishRead(readState);
    }

    /**
     * Forwards double values to the linked table data row while it is read.
     *
     * @param dxfCode the group code
     * @param value   the value for the group
     * @param readState The current read state
     * @return whether the group was handled
     */
    @Override
    public boolean setGroup(short dxfCode, double value, @NotNull DxfReadState readState) {

        // The values are forwarded only while the read state holds Boolean.TRUE under the linked
        // row's data id. The identity comparison needs the Boolean.TRUE instance itself, so an
        // equal Boolean from elsewhere does not match.
        if (readState.getTemporaryData(LinkedTableDataRow.DATA_ID) == Boolean.TRUE) {
            return linkedTableDataRow.setGroup(dxfCode, value, readState);
        }
        return false;
    }

    /**
     * Forwards short values to the linked table data row while it is read.
     *
     * @param dxfCode the group code
     * @param value   the value for the group
     * @param readState The current read state
     * @return whether the group was handled
     */
    @Override
    public boolean setGroup(short dxfCode, short value, @NotNull DxfReadState readState) {

        if (readState.getTemporaryData(LinkedTableDataRow.DATA_ID) == Boolean.TRUE) {
            return linkedTableDataRow.setGroup(dxfCode, value, readState);
        }
        return false;
    }

    @Override
    public boolean setGroup(short dxfCode, int value, @NotNull DxfReadState readState) {

        if (readState.getTemporaryData(LinkedTableDataRow.DATA_ID) == Boolean.TRUE) {
            return linkedTableDataRow.setGroup(dxfCode, value, readState);
        }
        return false;
    }

    @Override
    public boolean setGroup(short dxfCode, long value, @NotNull DxfReadState readState) {
        if (readState.getTemporaryData(LinkedTableDataRow.DATA_ID) == Boolean.TRUE) {
            return linkedTableDataRow.setGroup(dxfCode, value, readState);
        }
        return false;
    }

    @Override
    public boolean setGroup(short dxfCode, @NotNull String value, @NotNull DxfReadState readState) {
        switch (dxfCode) {
            case 1:
                // Each begin marker makes the matching part the active reader. Each part then
                // handles its own groups until it pops itself. Unknown markers are not handled.
                switch (value) {
                    case LinkedTableDataRow.DATA_BEGIN:
                        StackedIOHelper.pushActiveReader(readState, linkedTableDataRow);
                        // Pass over data to linked row helper
                        return true;
                    case "FORMATTEDTABLEDATAROW_BEGIN":
                        StackedIOHelper.pushActiveReader(readState, formattedTableDataRow);
                        return true;
                    case "TABLEROW_BEGIN":
                        StackedIOHelper.pushActiveReader(readState, tableRow);
                        return true;
                }
        }
        return false;
    }

    /**
     * Forwards byte array values to the linked table data row while it is read.
     *
     * @param dxfCode the group code
     * @param value   the value for the group
     * @param readState The current read state
     * @return whether the group was handled
     */
    @Override
    public boolean setGroup(short dxfCode, @NotNull byte[] value, @NotNull DxfReadState readState) {

        if (readState.getTemporaryData(LinkedTableDataRow.DATA_ID) == Boolean.TRUE) {
            return linkedTableDataRow.setGroup(dxfCode, value, readState);
        }
        return false;
    }

    /**
     * Collects the handles referenced by this row's linked and formatted data.
     *
     * @param collector the {@code HandleCollector} to add handles to
     */
    public void collectReferences(@NotNull AcHandledObject.HandleCollector collector) {
        linkedTableDataRow.collectReferences(collector);
        formattedTableDataRow.collectReferences(collector);
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator preparator) {
        linkedTableDataRow.prepareWrite(preparator);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        // The name is written first, but setGroup here does not read a 301 name back.
        writer.write(301, name);
        linkedTableDataRow.write(writer);
        formattedTableDataRow.write(writer);
        tableRow.write(writer);
    }

    /**
     * After the table row, the last part written, pops, this row pops too. The parent's reader is
     * then active again.
     */
    @Override
    public void childPopped(@NotNull DxfReadState readState, @NotNull StackedDxfIOInterface child) {
        if (child == tableRow) {
            StackedIOHelper.popActiveReader(readState);
        }
    }

    /**
     * Returns the name of this row.
     *
     * @return The name of this row. Never {@code null}.
     */
    @NotNull
    public String getName() {
        return name;
    }

    /**
     * Returns the linked table data contained in this row.
     *
     * @return The linked table data contained in this row. Never {@code null}.
     */
    @NotNull
    public LinkedTableDataRow getLinkedTableDataRow() {
        return linkedTableDataRow;
    }

    /**
     * Returns the formatted table data contained in this row.
     *
     * @return The formatted table data contained in this row. Never {@code null}.
     */
    @NotNull
    public FormattedTableDataRow getFormattedTableDataRow() {
        return formattedTableDataRow;
    }

    /**
     * Returns the row formatting options for this row.
     *
     * @return The row formatting options for this row. Never {@code null}.
     */
    @NotNull
    public TableRow getTableRow() {
        return tableRow;
    }

}
