/*
 * Pairs each horizontal attachment with a paragraph alignment and a width factor.
 */
package de.torrino.ac.database;

/**
 * MText horizontal attachment point enumeration.
 */
public enum HorizontalAttachment {
    Left(0, ParagraphAlignment.Left),
    Center(0.5, ParagraphAlignment.Center),
    Right(1, ParagraphAlignment.Right)
    ;

    /**
     * The fraction of the text width from the left edge to the anchor: 0 for Left, 0.5 for Center,
     * 1 for Right.
     */
    private final double factor;
    private final ParagraphAlignment anchor;

    HorizontalAttachment(double factor, ParagraphAlignment anchor) {
        this.factor = factor;
        this.anchor = anchor;
    }

    public double getFactor() {
        return factor;
    }

    public ParagraphAlignment getAnchor() {
        return anchor;
    }

    private static final HorizontalAttachment[] values = values();

}
