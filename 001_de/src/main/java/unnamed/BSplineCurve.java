package unnamed;

import de.torrino.generics.Pair;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * B-spline curve defined by a degree, a knot vector and homogeneous control points.
 * <p>Supports knot insertion, trimming, decomposition into {@link BezierSegment}s, approximation
 * by points, interpolation of points and conversion to a {@link Shape}.</p>
 */
public class BSplineCurve {

	private final int degree;
	private double[] knots;
	private HomogeneousPoint3D[] controlPoints;
	private Boolean rational;
	private static final Map<Pair<Integer>, Integer> spanCache = new HashMap<Pair<Integer>, Integer>();

	/**
	 * B-Spline Curve
	 *
	 * @param degree degree of curve
	 */
	public BSplineCurve(int degree) {
		this.degree = degree;
	}

	/**
	 * B-Spline Curve
	 *
	 * @param degree    degree of curve
	 * @param knots     knots
	 * @param array     control points (weight 1)
	 */
	public BSplineCurve(int degree, double[] knots, Point2[] array) {
		this.degree = degree;
		addKnots(knots);
		addControlPoints(array);
	}

	/**
	 * B-Spline Curve
	 *
	 * @param degree        degree of curve
	 * @param knots         knots
	 * @param controlPoints control points, which are copied
	 */
	public BSplineCurve(int degree, double[] knots, HomogeneousPoint3D[] controlPoints) {
		this.degree = degree;
		addKnots(knots);
		addControlPoints(controlPoints);
	}

	/**
	 * B-Spline Curve
	 *
	 * @param degree        degree of curve
	 * @param knots         knots
	 * @param controlPoints control points
	 */
	public BSplineCurve(int degree, Collection<Double> knots, Collection<HomogeneousPoint3D> controlPoints) {
		this.degree = degree;
		addKnots(knots);
		addControlPoints(controlPoints);
	}

	/**
	 * B-Spline Curve (copy)
	 *
	 * @param toCopy b-spline to copy
	 */
	public BSplineCurve(BSplineCurve toCopy) {
		this.degree = toCopy.degree;
		if (toCopy.knots != null) this.addKnots(toCopy.knots);
		this.addControlPoints(toCopy.controlPoints);
	}

	/**
	 * Tests if c-points are rational.
	 * 
	 * @return <code>true</code> if any control point has a weight w &ne; 1
	 */
	public boolean isRational() {

		if (rational == null) {
			// caching (value will be reset in case of modification)
			rational = Boolean.FALSE;
			for (HomogeneousPoint3D controlPoint : controlPoints) {
				if (controlPoint.w != 1.0) {
					rational = Boolean.TRUE;
					break;
				}
			}
		}

		return rational;
	}

	/**
	 * Add control point with weight 1
	 *
	 * @param point control point to add
	 */
	public void addPoint(Point3 point) {
		addWeightedPoint(point, 1);
	}

	/**
	 * Add control point with weight 1
	 *
	 * @param point control point to add
	 */
	public void addPoint(Point2 point) {
		addControlPoint(new HomogeneousPoint3D(point));
	}

	/**
	 * Add weighted control point
	 *
	 * @param point  control point to add
	 * @param weight weight for control point
	 */
	public void addWeightedPoint(Point3 point, double weight) {
		addControlPoint(point.getX(), point.getY(), point.getZ(), weight);
	}

	/**
	 * Adds a control point to the b-spline.
	 *
	 * @param controlPoint a control point to add
	 */
	public void addControlPoint(HomogeneousPoint3D controlPoint) {

		// create copy for safety
		appendControlPoint(new HomogeneousPoint3D(controlPoint));
	}

	/**
	 * Adds a control point to the b-spline.
	 *
	 * @param pt the point to add
	 */
	public void addControlPoint(HomogeneousPoint2D pt) {

		final HomogeneousPoint3D controlPoint = new HomogeneousPoint3D(pt);

		appendControlPoint(controlPoint);
	}

	/**
	 * Add weighted control point
	 *
	 * @param x x coordinate
	 * @param y y coordinate
	 * @param z z coordinate
	 * @param w weight
	 */
	public void addControlPoint(double x, double y, double z, double w) {
		appendControlPoint(new HomogeneousPoint3D(w * x, w * y, w * z, w));
	}

	/**
	 * Adds an array of control points to the b-spline.
	 *
	 * @param points the control points to add
	 */
	public void addControlPoints(Point2[] points) {

		HomogeneousPoint3D[] copy = new HomogeneousPoint3D[points.length];

		// copy for safety
		for (int i = points.length - 1; i >= 0; --i) {
			copy[i] = new HomogeneousPoint3D(points[i]);
		}

		appendControlPoints(copy);
	}

	/**
	 * Adds an array of control points to the b-spline.
	 *
	 * @param controlPoints the control points to add
	 */
	public void addControlPoints(HomogeneousPoint3D[] controlPoints) {

		HomogeneousPoint3D[] copy = new HomogeneousPoint3D[controlPoints.length];

		// copy for safety
		for (int i = controlPoints.length - 1; i >= 0; --i) {
			copy[i] = new HomogeneousPoint3D(controlPoints[i]);
		}

		appendControlPoints(copy);
	}

	/**
	 * Adds a collection of control points to the b-spline.
	 *
	 * @param controlPoints the control points to add
	 */
	public void addControlPoints(Collection<HomogeneousPoint3D> controlPoints) {
		appendControlPoints(controlPoints.toArray(new HomogeneousPoint3D[controlPoints.size()]));
	}

	/**
	 * Appends a control point to the b-spline.
	 *
	 * @param controlPoint the point to append
	 */
	private void appendControlPoint(HomogeneousPoint3D controlPoint) {

		rational = null;

		if (controlPoints == null) {
			controlPoints = new HomogeneousPoint3D[]{controlPoint};
		} else {
			HomogeneousPoint3D[] o = new HomogeneousPoint3D[controlPoints.length + 1];
			System.arraycopy(controlPoints, 0, o, 0, controlPoints.length);
			o[controlPoints.length] = controlPoint;
			controlPoints = o;
		}
	}

