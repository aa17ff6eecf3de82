package de.torrino.ac.model.java2d;

import de.torrino.annotation.NotNull;

/**
 * A basic shape group
 */
public interface ShapeGroup {
    /**
     * Adds a shape to this group
     * @param shape interface object
     */
    void addShape(@NotNull Object shape);
}
