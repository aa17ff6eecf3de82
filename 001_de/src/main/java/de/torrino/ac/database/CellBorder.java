/*
 * Holds the line weight, visibility and colour of one cell border side, writes them as indexed
 * group codes, and turns them into a GridFormat for a cell style. A border starts with weight -2,
 * visible and by-block colour, and the setters then change it.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import unnamed.BorderSide;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.GridFormat;

public class CellBorder {
    private final BorderSide location;
    private short lineWeight;
    private boolean visible;
    private Colour color;

    CellBorder(BorderSide location) {
        this.location = location;
        lineWeight = -2;
        visible = true;
        color = Colour.byBlock;
    }

    /**
     * Copies every field, so later setter calls on either border do not affect the other; the
     * Colour reference itself is shared.
     */
    CellBorder(CellBorder other) {
        this.location = other.location;
        this.lineWeight = other.lineWeight;
        this.visible = other.visible;
        this.color = other.color;
    }

    public BorderSide getLocation() {
        return location;
    }

    public void setLineWeight(short lineWeight) {
        this.lineWeight = lineWeight;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setColor(Colour color) {
        this.color = color;
    }

    /**
     * The group codes are base plus index. For example, index 4 writes 274, 284 and 64, which
     * TableCellStyle.onShort reads back into the top border.
     */
    public void writeProperties(CountingWriter writer, int index) {
        writer.addShort(270 + index, lineWeight);
        writer.addBoolean(280 + index, visible);
        writer.addShort(60 + index, color.getShortIndex());
    }

    GridFormat createBorder(Document document) {
        // The grid format is flagged for this border's single side only.
        GridFormat border = new GridFormat(document, EnumFlags.ofElement(location));
        border.setWeight(lineWeight);
        // GridFormat holds the negation of visible. TableCellStyle's TableFormat constructor negates
        // it back.
        border.setInvisible(!visible);
        border.setColor(color);
        return border;
    }
}
