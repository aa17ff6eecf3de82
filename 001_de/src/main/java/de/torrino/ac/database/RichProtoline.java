package de.torrino.ac.database;

import unnamed.BoundingBox;
import unnamed.Transform3D;

/**
 * Specifies one drawable part of a
 * {@link de.torrino.ac.database.Mline}
 */
public class RichProtoline {
    /**
     * The same path gives the drawn geometry and, in draw, the bounds.
     */
    private final PathCommand path;
    /**
     * computeElements passes either the element's linked entity or the document's continuous
     * linetype here.
     */
    private final LinetypeTableRecord layer;
    /**
     * Holds the colour of this part, as its type shows; getLineType returns it.
     */
    private final Colour lineType;
    /**
     * Parts built through the three-argument constructor always keep this false.
     */
    private final boolean filled;

    /**
     * Creates a new leader node.
     *
     * @param path     the path to draw the line or solid
     * @param layer    the line type of this node
     * @param lineType the colour of this node
     */
    public RichProtoline(PathCommand path, LinetypeTableRecord layer, Colour lineType) {
        // Parts made through this constructor are plain lines, never filled solids.
        this(path, layer, lineType, false);
    }

    /**
     * Creates a new leader node.
     *
     * @param path     the path to draw the line or solid
     * @param layer    the line type of this node
     * @param lineType the colour of this node
     * @param filled whether it is a filled solid node
     */
    public RichProtoline(PathCommand path, LinetypeTableRecord layer, Colour lineType, boolean filled) {
        this.path = path;
        this.layer = layer;
        this.lineType = lineType;
        // computeElements sets this for the fill outline built from the outer elements and the
        // caps.
        this.filled = filled;
    }

    public PathCommand getPath() {
        return path;
    }

    public LinetypeTableRecord getLayer() {
        return layer;
    }

    public Colour getLineType() {
        return lineType;
    }

    /**
     * Returns whether it is a filled solid
     *
     * @return whether it is a filled solid
     */
    public boolean isFilled() {
        return filled;
    }

    /**
     * Only extends dest by the path under model; nothing is painted here.
     */
    public void draw(BoundingBox dest, Transform3D model) {
        path.addBounds(dest, model);
    }
}
