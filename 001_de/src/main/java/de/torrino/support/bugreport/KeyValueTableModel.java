/*
 * TableModel with two columns, item and value, that reads rows straight from a flat array. It
 * never changes, so it fires no events.
 */
package de.torrino.support.bugreport;

import de.torrino.i18n.I18n;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Read-only table model for an array of alternating item/value pairs.
 */
final class KeyValueTableModel implements TableModel {
    KeyValueTableModel(Object[] values)
    {
        this.values = values;
    }

    @Override
    public int getRowCount()
    {
        // Integer division drops an unpaired trailing element: five values give two rows.
        return values.length / 2;
    }

    @Override
    public int getColumnCount()
    {
        return 2;
    }

    @Override
    public String getColumnName(final int columnIndex)
    {
        switch (columnIndex) {
            case 0:
                return I18n.getString("BugReportDisplay.Column.Item");
            case 1:
                return I18n.getString("BugReportDisplay.Column.Value");
            default:
                return null;
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        return String.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return false;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // Row r, column c maps to index 2r + c, so row 1, column 1 reads values[3].
        return values[rowIndex * 2 + columnIndex];
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        // Never reached through normal editing, because isCellEditable always returns false.
        throw new UnsupportedOperationException("Setting is not enabled!");
    }

    /**
     * Listeners are not stored, because the data never changes and no events are fired.
     */
    @Override
    public void addTableModelListener(TableModelListener l)
    {
    }

    @Override
    public void removeTableModelListener(TableModelListener l)
    {
    }


    /**
     * The caller's array is held directly, so any later change to it shows up in the table.
     */
    final Object[] values;
}
