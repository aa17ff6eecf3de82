package de.torrino.ac.view.standard.print;

import java.awt.geom.Rectangle2D;

import unnamed.GeometryRenderer;
import unnamed.ProgressListener;
import unnamed.Transform3D;

/**
 * Interface implemented by objects being able to draw
 * themselves on an output device.
 */
public interface PrintPage
{
    /**
     * Draw on the specified graphics using
     * the provided progress listener.
     */
    void draw(GeometryRenderer g, ProgressListener l);

    /**
     * Returns the transform of this print page.
     */
    Transform3D getTransform();

    /**
     * Returns the bounds of the print page.
     */
    Rectangle2D getBounds();

    /**
     * Scale accessors; the interface puts no range on the value, so implementations decide how
     * zero or negative scales behave.
     */
    double getScale();

    void setMinLineWidth(double d);
}
