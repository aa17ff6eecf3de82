package unnamed;

import de.torrino.util.measure.LengthUnit;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Collections;
import java.util.Map;

/**
 * {@link Graphics2D} implementation abstract superclass.
 * Since this interface is rather complex there is a large number of
 * methods needed for this implementation.
 * <p>
 * To implement a particular substitute for a subset of the methods
 * needed by the interface {@link AbstractGraphics} needs to be extended.
 */
public abstract class AbstractGraphics extends Graphics2D {

    public static final LengthUnit INTERNAL_DPI = new LengthUnit(
            LengthUnit.METER.convertFrom(1.0 / 1200.0, LengthUnit.INCH), "internal DPI", "DPI");
    public static final LengthUnit POSTSCRIPT_DOTS = new LengthUnit(
            LengthUnit.METER.convertFrom(1.0 / 72.0, LengthUnit.INCH), "Postscript dots", "dots");

    /**
     * Constructor for the root graphics of a page.
     *
     * @param target    the drawing target
     * @param transform the device transform (page units to output units), copied
     */
    protected AbstractGraphics(PageMetrics target, AffineTransform transform) {
        this.parent = null;
        this.target = target;
        this.size = target.toDimension();
        this.transform = new AffineTransform(transform);
        this.color = Color.black;
        this.background = Color.white;
    }

    /**
     * Constructor for derived, or cloned objects.
     *
     * @param parent the original (parent) {@link AbstractGraphics}
     */
    protected AbstractGraphics(AbstractGraphics parent) {
        // The parent link is what setDirty and setColor follow to mark ancestors dirty.
        this.parent = parent;
        // Target and size are shared with the parent by reference.
        this.target = parent.target;
        // Both transforms are copied, so transforming the child never changes the parent's.
        this.transform = new AffineTransform(parent.transform);
        this.size = parent.size;
        this.color = parent.color;
        this.userTransform = new AffineTransform(parent.userTransform);
        this.background = parent.background;
        // Hints are cloned so the child's changes stay local; a null parent map stays null. Dirty
        // flag and clip are not copied, so the child starts clean and unclipped.
        this.hints = (parent.hints != null) ? (RenderingHints) parent.hints.clone() : null;
    }

    /**
     * Getter for the drawing target.
     *
     * @return the used {@link PageMetrics}
     */
    protected PageMetrics getTarget() {return target;}

    /**
     * Getter for the dirty flag.
     *
     * @return the actual value of the dirty flag
     */
    protected boolean isDirty() {return dirty;}

    /**
     * Setter for the dirty flag; also sets it on the parent chain.
     *
     * @param dirty the (new) value of the dirty flag
     * @see #isDirty()
     */
    protected void setDirty(boolean dirty) {
        this.dirty = dirty;
        // Recurses up the whole chain; clearing the flag also clears every ancestor.
        if (this.parent != null) {
            this.parent.setDirty(dirty);
        }
    }

    /**
     * Returns the {@link Rectangle} of the {@link PageSpec} in the
     * coordinates used by the current implementation.
     *
     * @param pageSpec the {@link PageSpec} to measure in device coordinates
     * @return the output bounds in device coordinates
     */
    public static Rectangle boundsOf(PageSpec pageSpec) {
        // A new PageMetrics is built on every call; nothing is cached.
        PageMetrics metrics = new PageMetrics(pageSpec);
        return metrics.toRectangle();
    }

    /**
     * Mark the object and all its ancestors as dirty.
     */
    private void markDirty() {setDirty(true);}

    /**
     * Getter for the parent object.
     *
     * @return the parent graphics object
     */
    protected AbstractGraphics getParent() {return parent;}

    @Override
    public void translate(int x, int y) {
        // Same effect as concatenating a translation, like translate(double, double).
        userTransform.translate(x, y);
    }

    @Override
    public Color getColor() {
        // Alpha is dropped, so the result is always opaque. A color must have been set on this
        // object or inherited from the parent.
        return new Color(color.getRed(), color.getGreen(), color.getBlue());
    }

