package de.torrino.ac.model.java2d.rich;

import de.torrino.annotation.NotNull;

import java.awt.Shape;

/**
 * A {@link Shape} specialized for our drawers.
 * 
 */
public interface DrawableShape extends Shape {
    /**
     * Draws the shape stroked.
     *
     * @param shapeDrawer The {@link ShapeDrawer}.
     */
    void drawStroked(@NotNull ShapeDrawer shapeDrawer);

    /**
     * Draws the shape filled.
     *
     * @param shapeDrawer The {@link ShapeDrawer}.
     */
    void drawFilled(@NotNull ShapeDrawer shapeDrawer);

    /**
     * Draws the shape.
     *
     * @param shapeDrawer The {@link ShapeDrawer}.
     */
    void draw(@NotNull ShapeDrawer shapeDrawer);
}
