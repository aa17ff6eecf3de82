package de.torrino.ac.model.java2d;

/**
 * A shape group that can also be marked as closed.
 */
public interface ConnectedShapeGroup extends ShapeGroup {
    /**
     * Mark shape as closed
     */
    void setClosed();
}
