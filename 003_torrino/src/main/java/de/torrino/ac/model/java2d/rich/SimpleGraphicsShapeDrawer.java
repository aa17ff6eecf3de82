/*
 * Renders shapes straight onto one Graphics2D. Fill and stroke go to it directly. Color and
 * transform pushes save the current Graphics2D value on a private stack, so the matching pop can
 * restore it. Pushes and pops must be nested in pairs; a pop with nothing pushed throws
 * EmptyStackException from Stack.pop. Entity markers and line styles are accepted but have no
 * effect, so strokes use whatever Stroke the Graphics2D already holds.
 */
package de.torrino.ac.model.java2d.rich;

import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.LineStyle;
import de.torrino.annotation.NotNull;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.Stack;

/**
 * A simple shape drawer that draws directly to a <code>Graphics2D</code>.
 */
public class SimpleGraphicsShapeDrawer implements ShapeDrawer {
    @NotNull
    private final Stack<Paint> colorStack = new Stack<Paint>();
    @NotNull
    private final Stack<AffineTransform> transformStack = new Stack<AffineTransform>();
    @NotNull
    protected final Graphics2D g2;

    /**
     * Creates a simple graphics shape drawer for the given <code>Graphics2D</code>.
     *
     * @param g2 <code>Graphics2D</code> to use
     */
    public SimpleGraphicsShapeDrawer(@NotNull Graphics2D g2) {
        this.g2 = g2;
    }

    @Override
    public void startEntity(@NotNull AcEntity<?> entity) {
    }

    @Override
    public void endEntity(@NotNull AcEntity<?> entity) {
    }

    @Override
    public void pushColor(@NotNull Color color) {
        // The whole Paint is saved, which may be a gradient or texture, so popColor restores
        // exactly what was set before.
        colorStack.push(g2.getPaint());
        g2.setColor(color);
    }

    @Override
    public void popColor() {
        g2.setPaint(colorStack.pop());
    }

    @Override
    public void pushLineStyle(@NotNull LineStyle style) {
    }

    @Override
    public void popLineStyle() {
    }

    @Override
    public void pushTransform(@NotNull AffineTransform transform) {
        transformStack.push(g2.getTransform());
        // Composes with the current transform instead of replacing it, so nested pushes
        // accumulate.
        g2.transform(transform);
    }

    @Override
    public void popTransform() {
        g2.setTransform(transformStack.pop());
    }

    @Override
    public void fill(@NotNull Shape shape) {
        g2.fill(shape);
    }

    @Override
    public void stroke(@NotNull Shape shape) {
        g2.draw(shape);
    }
}
