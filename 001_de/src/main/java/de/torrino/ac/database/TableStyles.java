/*
 * Holds the cell styles of a table style in cell map form: four fixed styles at indexes 1 to 4
 * (title, header, data, table) and any other styles by name and by index. registerStyle copies
 * data into the fixed styles through the owner's copy context, so those objects and any references
 * to them stay the same. Other styles are stored as given. The copying constructor copies every
 * style and keeps shared entries shared.
 */
package de.torrino.ac.database;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import unnamed.TableCellType;
import unnamed.TableFormat;

public class TableStyles {
    private final CellStyle tableStyle;
    private final CellStyle titleStyle;
    private final CellStyle headerStyle;
    private final CellStyle dataStyle;

    /**
     * A style registered with an index other than 1 to 4 sits in both maps as the same object.
     */
    private Map<String, CellStyle> stylesByName;
    private Map<Integer, CellStyle> stylesById;

    /**
     * Supplies the copy context that registerStyle copies the fixed styles with.
     */
    final StyleOwner owner;

    public TableStyles(StyleOwner owner) {
        this.owner = owner;
        this.stylesByName = new HashMap<String, CellStyle>();
        this.stylesById = new HashMap<Integer, CellStyle>();

        tableStyle = new CellStyle(TableCellType.Table, "Table", 4);
        titleStyle = new CellStyle(TableCellType.Table, "_TITLE", 1);
        headerStyle = new CellStyle(TableCellType.Table, "_HEADER", 2);
        dataStyle = new CellStyle(TableCellType.Table, "_DATA", 3);
    }

    public TableStyles(StyleOwner owner, TableStyles other, CopyContext context) {
        this.owner = owner;
        this.stylesByName = new HashMap<String, CellStyle>();
        this.stylesById = new HashMap<Integer, CellStyle>();

        tableStyle = new CellStyle(other.tableStyle, context);
        titleStyle = new CellStyle(other.titleStyle, context);
        headerStyle = new CellStyle(other.headerStyle, context);
        dataStyle = new CellStyle(other.dataStyle, context);
        // Keyed by object identity on the source styles, so a style found in both maps is copied
        // once and both new maps hold the same copy.
        Map<CellStyle, CellStyle> copies = new IdentityHashMap<CellStyle, CellStyle>();
        for (Map.Entry<String, CellStyle> entry : other.stylesByName.entrySet()) {
            CellStyle copy = new CellStyle(entry.getValue(), context);
            copies.put(entry.getValue(), copy);
            stylesByName.put(entry.getKey(), copy);
        }
        for (Map.Entry<Integer, CellStyle> entry : other.stylesById.entrySet()) {
            CellStyle copy = copies.get(entry.getValue());
            // A style found only in the index map gets its own copy.
            if (copy == null) {
                copy = new CellStyle(entry.getValue(), context);
            }
            stylesById.put(entry.getKey(), copy);
        }
    }

    /**
     * For indexes 1 to 4, the fixed style is returned instead of the argument, so callers must
     * keep the returned value. Any other style is kept as it is. A repeated name or index replaces
     * the earlier entry in that map, so index 7 registered twice keeps only the later style.
     */
    public TableFormat registerStyle(CellStyle style) {
        int index = style.getIndex();
        switch (index) {
            case 1:
                titleStyle.copyFrom(style, owner.getCopyContext());
                return titleStyle;
            case 2:
                headerStyle.copyFrom(style, owner.getCopyContext());
                return headerStyle;
            case 3:
                dataStyle.copyFrom(style, owner.getCopyContext());
                return dataStyle;
            case 4:
                tableStyle.copyFrom(style, owner.getCopyContext());
                return tableStyle;
            default:
                stylesByName.put(style.getName(), style);
                stylesById.put(index, style);
                return style;
        }
    }

    public CellStyle getStyle(int index) {
        switch (index) {
            case 1:
                return titleStyle;
            case 2:
                return headerStyle;
            case 3:
                return dataStyle;
            case 4:
                return tableStyle;
            default:
                // Returns null for an index above 4 that was never registered.
                return stylesById.get(index);
        }
    }

    public CellStyle getTableStyle() {
        return tableStyle;
    }

    public CellStyle getTitleStyle() {
        return titleStyle;
    }

    public CellStyle getHeaderStyle() {
        return headerStyle;
    }

    public CellStyle getDataStyle() {
        return dataStyle;
    }
}