	/**
	 * Appends control points to the b-spline.
	 *
	 * @param controlPoints the control points to append
	 */
	private void appendControlPoints(HomogeneousPoint3D[] controlPoints) {

		rational = null;

		final int thisLength;
		if (this.controlPoints == null) {
			thisLength = 0;
			this.controlPoints = new HomogeneousPoint3D[controlPoints.length];
		} else {
			thisLength = this.controlPoints.length;
			HomogeneousPoint3D[] o = new HomogeneousPoint3D[thisLength + controlPoints.length];
			System.arraycopy(this.controlPoints, 0, o, 0, this.controlPoints.length);
			this.controlPoints = o;
		}
		System.arraycopy(controlPoints, 0, this.controlPoints, thisLength, controlPoints.length);
	}

	/**
	 * Returns domain
	 *
	 * @return domain or <code>null</code> if invalid
	 */
	public ParameterRange getDomain() {
		return isValid() ? new SimpleRange(knots[degree], knots[knots.length - degree - 1]) : null;
	}

	/**
	 * Adds an array of knots to the b-spline (must be sorted!).
	 *
	 * @param knots the knots to add
	 */
	public void addKnots(double[] knots) {

		final int thisLength;
		if (this.knots == null) {
			thisLength = 0;
			this.knots = new double[knots.length];
		} else {
			thisLength = this.knots.length;
			double[] o = new double[thisLength + knots.length];
			System.arraycopy(this.knots, 0, o, 0, thisLength);
			this.knots = o;
		}
		System.arraycopy(knots, 0, this.knots, thisLength, knots.length);
	}

	/**
	 * Adds an collection of knots to the b-spline (must be sorted!).
	 *
	 * @param knots the knots to add
	 */
	public void addKnots(Collection<Double> knots) {
		double[] array = new double[knots.size()];
		int i = 0;
		for (double knot : knots) {
			array[i++] = knot;
		}

		addKnots(array);
	}

	/**
	 * Sets knots for b-spline, discarding all existing knots (must be sorted!).
	 *
	 * @param knots the knots to add
	 */
	public void setKnots(double[] knots) {
		if (knots == null) {
			this.knots = null;
		} else {
			this.knots = new double[knots.length];
			System.arraycopy(knots, 0, this.knots, 0, knots.length);
		}
	}

	/**
	 * Calculates multiplicity of given knot (relies on the knots being sorted).
	 *
	 * @param u knot to compute multiplicity for
	 * @return multiplicity of knot <code>u</code>
	 */
	public int multiplicityAt(double u) {

		int multiplicity = 0;

		// scan from the end while knots are not smaller than u
		for (int i = knots.length - 1; i >= 0 && knots[i] >= u; --i) {
			if (knots[i] == u) {
				multiplicity++;
			}
		}

		return multiplicity;
	}

	/**
	 * Inserts the knot <code>u</code> until it reaches the given multiplicity and adjusts the
	 * control points accordingly.
	 *
	 * @param u            the knot to insert
	 * @param multiplicity the requested multiplicity, limited to the degree
	 * @return the resulting multiplicity, or the current multiplicity of <code>u</code> if that is
	 * already larger than the requested one
	 */
	public int insertKnot(double u, int multiplicity) {

		final int s = multiplicityAt(u);

		// A knot of multiplicity above the degree adds nothing to the shape, so the request is
		// capped at the degree.
		if (multiplicity > degree) {
			multiplicity = degree;
		}

		// Knots are never removed: if u already occurs more often than requested, the curve is
		// left untouched and the current count is returned.
		if (multiplicity < s) {
			return s;
		}

		final int p = degree;

		// two buffers which are swapped after each insertion
		HomogeneousPoint3D[][] controlPoints =
				new HomogeneousPoint3D[2][this.controlPoints.length + multiplicity - s];
		double[][] knots = new double[2][this.knots.length + multiplicity - s];

		int knotCount = this.knots.length;
		int cpCount = this.controlPoints.length;

		int o = 0;
		System.arraycopy(this.controlPoints, 0, controlPoints[o], 0, cpCount);
		System.arraycopy(this.knots, 0, knots[o], 0, knotCount);

		int nDst = 0;

		// Each pass inserts u once, so the loop runs multiplicity - s times; knotCount and cpCount
		// grow by one per pass and bound the valid part of the buffers.
		for (int i = 1; i < multiplicity - s + 1; i++) {

			boolean inserted = false;

			for (int j = nDst, dstIndex = nDst; j < knotCount; j++, dstIndex++) {

				// The comparison reads this.knots, which is not replaced until the end, so after
				// the first pass the position found is that of the original vector and not of the
				// buffer being copied.
				if (!inserted && this.knots[j] > u) {
					knots[1 - o][dstIndex++] = u; // store new knot
					// nDst is the index of the last knot not greater than u, i.e. the span
					// containing u; it marks the last control point that gets recomputed.
					nDst = j - 1;
					inserted = true;
				}

				knots[1 - o][dstIndex] = knots[o][j];
			}

			if (nDst >= cpCount) {
				nDst = cpCount - 1;
			}

			// unaffected leading control points
			int j;
			// Control points up to nDst - p lie before the span affected by u and are copied
			// unchanged; the blend below starts at j = nDst - p + 1 and reads j - 1, so nDst must
			// be at least p.
			for (j = 0; j < nDst - p + 1; j++) {
				controlPoints[1 - o][j] = controlPoints[o][j];
			}

			/* calculate new vertex points */
			if (isRational()) {
				// Rational curves blend the weight together with the already weighted coordinates,
				// so the homogeneous form stays consistent.
				for (; j < nDst + 1; j++) {
					// Example for p = 2, knots[o][j] = 0, knots[o][j + p] = 2 and u = 0.5: alpha =
					// 0.25, and the new point is 0.75 * v1 + 0.25 * v2; a zero-length span here
					// divides by zero.
					final double alpha = (u - knots[o][j]) / (knots[o][j + p] - knots[o][j]);
					final HomogeneousPoint3D v1 = controlPoints[o][j - 1];
					final HomogeneousPoint3D v2 = controlPoints[o][j];
					controlPoints[1 - o][j] =
							new HomogeneousPoint3D(
									(1 - alpha) * v1.x + alpha * v2.x,
									(1 - alpha) * v1.y + alpha * v2.y,
									(1 - alpha) * v1.z + alpha * v2.z,
									(1 - alpha) * v1.w + alpha * v2.w
							);
				}
			} else {
				// Non-rational curves keep every weight at exactly 1, which avoids rounding the
				// weight away from 1 and keeps isRational() false.
				for (; j < nDst + 1; j++) {
					final double alpha = (u - knots[o][j]) / (knots[o][j + p] - knots[o][j]);
					final HomogeneousPoint3D v1 = controlPoints[o][j - 1];
					final HomogeneousPoint3D v2 = controlPoints[o][j];
					controlPoints[1 - o][j] =
							new HomogeneousPoint3D(
									(1 - alpha) * v1.x + alpha * v2.x,
									(1 - alpha) * v1.y + alpha * v2.y,
									(1 - alpha) * v1.z + alpha * v2.z,
									1
							);
				}
			}

			// trailing control points are shifted by one
			for (; j <= cpCount; j++) {
				controlPoints[1 - o][j] = controlPoints[o][j - 1];
			}

			knotCount++;
			cpCount++;
			o = 1 - o;
		}

		// After the loop, o points at the buffer written last, so the arrays taken here hold all
		// multiplicity - s insertions; the scratch buffer of the other index is dropped.
		this.knots = knots[o];
		this.controlPoints = controlPoints[o];

		return multiplicity;
	}

