package unnamed;

/**
 * An edge in a line sweep collision algorithm.
 */
class SweepEdge {

	/**
	 * start and end keep the direction given; lower and upper reorder the same two points.
	 */
	final SweepPoint start;
	final SweepPoint end;
	final SweepPoint lower;
	final SweepPoint upper;

	public SweepEdge(final SweepPoint cstart, final SweepPoint cend) {
		this.start = cstart;
		this.end = cend;
		// lower is the endpoint that comes first in y-x order. When both ends compare equal, start
		// becomes upper.
		if(PathUtils.positionOrder.compare(cstart, cend) >= 0) {
			lower = cend;
			upper = cstart;
		} else {
			lower = cstart;
			upper = cend;
		}
	}

	public OrderedPoint intersection(final SweepEdge that) {
		// Each edge is passed as a start point plus a direction. li.t is the parameter along this
		// edge, li.u along that one.
		final LineIntersection li = Geometry.intersectLines(
			this.start.getX(), this.start.getY(),
			this.end.getX()   - this.start.getX(),
			this.end.getY()   - this.start.getY(),
			that.start.getX(), that.start.getY(),
			that.end.getX()   - that.start.getX(),
			that.end.getY()   - that.start.getY());
		if ( li != null && li.isIntersecting() ) {
			// Both values give the crossing as a start index plus a parameter; start index 2 with
			// t 0.5 gives 2.5.
			final double a1 = this.offsetBy(li.t);
			final double a2 = that.offsetBy(li.u);
			// When both position parameters are equal, no point is returned.
			if ( a2 != a1) {
				// That edge's position comes first, then this edge's; the coordinates are taken
				// along this edge at t.
				return new OrderedPoint(a2, a1,
					this.start.getX() + li.t * (this.end.getX() - this.start.getX()),
					this.start.getY() + li.t * (this.end.getY() - this.start.getY()));
			}
		}
		// No point is returned when there is no crossing or both positions are equal.
		return null;
	}

	/**
	 * @param offset a parameter along this edge.
	 * @return the index of the starting point plus the {@code offset}.
	 */
	public double offsetBy(final double offset) {
		// The start index plus the offset along the edge: start index 2 with offset 0.5 gives 2.5.
		return start.getIndex() + offset;
	}

	/**
	 * @return a starting point of the edge.
	 */
	public SweepPoint getStart() {
		return start;
	}

	/**
	 * @return an ending point of the edge.
	 */
	public SweepPoint getEnd() {
		return end;
	}

	/**
	 * @return an owning polygon of the edge.
	 */
	public Contour getPolygon() {
		// buildSegments makes both endpoints from one contour, so the start point's owner stands
		// for the whole edge.
		return start.getOwner();
	}
}
