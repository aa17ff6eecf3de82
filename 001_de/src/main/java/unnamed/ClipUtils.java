package unnamed;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Helpers for clipping: boxes, shapes and lines tested and cut against clip areas.
 */
public final class ClipUtils {

	/** Wholly outside the clip. */
	public static final ClipResult CLIPPED_AWAY = ClipResult.ClippedAway;
	/** Same as {@link #CLIPPED_AWAY}. */
	public static final ClipResult OUTSIDE = ClipResult.ClippedAway;

	/** Wholly inside the clip. */
	public static final ClipResult UNCLIPPED = ClipResult.Unclipped;
	/** Same as {@link #UNCLIPPED}. */
	public static final ClipResult INSIDE = ClipResult.Unclipped;
	/** Same as {@link #UNCLIPPED}. */
	public static final ClipResult NOT_CLIPPED = ClipResult.Unclipped;
	/** Same as {@link #UNCLIPPED}: a target which does not clip leaves everything as it is. */
	public static final ClipResult UNCHANGED = ClipResult.Unclipped;
	/** Same as {@link #UNCLIPPED}: a target which does not clip lets everything pass. */
	public static final ClipResult PASSTHROUGH = ClipResult.Unclipped;

	/** Partly inside the clip. */
	public static final ClipResult CLIPPED = ClipResult.Clipped;
	/** Same as {@link #CLIPPED}. */
	public static final ClipResult PARTIAL = ClipResult.Clipped;
	/** Same as {@link #CLIPPED}. */
	public static final ClipResult CROSSING = ClipResult.Clipped;
	/** Same as {@link #CLIPPED}: the decision is left to the single parts. */
	public static final ClipResult DEFERRED = ClipResult.Clipped;

	/** A shape without any point. */
	public static final Shape EMPTY = new java.awt.geom.Path2D.Double();
	/** Same as {@link #EMPTY}. */
	public static final Shape EMPTY_SHAPE = EMPTY;

	/** Accepts shapes which consist of at most one contour. */
	public static final Predicate<Shape> SIMPLE = shape -> countContours(shape) <= 1;

	private ClipUtils() {
	}

	/**
	 * Do two boxes overlap? Invalid boxes overlap nothing; touching boxes overlap.
	 */
	public static boolean intersects(final Clip a, final Clip b) {
		if (!a.isValid() || !b.isValid()) {
			return false;
		}
		final Point3 aMin = a.getMin();
		final Point3 aMax = a.getMax();
		final Point3 bMin = b.getMin();
		final Point3 bMax = b.getMax();
		return aMin.getX() <= bMax.getX() && bMin.getX() <= aMax.getX()
				&& aMin.getY() <= bMax.getY() && bMin.getY() <= aMax.getY()
				&& aMin.getZ() <= bMax.getZ() && bMin.getZ() <= aMax.getZ();
	}

	/**
	 * Does a box, transformed, overlap a clip box?
	 */
	public static boolean intersects(final Clip clip, final Transform3D transform, final Clip box) {
		return intersects(clip, transform(transform, box));
	}

	/**
	 * @return the eight corners of a valid box, none for an invalid one
	 */
	public static List<Point2> points(final Clip box) {
		final List<Point2> result = new ArrayList<>(8);
		if (box.isValid()) {
			final Point3 min = box.getMin();
			final Point3 max = box.getMax();
			for (int i = 0; i < 8; i++) {
				result.add(new Point3((i & 1) == 0 ? min.getX() : max.getX(),
						(i & 2) == 0 ? min.getY() : max.getY(),
						(i & 4) == 0 ? min.getZ() : max.getZ()));
			}
		}
		return result;
	}

	/**
	 * @return the box holding the transformed corners of a box; an invalid box stays invalid
	 */
	public static Clip transform(final Transform3D transform, final Clip box) {
		final BoundingBoxImpl result = new BoundingBoxImpl();
		for (final Point2 p : points(box)) {
			result.add(transform.transform(p));
		}
		return result;
	}

	/**
	 * Does a transform map axis-parallel boxes to axis-parallel boxes, so that transforming two
	 * corners is enough? True for affine transforms which only scale and move.
	 */
	public static boolean isSimple(final Transform3D t) {
		return t.getM01() == 0 && t.getM02() == 0
				&& t.getM10() == 0 && t.getM12() == 0
				&& t.getM20() == 0 && t.getM21() == 0
				&& t.getM30() == 0 && t.getM31() == 0 && t.getM32() == 0 && t.getM33() == 1;
	}

	/**
	 * @return the flat box (z 0) around a shape's bounds
	 */
	public static Clip toClip(final Shape shape) {
		return fromRectangle(shape.getBounds2D());
	}