	/**
	 * Returns the degree of the b-spline.
	 *
	 * @return the b-spline's degree
	 */
	public int getDegree() {
		return degree;
	}

	/**
	 * Finds the knot span in which u lies (binary search).
	 *
	 * @param degree the degree
	 * @param u      the parameter
	 * @param knots  the knot vector
	 * @return index <code>j</code> such that u&isin;[knots[j],knots[j+1])
	 */
	private static int findSpan(int degree, double u, double[] knots) {

		// n is the index of the last control point, since #knots = #control points + degree + 1.
		final int n = knots.length - 1 - degree - 1;
		// The domain end would otherwise fall into an empty span past the end, so u equal to
		// knots[n + 1] is mapped to the last real span.
		if (u == knots[n + 1]) {
			return n;
		}

		int low = degree;
		int high = n + 1;
		int mid = (low + high) / 2;

		// Starting lastMid one below mid lets the first pass run; if the bisection stops changing
		// mid (e.g. u outside the domain) the loop ends and returns the current mid instead of
		// spinning.
		int lastMid = mid - 1;
		while (u < knots[mid] || u >= knots[mid + 1]) {

			// check for stuck loop
			if (lastMid == mid) {
				break;
			}
			lastMid = mid;

			if (u < knots[mid]) {
				high = mid;
			} else {
				low = mid;
			}
			mid = (low + high) / 2;
		}

		return mid;
	}

	/**
	 * Computes the nonvanishing basis functions at <code>u</code>.
	 *
	 * @param j   knot index (span index) for which U[j] &le; u &lt; U[j+1]
	 * @param u   parameter to compute the p+1 nonzero basis functions for
	 * @param p   degree
	 * @param U   knot vector
	 * @param out output area of size p+1
	 */
	public static void basisFunctions(int j, double u, int p, double[] U, double[] out) {
		double[] left = new double[p + 1];
		double[] right = new double[p + 1];
		// The basis functions are built degree by degree in place: out holds the degree i - 1
		// values while degree i is computed, with saved carrying the right-hand term to the next
		// index.
		out[0] = 1;
		for (int i = 1; i <= p; ++i) {
			left[i] = u - U[j + 1 - i];
			right[i] = U[j + i] - u;
			double saved = 0;
			for (int r = 0; r < i; ++r) {
				// A zero denominator occurs when knots coincide within the span; j must be chosen
				// so that knots[j] < knots[j + 1] to avoid it.
				double temp = out[r] / (right[r + 1] + left[i - r]);
				out[r] = saved + right[r + 1] * temp;
				saved = left[i - r] * temp;
			}
			out[i] = saved;
		}
	}

