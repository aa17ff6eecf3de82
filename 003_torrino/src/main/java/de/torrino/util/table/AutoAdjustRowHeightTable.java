package de.torrino.util.table;

import de.torrino.annotation.NotNull;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * Table whose rows are as high as the preferred height of their highest cell.
 */
public class AutoAdjustRowHeightTable extends JTable {

    private static final long serialVersionUID = -6391875462915617316L;

    /**
     * @param model table model
     */
    public AutoAdjustRowHeightTable(@NotNull TableModel model) {
        super(model);
        // The calls made during super(model) return early, so the rows are measured once the table
        // is fully built.
        adjustRowHeights();
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);
        // After every model change, even one that touches a single cell, all rows are measured
        // again.
        adjustRowHeights();
    }

    private void adjustRowHeights() {
        // called by JTable's constructor before the renderers exist
        if (getColumnModel() == null || getColumnCount() == 0 || defaultRenderersByColumnClass == null) {
            return;
        }
        for (int row = 0; row < getRowCount(); ++row) {
            // The height starts at 1 because setRowHeight rejects heights below 1. A row whose
            // cells all want height 0 still gets a valid height.
            int height = 1;
            for (int column = 0; column < getColumnCount(); ++column) {
                final Component component = prepareRenderer(getCellRenderer(row, column), row, column);
                height = Math.max(height, component.getPreferredSize().height);
            }
            // The height is set only when it changes, since each setRowHeight makes the table lay
            // out and repaint again.
            if (getRowHeight(row) != height) {
                setRowHeight(row, height);
            }
        }
    }
}
