package de.torrino.ac.database;

import unnamed.CountingWriter;
import unnamed.TableCellType;
import unnamed.TableFormat;

/**
 * A cell style of a cell style map: a table format with its index in the map, its number, its
 * kind and its label. The number, kind and label follow the table format as a CELLSTYLE block.
 */
public class CellStyle extends TableFormat {
    /**
     * The position of the style in its map; 1 to 4 are the title, header, data and table styles.
     */
    private final int index;

    /**
     * The number of the style (group 90 of the CELLSTYLE block).
     */
    private int flags;

    /**
     * The kind of cells the style is for (group 91); new styles are for labels.
     */
    private CellKind kind = CellKind.Label;

    /**
     * The shown name of the style (group 300).
     */
    private String label = "";

    /**
     * Creates an empty style.
     *
     * @param type  the cell type of the format
     * @param name  the name of the format
     * @param index the position of the style in its map
     */
    public CellStyle(TableCellType type, String name, int index) {
        // Flags start at 0, the kind at Label and the label empty until the setters change them.
        super(type, name);
        this.index = index;
    }

    /**
     * Copies a style.
     *
     * @param other   the style to copy
     * @param context the copy context
     */
    public CellStyle(CellStyle other, CopyContext context) {
        // The label is an immutable String and the kind an enum constant, so copying the
        // references is enough.
        super(other, context);
        this.index = other.index;
        this.flags = other.flags;
        this.kind = other.kind;
        this.label = other.label;
    }

    /**
     * The table format comes first, then the CELLSTYLE block; readers expect this order.
     */
    @Override
    public void visitTable(CountingWriter writer) {
        super.visitTable(writer);
        // The CELLSTYLE block is bracketed by CELLSTYLE_BEGIN under group 1 and CELLSTYLE_END
        // under group 309. Groups 90, 91 and 300 go between them in this order.
        writer.addString(1, "CELLSTYLE_BEGIN");
        writer.addInt(90, flags);
        writer.addInt(91, kind.getValue());
        writer.addString(300, label);
        writer.addString(309, "CELLSTYLE_END");
    }

    /**
     * @return the position of the style in its map
     */
    public int getIndex() {
        return index;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setKind(CellKind kind) {
        this.kind = kind;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
