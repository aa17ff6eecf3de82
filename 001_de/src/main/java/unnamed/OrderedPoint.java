package unnamed;

import java.awt.geom.Point2D;

/**
 * A 2D Point presentation with two parameter values
 * on the geometry it belongs to.
 */
class OrderedPoint extends Point2D.Double implements Comparable {

	final double low;
	final double high;

	/**
	 * Creates a Point with two parameter values that do matter on the
	 * geometry the point belongs to.
	 * @param a an expected coordinate on the geometry (lower or higher in range).
	 * @param b an expected coordinate on the geometry (higher or lower).
	 * @param cx x coordinate of the point.
	 * @param cy y coordinate of the point.
	 */
	public OrderedPoint(final double a, final double b, final double cx, final double cy) {
		super(cx, cy);
		// Sorting the pair makes (a, b) and (b, a) the same point: (3, 1) gives low 1 and high 3.
		if(a > b) {
			low = b;
			high = a;
		} else {
			low = a;
			high = b;
		}
		x = cx;
		y = cy;
	}

	@Override
	public boolean equals(final Object o) {
		if(this == o) { return true; }
		if(o == null || getClass() != o.getClass()) { return false; }

		final OrderedPoint that = (OrderedPoint) o;

		// Only low and high decide equality; x and y are ignored. Double.compare treats 0.0 and
		// -0.0 as different and NaN as equal to itself.
		return java.lang.Double.compare(that.low, low) == 0 && java.lang.Double.compare(that.high, high) == 0;

	}

	@Override
	public int hashCode() {
		// Both zeros hash as 0, so equal objects still get equal hashes.
		long temp = low != 0.0d ? java.lang.Double.doubleToLongBits(low) : 0L;
		int result = (int)(temp ^ (temp >>> 32));
		temp = high != 0.0d ? java.lang.Double.doubleToLongBits(high) : 0L;
		result = 29 * result + (int)(temp ^ (temp >>> 32));
		return result;
	}

	/**
	 * Orders by low, then by high. NaN compares as neither, so it falls through to the next test.
	 */
	public int compareRange(final OrderedPoint that) {
		if(this.low < that.low) return -1;
		else if(this.low > that.low) return 1;
		else if(this.high < that.high) return -1;
		else if(this.high > that.high) return 1;
		else return 0;
	}

	@Override
	public Object clone() {
		// Passing low and high back in is fine, because the constructor sorts them again.
		return new OrderedPoint(low, high, getX(), getY());
	}

	/**
	 * {@inheritDoc}
	 */
	public int compareTo(final Object o) {
		// A non-OrderedPoint argument throws ClassCastException.
		return this.compareRange((OrderedPoint)o);
	}
}
