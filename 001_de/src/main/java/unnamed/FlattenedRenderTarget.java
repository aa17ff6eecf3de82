package unnamed;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;

/**
 * Renderer passing shapes on with their curves replaced by straight segments, for output devices
 * that draw curves poorly.
 */
public class FlattenedRenderTarget implements GeometryRenderer {

    /**
     * Largest distance of a segment from the curve it replaces, in output units.
     */
    private static final double FLATNESS = 0.1;

    private final GeometryRenderer delegate;

    /**
     * Creates a flattening renderer.
     *
     * @param delegate the renderer receiving the flattened shapes
     */
    public FlattenedRenderTarget(GeometryRenderer delegate) {
        this.delegate = delegate;
    }

    @Override
    public void begin() {
        delegate.begin();
    }

    @Override
    public void end() {
        delegate.end();
    }

    @Override
    public void draw(Shape geometry, Color color, boolean fill) {
        // With a null transform the coordinates stay as they are, and a flattening iterator yields
        // only move, line and close segments.
        final PathIterator segments = geometry.getPathIterator(null, FLATNESS);
        // Keeping the source winding rule keeps the areas a fill covers.
        final java.awt.geom.Path2D.Double flat = new java.awt.geom.Path2D.Double(segments.getWindingRule());
        // Passing false for connect keeps each subpath separate, so it is not joined to the one
        // before.
        flat.append(segments, false);
        delegate.draw(flat, color, fill);
    }

    /**
     * fill, drawLine and clipTo pass their shapes on unflattened.
     */
    @Override
    public void fill(Color2 color, Shape shape, Transform2D transform) {
        delegate.fill(color, shape, transform);
    }

    @Override
    public void drawLine(ModelEvent source, ShapeData target, boolean extensions, Color color) {
        delegate.drawLine(source, target, extensions, color);
    }

    @Override
    public void clipTo(Rectangle2D area, Color background, boolean fillBackground) {
        delegate.clipTo(area, background, fillBackground);
    }
}