    @Override
    public void setColor(Color color) {
        // Null is ignored, and an equal color emits nothing. Equality includes alpha, so
        // (10,20,30,128) against a stored (10,20,30) counts as a change.
        if (color != null && !color.equals(this.color)) {
            this.color = new Color(color.getRed(), color.getGreen(), color.getBlue());
            // Only the ancestors are marked dirty here, not this object.
            if (this.parent != null) {
                this.parent.markDirty();
            }
            setRawColor(color.getRed(), color.getGreen(), color.getBlue());
        }
    }

    /**
     * Set a raw color in the output format of choice.
     *
     * @param r red channel (0-255)
     * @param g green channel (0-255)
     * @param b blue channel (0-255)
     */
    protected abstract void setRawColor(int r, int g, int b);

    @Override
    public void setPaintMode() {
    }

    @Override
    public void setXORMode(Color color) {
    }

    @Override
    public Font getFont() {
        throw new RuntimeException("Fonts are not supported.");
    }

    @Override
    public void setFont(Font font) {
        throw new RuntimeException("Fonts are not supported.");
    }

    @Override
    public FontMetrics getFontMetrics(Font font) {
        throw new RuntimeException("Fonts are not supported.");
    }

    /**
     * Interpret the current coordinates in the current user space,
     * calculate the coordinates in the output space
     * and move there.
     *
     * @param x User space X coordinate to move to
     * @param y User space Y coordinate to move to
     */
    private void moveToUser(double x, double y) {
        // Applies the user transform and then the device transform fixed at construction.
        final Point2D point = transformPoint(x, y);
        rawMoveTo(point.getX(), point.getY());
    }

    /**
     * Transform user coordinates to drawing coordinates
     *
     * @param x the X coordinate to transform
     * @param y the Y coordinate to transform
     * @return the transformation result
     */
    private Point2D transformPoint(double x, double y) {
        final Point2D.Double point = new Point2D.Double(x, y);
        // Transforming in place is fine because AffineTransform accepts the same point as source
        // and destination.
        userTransform.transform(point, point);
        transform.transform(point, point);
        return point;
    }

    /**
     * Move output pointer to the specified location
     * in the output coordinate system
     *
     * @param x the X coordinate
     * @param y the Y coordinate
     */
    protected abstract void rawMoveTo(double x, double y);

    /**
     * Interpret the current coordinates in the current user space,
     * calculate the coordinates in the output space
     * and draw a line.
     *
     * @param x User space X coordinate to line to
     * @param y User space Y coordinate to line to
     */
    private void lineToUser(double x, double y) {
        final Point2D point = transformPoint(x, y);
        rawLineTo(point.getX(), point.getY());
    }

    /**
     * Draw a line to the specified location
     * in the output coordinate system
     *
     * @param x the X coordinate
     * @param y the Y coordinate
     */
    protected abstract void rawLineTo(double x, double y);

    /**
     * Draw a single pixel as a filled unit square.
     *
     * @param x the X coordinate where to draw
     * @param y the Y coordinate where to draw
     */
    private void drawPixel(double x, double y) {
        // A unit square from (x,y) to (x+1,y+1) in user space; its output size depends on the
        // transform.
        beginPath();
        moveToUser(x, y);
        lineToUser(x + 1, y);
        lineToUser(x + 1, y + 1);
        lineToUser(x, y + 1);
        closePath();
        endFill();
    }

    /**
     * Complete a filling drawing command.
     */
    protected abstract void endFill();

    @Override
    public Rectangle getClipBounds() {
        return (clip != null) ? new Rectangle(clip) : null;
    }

    @Override
    public void clipRect(int x, int y, int width, int height) {
        if (clip == null) {
            clip = new Rectangle(x, y, width, height);
        } else {
            // Intersects with the current clip. (0,0,10,10) with (5,5,10,10) gives (5,5,5,5);
            // disjoint (20,20,5,5) gives (20,20,0,0).
            final int left = Math.max(x, clip.x);
            final int top = Math.max(y, clip.y);
            final int right = Math.min(x + width, clip.x + clip.width);
            final int bottom = Math.min(y + height, clip.y + clip.height);
            if (right > left && bottom > top) {
                clip = new Rectangle(left, top, right - left, bottom - top);
            } else {
                clip = new Rectangle(left, top, 0, 0);
            }
        }
    }