	/**
	 * @return the flat box (z 0) around a rectangle; an empty rectangle gives an invalid box
	 */
	public static Clip fromRectangle(final Rectangle2D rect) {
		final BoundingBoxImpl result = new BoundingBoxImpl();
		if (!rect.isEmpty()) {
			result.add(rect.getMinX(), rect.getMinY(), 0.0);
			result.add(rect.getMaxX(), rect.getMaxY(), 0.0);
		}
		return result;
	}

	/**
	 * Adds the bounds of a transformed shape to a box.
	 */
	public static void drawShape(final BoundingBox target, final Transform3D transform, final Shape shape) {
		final Rectangle2D r = shape.getBounds2D();
		if (!r.isEmpty()) {
			target.add(transform(transform, fromRectangle(r)));
		}
	}

	/**
	 * @return a new empty path with the given winding rule
	 */
	public static Path2D newPath(final WindingRule rule) {
		return new Path2D(rule);
	}

	/**
	 * @return a new empty path with the non-zero winding rule
	 */
	public static Path2D newPath() {
		return new Path2D();
	}

	/**
	 * @return a path holding a copy of a shape's outline
	 */
	public static Path2D toPath(final Shape shape) {
		return new Path2D(shape);
	}

	/**
	 * @return a path holding the outline of an area
	 */
	public static Path2D fromArea(final Area area) {
		return new Path2D(area);
	}

	/**
	 * @return a new closed polygon with room for the given number of points
	 */
	public static ClosableShape createClosable(final int capacity) {
		return new MutableFlag(capacity);
	}

	/**
	 * @return the shape transformed; the shape itself stays as it is
	 */
	public static Shape transformedShape(final Shape shape, final Transform2D transform) {
		return transform.toAffineTransform().createTransformedShape(shape);
	}

	/**
	 * Each point of the shape is lifted to z = 0, transformed (projective transforms included) and
	 * dropped back onto x and y; curves keep their kind, with transformed control points.
	 *
	 * @return the shape transformed and seen along z; the shape itself stays as it is
	 */
	public static Shape transform(final Shape shape, final Transform3D transform) {
		final PathIterator it = shape.getPathIterator(null);
		final Path2D result = new Path2D(it.getWindingRule() == PathIterator.WIND_EVEN_ODD ? WindingRule.EvenOdd : WindingRule.NonZero);
		final double[] coords = new double[6];
		final double[] out = new double[6];
		final Vector3 point = new Vector3();
		for (; !it.isDone(); it.next()) {
			final int type = it.currentSegment(coords);
			final int count = type == PathIterator.SEG_CUBICTO ? 3 : type == PathIterator.SEG_QUADTO ? 2 : type == PathIterator.SEG_CLOSE ? 0 : 1;
			for (int i = 0; i < count; ++i) {
				point.set(coords[2 * i], coords[2 * i + 1], 0);
				transform.transformInPlace(point);
				out[2 * i] = point.x;
				out[2 * i + 1] = point.y;
			}
			switch (type) {
				case PathIterator.SEG_MOVETO:
					result.moveTo(out[0], out[1]);
					break;
				case PathIterator.SEG_LINETO:
					result.lineTo(out[0], out[1]);
					break;
				case PathIterator.SEG_QUADTO:
					result.quadTo(out[0], out[1], out[2], out[3]);
					break;
				case PathIterator.SEG_CUBICTO:
					result.curveTo(out[0], out[1], out[2], out[3], out[4], out[5]);
					break;
				default:
					result.closePath();
					break;
			}
		}
		return result;
	}

	/**
	 * @return the number of segments (moves, lines, curves and closes) of a shape's outline
	 */
	public static int countPoints(final Shape shape) {
		int count = 0;
		for (final PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
			count++;
		}
		return count;
	}

	/**
	 * @return the number of contours (started by a move) of a shape's outline
	 */
	public static int countContours(final Shape shape) {
		int count = 0;
		final double[] coords = new double[6];
		for (final PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
			if (it.currentSegment(coords) == PathIterator.SEG_MOVETO) {
				count++;
			}
		}
		return count;
	}

	/**
	 * @return the contours of a shape, each as a shape of its own with the shape's winding rule
	 */
	public static List<Shape> splitShape(final Shape shape) {
		final List<Shape> result = new ArrayList<>();
		final double[] coords = new double[6];
		final PathIterator it = shape.getPathIterator(null);
		final int rule = it.getWindingRule();
		java.awt.geom.Path2D.Double current = null;
		for (; !it.isDone(); it.next()) {
			final int type = it.currentSegment(coords);
			if (type == PathIterator.SEG_MOVETO || current == null) {
				current = new java.awt.geom.Path2D.Double(rule);
				result.add(current);
				if (type != PathIterator.SEG_MOVETO) {
					current.moveTo(coords[0], coords[1]);
				}
			}
			switch (type) {
				case PathIterator.SEG_MOVETO:
					current.moveTo(coords[0], coords[1]);
					break;
				case PathIterator.SEG_LINETO:
					current.lineTo(coords[0], coords[1]);
					break;
				case PathIterator.SEG_QUADTO:
					current.quadTo(coords[0], coords[1], coords[2], coords[3]);
					break;
				case PathIterator.SEG_CUBICTO:
					current.curveTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
					break;
				default:
					current.closePath();
					break;
			}
		}
		return result;
	}