	/**
	 * Decomposes this b-spline curve into Bézier segments. Unclamped curves are trimmed on a copy
	 * first.
	 *
	 * @return the Bézier segments, or <code>null</code> if this curve is invalid
	 */
	public BezierSegment[] toBezier() {

		if (!isValid()) {
			Debug.c("Trying to decompose invalid spline curve!");
			return null;
		}

		assert knots != null;

		// ensure is clamped
		if (!isClamped()) {
			BSplineCurve cloned = new BSplineCurve(this);
			cloned.trim();
			return cloned.toBezier();
		}

		int i, j;
		int knotInsert;
		double[] alphas;

		// targetIndex equals knots.length - 1, the index of the last knot; currentIdx walks over
		// the interior knot groups up to it.
		final int targetIndex = controlPoints.length - 1 + degree + 1;
		int lastKnotIdx = degree;
		int currentIdx = degree + 1;

		// create container for bezier curves
		List<BezierSegment> result = new LinkedList<BezierSegment>();

		// container for c-points of current segment
		final HomogeneousPoint3D[] cpi = new HomogeneousPoint3D[degree + 1];
		// nextCurve holds the degree - 1 points produced by knot insertion that start the next
		// segment; for degree 1 it is empty.
		final HomogeneousPoint3D[] nextCurve = new HomogeneousPoint3D[degree - 1];
		/* get segments */
		{
			// get points of current segment
			for (j = 0; j <= degree; ++j) {
				cpi[j] = controlPoints[j];
			}

			alphas = new double[degree];

			if (isRational()) {

				while (currentIdx < targetIndex) {

					/* get knot multiplicity */
					int mult = currentIdx;
					// currentIdx is advanced over equal knots so that mult becomes the
					// multiplicity of this breakpoint and currentIdx its last occurrence.
					while (currentIdx < targetIndex - 1 && knots[currentIdx + 1] == knots[currentIdx]) {
						++currentIdx;
					}
					mult = currentIdx - mult + 1;

					// insert knots
					if (mult < degree) {
						final double numerator = knots[currentIdx] - knots[lastKnotIdx];

						for (i = degree; i > mult; i--)
							alphas[i - mult - 1] = numerator / (knots[lastKnotIdx + i] - knots[lastKnotIdx]);

						knotInsert = degree - mult; // knots to insert
						for (j = 1; j <= knotInsert; ++j) {
							int l = knotInsert - j;
							for (i = degree; i >= mult + j; --i) {
								HomogeneousPoint3D vd1 = cpi[i];
								HomogeneousPoint3D vd2 = cpi[i - 1];
								double alpha = alphas[i - mult - j];
								cpi[i] = new HomogeneousPoint3D(
										alpha * vd1.x + (1 - alpha) * vd2.x,
										alpha * vd1.y + (1 - alpha) * vd2.y,
										alpha * vd1.z + (1 - alpha) * vd2.z,
										alpha * vd1.w + (1 - alpha) * vd2.w
								);
							}
							if (currentIdx < targetIndex) {
								// The rightmost point after each insertion step belongs to the
								// next segment, stored from the back so nextCurve ends up in
								// order.
								nextCurve[l] = cpi[degree];
							}
						}
					}

					// create new segment
					result.add(new BezierSegment(cpi));

					if (currentIdx < targetIndex) {
						for (i = 0; i < nextCurve.length; ++i) {
							cpi[i] = nextCurve[i];
						}
						if (currentIdx < targetIndex - 1) {
							// The remaining points of the next segment are taken unchanged from
							// the curve; at a full-multiplicity knot this starts at index 0 and
							// refills the whole segment.
							for (i = degree - Math.min(mult, degree); i <= degree; ++i) {
								int idx = currentIdx - degree + i;
								cpi[i] = this.controlPoints[idx];
							}
						}
						// The breakpoint just processed becomes the left end of the next segment,
						// from which alpha is measured.
						lastKnotIdx = currentIdx++;
					}
				}
			} else { // non-rational version, weights stay 1
				while (currentIdx < targetIndex) {
					/* get knot multiplicity */
					int mult = currentIdx;
					while (currentIdx < targetIndex - 1 && knots[currentIdx + 1] == knots[currentIdx]) {
						currentIdx++;
					}
					mult = currentIdx - mult + 1;

					if (mult < degree) {
						final double numerator = knots[currentIdx] - knots[lastKnotIdx];
						for (i = degree; i > mult; --i)
							alphas[i - mult - 1] = numerator / (knots[lastKnotIdx + i] - knots[lastKnotIdx]);
						knotInsert = degree - mult; // knots to insert
						for (j = 1; j <= knotInsert; ++j) {
							int l = knotInsert - j;
							for (i = degree; i >= mult + j; --i) {
								double alpha = alphas[i - mult - j];
								HomogeneousPoint3D vd1 = cpi[i];
								HomogeneousPoint3D vd2 = cpi[i - 1];
								cpi[i] = new HomogeneousPoint3D(
										alpha * vd1.x + (1 - alpha) * vd2.x,
										alpha * vd1.y + (1 - alpha) * vd2.y,
										alpha * vd1.z + (1 - alpha) * vd2.z,
										1.0);
							}
							if (currentIdx < targetIndex) {
								nextCurve[l] = cpi[degree];
							}
						}
					}
					result.add(new BezierSegment(cpi));
					if (currentIdx < targetIndex) {
						for (i = 0; i < nextCurve.length; ++i) cpi[i] = nextCurve[i];
						if (currentIdx < targetIndex - 1) {
							for (i = degree - Math.min(mult, degree); i <= degree; ++i) {
								int idx = currentIdx - degree + i;
								cpi[i] = this.controlPoints[idx];
							}
						}
						lastKnotIdx = currentIdx++;
					}
				}
			}
		}

		// Copying from a LinkedList by index is quadratic in the segment count.
		final BezierSegment[] segmentArray = new BezierSegment[result.size()];
		for (i = segmentArray.length - 1; i >= 0; --i) {
			segmentArray[i] = result.get(i);
		}
		return segmentArray;
	}

	/**
	 * Approximates this B-spline curve by points. Subdivides recursively until the squared distance
	 * between the approximation and the curve is acceptable.
	 *
	 * @param fitTolerance  fit tolerance, must be positive
	 * @param knotTolerance knot tolerance relative to the smallest knot interval, must be positive
	 * @return array of points, or <code>null</code> if this curve is invalid
	 */
	public Vector3[] approximate(double fitTolerance, double knotTolerance) {

		if (fitTolerance <= 0.0) {
			throw new RuntimeException("fitTolerance must be greater than 0!");
		}

		if (knotTolerance <= 0.0) {
			throw new RuntimeException("knotTolerance must be greater than 0!");
		}

		if (!isValid()) {
			return null;
		}

		assert (knots != null);

		double uMinParam;

		// work on a copy of the knots
		final double[] knots = this.knots.clone();
		final HomogeneousPoint3D[] controlPoints = this.controlPoints;

		final double[] basisFunctions = new double[degree + 1];
		{
			// Normalizing makes tolerances independent of the knot scale, e.g. knots 10..20 with 6
			// points of degree 2 map to 0..4 using a = 4 / 10 = 0.4.
			final double knotOffset = knots[degree];
			// normalize knots so the domain becomes [0, #control points - degree]
			final double a = (controlPoints.length - degree) /
					(knots[knots.length - degree - 1] - knotOffset);

			double lastKnot = Double.NEGATIVE_INFINITY;
			double minInterval = controlPoints.length - degree;
			for (int i = knots.length - 1; i >= 0; --i) {

				knots[i] = a * (knots[i] - knotOffset);

				// lastKnot > 0 skips the first pass (negative infinity) and knots at or below
				// zero, so only intervals inside the normalized domain count toward the minimum.
				if (lastKnot > 0) {
					final double interval = lastKnot - knots[i];
					if (interval > 0.0
							&& interval < minInterval
							) {
						minInterval = interval;
					}
				}
				lastKnot = knots[i];
			}
			uMinParam = knots[degree];
			// The knot tolerance is relative: with a smallest interval of 0.5 and knotTolerance
			// 0.002 subdivision stops at a parameter step of 0.001.
			knotTolerance *= minInterval;
		}
		final SubdivisionNode root = new SubdivisionNode(
				uMinParam,
				evaluateAt(uMinParam, knots, controlPoints, basisFunctions));

		SubdivisionNode node = root;
		// Each non-empty span gets its midpoint and its end as initial nodes, so every span is
		// sampled before refinement.
		for (int i = degree + 1; i < knots.length - degree; ++i) {
			if (knots[i] > knots[i - 1]) {
				final double upar = (knots[i] + knots[i - 1]) / 2.0;
				final Vector3 point = evaluateAt(
						upar,
						knots, controlPoints, basisFunctions);
				SubdivisionNode node2 = new SubdivisionNode(upar, point);
				node.linkNext(node2);
				node = node2;
				node2 = new SubdivisionNode(
						/* u = */knots[i],
						evaluateAt(knots[i],
								knots, controlPoints, basisFunctions));
				node.linkNext(node2);
				node = node2;
			}
		}

		final double fitToleranceSquared = fitTolerance * fitTolerance;

		node = root;

		// Subdivision inserts nodes after node, so the loop also visits and refines newly inserted
		// nodes.
		while (node.next != null) {
			subdivide(fitToleranceSquared,
					knotTolerance,
					findSpan(degree, node.parameter, knots),
					node,
					knots, controlPoints, basisFunctions);
			node = node.next;
		}

		Vector3[] outPoints = root.toPoints();
		return outPoints;
	}

