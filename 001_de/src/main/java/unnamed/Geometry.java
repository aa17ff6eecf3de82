package unnamed;

import java.awt.geom.Rectangle2D;

/**
 * Plane geometry helpers.
 */
public final class Geometry {

	private Geometry() {
	}

	/**
	 * Tells on which side of the line through (x1, y1) and (x2, y2) a point lies.
	 *
	 * @return positive if the point is left of the line (seen from the first point towards the
	 * second), negative if right, 0 if on the line; the value is twice the area of the triangle
	 */
	public static double sideOfLine(double x1, double y1, double x2, double y2, double px, double py) {
		return (x2 - x1) * (py - y1) - (px - x1) * (y2 - y1);
	}

	/**
	 * Intersects the lines p + t * d and q + u * e.
	 *
	 * @return the parameters t and u of the crossing point, or {@code null} if the lines are
	 * parallel
	 */
	public static LineIntersection intersectLines(double px, double py, double dx, double dy,
	                                              double qx, double qy, double ex, double ey) {
		final double denominator = dx * ey - dy * ex;
		if (denominator == 0) {
			return null;
		}
		final double wx = qx - px;
		final double wy = qy - py;
		return new LineIntersection((wx * ey - wy * ex) / denominator, (wx * dy - wy * dx) / denominator);
	}

	/**
	 * Whether two rectangles overlap or touch.
	 */
	public static boolean rectanglesIntersect(Rectangle2D a, Rectangle2D b) {
		return a.getMinX() <= b.getMaxX() && b.getMinX() <= a.getMaxX()
			&& a.getMinY() <= b.getMaxY() && b.getMinY() <= a.getMaxY();
	}

	/**
	 * Whether the segment from (x1, y1) to (x2, y2) meets a rectangle.
	 */
	public static boolean lineIntersectsRectangle(double x1, double y1, double x2, double y2, Rectangle2D rect) {
		return rect.contains(x1, y1) || rect.contains(x2, y2) || rect.intersectsLine(x1, y1, x2, y2);
	}
}
