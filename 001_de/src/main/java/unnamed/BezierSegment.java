package unnamed;

/**
 * One Bezier segment of a decomposed B-spline curve, given by its homogeneous control points
 * (2 for a line, 3 for a quadratic, 4 for a cubic segment).
 */
public class BezierSegment {

	private final HomogeneousPoint3D[] controlPoints;

	/**
	 * @param controlPoints control points; the array is copied, the points are kept
	 */
	public BezierSegment(final HomogeneousPoint3D[] controlPoints) {
		// Only the array is copied. Later changes to the caller's array do not affect this
		// segment, but the point objects are shared.
		this.controlPoints = controlPoints.clone();
	}

	/**
	 * @return the control points
	 */
	public HomogeneousPoint3D[] getControlPoints() {
		// Returns the internal array, so writing into it changes this segment.
		return controlPoints;
	}
}
