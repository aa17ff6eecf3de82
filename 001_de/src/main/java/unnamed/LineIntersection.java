package unnamed;

/**
 * The crossing of the lines p + t * d and q + u * e, given by its two line parameters.
 *
 * @see Geometry#intersectLines(double, double, double, double, double, double, double, double)
 */
final class LineIntersection {

	/** The parameter along the first line. */
	final double t;
	/** The parameter along the second line. */
	final double u;

	LineIntersection(final double t, final double u) {
		this.t = t;
		this.u = u;
	}

	/**
	 * Whether the crossing lies on both segments, i.e. both parameters are from 0 to 1, ends
	 * included.
	 */
	boolean isIntersecting() {
		// For example, t = 1 and u = 0.5 counts as intersecting. NaN parameters fail every
		// comparison and count as not intersecting.
		return t >= 0 && t <= 1 && u >= 0 && u <= 1;
	}
}