	/**
	 * Flattens a shape into polygons, one contour per subpath; a subpath ending with a close is a
	 * closed contour.
	 *
	 * @param shape    the shape
	 * @param flatness the largest distance of the polygon from the curves it replaces
	 * @return the contours in path order
	 */
	public static List<Contour> toContours(final Shape shape, final double flatness) {
		final List<Contour> result = new ArrayList<>();
		final double[] coords = new double[6];
		ClosableShape current = null;
		for (final PathIterator it = shape.getPathIterator(null, flatness); !it.isDone(); it.next()) {
			final int type = it.currentSegment(coords);
			if (type == PathIterator.SEG_CLOSE) {
				if (current != null) {
					current.setClosed(true);
				}
				continue;
			}
			if (type == PathIterator.SEG_MOVETO || current == null) {
				current = createClosable(2);
				result.add(current);
			}
			current.addCoordinates(coords[0], coords[1]);
		}
		return result;
	}

	/**
	 * Do two rectangles overlap? Touching rectangles overlap.
	 */
	public static boolean overlaps(final Rectangle2D a, final Rectangle2D b) {
		return a.getMinX() <= b.getMaxX() && b.getMinX() <= a.getMaxX()
				&& a.getMinY() <= b.getMaxY() && b.getMinY() <= a.getMaxY();
	}

	/**
	 * Does the first rectangle (x, y, width, height) hold the whole second one?
	 */
	public static boolean rectangleContains(final double x, final double y, final double width, final double height,
			final double x2, final double y2, final double width2, final double height2) {
		return x2 >= x && y2 >= y && x2 + width2 <= x + width && y2 + height2 <= y + height;
	}

	/**
	 * Clips a ray or an infinite line to a rectangle.
	 *
	 * @param start     start (ray) or any point (line)
	 * @param direction direction of the ray or line
	 * @param infinite  {@code true} for a line running both ways, {@code false} for a ray starting
	 *                  at {@code start}
	 * @param clip      clip rectangle
	 * @return the part inside the rectangle, or {@code null} if nothing of it lies inside
	 */
	public static Line2D clipRay(final Coords2D start, final Coords2D direction, final boolean infinite, final Rectangle2D clip) {
		final double[] range = { infinite ? Double.NEGATIVE_INFINITY : 0.0, Double.POSITIVE_INFINITY };
		final double x = start.getX();
		final double y = start.getY();
		final double dx = direction.getX();
		final double dy = direction.getY();
		if (dx == 0 && dy == 0) {
			return null;
		}
		// Liang-Barsky: each edge narrows the parameter range of the points inside.
		if (!narrow(range, -dx, x - clip.getMinX())
				|| !narrow(range, dx, clip.getMaxX() - x)
				|| !narrow(range, -dy, y - clip.getMinY())
				|| !narrow(range, dy, clip.getMaxY() - y)) {
			return null;
		}
		return new Line2D.Double(x + range[0] * dx, y + range[0] * dy, x + range[1] * dx, y + range[1] * dy);
	}

	/**
	 * Clips a line given by a point and a direction to a rectangle.
	 *
	 * @param source     a point of the line
	 * @param direction  direction of the line
	 * @param extensions {@code true} for a line running both ways, {@code false} for a ray from
	 *                   {@code source}
	 * @param clip       clip rectangle
	 * @return the part inside the rectangle, or {@code null} if nothing of it lies inside
	 */
	public static Line2D clipLine(final ModelEvent source, final ShapeData direction, final boolean extensions, final Rectangle2D clip) {
		return clipRay(source, direction, extensions, clip);
	}

	/**
	 * Narrows {@code range} to the parameters t with {@code p * t <= q}.
	 * @return {@code false} if the range became empty
	 */
	private static boolean narrow(final double[] range, final double p, final double q) {
		if (p == 0) {
			// Parallel to this edge: inside for all t or for none.
			return q >= 0;
		}
		final double t = q / p;
		if (p < 0) {
			if (t > range[1]) return false;
			if (t > range[0]) range[0] = t;
		} else {
			if (t < range[0]) return false;
			if (t < range[1]) range[1] = t;
		}
		return true;
	}
}
