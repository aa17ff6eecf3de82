package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;

/**
 * Draws the geometry of a drawing onto an AWT {@link Graphics2D} (screen, preview, printer).
 */
public class AwtGraphics implements GeometryRenderer {

    /**
     * Flags for ordinary output: images are painted from the level fitting their size.
     */
    public static final int DEFAULT_FLAGS = 0;

    /**
     * Flag bit: images are always painted from their full-size bitmap.
     */
    private static final int FULL_SIZE_IMAGES = 1;

    private final Graphics2D g2;
    private final int flags;
    /**
     * Clip and colour of the graphics at {@link #begin()}, given back by {@link #end()}.
     */
    private Shape savedClip;
    private Color savedColor;

    /**
     * Creates a renderer drawing onto a graphics context.
     *
     * @param g2    the graphics to draw onto
     * @param flags output flags, usually {@link #DEFAULT_FLAGS}
     */
    public AwtGraphics(Graphics2D g2, int flags) {
        this.g2 = g2;
        this.flags = flags;
    }

    @Override
    public void begin() {
        // Saved so that end can put them back. begin and end must come in pairs, because a second
        // begin overwrites the saved state.
        savedClip = g2.getClip();
        savedColor = g2.getColor();
    }

    @Override
    public void end() {
        g2.setClip(savedClip);
        g2.setColor(savedColor);
    }

    @Override
    public void draw(Shape geometry, Color color, boolean fill) {
        g2.setColor(color);
        if (fill) {
            g2.fill(geometry);
        } else {
            g2.draw(geometry);
        }
    }

    @Override
    public void fill(Color2 color, Shape shape, Transform2D transform) {
        // A null shape paints over the colour's own bounds. The last argument is true only when
        // FULL_SIZE_IMAGES is set in flags.
        color.paint(g2, transform, shape != null ? shape : color.getBounds(), (flags & FULL_SIZE_IMAGES) != 0);
    }

    /**
     * The line ends at the border of the area drawn on (the clip, else the device).
     */
    @Override
    public void drawLine(ModelEvent source, ShapeData target, boolean extensions, Color color) {
        final Line2D line = ClipUtils.clipLine(source, target, extensions, visibleArea());
        if (line != null) {
            draw(line, color, false);
        }
    }

    @Override
    public void clipTo(Rectangle2D area, Color background, boolean fillBackground) {
        // clip intersects with the current clip, so the area can only shrink until end restores
        // the saved clip.
        g2.clip(area);
        if (fillBackground && background != null) {
            // The fill comes after clipping, so it covers only the part of area that lies inside
            // the earlier clip.
            draw(area, background, true);
        }
    }

    /**
     * Returns the area of user space that can show on the graphics.
     */
    private Rectangle2D visibleArea() {
        // Given in user space, or null when no clip is set.
        final Rectangle2D clip = g2.getClipBounds();
        if (clip != null) {
            return clip;
        }
        try {
            // With no clip, the device bounds are mapped back into user space through the inverse
            // of the current transform.
            return g2.getTransform().createInverse()
                    .createTransformedShape(g2.getDeviceConfiguration().getBounds()).getBounds2D();
        } catch (NoninvertibleTransformException e) {
            // A transform that cannot be inverted leaves no visible area, so an empty rectangle is
            // returned.
            return new Rectangle2D.Double();
        }
    }
}
