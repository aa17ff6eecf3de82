package unnamed;

import java.awt.geom.Rectangle2D;

/**
 * A mutable axis-parallel 3D box which grows by the points and boxes added to it. A new box holds
 * no point and is invalid until the first point is added.
 */
public class BoundingBoxImpl implements BoundingBox {

	/**
	 * Infinite starting limits mean the first finite point sets both min and max, since it is
	 * below positive and above negative infinity.
	 */
	private double minX = Double.POSITIVE_INFINITY;
	private double minY = Double.POSITIVE_INFINITY;
	private double minZ = Double.POSITIVE_INFINITY;
	private double maxX = Double.NEGATIVE_INFINITY;
	private double maxY = Double.NEGATIVE_INFINITY;
	private double maxZ = Double.NEGATIVE_INFINITY;

	/**
	 * Creates an invalid box.
	 */
	public BoundingBoxImpl() {
	}

	/**
	 * Creates a copy of a box; an invalid source gives an invalid box.
	 * @param source box to copy
	 */
	public BoundingBoxImpl(final Clip source) {
		add(source);
	}

	/**
	 * Creates a flat box (z 0) holding a rectangle.
	 * @param rect rectangle to hold
	 */
	public BoundingBoxImpl(final Rectangle2D rect) {
		// Adding two opposite corners is enough to hold an axis-parallel rectangle.
		add(rect.getMinX(), rect.getMinY(), 0.0);
		add(rect.getMaxX(), rect.getMaxY(), 0.0);
	}

	/**
	 * Creates a flat box (z 0) holding a 2D box; an open 2D box gives an invalid box.
	 * @param box 2D box to hold
	 */
	public BoundingBoxImpl(final BoundingBox2D box) {
		if (box.isClosed()) {
			add(box.getMin());
			add(box.getMax());
		}
	}

	@Override
	public boolean isValid() {
		// min and max are always set together, so one coordinate is enough.
		return minX <= maxX;
	}

	@Override
	public boolean isDone() {
		return isValid();
	}

	@Override
	public Point3 getMin() {
		if (!isValid()) throw new InvalidBoundsError();
		return new Point3(minX, minY, minZ);
	}

	@Override
	public Point3 getMax() {
		if (!isValid()) throw new InvalidBoundsError();
		return new Point3(maxX, maxY, maxZ);
	}

	@Override
	public void add(final double x, final double y, final double z) {
		// These are not else-if, because the first point must set both limits. A NaN coordinate
		// fails every comparison and leaves the limits unchanged.
		if (x < minX) minX = x;
		if (x > maxX) maxX = x;
		if (y < minY) minY = y;
		if (y > maxY) maxY = y;
		if (z < minZ) minZ = z;
		if (z > maxZ) maxZ = z;
	}

	@Override
	public void addVertex(final Point2 p) {
		add(p);
	}

	@Override
	public void addPointTo(final ModelEvent p) {
		add(p);
	}

	@Override
	public void addSegments(final Clip pa) {
		add(pa);
	}

	@Override
	public void translate(final double dx, final double dy, final double dz) {
		// On an invalid box the infinite limits stay infinite, so it stays invalid.
		if (isValid()) {
			minX += dx;
			maxX += dx;
			minY += dy;
			maxY += dy;
			minZ += dz;
			maxZ += dz;
		}
	}

	@Override
	public void cubicTo(final double c1, final double c2, final double c3) {
		// cubicTo moves the box by the three values rather than adding any points.
		translate(c1, c2, c3);
	}

	@Override
	public String toString() {
		return isValid()
				? "{BoundingBox: min=" + getMin() + " max=" + getMax() + "}"
				: "{BoundingBox: <INVALID>}";
	}
}