	private void subdivide(double fitToleranceSquared,
						   double knotTolerance,
						   int knotSpan,
						   SubdivisionNode node1, double[] knots, HomogeneousPoint3D[] controlPoints, double[] basisFunctions) {

		// Nodes closer than the fit tolerance need no point between them.
		SubdivisionNode node2 = node1.next;
		// stop if the nodes are already close enough
		Vec3 diff = node2.point.vectorTo(node1.point);
		if (diff.lengthSquared() < fitToleranceSquared) {
			return;
		}

		SubdivisionNode testNode = null;
		double upar = (node2.parameter + node1.parameter) / 2.0;
		Vector3 testPoint = evaluateAt(knotSpan, upar,
				knots, controlPoints, basisFunctions);
		boolean done = false;
		// determine if deviation in middle of interval from line (node1,node2) is acceptable
		double dist2;
		dist2 = testPoint.vectorTo(
				node1.point.plus(diff.multiply(0.5))
		).lengthSquared();
		if (dist2 > 0.0) {
			testNode = new SubdivisionNode(upar, testPoint);
			node1.linkNext(testNode);
			// stop if the parameter interval became too small
			if (testNode.parameter - node1.parameter <= knotTolerance) {
				done = true;
			}
		}
		if (!done && dist2 >= fitToleranceSquared) {
			subdivide(fitToleranceSquared, knotTolerance, knotSpan, node1,
					knots, controlPoints, basisFunctions);
			subdivide(fitToleranceSquared, knotTolerance, knotSpan, testNode,
					knots, controlPoints, basisFunctions);
		}
	}

	private Vector3 evaluateAt(double parameter, double[] knots, HomogeneousPoint3D[] controlPoints, double[] basisFunctions) {
		return evaluateAt(
				findSpan(degree, parameter, knots),
				parameter,
				knots, controlPoints, basisFunctions
		);
	}

	private Vector3 evaluateAt(int knotSpan, double parameter, double[] knots, HomogeneousPoint3D[] controlPoints, double[] basisFunctions) {

		if (!isValid()) {
			return null;
		}

		basisFunctions(
				knotSpan, parameter,
				this.degree, knots,
				basisFunctions
		);
		// Summing weighted control points in homogeneous form and converting at the end yields the
		// rational point when weights differ from 1.
		final HomogeneousPoint3D point = new HomogeneousPoint3D(0, 0, 0, 0);
		for (int i = 0; i <= this.degree; ++i) {
			final HomogeneousPoint3D cp = controlPoints[knotSpan - this.degree + i];
			point.add(cp.scale(basisFunctions[i]));
		}
		return point.toMutable();
	}

	/**
	 * Interpolate a set of points with a spline.
	 *
	 * @param parameterizer the initial parameterization
	 * @param points      constraint points, at least 2
	 * @return a spline curve degree 3 (cubic)
	 */
	public static BSplineCurve interpolate(ArcLengthMethod parameterizer, List<? extends Point2> points) {
		if (points.size() < 2) {
			throw new IllegalArgumentException("Not enough fix points (need at least 2): " + points.size());
		}

		// Two and three points are handled separately because the tangent iteration below uses
		// three points at each end.
		double[] parameterization = parameterizer.cumulativeLengths(points);
		if (points.size() == 2) {
			return interpolateTwo(parameterization, points);
		} else if (points.size() == 3) {
			return interpolateThree(parameterization, points);
		}

		int n = parameterization.length - 1;
		double u;
		Vec3 c0;
		Vec3 cf;

		// create initial tangents of cubic spline
		double a0 = 3.0 / (parameterization[1] - parameterization[0]);
		c0 = points.get(1).vectorTo(points.get(0)).multiply(1.0).subtract(
				points.get(2).vectorTo(points.get(1)).multiply(0.5)
		).multiply(a0);

		double af = 3.0 / (parameterization[n] - parameterization[n - 1]);
		cf = points.get(n).vectorTo(points.get(n - 1)).multiply(1.0).subtract(
						points.get(n - 1).vectorTo(
								points.get(n - 2)
						)
						.multiply(0.5)
		).multiply(af);

		// inverse squared tangent lengths, used for relative changes
		double ai0 = 1.0 / c0.lengthSquared();
		double aif = 1.0 / cf.lengthSquared();

		u = (parameterization[1] + parameterization[2] - 2.0 * parameterization[0]) /
				(parameterization[1] - parameterization[0]);
		double uf = (2.0 * parameterization[n] - parameterization[n - 1] - parameterization[n - 2]) /
				(parameterization[n] - parameterization[n - 1]);
		// Start values near half of Double.MAX_VALUE keep their sum finite while forcing at least
		// one iteration.
		double c0MagnitudeChange = 8.988465674311579E307;
		double cfMagnitudeChange = 8.988465674311579E307;
		BSplineCurve result = null;

		int iterations = 4096;
		double thresh = 1.0e-20;

		// iterate end tangents until they stabilize
		while (c0MagnitudeChange + cfMagnitudeChange > thresh) {

			Vec3 oldc0 = c0;
			Vec3 oldcf = cf;

			result = interpolateWithTangents(parameterization, points, c0, cf);
			// calculate new c0 from the first three control points
			HomogeneousPoint3D[] cps = result.getControlPoints();
			assert cps != null;
			Vector3 p0 = cps[0].toMutable();
			assert p0 != null;
			Vector3 p1 = cps[1].toMutable();
			assert p1 != null;
			Vector3 p2 = cps[2].toMutable();
			assert p2 != null;
			c0 = p1.vectorTo(p0)
					.add(p2.vectorTo(p0).multiply(1.0 / u))
					.multiply(0.5).multiply(a0);
			c0MagnitudeChange = ai0 * c0.subtract(oldc0).lengthSquared();

			// calculate new cf from the last three control points
			Vector3 pn = cps[cps.length - 1].toMutable();
			assert pn != null;
			Vector3 pn1 = cps[cps.length - 2].toMutable();
			assert pn1 != null;
			Vector3 pn2 = cps[cps.length - 3].toMutable();
			assert pn2 != null;
			cf = pn.vectorTo(pn1).add(pn.vectorTo(pn2).multiply(1.0 / uf)).multiply(0.5).multiply(af);
			cfMagnitudeChange = aif * cf.subtract(oldcf).lengthSquared();

			// give up after too many iterations
			if (--iterations <= 0) {
				throw new InternalError("Cannot determine spline interpolation!");
			}
		}
		assert result != null;
		return result;
	}

