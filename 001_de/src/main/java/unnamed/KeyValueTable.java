package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Table of key/value rows. The key column is as wide as its widest entry, the value column takes
 * the rest.
 */
public class KeyValueTable extends JTable
{
    public KeyValueTable(TableModel model)
    {
        super(model);
        setAutoResizeMode(AUTO_RESIZE_LAST_COLUMN);
        setFillsViewportHeight(true);
        // The key column takes the widest rendered key plus the intercell spacing. With no rows
        // the width stays 0 and the column keeps its default width.
        int width = 0;
        for (int row = 0; row < getRowCount(); row++)
        {
            Component c = prepareRenderer(getCellRenderer(row, 0), row, 0);
            width = Math.max(width, c.getPreferredSize().width + getIntercellSpacing().width);
        }
        if (width > 0)
        {
            TableColumn keyColumn = getColumnModel().getColumn(0);
            keyColumn.setPreferredWidth(width);
        }
    }
}
