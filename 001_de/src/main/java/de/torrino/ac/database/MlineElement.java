package de.torrino.ac.database;

import de.torrino.autocad.Document;
import unnamed.CountingWriter;

/**
 * One line of a multiline style: its offset from the spine, its colour and its line type.
 */
public class MlineElement implements ObjectCopier {

    /**
     * Final: an element's offset never changes, so an order sorted by offset cannot go stale.
     */
    private final double offset;
    private Colour color = Colour.byLayer;
    /**
     * Null after the copying constructor until copyTo runs; visitTable then throws
     * NullPointerException on getName.
     */
    private LinetypeTableRecord lineType;

    /**
     * Creates an element drawn in the colour and the line type of its layer.
     *
     * @param document the document whose by-layer line type the element starts with
     * @param offset the offset from the spine
     */
    public MlineElement(Document document, double offset) {
        this.offset = offset;
        this.lineType = document.getByLayerLinetype();
    }

    /**
     * Creates a copy of an element; its line type is set once the copied line type is known.
     */
    MlineElement(MlineElement source) {
        this.offset = source.offset;
        this.color = source.color;
    }

    public double getOffset() {
        return offset;
    }

    public void setColor(Colour color) {
        this.color = color;
    }

    /**
     * Returns the colour the element is drawn in: a by-entity colour takes the given colour of the
     * multiline.
     *
     * @param parent the colour of the multiline
     * @return the colour to draw with
     */
    public Colour resolveColor(Colour parent) {
        // Only a by-entity colour defers to the multiline; by-layer and explicit colours are
        // returned unchanged.
        return color.getKind() == ColorType.ByEntity ? parent : color;
    }

    /**
     * Returns the line type of the element.
     *
     * @return the line type
     */
    public LinetypeTableRecord getLineType() {
        return lineType;
    }

    public void setLineType(LinetypeTableRecord lineType) {
        this.lineType = lineType;
    }

    /**
     * Takes the copied line type once the copy is made.
     */
    @Override
    public void copyTo(Handle source, Handle copy) {
        // The source handle and the current line type are ignored; the line type always comes from
        // the copy handle.
        this.lineType = copy.getObject(LinetypeTableRecord.class);
    }

    /**
     * Writes offset, colour and line type name, the order in which reading assigns them.
     */
    void visitTable(CountingWriter writer) {
        writer.addDouble(49, offset);
        writer.addShort(62, color.getShortIndex());
        writer.addString(6, lineType.getName());
    }
}