	public static BSplineCurve interpolateWithTangents(ArcLengthMethod parameterizer, List<? extends Point2> points, Vec3 c0, Vec3 cf) {

		if (points.size() < 2) {
			throw new IllegalArgumentException("Not enough fix points (need at least 2): " + points.size());
		}

		final double[] initialParameterization = parameterizer.cumulativeLengths(points);
		return interpolateWithTangents(initialParameterization, points, c0, cf);
	}

	private static BSplineCurve interpolateWithTangents(double[] initialParameterization, List<? extends Point2> points, Vec3 c0, Vec3 cf) {

		int n = initialParameterization.length - 1;
		final int degree = 3;
		// Knots are the parameters with degree copies of the first value before and degree copies
		// of the last value after, giving n + 1 + 2 * degree knots for n + degree control points.
		final double[] knots = new double[(n + 1) + degree + 1 + degree - 1];
		Arrays.fill(knots, 0, degree, initialParameterization[0]);
		System.arraycopy(initialParameterization, 0, knots, degree, initialParameterization.length);
		Arrays.fill(knots, n + degree + 1, n + degree + 1 + degree, initialParameterization[n]);

		// Inner entries start as Point2.ORIGIN and are overwritten by the solver; for n = 1
		// only the four end entries are set.
		Point2[] cpi = new Point2[n + degree];
		Arrays.fill(cpi, Point2.ORIGIN);
		cpi[0] = points.get(0);

		// start tangent
		cpi[1] = points.get(0).plus(c0.multiply(knots[4] / degree));

		// end tangent
		cpi[n + 2] = points.get(n);
		cpi[n + 1] = points.get(n).minus(cf.multiply((knots[n + degree] - knots[n + degree - 1]) / degree));

		if (n > 1) {

			// solve the tridiagonal system for the inner control points
			double[] Nn1 = new double[degree + 1];
			double[] aik = new double[n + 1];

			// Each row of the tridiagonal system uses the three nonzero cubic basis values at a
			// parameter; forward elimination keeps the divisors in aik.
			basisFunctions(degree + 1, knots[degree + 1], degree, knots, Nn1);

			double N_0 = Nn1[1];

			Vector3 rk1 = new Vector3(points.get(1));
			subtractScaled(rk1, cpi[1], Nn1[0]);
			divide(rk1, N_0);
			cpi[2] = rk1;

			for (int i = 3; i < n; ++i) {

				aik[i] = Nn1[2] / N_0;

				basisFunctions(i + 2, knots[i + 2], degree, knots, Nn1);

				N_0 = Nn1[1] - Nn1[0] * aik[i];
				Vector3 rk1b = new Vector3(points.get(i - 1));
				subtractScaled(rk1b, cpi[i - 1], Nn1[0]);
				divide(rk1b, N_0);
				cpi[i] = rk1b;
			}

			aik[n] = Nn1[2] / N_0;

			basisFunctions(n + 2, knots[n + 2], degree, knots, Nn1);

			double N_n = Nn1[1] - Nn1[0] * aik[n];

			Vector3 rk1i = new Vector3(points.get(n - 1));
			subtractScaled(rk1i, cpi[n + 1], Nn1[2]);
			subtractScaled(rk1i, cpi[n - 1], Nn1[0]);
			divide(rk1i, N_n);

			cpi[n] = rk1i;

			if (n > 2) {

				// back substitution
				for (int i = n - 1; i >= 2; --i) {
					// Back substitution subtracts the next solved point times the stored factor
					// from each inner point, from the end toward index 2.
					subtractScaled((Vector3) cpi[i], cpi[i + 1], aik[i + 1]);
				}

			} else {
				// With n = 2 there is no back substitution; the single inner point is scaled by
				// 0.75.
				scale(rk1i, 0.75);
			}
		}

		return new BSplineCurve(degree, knots, cpi);
	}

	private static void scale(Vector3 p, double s) {
		p.set(s * p.getX(), s * p.getY(), s * p.getZ());
	}

	private static void divide(Vector3 p, double s) {
		scale(p, 1.0 / s);
	}

	private static void subtractScaled(Vector3 p, Coords3D p2, double s) {
		p.set(p.x - s * p2.getX(), p.y - s * p2.getY(), p.z - s * p2.getZ());
	}

	/**
	 * Interpolate two points
	 *
	 * @param parameterization the initial parameterization
	 * @param points invariant points
	 * @return new spline
	 */
	private static BSplineCurve interpolateTwo(double[] parameterization, List<? extends Point2> points) {

		assert (parameterization.length == 2 && points.size() == 2);

		final int degree = 3;
		// Two points give 2 + 6 = 8 knots for 4 control points, i.e. a single cubic Bézier
		// segment.
		final double[] knots = new double[parameterization.length + degree * 2];
		// first knot with multiplicity 4
		Arrays.fill(knots, 0, degree + 1, parameterization[0]);
		System.arraycopy(parameterization, 0, knots, degree, parameterization.length);
		// last knot with multiplicity 4
		Arrays.fill(knots, degree + 1, knots.length, parameterization[1]);
		// Inner points at one third of the chord make the cubic a straight line with uniform
		// speed.
		Vec3 tangent = points.get(1).vectorTo(points.get(0)).multiply((double) 1 / 3);
		Point2[] cpi = new Point2[]{
				points.get(0),
				points.get(0).plus(tangent),
				points.get(1).minus(tangent),
				points.get(1)
		};
		return new BSplineCurve(degree, knots, cpi);
	}

