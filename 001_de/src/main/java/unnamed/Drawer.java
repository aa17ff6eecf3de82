package unnamed;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Base of the drawers writing the geometry of a drawing into a vector format (an export file).
 * Subclasses write shapes with {@link #draw(Shape, Color, boolean)}; lines, images and the
 * drawing area are turned into shapes here.
 */
public abstract class Drawer implements GeometryRenderer {

    /**
     * Number of points a circle is approximated with when its transform is not affine.
     */
    private static final int CIRCLE_SAMPLES = 64;

    /**
     * Area set by the last {@link #clipTo(Rectangle2D, Color, boolean)}; lines through a point end
     * at its border. {@code null} before the first call.
     */
    private Rectangle2D area;

    /**
     * Draws a placeholder for an image.
     *
     * @param origin   corner of the image
     * @param size     extent of the image
     * @param mirror   {@code true} if the image is mirrored
     * @param avgColor average colour of the image
     */
    public abstract void drawImage(Point2 origin, Vector2D size, boolean mirror, Color avgColor);

    /**
     * Writes out what is still buffered; called at the end of a drawing pass.
     */
    public abstract void flush();

    /**
     * Prepares a new drawing pass; called at its start.
     */
    public abstract void reset();

    @Override
    public void begin() {
        reset();
    }

    @Override
    public void end() {
        flush();
    }

    @Override
    public void clipTo(Rectangle2D area, Color background, boolean fillBackground) {
        // Cloned so that later changes to the caller's rectangle do not move the border where
        // lines end.
        this.area = (Rectangle2D) area.clone();
        // A null background skips the fill even when fillBackground is set.
        if (fillBackground && background != null) {
            draw(area, background, true);
        }
    }

    /**
     * Vector formats take no bitmaps: the image is written as its traced colour regions.
     */
    @Override
    public void fill(Color2 image, Shape shape, Transform2D transform) {
        // Maps the traced regions from image space into the target space of the drawing.
        final AffineTransform toTarget = image.toImageSpace(transform).toAffineTransform();
        // Without a shape, the image's own bounds limit the regions.
        final Area outline = new Area(ClipUtils.transformedShape(shape != null ? shape : image.getBounds(), transform));
        for (SortPair<Color, Shape> region : image.getShapes()) {
            final Area part = new Area(toTarget.createTransformedShape(region.second));
            // Each region is cut to the outline; regions that fall entirely outside it are
            // skipped, so no empty paths are written.
            part.intersect(outline);
            if (!part.isEmpty()) {
                draw(part, region.first, true);
            }
        }
    }

    /**
     * The line ends at the border of the drawing area; before an area is set nothing is drawn,
     * because the line has no end.
     */
    @Override
    public void drawLine(ModelEvent source, ShapeData target, boolean extensions, Color color) {
        if (area != null) {
            // A null result is not drawn.
            final Line2D line = ClipUtils.clipLine(source, target, extensions, area);
            if (line != null) {
                draw(line, color, false);
            }
        }
    }

    /**
     * Adds a circle to a box.
     *
     * @param box       box to extend
     * @param transform transform of the circle's plane
     * @param center    centre of the circle in its plane
     * @param radius    radius of the circle
     */
    public static void drawCircle(BoundingBox box, Transform3D transform, Point2 center, double radius) {
        if (transform.isAffine()) {
            // The circle is the ellipse center + cos(a) * u + sin(a) * v; along each axis it reaches
            // the transformed centre +- the length of (u_i, v_i).
            final Point2 c = transform.transform(center);
            final Vec3 u = transform.transform((Vec3) new Vector3DMutable(radius, 0, 0));
            final Vec3 v = transform.transform((Vec3) new Vector3DMutable(0, radius, 0));
            // Example: a unit circle scaled by 3 along x gives u = (3, 0, 0) and v = (0, 1, 0), so
            // dx = 3 and dy = 1. If it is rotated instead, with u = (1, 1, 0) and v = (-1, 1, 0),
            // then dx = hypot(1, -1) = 1.414.
            final double dx = Math.hypot(u.getX(), v.getX());
            final double dy = Math.hypot(u.getY(), v.getY());
            final double dz = Math.hypot(u.getZ(), v.getZ());
            box.add(c.getX() - dx, c.getY() - dy, c.getZ() - dz);
            box.add(c.getX() + dx, c.getY() + dy, c.getZ() + dz);
        } else {
            // The points are samples, so between them the box can lie slightly inside the true
            // curve.
            for (int i = 0; i < CIRCLE_SAMPLES; i++) {
                final double angle = 2 * Math.PI * i / CIRCLE_SAMPLES;
                box.add(transform.transform(center.plus(
                        new Vector3DMutable(radius * Math.cos(angle), radius * Math.sin(angle), 0))));
            }
        }
    }

    /**
     * Adds a circular arc to a box.
     *
     * @param box       box to extend
     * @param transform transform of the arc's plane
     * @param center    centre of the arc in its plane
     * @param radius    radius of the arc
     * @param start     start angle, counted from the plane's x axis
     * @param sweep     sweep angle; a negative sweep runs clockwise
     */
    public static void drawArc(BoundingBox box, Transform3D transform, Point2 center, double radius, Angle start, Angle sweep) {
        double from = start.getRadians();
        double to = from + sweep.getRadians();
        // After the swap a negative sweep covers the same points as the matching positive one; for
        // example, start 90 degrees with sweep -90 degrees becomes 0 to 90 degrees.
        if (to < from) {
            final double swap = from;
            from = to;
            to = swap;
        }
        // Both ends belong to the box, whatever lies between them.
        addArcPoint(box, transform, center, radius, from);
        addArcPoint(box, transform, center, radius, to);
        if (transform.isAffine()) {
            // Along each axis the arc point is the transformed centre + a * cos(t) + b * sin(t); its
            // extremes lie where tan(t) = b / a, repeating every pi.
            addArcExtremes(box, transform, center, radius, transform.getM00(), transform.getM01(), from, to);
            addArcExtremes(box, transform, center, radius, transform.getM10(), transform.getM11(), from, to);
            addArcExtremes(box, transform, center, radius, transform.getM20(), transform.getM21(), from, to);
        } else {
            // Gives one step for every 1/64 turn; a quarter arc gives 16 steps, which is 15 inner
            // points plus the two ends. A zero sweep adds no inner points.
            final int samples = (int) Math.ceil(CIRCLE_SAMPLES * (to - from) / (2 * Math.PI));
            for (int i = 1; i < samples; i++) {
                addArcPoint(box, transform, center, radius, from + (to - from) * i / samples);
            }
        }
    }

    private static void addArcExtremes(BoundingBox box, Transform3D transform, Point2 center, double radius,
                                       double a, double b, double from, double to) {
        // A zero row means this axis does not vary with the angle, so only the ends matter.
        if (a == 0 && b == 0) {
            return;
        }
        double angle = Math.atan2(b, a);
        // The first extreme after the start: atan2 gives (-pi, pi], the extremes repeat every pi.
        while (angle > from) {
            angle -= Math.PI;
        }
        while (angle <= from) {
            angle += Math.PI;
        }
        // Stops before to, because that end is already added. An arc over several turns adds one
        // extreme for every pi it covers.
        for (; angle < to; angle += Math.PI) {
            addArcPoint(box, transform, center, radius, angle);
        }
    }

    private static void addArcPoint(BoundingBox box, Transform3D transform, Point2 center, double radius, double angle) {
        box.add(transform.transform(center.plus(
                new Vector3DMutable(radius * Math.cos(angle), radius * Math.sin(angle), 0))));
    }
}