    @Override
    public void setClip(int x, int y, int width, int height) {
        clip = new Rectangle(x, y, width, height);
    }

    @Override
    public Shape getClip() {
        return (clip != null) ? new Rectangle(clip) : null;
    }

    @Override
    public void setClip(Shape clip) {
        // Anything not a Rectangle throws, null included.
        if (clip instanceof Rectangle) {
            final Rectangle rect = (Rectangle) clip;
            // Copied so later changes to the caller's rectangle have no effect here.
            this.clip = new Rectangle(rect.x, rect.y, rect.width, rect.height);
        } else {
            throw new RuntimeException("Arbitrary shapes are not supported for clipping");
        }
    }

    @Override
    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
        throw new RuntimeException("Area copying not supported");
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        // A zero-length line is drawn as a filled 1x1 square so the point still shows.
        if (x1 == x2 && y1 == y2) {
            drawPixel(x1, y1);
        } else {
            beginPath();
            moveToUser(x1, y1);
            lineToUser(x2, y2);
            endStroke();
        }
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        beginPath();
        moveToUser(x, y);
        lineToUser(x + width, y);
        lineToUser(x + width, y + height);
        lineToUser(x, y + height);
        // The path returns to its start before closePath.
        lineToUser(x, y);
        closePath();
        endFill();
    }

    @Override
    public void clearRect(int x, int y, int width, int height) {
        // Always fills white, whatever the background; only the output color changes, and the
        // stored color is re-emitted afterwards.
        setRawColor(255, 255, 255);
        beginPath();
        moveToUser(x, y);
        lineToUser(x + width, y);
        lineToUser(x + width, y + height);
        lineToUser(x, y + height);
        lineToUser(x, y);
        closePath();
        endFill();
        setRawColor(color.getRed(), color.getGreen(), color.getBlue());
    }

    @Override
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        throw new RuntimeException("Round rectangles are not supported");
    }

    @Override
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        throw new RuntimeException("Round rectangles are not supported");
    }

    @Override
    public void drawOval(int x, int y, int width, int height) {
        throw new RuntimeException("Ovals are not supported");
    }

    @Override
    public void fillOval(int x, int y, int width, int height) {
        throw new RuntimeException("Ovals are not supported");
    }

    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        throw new RuntimeException("Arcs are not supported");
    }

    @Override
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        throw new RuntimeException("Arcs are not supported");
    }

    @Override
    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        // nPoints of zero or less draws nothing; both arrays must hold at least nPoints entries.
        if (nPoints > 0) {
            beginPath();
            // A single point becomes a zero-length segment so the stroke has something to draw.
            if (nPoints == 1) {
                moveToUser(xPoints[0], yPoints[0]);
                lineToUser(xPoints[0], yPoints[0]);
            } else {
                moveToUser(xPoints[0], yPoints[0]);
                for (int i = 1; i < nPoints; i++) {
                    lineToUser(xPoints[i], yPoints[i]);
                }
            }
            endStroke();
        }
    }

    @Override
    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        if (nPoints > 0) {
            beginPath();
            if (nPoints == 1) {
                moveToUser(xPoints[0], yPoints[0]);
                lineToUser(xPoints[0], yPoints[0]);
            } else {
                moveToUser(xPoints[0], yPoints[0]);
                for (int i = 1; i < nPoints; i++) {
                    lineToUser(xPoints[i], yPoints[i]);
                }
                // Returning to the first point closes the outline, but it is stroked without
                // closePath.
                lineToUser(xPoints[0], yPoints[0]);
            }
            endStroke();
        }
    }

    /**
     * Complete a stroking drawing command.
     */
    protected abstract void endStroke();

    /**
     * Complete a clipping setting command.
     */
    protected abstract void endClip();

    @Override
    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        if (nPoints > 0) {
            beginPath();
            if (nPoints == 1) {
                moveToUser(xPoints[0], yPoints[0]);
                lineToUser(xPoints[0], yPoints[0]);
            } else {
                moveToUser(xPoints[0], yPoints[0]);
                for (int i = 1; i < nPoints; i++) {
                    lineToUser(xPoints[i], yPoints[i]);
                }
                lineToUser(xPoints[0], yPoints[0]);
            }
            // Closed explicitly as well, because a fill needs a closed path.
            closePath();
            endFill();
        }
    }

    /**
     * Begin a shape drawing operation.
     */
    protected abstract void beginPath();

    @Override
    public void drawString(String s, int x, int y) {
        throw new RuntimeException("String drawing not supported.");
    }

    @Override
    public boolean drawImage(Image image, int x, int y, ImageObserver observer) {
        throw new RuntimeException("Image drawing not supported.");
    }

    @Override
    public boolean drawImage(Image image, int x, int y, int width, int height, ImageObserver observer) {
        throw new RuntimeException("Image drawing not supported.");
    }

    @Override
    public boolean drawImage(Image image, int x, int y, Color bgcolor, ImageObserver observer) {
        throw new RuntimeException("Image drawing not supported.");
    }

    @Override
    public boolean drawImage(Image image, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
        throw new RuntimeException("Image drawing not supported.");
    }

    @Override
    public boolean drawImage(Image image, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
        throw new RuntimeException("Image drawing not supported.");
    }

    @Override
    public boolean drawImage(Image image, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer) {
        throw new RuntimeException("Image drawing not supported.");
    }

    @Override
    public void dispose() {
        release();
    }

    /**
     * Release any resources associated with this surface object.
     */
    protected abstract void release();

    @Override
    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
        throw new RuntimeException("drawString() is not supported!");
    }

    @Override
    public void rotate(double theta) {
        // Concatenation makes the new rotation act first on incoming coordinates, as Graphics2D
        // requires.
        userTransform.concatenate(AffineTransform.getRotateInstance(theta));
    }

    @Override
    public void scale(double scaleX, double scaleY) {
        userTransform.concatenate(AffineTransform.getScaleInstance(scaleX, scaleY));
    }

    @Override
    public void shear(double shearX, double shearY) {
        userTransform.concatenate(AffineTransform.getShearInstance(shearX, shearY));
    }

    @Override
    public void translate(double tx, double ty) {
        userTransform.concatenate(AffineTransform.getTranslateInstance(tx, ty));
    }

    @Override
    public void rotate(double theta, double x, double y) {
        userTransform.concatenate(AffineTransform.getRotateInstance(theta, x, y));
    }

    @Override
    public Color getBackground() {
        return background;
    }

    @Override
    public void setBackground(Color color) {
        background = color;
    }

    @Override
    public Composite getComposite() {
        return null;
    }

    @Override
    public void setComposite(Composite comp) {
        throw new RuntimeException("Composite not supported.");
    }

    @Override
    public GraphicsConfiguration getDeviceConfiguration() {
        throw new RuntimeException("Composite not supported.");
    }

    @Override
    public Paint getPaint() {
        throw new RuntimeException("Paint not supported.");
    }

    @Override
    public void setPaint(Paint paint) {
        throw new RuntimeException("Paint not supported.");
    }

    @Override
    public RenderingHints getRenderingHints() {
        return hints;
    }

    @Override
    public void clip(Shape s) {
        // The clip is only emitted to the output; the clip rectangle returned by getClip is left
        // unchanged.
        appendShape(s);
        endClip();
    }

    @Override
    public void draw(Shape shape) {
        appendShape(shape);
        endStroke();
    }

    private void appendShape(Shape shape) {
        // Six doubles is the most any segment type returns (three points for a cubic).
        final double[] data = new double[6];
        beginPath();
        // The iterator flattens curves to within 0.001. Only MOVETO, LINETO and CLOSE come out,
        // and moveToUser/lineToUser then add the user and device transforms.
        final PathIterator iterator = shape.getPathIterator(null, 0.001);
        while (!iterator.isDone()) {
            switch (iterator.currentSegment(data)) {
                case PathIterator.SEG_MOVETO:
                    moveToUser(data[0], data[1]);
                    break;
                case PathIterator.SEG_LINETO:
                    lineToUser(data[0], data[1]);
                    break;
                case PathIterator.SEG_CLOSE:
                    closePath();
                    break;
                default:
                    break;
            }
            iterator.next();
        }
    }

    /**
     * Emit a close path command.
     */
    protected abstract void closePath();

    @Override
    public void fill(Shape s) {
        appendShape(s);
        endFill();
    }

    @Override
    public Stroke getStroke() {
        throw new RuntimeException("Stroke not supported.");
    }

    @Override
    public void setStroke(Stroke s) {
        throw new RuntimeException("Stroke not supported.");
    }

    @Override
    public FontRenderContext getFontRenderContext() {
        throw new RuntimeException("Fonts not supported.");
    }

    @Override
    public void drawGlyphVector(GlyphVector g, float x, float y) {
        throw new RuntimeException("Text not supported.");
    }

    @Override
    public AffineTransform getTransform() {
        return new AffineTransform(userTransform);
    }

    @Override
    public void setTransform(AffineTransform Tx) {
        userTransform = new AffineTransform(Tx);
    }

    @Override
    public void transform(AffineTransform Tx) {
        // The result is old × Tx, so points pass through Tx first and then the old user transform.
        final AffineTransform xsf = this.userTransform;
        this.userTransform = new AffineTransform(xsf);
        this.userTransform.concatenate(Tx);
    }

    @Override
    public void drawString(String str, float x, float y) {
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, float x, float y) {
        throw new RuntimeException("Text not supported.");
    }

    /**
     * These defaults favour speed and turn antialiasing off. The static block fills them before
     * any instance clones them.
     */
    private static final RenderingHints DEFAULT_HINTS = new RenderingHints(Collections.emptyMap());

    static {
        DEFAULT_HINTS.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
        DEFAULT_HINTS.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        DEFAULT_HINTS.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
        DEFAULT_HINTS.put(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
        DEFAULT_HINTS.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        DEFAULT_HINTS.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        DEFAULT_HINTS.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
        DEFAULT_HINTS.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        DEFAULT_HINTS.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    @Override
    public void addRenderingHints(Map<?, ?> hints) {
        // Merges into the existing map, and entries passed here override existing keys.
        if (this.hints == null) {
            this.hints = new RenderingHints((Map) hints);
        } else {
            this.hints.add(new RenderingHints((Map) hints));
        }
    }

    @Override
    public void setRenderingHints(Map<?, ?> hints) {
        // Replaces everything, the defaults included.
        this.hints = new RenderingHints((Map) hints);
    }

    @Override
    public boolean hit(Rectangle rect, Shape shape, boolean onStroke) {
        throw new RuntimeException("hit not supported.");
    }

    @Override
    public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
        throw new RuntimeException("Image not supported.");
    }

    @Override
    public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
        throw new RuntimeException("Image not supported.");
    }

    @Override
    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
        throw new RuntimeException("Image not supported.");
    }

    @Override
    public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
        throw new RuntimeException("Image not supported.");
    }

    @Override
    public Object getRenderingHint(RenderingHints.Key hintKey) {
        if (hints != null) {
            return hints.get(hintKey);
        }
        return null;
    }

    @Override
    public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
        // With no map yet, a new one holds only this entry.
        if (hints == null) {
            hints = new RenderingHints(hintKey, hintValue);
        } else {
            hints.put(hintKey, hintValue);
        }
    }

    /**
     * Device transform. It is fixed at construction and never changed by the user-space methods.
     */
    private final AffineTransform transform;
    private final Dimension size;
    private final PageMetrics target;
    private Color color;
    private AbstractGraphics parent;
    private boolean dirty;
    private Rectangle clip;
    private AffineTransform userTransform = new AffineTransform();
    private Color background;
    /**
     * Each instance gets its own clone, so put never alters the shared defaults.
     */
    private RenderingHints hints = (RenderingHints) DEFAULT_HINTS.clone();
}