	/**
	 * Interpolate three points
	 *
	 * @param parameterization the initial parameterization
	 * @param points invariant points
	 * @return new spline
	 */
	private static BSplineCurve interpolateThree(double[] parameterization, List<? extends Point2> points) {

		assert (parameterization.length == 3) && (points.size() == 3);

		final int degree = 3;

		// parameter intervals
		final double p = (parameterization[1] - parameterization[0]);
		final double o = (parameterization[2] - parameterization[1]);

		final int top = parameterization.length - 1;

		// new knots
		final double[] knots = new double[parameterization.length + degree * 2];
		Arrays.fill(knots, 0, degree, parameterization[0]);
		System.arraycopy(parameterization, 0, knots, degree, parameterization.length);
		Arrays.fill(knots, top + degree + 1, top + degree + 1 + degree, parameterization[top]);

		double[] basisFunctions = new double[degree + 1];
		basisFunctions(degree + 1, parameterization[1], degree, knots, basisFunctions);

		Point32 p0v = new Point32(points.get(0));
		Point32 p1v = new Point32(points.get(1));
		Point32 p2v = new Point32(points.get(2));

		// middle control point
		Vec3 q = p1v.subtract(
				p0v.multiply((basisFunctions[0] * (p + o) / (2.0 * p + o)))
		);
		q = q.subtract(p2v.multiply((basisFunctions[2] * (p + o) / (p + 2.0 * o))));
		q = q.multiply(1.0 / (basisFunctions[0] * p / (2.0 * p + o) +
				basisFunctions[1] +
				basisFunctions[2] * o / (p + 2.0 * o)));

		Point2[] cpi = new Point2[degree * 2 - 1];

		// exact
		cpi[0] = points.get(0);
		// middle
		cpi[2] = new Point3(q);
		// exact
		cpi[4] = points.get(2);

		// calculate remaining control vertices
		Vec3 f0 = cpi[2].vectorTo(cpi[0]);
		Vec3 f1 = cpi[2].vectorTo(cpi[4]);

		cpi[1] = (cpi[0]).plus(f0.multiply(p / (2.0 * p + o)));
		cpi[3] = (cpi[4]).plus(f1.multiply(o / (p + 2.0 * o)));

		return new BSplineCurve(degree, knots, cpi);
	}

	/**
	 * Getter method for used knots.
	 *
	 * @return the used knots
	 */
	public double[] getKnots() {
		if (knots == null) {
			return EmptyArrays.EMPTY_DOUBLES;
		}
		double[] knots2 = new double[knots.length];
		System.arraycopy(knots, 0, knots2, 0, knots2.length);
		return knots2;
	}

	/**
	 * Getter method for used control points.
	 *
	 * @return copies of the used control points
	 */
	public HomogeneousPoint3D[] getControlPoints() {
		return copyControlPoints(controlPoints);
	}

	/**
	 * Returns a (deep) copy of the given array of control points.
	 *
	 * @param controlPoints the control points to be (deep) copied
	 * @return the copied control points
	 */
	static HomogeneousPoint3D[] copyControlPoints(HomogeneousPoint3D[] controlPoints) {
		if (controlPoints == null) {
			return null;
		}
		HomogeneousPoint3D[] newCps = new HomogeneousPoint3D[controlPoints.length];
		for (int i = 0; i < controlPoints.length; i++) {
			newCps[i] = new HomogeneousPoint3D(controlPoints[i]);
		}
		return newCps;
	}

	/**
	 * Returns this b-spline as a shape. Auto-calculates approximation quality.
	 *
	 * @param isClosed          whether the path is closed
	 * @param flatnessCriterion criterion as how precise the generated shape should be
	 * @return shape containing the path, or <code>null</code> if this curve is invalid
	 */
	public Shape toShape(boolean isClosed, NumericTolerance flatnessCriterion) {

		// The flatness is computed before the validity check and relies only on the control
		// polygon.
		final double approximationQuality = flatnessFor(flatnessCriterion);

		if (!isValid()) {
			return null;
		}

		final ShapeWriter path = ClipUtils.newPath(WindingRule.EvenOdd);

		// Rational curves and degrees above 3 cannot be drawn as Bézier path elements, so they are
		// approximated by line segments.
		if (isRational() || degree > 3) {

			// perform approximation of curve
			Vector3[] points = approximate(
					Math.abs(approximationQuality),
					0.002
			);

			assert points != null;

			// add line segments
			for (int i = 0; i < points.length; ++i) {
				if (i == 0) {
					path.moveTo(points[i].x, points[i].y);
				} else {
					path.lineTo(points[i].x, points[i].y);
				}
			}

		} else {
			// perform bezier decomposition
			final BezierSegment[] bezier = toBezier();
			if (bezier == null) {
				return null;
			}

			// add segments
			for (int i = 0; i < bezier.length; ++i) {

				HomogeneousPoint3D[] cpi = bezier[i].getControlPoints();
				if (i == 0) {
					path.moveTo(cpi[0].x, cpi[0].y);
				}

				switch (cpi.length) {
					case 2:
						// line
						path.lineTo(cpi[1].x, cpi[1].y);
						break;
					case 3:
						// quadratic bezier
						path.quadTo(cpi[1].x, cpi[1].y, cpi[2].x, cpi[2].y);
						break;
					case 4:
						// cubic bezier
						path.curveTo(cpi[1].x, cpi[1].y,
								cpi[2].x, cpi[2].y,
								cpi[3].x, cpi[3].y);
						break;
					// Segments with more than four points only appear for degree above 3, which
					// the branch above already handles.
					default:
						break;
				}
			}

		}

		if (isClosed) {
			path.closePath();
		}

		path.trimToSize();

		return path;
	}

