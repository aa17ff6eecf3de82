/*
 * Mutable table style settings: options, justification, padding, row and column counts, and a list
 * of column definitions. All are changed through setters or through the live list.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;

public class TableStyle {
    /**
     * Options start as the empty TableOption set and style as Justification.LeftSet.
     */
    private EnumFlags<TableOption> options = TableOption.flagType;
    private EnumFlags<Justification> style = Justification.LeftSet;
    private double padding;
    private int columnCount;
    private int rowCount;
    /**
     * Final, and getEntries returns this list itself, so callers add columns by changing it.
     */
    private final List<ColumnDefinition> entries = new LinkedList<>();

    public void setOptions(EnumFlags<TableOption> options) {
        this.options = options;
    }

    public void setStyle(EnumFlags<Justification> style) {
        this.style = style;
    }

    public void setPadding(double padding) {
        this.padding = padding;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public List<ColumnDefinition> getEntries() {
        return entries;
    }

}