	/**
	 * Check if curve is valid: enough control points, matching knot count, finite ascending knots
	 * and valid control points.
	 *
	 * @return <code>true</code> if valid
	 */
	public boolean isValid() {
		// must have control points and knots
		if (controlPoints == null || knots == null) {
			return false;
		}
		// at least degree + 1 control points
		if (controlPoints.length < degree + 1) {
			return false;
		}
		// #knots == #control points + degree + 1
		if (knots.length != controlPoints.length + degree + 1) {
			return false;
		}

		// knots must be ascending and finite
		if (!NumberUtil.isFinite(knots[0])) {
			return false;
		}
		for (int i = 1; i < knots.length; ++i) {
			if (!NumberUtil.isFinite(knots[i])) {
				return false;
			}
			if (knots[i] < knots[i - 1]) {
				return false;
			}
		}

		// control points must be valid
		for (HomogeneousPoint3D controlPoint : controlPoints) {
			if (!controlPoint.isFinite()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns true if the first <code>degree + 1</code> knots are equal and the last
	 * <code>degree + 1</code> knots are equal.
	 *
	 * @return <code>true</code> if the curve is clamped at both ends
	 */
	public boolean isClamped() {

		if (knots == null || knots.length < degree + 1) {
			return false;
		}

		for (int i = 0; i < degree; ++i) {
			if (knots[i] != knots[i + 1]) {
				return false;
			}
		}

		// The last degree + 1 knots are compared pairwise from knots.length - degree on.
		for (int i = knots.length - degree; i < knots.length; ++i) {
			if (knots[i] != knots[i - 1]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Trims the b-spline curve at both ends so that it is clamped, dropping knots and control
	 * points outside the domain.
	 */
	public void trim() {
		trimStart();
		trimEnd();
	}

	/**
	 * @see #trim()
	 */
	public void trimStart() {
		if (!isValid()) {
			return;
		}

		assert knots != null;
		final double minKnot = knots[degree];
		// If the start knot lacks full multiplicity it is raised to degree, and then one outer
		// knot replaces the leading ones.
		if (multiplicityAt(minKnot) < degree + 1) {

			insertKnot(minKnot, degree);

			// replace the leading knots by the start knot
			double[] newKnots = new double[knots.length - degree + 1];
			newKnots[0] = minKnot;
			System.arraycopy(knots, degree, newKnots, 1, knots.length - degree);

			// drop leading control points
			HomogeneousPoint3D[] newCps = new HomogeneousPoint3D[controlPoints.length - degree + 1];
			System.arraycopy(
					controlPoints, degree - 1,
					newCps, 0,
					controlPoints.length - degree + 1
			);

			// set new
			this.knots = newKnots;
			this.controlPoints = newCps;

		} else {

			if (knots[0] == knots[degree]) {
				// already clamped at the start
				return;
			}

			int firstused = 1;
			// The leading knots before the first copy of knots[degree] and as many control points
			// are removed.
			while (knots[firstused] != knots[degree]) {
				firstused++;
			}

			// shift knots (i.e., delete first elements up to index firstused)
			{
				double[] newKnots = new double[knots.length - firstused];
				System.arraycopy(knots, firstused, newKnots, 0, newKnots.length);
				knots = newKnots;
			}

			// shift control points
			{
				HomogeneousPoint3D[] newCps = new HomogeneousPoint3D[controlPoints.length - firstused];
				System.arraycopy(controlPoints, firstused, newCps, 0, newCps.length);
				controlPoints = newCps;
			}
		}
	}

	/**
	 * @see #trim()
	 */
	public void trimEnd() {
		if (!isValid()) {
			return;
		}
		assert knots != null;
		final double maxKnot = knots[knots.length - degree - 1];
		if (multiplicityAt(maxKnot) < degree + 1) {

			insertKnot(maxKnot, degree);

			// replace the trailing knots by the end knot
			double[] newKnots = new double[knots.length - degree + 1];
			newKnots[newKnots.length - 1] = maxKnot;
			System.arraycopy(knots, 0, newKnots, 0, knots.length - degree);

			// drop trailing control points
			HomogeneousPoint3D[] newCps = new HomogeneousPoint3D[controlPoints.length - degree + 1];
			System.arraycopy(controlPoints, 0, newCps, 0, controlPoints.length - degree + 1);

			// set new
			this.knots = newKnots;
			this.controlPoints = newCps;

		} else {
			if (knots[knots.length - 1] == knots[knots.length - degree - 1]) {
				// already clamped at the end
				return;
			}

			final double maxKnotValue = knots[knots.length - degree - 1];
			int lastUsed = 1;
			// lastUsed counts trailing knots after the last copy of the end knot; the same number
			// of control points is dropped.
			while (knots[knots.length - lastUsed - 1] != maxKnotValue) {
				lastUsed++;
			}

			// shift knots (i.e., delete last lastUsed elements)
			{
				double[] newKnots = new double[knots.length - lastUsed];
				System.arraycopy(knots, 0, newKnots, 0, newKnots.length);
				knots = newKnots;
			}

			// shift control points
			{
				HomogeneousPoint3D[] newCps = new HomogeneousPoint3D[controlPoints.length - lastUsed];
				System.arraycopy(controlPoints, 0, newCps, 0, newCps.length);
				controlPoints = newCps;
			}
		}
	}

	/**
	 * Returns the box of the control points (the control polygon's bounds), which may be larger
	 * than the curve; it is invalid if there are no control points.
	 *
	 * @return the bounds of the control points
	 */
	public BoundingBox toPath() {

		final BoundingBox generalPath = new BoundingBoxImpl();

		if (controlPoints != null) {
			// Points at infinity (w 0, whose conversion yields null) are skipped.
			for (int i = controlPoints.length - 1; i >= 0; --i) {
				Vector3 point = controlPoints[i].toMutable();
				if (point != null) {
					generalPath.add(point);
				}
			}
		}

		return generalPath;
	}

	private double flatnessFor(NumericTolerance criterion) {

		final BoundingBox polygon = toPath();

		if (polygon.isValid()) {
			final Point32 diff = polygon.getSize();
			// An empty box uses the criterion's fallback; otherwise the tolerance is measured on
			// the largest extent of the control point box.
			return criterion.toleranceFor(Math.max(
					diff.getX(),
					Math.max(diff.getY(), diff.getZ())
			));
		} else {
			// default criterion fallback
			return criterion.getEpsilon();
		}

	}
}
