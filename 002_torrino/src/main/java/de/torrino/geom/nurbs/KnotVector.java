/*
 * Holds a validated, non-decreasing B-spline knot sequence with its degree and an optional period,
 * and evaluates and edits NURBS curves through it. Each constructor checks the knots, then caches
 * the parameter range knots[degree]..knots[length-degree-1] and the distinct span borders in that
 * range. A curve point is found by normalizing the parameter, locating its span with findSpan,
 * evaluating the degree+1 nonzero basis functions there and summing the weighted control points of
 * that span. Knot insertion, splitting and clamping leave the receiver unchanged and return new
 * knot vector and control polygon pairs. storeXml and fromXmlElement write and read degree, knots
 * and the optional period.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.DoubleIndexable;
import de.torrino.generics.Empty;
import de.torrino.generics.Indexable;
import de.torrino.generics.MutableDoubleIndexable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Pair;
import de.torrino.generics.Primitives;
import de.torrino.generics.Types;
import de.torrino.generics.function.DoubleOperator1;
import de.torrino.generics.mda.SmallTwoDimensionalDoubleArray;
import de.torrino.generics.mda.TwoDimensionalDoubleArray;
import de.torrino.generics.mda.TwoDimensionalDoubleReadAccess;
import de.torrino.geom.BasicInterval;
import de.torrino.geom.Interval;
import de.torrino.io.xml.SimpleXmlWriter;
import de.torrino.io.xml.XmlTool;
import de.torrino.math.MathUtil;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.util.debug.Debug;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads as a DoubleIndexable over the knots themselves, so size() and get() give the knot count
 * and knot values, not control points or spans.
 */
public class KnotVector implements DoubleIndexable
{
	static final String XML_TAG_KNOTVECTOR="knotvector";
	private final static String XML_ATTR_DEGREE="degree";
	private final static String XML_ATTR_KNOTS="knots";
	private static final String XML_ATTR_PERIOD = "period";
	private final static String XML_TAG_KNOT="knot";
	private final static String XML_ATTR_VALUE="value";
	/** Rows of Pascal's triangle, row k holds the binomial coefficients of k. */
	static final int[][] BINOMINAL_COEFFICIENTS=new int[32][];

	/**
	 * Fills rows 0 to 31 of Pascal's triangle: both ends of each row are 1, and each inner entry
	 * is the sum of the two entries above it; for example row 3 (1,3,3,1) gives row 4 (1,4,6,4,1).
	 * Rows 0 and 1 skip the inner loop, so the empty start row is never read. A sum that wraps to
	 * a negative int is only reported on stderr.
	 */
	static
	{
		int[] previous=Empty.INT_ARRAY;
		for(int k=0;k<BINOMINAL_COEFFICIENTS.length;k++)
		{
			int[] v=BINOMINAL_COEFFICIENTS[k]=new int[k+1];

			v[0]=1;
			v[v.length-1]=1;

			for(int i=1;i<v.length-1;i++)
			{
				v[i]=previous[i-1]+previous[i];
				if (v[i]<0)
				{
					System.err.printf("Binominal coefficient overflow! k=%d, k=%d\n",k,i);
				}
			}

			previous=v;
		}
	}

	/**
	 * Relative tolerance used by normalizeParameter: a parameter outside the range by at most this
	 * times the period extent (or uRange without a period) snaps to the border. With range 0 to 10
	 * and no period, u = -0.000005 is within 1e-5 and becomes 0.
	 */
	private final static double BORDER_EPSILON=1e-6;

	/**
	 * Degree 1 with knots 0,0,1,1: minU = knots[1] = 0, maxU = knots[2] = 1, and it needs 4-1-1 =
	 * 2 control points.
	 */
	public static final KnotVector LINEAR_0_1=new KnotVector(1,0,0,1,1);

	private final int degree;
	@NotNull
	final double knots[];
	/**
	 * minU, maxU and uRange are fixed in the constructor; uRange is never zero, since the
	 * constructor rejects that.
	 */
	private final double minU;
	private final double maxU;
	private final double uRange;
	@Nullable
	private final Interval period;

	@NotNull
	private final DoubleIndexable validKnotSpans;

	public KnotVector(int degree, @NotNull double... knots)
	{
		// The varargs array is cloned, so later changes to the caller's array do not reach this
		// vector.
		this(true, degree, null, knots);
	}

	public KnotVector(int degree, @NotNull DoubleIndexable values)
	{
		// Passes doCloneKnots false, so the array returned by toArray is stored as is.
		this(false, degree, null, values.toArray());
	}

	public KnotVector(int degree, @Nullable Interval period, @NotNull double... knots)
	{
		this(true, degree, period, knots);
	}

	public KnotVector(int degree, @Nullable Interval period, @NotNull DoubleIndexable values)
	{
		this(false, degree, period, values.toArray());
	}

	/**
	 * check runs first because it guarantees at least 2*degree+1 knots, which keeps knots[degree]
	 * and knots[length-degree-1] valid indices. Example: degree 2 with knots 0,0,0,1,2,2,2 gives
	 * minU = knots[2] = 0, maxU = knots[4] = 2 and uRange 2. doCloneKnots false shares the given
	 * array, as periodic() does with this vector's own knots.
	 */
	KnotVector(boolean doCloneKnots, int degree, @Nullable Interval period, @NotNull double[] knots)
	{
		check(degree, knots);

		this.degree=degree;
		this.knots=doCloneKnots ? knots.clone() : knots;
		this.minU=knots[degree];
		this.maxU=knots[knots.length-degree-1];
		this.uRange=maxU-minU;

		if (uRange == 0.0)
		{
			throw new IllegalArgumentException("Knots define no span, minimal and maximal possible values are equal!");
		}

		this.period=period;
		if (this.period != null)
		{
			// Only a period shorter than the range is rejected, and only when the relative
			// difference exceeds 1e-12; a longer period is accepted as is.
			if (this.period.getExtent() < this.uRange && this.uRange > 0)
			{
				// The period is shorter than possible range
				// For small differences we can live with that...
				if (Math.abs(1 - this.period.getExtent() / this.uRange)>1e-12) {
					throw new IllegalArgumentException(String.format(
							"Knot vector has u range %s, but its period is shorter (%s)!",
							this.uRange,
							this.period.getExtent()));
				}
			}
		}

		// Must come last, since it reads knots, degree and minU.
		this.validKnotSpans=createValidKnotSpans();
	}

	public int getDegree()
	{
		return degree;
	}

	public boolean isPeriodic()
	{
		// Needs exact equality of the extents; a period longer than the range gives false,
		// although normalizeParameter and isInRange still use that period.
		return period!=null && uRange == period.getExtent();
	}

	public boolean isUnbound()
	{
		// Degree 1 skips range checks in isInRange and normalizeParameter, and findSpan maps
		// outside values to the first or last span, so such curves extrapolate.
		return degree == 1;
	}

	public boolean isSimpleLinear()
	{
		// With four knots at degree 1, getRequiredNumberOfControlPoints is 2, a single line
		// segment.
		return degree == 1 && knots.length == 4;
	}

	/**
	 * Gaps are compared exactly. Zero gaps before the first nonzero gap leave step at 0 and pass;
	 * after that any gap that differs, a zero gap included, returns false. Example: 1,2,3,4 gives
	 * true, 0,1,2,2 gives false.
	 */
	public boolean isUniform()
	{
		double step = 0;
		double previousKnot = knots[0];

		for(int i = 1; i < knots.length; i++)
		{
			double knot = knots[i];
			double knotSpanSize = knot - previousKnot;
			if (knotSpanSize != step)
			{
				if (step != 0)
				{
					// Nope, knot spacing is not uniform!
					return false;
				}
				step = knotSpanSize;
			}
			previousKnot = knot;
		}

		return true;
	}

	public boolean isBezier()
	{
		// 2*degree+2 clamped knots mean exactly degree+1 control points, a single segment, e.g.
		// 0,0,0,0,1,1,1,1 for degree 3.
		return size() == 2 * degree + 2 && isClamped();
	}

	/**
	 * Returns whether the given parameter is in range regarding this knotvector.
	 *
	 * @param u the parameter to check
	 *
	 * @return <code>true</code> if the parameter is in the defined range
	 */
	public boolean isInRange(double u) {
		return isInRange(degree, u, minU, maxU, period);
	}

	/**
	 * Degree 1 accepts every u; with a period the test is done by inPeriodicRange, otherwise it is
	 * the closed interval minU to maxU.
	 */
	public static boolean isInRange(int degree, double u, double minU, double maxU, @Nullable Interval period)
	{
		return degree == 1 || (period != null
							   ? inPeriodicRange(u, minU, maxU, period)
							   : (minU <= u && u <= maxU));
	}

	/**
	 * Returns the interval intersection of the valid parameter range with a given interval,
	 * taking the period into account
	 *
	 * @param valueInterval the interval to intersect
	 *
	 * @return the intersection (which might be invalid/empty)
	 */
	@NotNull
	public Interval intersect(@NotNull Interval valueInterval)
	{
		// periodicIntersect may give the overlap in pieces. One piece is returned as is; two
		// pieces that touch the period start and end form one interval across the wrap, so with
		// period 0 to 10 the pieces 8..10 and 0..2 become 8 to 12. Two pieces that do not touch
		// both ends fall through to default, log an error and give INVALID, as do three or more.
		if (period != null)
		{
			Indexable<Interval> result = getParameterInterval().periodicIntersect(valueInterval, period);
			switch(result.size()) {
				case 0:
					return Interval.INVALID;
				case 1:
					return result.get(0);
				case 2: {
					if (result.first().getStart() == period.getStart()
						&& result.last().getEnd() == period.getEnd()) {
						Debug.warn("Out of periodic range intersection: %1 intersect %2 on period %3 gave %4", getParameterInterval(), valueInterval, period, result);
						return Interval.create(result.last().getStart(), result.first().getEnd()+period.getExtent());
					}
				}
				default:
					// Nothing to do
			}
			Debug.error("Intersection resulted in disjunct intervals: %1 intersect %2 on period %3 gave %4", getParameterInterval(), valueInterval, period, result);
			return Interval.INVALID;
		}
		else
		{
			// Without a period the plain interval intersection is enough.
			return getParameterInterval().intersect(valueInterval);
		}
	}

	@NotNull
	public DoubleIndexable getKnots()
	{
		return DoubleIndexable.viewArray(knots);
	}

	@Override
	public int size()
	{
		return knots.length;
	}

	public double getKnot(int index)
	{
		return knots[index];
	}

	@Override
	public double get(int index)
	{
		return knots[index];
	}

	@Override
	@NotNull
	public double[] toArray()
	{
		// A clone, so changes to the returned array do not alter this vector.
		return knots.clone();
	}

	@Override
	public int addToArray(@NotNull double[] target, int whereTo, int whatFrom, int howMany) {
		// Copies howMany knots from index whatFrom into target at whereTo and returns the next
		// free target index; bad bounds throw from System.arraycopy.
		System.arraycopy(knots, whatFrom, target, whereTo, howMany);
		return whereTo + howMany;
	}

	public double getMinParameterValue()
	{
		return minU;
	}

	public double getMaxParameterValue()
	{
		return maxU;
	}

	public double getParameterRange()
	{
		return uRange;
	}

	public double getSpanRange(int index)
	{
		// The index of maxU has no span after it inside the range, so it is moved down one to
		// measure the last span. Degree 2 with 0,0,0,1,2,2,2: index 4 becomes 3, giving
		// knots[4]-knots[3] = 1. Other indices give knots[i+1]-knots[i], which is 0 between
		// repeated knots.
		if (index == knots.length-degree-1)
		{
			index--;
		}
		return knots[index+1]-knots[index];
	}

	@Nullable
	public Interval getPeriod()
	{
		return period;
	}

	@NotNull
	public Interval getParameterInterval()
	{
		return new BasicInterval(getMinParameterValue(), getMaxParameterValue());
	}

	@NotNull
	KnotVector sub(int start, int end)
	{
		// The full range returns this; any other slice is copied and rechecked, so it needs at
		// least 2*degree+1 knots and a nonzero range or the constructor throws.
		if (start == 0 && end == size())
		{
			return this;
		}
		return new KnotVector(degree, period, Arrays.copyOfRange(knots, start, end));
	}

	/**
	 * Rules enforced: degree at least 1, at least 2*degree+1 knots (5 for degree 2), every knot
	 * passing MathUtil.isSane, and no knot smaller than its predecessor. Equal neighbours are
	 * allowed, since they express knot multiplicity.
	 */
	private static void check(int degree, double[] knots)
	{
		if (degree<1)
		{
			throw new IllegalArgumentException(String.format("Invalid degree (need at least 1): %d", degree));
		}

		if (knots.length<degree*2+1)
		{
			throw new IllegalArgumentException(String.format("Not enough knots (%d) for the given degree (%d)!",
					knots.length, degree));
		}

		if (!MathUtil.isSane(knots[0]))
		{
			throw new IllegalArgumentException(String.format("Got insane knot value for index 0: %f!",
					knots[0]));
		}

		for(int i=1; i<knots.length; i++)
		{
			if (!MathUtil.isSane(knots[i]))
			{
				throw new IllegalArgumentException(String.format("Got insane knot value for index %d: %f!",
						i, knots[i]));
			}
			if (knots[i]<knots[i-1])
			{
				throw new IllegalArgumentException(String.format("Negative knot span %d to %d: %f, %f!",
						i-1, i, knots[i-1], knots[i]));
			}
		}
	}

	void checkMatch(@NotNull ControlPolygon<?, ?, ?, ?, ?> polygon)
	{
		if (!isValidFor(polygon))
		{
			throw new IllegalArgumentException("Invalid combination of knot vector and control polygon!");
		}
	}

	void checkMatchU(@NotNull ControlMesh<?, ?, ?> mesh)
	{
		if (!isValidForU(mesh))
		{
			throw new IllegalArgumentException("Invalid combination of U knot vector and control mesh!");
		}
	}

	void checkMatchV(@NotNull ControlMesh<?, ?, ?> mesh)
	{
		if (!isValidForV(mesh))
		{
			throw new IllegalArgumentException("Invalid combination of V knot vector and control mesh!");
		}
	}

	public double normalizeParameter(double u)
	{
		return normalizeParameter(degree, u, minU, maxU, period);
	}

	/**
	 * NaN always throws. For degrees above 1, values just outside the range snap to the border,
	 * values further off are moved into the range with toPeriodicRange when there is a period, and
	 * otherwise throw. With minU 0, maxU 4 and no period, u = -2e-6 is within 4e-6 and becomes 0,
	 * while u = -1 throws. Degree 1 returns u unchanged.
	 */
	static double normalizeParameter(int degree, double u, double minU, double maxU, @Nullable Interval period)
	{
		if (Double.isNaN(u))
		{
			throw new IllegalArgumentException("Parameter NaN is not mappable!");
		}

		if (degree!=1)
		{
			if (u<minU)
			{
				if (u>=minU-BORDER_EPSILON*(period!=null ? period.getExtent() :(maxU-minU)))
				{
					u=minU;
				}
				else
				{
					if (period!=null)
					{
						u= toPeriodicRange(u, minU, maxU, period);
					}
					else
					{
						throw new IllegalArgumentException(String.format("Parameter %f outside range %f to %f!",
																		 u, minU, maxU));
					}
				}
			}
			else if (u>maxU)
			{
				if (u<=maxU+BORDER_EPSILON*(period!=null ? period.getExtent() :(maxU-minU)))
				{
					u=maxU;
				}
				else
				{
					if (period!=null)
					{
						u= toPeriodicRange(u, minU, maxU, period);
					}
					else
					{
						throw new IllegalArgumentException(String.format("Parameter %f outside range %f to %f!",
																		 u, minU, maxU));
					}
				}
			}
		}
		return u;
	}

	/**
	 * Returns the span index i with knots[i] <= u < knots[i+1], between degree and n, the last
	 * control point index. Degree 2 with 0,0,0,1,2,2,2: n = 3; for u = 0.5 the search starts at
	 * low 2, high 4, mid 3, sees knots[3] = 1 > 0.5, moves to mid 2, where 0 <= 0.5 < 1, and
	 * returns 2.
	 */
	public int findSpan(double u)
	{
		u=normalizeParameter(u);

		int p=degree;
		double[] U=knots;
		int n=U.length-1-degree-1;

		// Degree 1 parameters are not clipped by normalizeParameter, so values beyond either end
		// are assigned the outermost span and the curve extrapolates.
		if (degree==1)
		{
			if (u<U[p])
			{
				return p;
			}
			if (u>U[n+1])
			{
				return n;
			}
		}

		// special case
		if (u==U[n+1])
		{
			return n;
		}

		// do binary search, stop when the middle no longer moves
		int low=p;
		int high=n+1;
		int mid=(low+high)/2;
		int older=mid-1;
		// The loop stops once mid satisfies the span test, or when mid no longer moves (older ==
		// mid), so it cannot run on forever when u lies outside knots[low] to knots[high].
		while ((u<U[mid] || u>=U[mid+1]) && older != mid)
		{
			if (u<U[mid])
			{
				high=mid;
			}
			else
			{
				low=mid;
			}

			older=mid;
			mid=(low+high)/2;

		}

		return mid;
	}

	public int firstSpan()
	{
		// firstSpan and lastSpan are the same bounds findSpan returns for minU and maxU.
		return degree;
	}

	public int lastSpan()
	{
		return knots.length-1-degree-1;
	}

	@NotNull
	double[] evalBasisFunctions(int span, double u)
	{
		// Fresh array of the degree+1 values that can be nonzero at u.
		double[] N=new double[degree+1];
		evalBasisFunctions(span, u, degree, knots, N);
		return N;
	}

	/**
	 * Computes the p+1 nonzero basis functions of degree p at u in span i with the triangular
	 * recurrence; N[r] belongs to control point i-p+r, and N needs room for p+1 values. Degree 1
	 * in a span 0 to 1 at u = 0.25: left[1] = 0.25, right[1] = 0.75, so N[0] = 0.75 and N[1] =
	 * 0.25. u is used as given, so it must already be normalized and lie in span i, as findSpan
	 * gives.
	 */
	public static void evalBasisFunctions(int i, double u, int p, double[] U, @NotNull double[] N)
	{
		double[] left=new double[p+1];
		double[] right=new double[p+1];

		int j,r;
		double saved, temp;

		N[0]=1.0;

		for (j=1;j<=p;j++)
		{
			left[j]=u-U[i+1-j];
			right[j]=U[i+j]-u;
			saved=0.0;
			for(r=0;r<j;r++)
			{
				// right[r+1]+left[j-r] equals a knot difference that is positive as long as u lies
				// in span i and knots[i] < knots[i+1].
				temp=N[r]/(right[r+1]+left[j-r]);
				N[r]=saved+right[r+1]*temp;
				saved=left[j-r]*temp;
			}
			N[j]=saved;
		}
	}

	/**
	 * Computes the basis functions and their derivatives at u in span i. Row 0 of the result holds
	 * the basis values and row km the km-th derivatives, with one row per knot; rows above the
	 * degree stay zero because every term in them is skipped. Same algorithm as dersBasisFuns,
	 * with ndu held in a plain double array.
	 */
	@NotNull
	SmallTwoDimensionalDoubleArray dersBasisFunsWithArray(int i, double u)
	{
		int j, r;
		double saved;

		double[] U=knots;
		int p=degree;

		int k=U.length-1;

		SmallTwoDimensionalDoubleArray ders=new SmallTwoDimensionalDoubleArray(U.length, p+1);

		double[] left=new double[p+1];
		double[] right=new double[p+1];
		// ndu keeps the basis values of increasing degree above the diagonal (column j is degree
		// j) and the knot differences below it, which the derivative loop reuses as denominators.
		double[][] ndu = new double[p+1][p+1];

		ndu[0][0] = 1.0;
		for (j = 1; j <= p; j++)
		{
			left[j]  = u-U[i+1-j];
			right[j] = U[i+j]-u;
			saved = 0.0;
			for (r = 0; r < j;r++)
			{
				// Lower triangle
				ndu[j][r] = right[r+1]+left[j-r];
				double temp = ndu[r][j-1]/ndu[j][r];

				// Upper triangle
				ndu[r][j] = saved+right[r+1]*temp;
				saved = left[j-r]*temp;
			}
			ndu[j][j] = saved;
		}

		for (j = 0; j <= p; j++)
		{
			// Column p of ndu holds the full degree basis functions.
			ders.setValueAt(ndu[j][p], 0, j); //load the basis functions
		}

		//This section computes the derivatives (Eq. [2.9])
		double [][] a = new double[2][p+1];
		// a keeps two rows of coefficients: row s1 for order km-1 and row s2 for order km being
		// built.
		for (r = 0; r <= p; r++)
		{
			// Loop over function index
			int s1 = 0;
			int s2 = 1; // Alternate rows in array a
			a[0][0] = 1.0;
			// Compute the kth derivative
			for (int km = 1; km <= k; km++)
			{
				double d = 0.0;
				int rk = r-km;
				int pk = p-km;
				if (r >= km)
				{
					a[s2][0] = a[s1][0]/ndu[pk+1][rk];
					d = a[s2][0]*ndu[rk][pk];
				}
				// j1 and j2 limit j so the terms read from ndu at rk+j stay inside the triangle of
				// lower degree basis functions; with rk below -1 the first terms would refer to
				// functions that do not exist.
				int j1 = (rk >= -1)? 1 : -rk;
				int j2 = (r-1 <= pk)? km-1 : p-r;
				for (j = j1; j <= j2; j++)
				{
					a[s2][j] = (a[s1][j]-a[s1][j-1])/ndu[pk+1][rk+j];
					d += a[s2][j]*ndu[rk+j][pk];
				}
				if (r <= pk)
				{
					a[s2][km] = -a[s1][km-1]/ndu[pk+1][r];
					d +=  a[s2][km]*ndu[r][pk];
				}
				ders.setValueAt(d, km, r);
				// Swaps s1 and s2, using j as a temporary, so the coefficients just built become
				// the input for the next order without copying.
				j = s1;
				s1 = s2; // Switch rows
				s2 = j;
			}
		}

		//Multiply through by the the correct factors (Eq. [2.9])
		int factor=p;
		// Row km is scaled by p!/(p-km)!: p for the first derivative, p(p-1) for the second, and
		// zero from order p+1 on.
		for (int km=1;km<=k;km++)
		{
			final int factor2 = factor;
			DoubleOperator1 scaleBy = v -> factor2 * v;
			for (j=0;j<=p;j++)
			{
				ders.changeValueAt(scaleBy, km, j);
			}
			factor=factor*(p-km);
		}

		return ders;
	}

	/**
	 * Returns the basis values in row 0 and the km-th derivatives in row km for u in span i, with
	 * one row per knot and zero rows above the degree. Computes the same values as
	 * dersBasisFunsWithArray, holding ndu in a SmallTwoDimensionalDoubleArray instead.
	 */
	@NotNull
	TwoDimensionalDoubleArray dersBasisFuns(int i, double u)
	{
		int j, r;
		double saved, temp;

		double[] U=knots;
		int p=degree;

		int k=U.length-1;

		SmallTwoDimensionalDoubleArray ders=new SmallTwoDimensionalDoubleArray(U.length, p+1);

		double[] left=new double[p+1];
		double[] right=new double[p+1];
		SmallTwoDimensionalDoubleArray ndu = new SmallTwoDimensionalDoubleArray(p+1,p+1);

		ndu.setValueAt(1.0, 0, 0);
		for (j = 1; j <= p; j++)
		{
			// Center
			left[j]  = u-U[i+1-j];
			right[j] = U[i+j]-u;
			saved = 0.0;

			// Lower triangle
			for (r = 0; r < j;r++)
			{
				ndu.setValueAt(right[r+1]+left[j-r], j, r);
				temp = ndu.getValueAt(r, j-1)/ndu.getValueAt(j, r);

				// Upper triangle
				ndu.setValueAt(saved+right[r+1]*temp, r, j);
				saved = left[j-r]*temp;
			}
			ndu.setValueAt(saved, j, j);
		}

		for (j = 0; j <= p; j++)
		{
			// Row p of the upper triangle, read as column p here, holds the full degree basis
			// functions.
			ders.setValueAt(ndu.getValueAt(j, p), 0, j); //load the basis functions
		}

		//This section computes the derivatives (Eq. [2.9])
		double [][] a = new double[2][p+1];
		for (r = 0; r <= p; r++)
		{
			// Loop over function index
			int s1 = 0;
			int s2 = 1; // Alternate rows in array a
			a[0][0] = 1.0;
			// Compute the kth derivative
			for (int km = 1; km <= k; km++)
			{
				double d = 0.0;
				int rk = r-km;
				int pk = p-km;
				if (r >= km)
				{
					a[s2][0] = a[s1][0]/ndu.getValueAt(pk+1, rk);
					d = a[s2][0]*ndu.getValueAt(rk, pk);
				}
				// The same index limits as in dersBasisFunsWithArray, keeping rk+j inside the
				// lower degree functions.
				int j1 = (rk >= -1)? 1 : -rk;
				int j2 = (r-1 <= pk)? km-1 : p-r;
				for (j = j1; j <= j2; j++)
				{
					a[s2][j] = (a[s1][j]-a[s1][j-1])/ndu.getValueAt(pk+1, rk+j);
					d += a[s2][j]*ndu.getValueAt(rk+j, pk);
				}
				if (r <= pk)
				{
					a[s2][km] = -a[s1][km-1]/ndu.getValueAt(pk+1, r);
					d +=  a[s2][km]*ndu.getValueAt(r, pk);
				}
				ders.setValueAt(d, km, r);
				j = s1;
				s1 = s2; // Switch rows
				s2 = j;
			}
		}

		//Multiply through by the the correct factors (Eq. [2.9])
		int factor=p;
		for (int km=1;km<=k;km++)
		{
			final int factor2 = factor;
			DoubleOperator1 scaleBy = v -> factor2 * v;
			for (j=0;j<=p;j++)
			{
				ders.changeValueAt(scaleBy, km, j);
			}
			// Next factor is p!/(p-km-1)!, so once km reaches p all higher rows are multiplied by
			// zero.
			factor=factor*(p-km);
		}

		return ders;
	}

	public boolean isValidFor(@NotNull ControlPolygon<?, ?, ?, ?, ?> polygon)
	{
		return isValidFor(polygon.size());
	}

	/**
	 * A control polygon must have exactly knots.length-degree-1 points; 7 knots at degree 2 need
	 * 4.
	 */
	public boolean isValidFor(int nControls)
	{
		return nControls == getRequiredNumberOfControlPoints();
	}

	public int getRequiredNumberOfControlPoints()
	{
		return knots.length-degree-1;
	}

	public boolean isValidForU(@NotNull ControlMesh<?, ?, ?> mesh)
	{
		return isValidFor(mesh.getSizeU());
	}

	public boolean isValidForV(@NotNull ControlMesh<?, ?, ?> mesh)
	{
		return isValidFor(mesh.getSizeV());
	}

	public int getMultiplicity(double u)
	{
		// The parameter is normalized first, so a non-periodic out-of-range u throws instead of
		// giving 0.
		return getMultiplicity(knots, normalizeParameter(u));
	}

	/**
	 * Binary search works because the knots are sorted; it finds one exact match, and the two
	 * loops count equal neighbours on both sides. With 0,0,0,1,2,2,2 and u = 2 the result is 3; a
	 * value not present gives 0.
	 */
	private static int getMultiplicity(@NotNull double[] knots, double u)
	{
		int pos = Arrays.binarySearch(knots, u);
		if (pos<0)
		{
			return 0;
		}
		else
		{
			int count = 1;
			for(int i = pos - 1; i >= 0 && knots[i] == u; i--)
			{
				count++;
			}

			for(int i = pos + 1; i < knots.length && knots[i] == u; i++)
			{
				count++;
			}

			return count;
		}
	}

	/**
	 * Compares knots 0 to degree with each other, then the last degree knots with each other.
	 * Degree 2 with 0,0,0,1,2,2,2: the first three are 0 and the last two are 2, so it returns
	 * true.
	 */
	public boolean isClamped()
	{
		double firstKnot = knots[0];
		for (int i = 1; i <= degree; i++)
		{
			if (knots[i] != firstKnot)
			{
				return false;
			}
		}

		double lastKnot = knots[this.knots.length - degree];
		for (int i = this.knots.length - degree + 1; i < this.knots.length; i++)
		{
			if (this.knots[i] != lastKnot)
			{
				return false;
			}
		}

		return true;
	}

	@NotNull
	public <P extends Coordinates,
			MP extends MutableCoordinates,
			D extends Coordinates,
			PE extends Coordinates,
			DE extends Coordinates> P calcPoint(double u, @NotNull ControlPolygon<P, MP, D, PE, DE> polygon)
	{
		// Rejects a polygon whose size does not match before doing any evaluation.
		checkMatch(polygon);
		return calcPointNoCheck(u, polygon);
	}

	/**
	 * A variant of calcPoint without checking. To be used in performance critical cases when it's known that the arguments match.
	 *
	 * @param u the u parameter (will be normalized)
	 * @param polygon the polygon to calculate from
	 *
	 * @return the NURBS point at the given u coordinate
	 */
	@NotNull
	<P extends Coordinates,
			MP extends MutableCoordinates,
			D extends Coordinates,
			PE extends Coordinates,
			DE extends Coordinates> P calcPointNoCheck(double u, @NotNull ControlPolygon<P, MP, D, PE, DE> polygon)
	{
		// Must come before findSpan and the basis evaluation, because calcPoint(u, polygon, N)
		// uses u as given for the basis functions.
		u = normalizeParameter(u);

		double[] N = new double[degree + 1];

		return calcPoint(u, polygon, N);
	}

	@NotNull
	<P extends Coordinates,
			MP extends MutableCoordinates,
			D extends Coordinates,
			PE extends Coordinates,
			DE extends Coordinates> P calcPoint(double u, @NotNull ControlPolygon<P, MP, D, PE, DE> polygon, double[] N)
	{
		// N is a scratch buffer of at least degree+1 entries that callers can reuse; u must
		// already be normalized, since findSpan normalizes only its own copy while the basis is
		// evaluated at the u passed in.
		return calcPoint(degree, findSpan(u), u, knots, polygon, N);
	}

	@NotNull
	static <P extends Coordinates,
			MP extends MutableCoordinates,
			D extends Coordinates,
			PE extends Coordinates,
			DE extends Coordinates> P calcPoint(int degree, int span, double u, double[] knots, @NotNull ControlPolygon<P, MP, D, PE, DE> polygon, double[] N)
	{
		// Fills N for this span and then weights the control points with it.
		evalBasisFunctions(span, u, degree, knots, N);

		return calcPointWithCoeffs(degree, span, polygon, N);
	}

	@NotNull
	static <P extends Coordinates,
			MP extends MutableCoordinates,
			D extends Coordinates,
			PE extends Coordinates,
			DE extends Coordinates> P calcPointWithCoeffs(int degree, int span, @NotNull ControlPolygon<P, MP, D, PE, DE> polygon, double[] N)
	{
		// Sums N[i] times control point span-degree+i into a new mutable point; degree 2 at span 3
		// uses points 1, 2 and 3. Zero coefficients are skipped.
		PointAccess<P, MP, D, PE, DE> access = polygon.getPointAccess();

		MP point = access.makeMutablePoint();
		for(int i = degree; i >= 0; i--)
		{
			double coeff = N[i];
			if (coeff != 0)
			{
				access.directAddMultiplied(point, polygon.get(span - degree + i), coeff);
			}
		}

		return access.toElement(point);
	}

	@NotNull
	private DoubleIndexable createValidKnotSpans()
	{
		// tmp starts with minU and takes each later knot up to index length-degree-1 that is
		// strictly greater than the last one kept. Degree 2 with 0,0,0,1,2,2,2 gives 0,1,2. The
		// array is oversized, and the returned view covers only the pos+1 filled entries.
		double[] tmp = new double[knots.length];
		tmp[0] = minU;
		int pos = 0;

		int maxI = knots.length - degree;
		for(int i = degree+1; i < maxI; i++)
		{
			double knot = knots[i];
			if (knot > tmp[pos])
			{
				pos++;
				tmp[pos]=knot;
			}
		}

		return DoubleIndexable.viewArray(tmp, 0, pos+1);
	}

	@NotNull
	public DoubleIndexable getValidKnotSpans()
	{
		return validKnotSpans;
	}

	@NotNull
	public double[] getValidKnotSpansBetween(double start, double end)
	{
		// Clips both ends to the parameter range, then lists start, every distinct knot strictly
		// between the ends, and end. With knots 0,0,0,1,2,2,2, start 0.5 and end 1.5 give
		// 0.5,1,1.5.
		if (start > end)
		{
			throw new IllegalArgumentException("start has to be less than end!");
		}

		start = Math.max(start, getMinParameterValue());
		end = Math.min(end, getMaxParameterValue());

		if (start == end)
		{
			// Trivial case
			return new double[] { start };
		}

		double[] tmp = new double[knots.length];
		tmp[0] = start;
		int pos = 0;

		int maxI = knots.length - degree;
		for(int i = degree+1; i < maxI; i++)
		{
			double knot = knots[i];
			if (knot < end)
			{
				if (knot > tmp[pos])
				{
					pos++;
					tmp[pos]=knot;
				}
			}
			else
			{
				// Knots are sorted, so the first knot at or above end ends the search.
				break;
			}
		}

		// end is added unless the last collected knot is within a relative 1e-8 of it, so no
		// near-empty last span appears.
		double eps = (end-start) * 1e-8;
		if (Math.abs(tmp[pos] - end) > eps)
		{
			// There is a new knot span!
			pos++;
			tmp[pos] = end;
		}

		// A knot within eps of start replaces start itself: with start 0.999999999 and a knot at
		// 1, the list begins at 1.
		if (Math.abs(tmp[1] - start) <= eps)
		{
			return Arrays.copyOfRange(tmp, 1, pos+1);
		}
		else
		{
			return Arrays.copyOf(tmp, pos + 1);
		}
	}

	<P extends Coordinates,
			MP extends MutableCoordinates,
			D extends Coordinates,
			PE extends Coordinates,
			DE extends Coordinates> void insertFitPoints(
			double maxDeviationSquared, double minUInterval, int span, @NotNull SingleLinkedPoint<P> firstPoint, ControlPolygon<P, MP, D, PE, DE> polygon, double[] N)
	{
		// Delegates with this vector's degree and knots; span must be the span of both end
		// parameters.
		insertFitPoints(degree, maxDeviationSquared, minUInterval, span, firstPoint, knots, polygon, N);
	}

	/**
	 * Refines the point list between firstPoint and its successor by bisecting the parameter
	 * interval. The midpoint is always evaluated in the given span and inserted; if its squared
	 * deviation from the chord exceeds the limit, each half longer than minUInterval is refined
	 * again. With end parameters 0 and 1 the first new point is at 0.5, then 0.25 and 0.75 if
	 * needed. N is shared scratch space, which works because each evaluation has finished with it
	 * before recursing.
	 */
	private static <P extends Coordinates,
			MP extends MutableCoordinates,
			D extends Coordinates,
			PE extends Coordinates,
			DE extends Coordinates> void insertFitPoints(
			int degree, double maxDeviationSquared, double minUInterval, int span, @NotNull SingleLinkedPoint<P> firstPoint, double[] knots, ControlPolygon<P, MP, D, PE, DE> polygon, double[] N)
	{
		SingleLinkedPoint<P> secondPoint = firstPoint.next;
		assert secondPoint != null;

		PointAccess<P, MP, D, PE, DE> access = polygon.getPointAccess();

		double newU = (firstPoint.uValue + secondPoint.uValue)*0.5;

		// Calc new point
		P newPoint = calcPoint(degree, span, newU, knots, polygon, N);

		// Check deviation
		double deviationSquared = access.deviationSquared(firstPoint.point, newPoint, secondPoint.point);

		// Insert new point
		SingleLinkedPoint<P> split = new SingleLinkedPoint<P>(newU, newPoint);
		firstPoint.insertAfter(split);

		if (deviationSquared <= maxDeviationSquared)
		{
			// The new point is okay, and we're done here
			return;
		}

		if (newU-firstPoint.uValue > minUInterval)
		{
			// The left half is done first; its points go between firstPoint and split, since split
			// was already linked after firstPoint.
			insertFitPoints(degree, maxDeviationSquared, minUInterval, span, firstPoint, knots, polygon, N);
		}

		if (secondPoint.uValue-newU > minUInterval)
		{
			insertFitPoints(degree, maxDeviationSquared, minUInterval, span, split, knots, polygon, N);
		}
	}

	/**
	 * A forward-only list node pairing a curve point with its parameter, used to build ordered
	 * samples during refinement.
	 */
	static class SingleLinkedPoint<P extends Coordinates>
		implements LinkedPoint<P>
	{
		@Nullable
		SingleLinkedPoint<P> next;
		@NotNull
		final P point;
		final double uValue;

		SingleLinkedPoint(double uValue, @NotNull P point)
		{
			this.uValue = uValue;
			this.point = point;
		}

		@Override
		@Nullable
		public SingleLinkedPoint<P> getNext()
		{
			return next;
		}

		@NotNull
		@Override
		public P getPoint()
		{
			return point;
		}

		@Override
		public double getParam()
		{
			return uValue;
		}

		@Override
		@NotNull
		public SingleLinkedPoint<P> insertAfter(double newU, @NotNull P newPoint)
		{
			@NotNull SingleLinkedPoint<P> created = new SingleLinkedPoint<P>(newU, newPoint);
			return insertAfter(created);
		}

		@NotNull
		public SingleLinkedPoint<P> insertAfter(@NotNull SingleLinkedPoint<P> split)
		{
			// Links split between this node and the old successor and returns split, so callers
			// can continue from the new node.
			split.next = next;
			next = split;
			return split;
		}
	}

	/**
	 * A list node with links both ways; the assertions expect parameters to increase along next.
	 */
	static class DoubleLinkedPoint<P extends Coordinates>
		implements LinkedPoint<P>
	{
		@Nullable
		DoubleLinkedPoint<P> next;
		@Nullable
		DoubleLinkedPoint<P> previous;

		@NotNull
		final P point;
		final double uValue;

		DoubleLinkedPoint(double uValue, @NotNull P point)
		{
			this.uValue = uValue;
			this.point = point;
		}

		@Override
		@Nullable
		public DoubleLinkedPoint<P> getNext()
		{
			return next;
		}

		@NotNull
		@Override
		public P getPoint()
		{
			return point;
		}

		@Override
		public double getParam()
		{
			return uValue;
		}

		@Override
		@NotNull
		public DoubleLinkedPoint<P> insertAfter(double newU, @NotNull P newPoint)
		{
			@NotNull DoubleLinkedPoint<P> created = new DoubleLinkedPoint<P>(newU, newPoint);
			return insertAfter(created);
		}

		@NotNull
		public DoubleLinkedPoint<P> insertAfter(@NotNull DoubleLinkedPoint<P> split)
		{
			// Requires split to lie strictly after this node and not after the current successor;
			// both neighbours are relinked so previous and next stay consistent.
			assert split.uValue > uValue;
			if (next != null)
			{
				assert next.uValue >= split.uValue;
				next.previous = split;
			}
			split.next = next;
			next = split;
			split.previous = this;
			return split;
		}

		@NotNull
		public DoubleLinkedPoint<P> insertBefore(@NotNull DoubleLinkedPoint<P> split)
		{
			// Requires split strictly between the previous node and this one; the previous node's
			// next is redirected before split takes over the back link.
			assert split.uValue < uValue;
			if (previous != null)
			{
				assert previous.uValue < split.uValue;
				previous.next = split;
			}
			split.previous = previous;
			previous = split;
			split.next = this;
			return split;
		}

		@NotNull
		public DoubleLinkedPoint<P> insert(@NotNull DoubleLinkedPoint<P> split)
		{
			double newP = split.uValue;

			if (newP < uValue)
			{
				if (previous != null && !(previous.uValue<newP))
				{
					return previous.insert(split);
				}
				return insertBefore(split);
			}
			else
			{
				if (next != null && !(next.uValue>=newP))
				{
					return next.insert(split);
				}
				return insertAfter(split);
			}
		}

		public double squaredPreviousDeviation(@NotNull PointAccess<P, ?, ?, ?, ?> access)
		{
			// Deviation of this node and its neighbours; the deviation helpers give 0 wherever a
			// required neighbour is missing, so list ends count as fitting.
			return (previous != null) ? previous.squaredDeviation(access) : 0;
		}

		public double squaredDeviation(@NotNull PointAccess<P, ?, ?, ?, ?> access)
		{
			return (previous != null && next != null)
					? access.deviationSquared(previous.point, point, next.point)
					: 0;
		}

		public double squaredNextDeviation(@NotNull PointAccess<P, ?, ?, ?, ?> access)
		{
			return (next != null) ? next.squaredDeviation(access) : 0;
		}
	}

	/**
	 * Splits the curve at u into two curves that join at u. A u within a relative 1e-8 of either
	 * end returns the whole curve on one side and null on the other. Otherwise u is inserted up to
	 * multiplicity degree, and each side gets the knots up to u plus a closing u and the control
	 * points on its side of the split, both sharing point span-p. Degree 2, knots 0,0,0,1,2,2,2
	 * split at 1: insertion gives 0,0,0,1,1,2,2,2 and span 4, then 0,0,0,1,1,1 and 1,1,1,2,2,2,
	 * each needing three control points.
	 */
	public <P extends Coordinates,
			MP extends MutableCoordinates,
			D extends Coordinates,
			PE extends Coordinates,
			DE extends Coordinates> Pair<OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>>> split(
			double u, @NotNull ControlPolygon<P, MP, D, PE, DE> polygon)
	{
		checkMatch(polygon);

		u=normalizeParameter(u);
		double eps=(maxU-minU)*1e-8;

		if (Math.abs(u-minU)<=eps)
		{
			return Pair.createPair(null, OrderedPair.create(this, polygon));
		}
		if (Math.abs(maxU-u)<=eps)
		{
			return Pair.createPair(OrderedPair.create(this, polygon), null);
		}

		// Reached mainly at degree 1, whose parameters normalizeParameter does not clip.
		if (u<minU || u>maxU)
		{
			throw new IllegalArgumentException(
					String.format("Split parameter %f is outside of range [%f, %f]!", u, minU, maxU));
		}

		int p=degree;

		KnotVector U;
		ControlPolygon<P, MP, D, PE, DE> Pw;

		// Insert knots unless knot u already exists with multiplicity of p
		OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> newValues = performKnotInsertion(u, p, polygon);
		// Null means u already has multiplicity degree, so the current knots and polygon are split
		// directly.
		if (newValues == null)
		{
			U = this;
			Pw = polygon;
		}
		else
		{
			U = newValues.first;
			Pw = newValues.second;
		}

		int span=U.findSpan(u);

		// 1st new polygon
		ControlPolygon<P, MP, D, PE, DE> Pw1 = Pw.subSet(0, span-p+1);

		// 2nd new polygon
		ControlPolygon<P, MP, D, PE, DE> Pw2 = Pw.subSet(span-p, Pw.size());

		// Clone 1st new vector
		double[] nU1=new double[span+2];
		System.arraycopy(U.knots, 0, nU1, 0, nU1.length-1);
		nU1[nU1.length-1]=u;

		// Clone 2nd new vector
		double[] nU2=new double[U.knots.length-span+p];
		System.arraycopy(U.knots, span-p+1, nU2, 1, nU2.length-1);
		nU2[0]=u;

		// Build the sets of control points and new knot vectors
		@NotNull OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> side1=OrderedPair.create(new KnotVector(p, period, nU1), Pw1);
		@NotNull OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> side2=OrderedPair.create(new KnotVector(p, period, nU2), Pw2);
		return Pair.createPair(side1, side2);
	}

	/**
	 * Inserts u until it has multiplicity mult, capped at the degree, and returns the new knot
	 * vector with the matching control polygon, or null when nothing needs inserting. The affected
	 * control points are blended in passes with alpha from the surrounding knots. Degree 2, knots
	 * 0,0,0,1,2,2,2, u = 1, mult 2: span 3, s 1, one insertion, alpha = (1-0)/(2-0) = 0.5, giving
	 * knots 0,0,0,1,1,2,2,2 and points P0, P1, (P1+P2)/2, P2, P3.
	 */
	@Nullable
	public <P extends Coordinates,
			MP extends MutableCoordinates,
			D extends Coordinates,
			PE extends Coordinates,
			DE extends Coordinates> OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> performKnotInsertion(
			double u, int mult, @NotNull ControlPolygon<P, MP, D, PE, DE> polygon)
	{
		checkMatch(polygon);

		int k=mult;
		int p=degree;

		PointAccess<P, MP, D, PE, DE> access=polygon.getPointAccess();
		Indexable coeffs = access.getAllCoordinates();

		u=normalizeParameter(u);

		int span=findSpan(u);

		// occurrences of u in U at and below the span
		int s=0;
		// findSpan puts u at or after knots[span], so every knot equal to u lies at or below the
		// span and this counts u's current multiplicity.
		for(int i=span; i>=0 && knots[i]==u; i--)
		{
			s++;
		}

		if (k>p)
		{
			k=p;
		}

		if (k<=s)
		{
			return null;
		}

		int o=k-s;

		int n=polygon.size()+p+1;

		// New knots: the first span+1 unchanged, then o copies of u, then the rest shifted by o.
		double[] U2=new double[knots.length+o];
		System.arraycopy(knots, 0, U2, 0, span+1);
		for(int i=1; i<=o; i++)
		{
			U2[span+i]=u;
		}
		if (knots.length-span-1>=0)
		{
			System.arraycopy(knots, span+1, U2, span+1+o, knots.length-span-1);
		}

		MutableControlPolygon<P, MP, D, PE, DE> result = polygon.createMutable(U2.length-p-1);

		@NotNull LinkedList<MP> c = new LinkedList<MP>();

		// Points up to span-p and from span-s on are not affected by the insertion and are copied,
		// the latter shifted by o.
		for(int i=0; i<=span-p; i++)
		{
			result.set(i, polygon.get(i));
		}
		for(int i=span-s; i<polygon.size(); i++)
		{
			result.set(i+o, polygon.get(i));
		}
		// c holds mutable copies of the p-s+1 affected points; each pass blends neighbours in
		// place and drops the last one.
		for(int i=0; i<=p-s; i++)
		{
			c.add(access.toMutable(polygon.get(span-p+i)));
		}

		for(int j=1; j<=o; j++)
		{
			int l=span-p+j;
			for(int i=0; i<=p-j-s; i++)
			{
				double alpha=(u-knots[l+i])/(knots[i+span+1]-knots[l+i]);
				// Let mp1 point to point i (by reference)
				MP mp1=c.get(i);
				// Let mp2 point to point i+1 (by reference)
				MP mp2=c.get(i+1);
				// mp1 = mp1*(1-a) + mp2*a
				MutableCoordinates.pointOnLine(coeffs, mp1, alpha, mp1, mp2);
			}
			c.removeLast();
			result.set(l,
					   access.toElement(c.getFirst()));
			// With one point left, first and last are the same and already stored at index l, so
			// the far end is written only while two or more remain.
			if (c.size()>=2)
			{
				result.set(span+o-j-s,
						   access.toElement(c.getLast()));
			}
		}
		// The points left in c between both filled ends are the middle of the affected block.
		int l=span-p+o;
		for(int i=l+1; i<span-s; i++)
		{
			result.set(i, access.toElement(c.get(i-l)));
		}

		return OrderedPair.create(new KnotVector(p, period, U2),
								  result);
	}

	@Nullable
	public <P extends Coordinates,
			MP extends MutableCoordinates,
			D extends Coordinates,
			PE extends Coordinates,
			DE extends Coordinates> OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> makeClamped(
			@NotNull ControlPolygon<P, MP, D, PE, DE> polygon)
	{
		// End clamping runs on the knots and points produced by start clamping, since those differ
		// from the originals; when the start needs no change, it runs on the originals instead.
		OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> result1 = makeClampedAtStart(polygon);
		if (result1 != null)
		{
			OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> result2 = Types.notNull(result1.first.makeClampedAtEnd(result1.second), result1);
			return result2;
		}
		else
		{
			return makeClampedAtEnd(polygon);
		}
	}

	@Nullable
	public <P extends Coordinates,
			MP extends MutableCoordinates,
			D extends Coordinates,
			PE extends Coordinates,
			DE extends Coordinates> OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> makeClampedAtStart(
			@NotNull ControlPolygon<P, MP, D, PE, DE> polygon)
	{
		return makeClampedAtStart(this, polygon);
	}

	public void storeXml(@NotNull SimpleXmlWriter writer)
	{
		// Writes version 1 with degree and knot count, plus the period as start|end when present,
		// then one knot element per value in order.
		if (period != null)
		{
			// Locale.US keeps '.' as the decimal separator, so fromXmlElement can read the period
			// with Double.parseDouble.
			writer.begin(XML_TAG_KNOTVECTOR, "version", 1,
						 XML_ATTR_DEGREE, degree,
						 XML_ATTR_KNOTS, knots.length,
						 XML_ATTR_PERIOD, String.format(Locale.US, "%s|%s", period.getStart(), period.getEnd()));
		}
		else
		{
			writer.begin(XML_TAG_KNOTVECTOR, "version", 1,
						 XML_ATTR_DEGREE, degree,
						 XML_ATTR_KNOTS, knots.length);
		}
		for (double knot : knots)
		{
			writer.element(XML_TAG_KNOT, XML_ATTR_VALUE, knot);
		}
		writer.end(XML_TAG_KNOTVECTOR);
	}

	@NotNull
	public static KnotVector fromXmlElement(@NotNull Element element) throws SAXException
	{
		// Reads what storeXml writes; malformed data gives SAXException, while knots the
		// constructor rejects throw its IllegalArgumentException.
		XmlTool.checkTagAndVersion(element, XML_TAG_KNOTVECTOR, 1);

		int degree = XmlTool.getIntValue(element, XML_ATTR_DEGREE);
		int nKnots = XmlTool.getIntValue(element, XML_ATTR_KNOTS);
		String periodText = XmlTool.getOptionalValue(element, XML_ATTR_PERIOD);

		double[] knots = new double[nKnots];

		// getElementsByTagName returns the knot elements in document order, which keeps the knot
		// order.
		@NotNull NodeList children = element.getElementsByTagName(XML_TAG_KNOT);
		if (children.getLength() != nKnots)
		{
			throw new SAXException(String.format(
					"Mismatch between number of child nodes (%d) and expected knots (%d)!",
					children.getLength(), nKnots));
		}

		for(int i=0; i<nKnots; i++)
		{
			Element ce = (Element)children.item(i);
			knots[i] = XmlTool.getDoubleValue(ce, XML_ATTR_VALUE);
		}

		if (periodText == null)
		{
			return new KnotVector(degree, knots);
		}
		else
		{
			// '|' is alternation in a regular expression, so it is quoted to split on the literal
			// bar.
			String[] fromTo = periodText.split(Pattern.quote("|"));
			if (fromTo.length != 2)
			{
				throw new SAXException(String.format("Incorrect format for period interval value: \"%s\"!", periodText));
			}
			try
			{
				@NotNull BasicInterval period = new BasicInterval(Double.parseDouble(fromTo[0]), Double.parseDouble(fromTo[1]));
				return new KnotVector(degree, period, knots);
			}
			catch (NumberFormatException e)
			{
				throw new SAXException(String.format("Incorrect format for period interval value: \"%s\"!", periodText), e);
			}
		}
	}

	/**
	 * Makes the curve start at a clamped knot without changing its shape. If startParam = knots[p]
	 * has multiplicity below p+1, it is inserted up to p times, the first p knots are replaced by
	 * one startParam and the first p-1 points are dropped. Degree 2 with 0,1,2,3,4,5: inserting 2
	 * gives 0,1,2,2,3,4,5 and four points, then 2,2,2,3,4,5 and the last three points. Null means
	 * no change was made.
	 */
	@Nullable
	private static <P extends Coordinates,
			MP extends MutableCoordinates,
			D extends Coordinates,
			PE extends Coordinates,
			DE extends Coordinates> OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> makeClampedAtStart(
			@NotNull KnotVector U,
			@NotNull
			ControlPolygon<P, MP, D, PE, DE> polygon)
	{
		int p = U.degree;
		double[] knots = U.knots;
		double startParam = knots[p];

		double[] nU1;
		ControlPolygon<P, MP, D, PE, DE> Pw1;

		// Find knot multiplicity
		int mult=getMultiplicity(knots, startParam);
		if (mult < p+1)
		{
			OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> newValues = U.performKnotInsertion(startParam, p, polygon);
			if (newValues == null)
			{
				return null;
			}
			else
			{
				double[] newKnots = newValues.first.knots;
				nU1 = new double[newKnots.length-p+1];
				nU1[0] = startParam;
				System.arraycopy(newKnots, p, nU1, 1, newKnots.length-p);
				ControlPolygon<P, MP, D, PE, DE> aPw1 = newValues.second;
				Pw1 = aPw1.subSet(p-1, aPw1.size());
			}
		}
		else
		{
			// Was already clamped
			if (knots[0]==knots[p])
			{
				// Degenerate knot vector
				return null;
			}

			// Finds the first copy of knots[p] and drops all knots and points before it. Degree 1
			// with 0,1,1,2,3: where is 1, giving 1,1,2,3 and the last two of three points.
			int where = 1;
			while (knots[where] != knots[p])
			{
				where++;
			}

			nU1=Arrays.copyOfRange(knots, where, knots.length);
			Pw1 = polygon.subSet(where, polygon.size());
		}

		return OrderedPair.create(new KnotVector(p, U.period, nU1), Pw1.copy());
	}

	@Nullable
	public <P extends Coordinates,
			MP extends MutableCoordinates,
			D extends Coordinates,
			PE extends Coordinates,
			DE extends Coordinates> OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> makeClampedAtEnd(
			@NotNull ControlPolygon<P, MP, D, PE, DE> polygon)
	{
		return makeClampedAtEnd(this, polygon);
	}

	/**
	 * Maps every knot, and the period ends, through scale*x+offset. A negative scale makes the
	 * knots decrease and zero makes the range empty, so the constructor throws in both cases.
	 */
	@NotNull
	public KnotVector transformed(double scale, double offset)
	{
		double[] scaledKnots = new double[knots.length];
		//noinspection ForLoopReplaceableByForEach
		for (int i = scaledKnots.length-1; i >= 0 ; i--)
		{
			scaledKnots[i] =  scale * knots[i] + offset;
		}
		return new KnotVector(
				getDegree(),
				(period != null)
				? new BasicInterval(period.getStart() * scale + offset, period.getEnd() * scale + offset)
				: null,
				scaledKnots);
	}

	@NotNull
	public KnotVector scaled(double scaleFactor)
	{
		return transformed(scaleFactor, 0);
	}

	@NotNull
	public KnotVector withOffset(double paramOffset)
	{
		return transformed(1, paramOffset);
	}

	@SuppressWarnings("unused")
	@NotNull
	public KnotVector withRange(double newMinU, double newMaxU)
	{
		if (newMaxU<=newMinU)
		{
			throw new IllegalArgumentException("end has to be greater than start!");
		}
		double newRange = newMaxU - newMinU;
		// Example: range 0 to 2 mapped to 10 to 14 gives factor 2 and offset 10, so maxU 2 becomes
		// 14.
		double factor = newRange / getParameterRange();
		double offset = newMinU - getMinParameterValue() * factor;
		return transformed(factor, offset);
	}

	public KnotVector withRange(@NotNull Interval newRange)
	{
		// An unbound range has no finite ends to map to.
		if (!newRange.isValid() || newRange.isUnbound())
		{
			throw new IllegalArgumentException("Need a valid and bound range!");
		}
		return withRange(newRange.getStart(), newRange.getEnd());
	}

	@NotNull
	public KnotVector reversed()
	{
		double[] reversedKnots = new double[knots.length];
		// Mirrors each knot about the midpoint of the first and last knots: new[i] =
		// first+last-old[length-1-i], so 0,0,1,3,3 becomes 0,0,2,3,3. The period is kept as is.
		double sum = knots[0] + knots[reversedKnots.length-1];
		//noinspection ForLoopReplaceableByForEach
		for (int i = reversedKnots.length-1; i >= 0 ; i--)
		{
			reversedKnots[i] =  sum - knots[knots.length-i-1];
		}
		return new KnotVector(
				getDegree(),
				period,
				reversedKnots);
	}

	@NotNull
	public KnotVector inverse()
	{
		double[] negatedKnots = new double[knots.length];
		//noinspection ForLoopReplaceableByForEach
		for (int i = negatedKnots.length-1; i >= 0 ; i--)
		{
			// Negates and reverses the knots, so 0,1,3 becomes -3,-1,0, keeping them
			// non-decreasing; any period is replaced by its negated form.
			negatedKnots[i] =  -knots[knots.length-i-1];
		}
		return (period != null)
				? new KnotVector(
				getDegree(),
				period.negated(),
				negatedKnots)
				: new KnotVector(
				getDegree(),
				null,
				negatedKnots);
	}

	@NotNull
	public KnotVector nonPeriodic()
	{
		// The public constructor clones the knots, so the result does not share them with this
		// vector.
		return (period != null) ? new KnotVector(degree, knots) : this;
	}

	@NotNull
	public KnotVector periodic()
	{
		Interval parameterInterval = getParameterInterval();
		// Uses the parameter range itself as the period and shares this vector's knot array, since
		// the new instance never changes it.
		return parameterInterval.equals(period) ? this : new KnotVector(false, degree, parameterInterval, knots);
	}

	/**
	 * After mapping all three values with periodicMap, equal limits mean the range covers a whole
	 * period and every u fits. When the mapped minimum lies above the mapped maximum the range
	 * wraps across the period end, so u fits if it is at least the minimum or at most the maximum:
	 * limits 8 and 2 accept 9 and 1 but not 5.
	 */
	public static boolean inPeriodicRange(double u, double uMin, double uMax, @NotNull Interval period)
	{
		u = period.periodicMap(u);
		uMin = period.periodicMap(uMin);
		uMax = period.periodicMap(uMax);

		if (uMin == uMax)
		{
			return true;
		}
		else if (uMin < uMax)
		{
			// uMin to uMax in expected order
			return (u >= uMin && u <= uMax);
		}
		else
		{
			// uMax to uMin in unexpected order
			return (u >= uMin || u <= uMax);
		}
	}

	public static double toPeriodicRange(double u, double minU, double maxU, @NotNull Interval period)
	{
		assert (Math.abs(maxU-minU)<=period.getExtent());
		// Keeps u's offset from minU within one period: with periodicMap(u) = 7, periodicMap(minU)
		// = 2 and minU = 12, mapped is 17.
		double mapped = period.periodicMap(u)+minU-period.periodicMap(minU);

		// We allow to be outside by small epsilon...
		if (mapped < minU)
		{
			double eps = period.getExtent() * 1e-6;
			// Beyond the tolerance below minU, the value one period up is tested against maxU plus
			// the tolerance; if it stays below that it is clipped to maxU, otherwise the parameter
			// throws.
			if (mapped < minU - eps)
			{
				// Too far below: check case above maxU
				if (mapped + period.getExtent() < maxU + eps)
				{
					// ok, need to forcefully clip
					return maxU;
				}
				else
				{
					throw new IllegalArgumentException(String.format("Parameter %f (mapped %f) outside range %f to %f!",
																	 u, mapped, minU, maxU));
				}
			}
			else
			{
				// Within epsilon region
				return minU;
			}
		}
		else if (mapped > maxU)
		{
			double eps = period.getExtent() * 1e-6;
			// Mirror of the case below: one period down is tested against minU minus the
			// tolerance, giving either minU or an exception.
			if (mapped > maxU + eps)
			{
				// Too far above: check case below minU
				if (mapped - period.getExtent() > minU - eps)
				{
					// ok, need to forcefully clip
					return minU;
				}
				else
				{
					throw new IllegalArgumentException(String.format("Parameter %f (mapped %f) outside range %f to %f!",
																	 u, mapped, minU, maxU));
				}
			}
			else
			{
				// Within epsilon region
				return maxU;
			}
		}
		else
		{
			// Right where expected!
			return mapped;
		}
	}

	@SuppressWarnings("unused")
	@NotNull
	public static KnotVector linear(int order)
	{
		//noinspection UnnecessaryLocalVariable
		int degree = order;
		// Builds order+2 knots i-1 and then sets both ends, so order 3 gives 0,0,1,2,2: degree 1,
		// three control points, parameters 0 to 2. Order 1 gives 0,0,0, which has no range and
		// throws.
		double[] knots = new double[degree+2];
		Arrays.setAll(knots, i -> i-1);
		knots[0] = 0;
		knots[knots.length-1] = degree-1;
		return new KnotVector(1, knots);
	}

	@SuppressWarnings("unused")
	@NotNull
	public static KnotVector uniformClamped(int degree, int nPoints)
	{
		if (degree<=0)
		{
			throw new IllegalArgumentException("degree has to be positive and not "+degree);
		}
		if (nPoints<degree+1)
		{
			throw new IllegalArgumentException(
					String.format("numPoints has to be at least one more than degree (%d), but is %s!",
								  degree, nPoints));
		}

		// nPoints+degree+1 knots; Arrays.fill sets the last degree+1 to nPoints-degree, the first
		// degree+1 stay 0 from allocation, and interior knots exist only when there are more than
		// 2*(degree+1) knots.
		double[] knots = new double[nPoints + degree + 1];

		Arrays.fill(knots, knots.length - degree - 1, knots.length, nPoints - degree);
		int fillTo = degree + 1;
		if (2 * fillTo < knots.length)
		{
			MutableDoubleIndexable a = MutableDoubleIndexable.viewArray(knots);
			MutableDoubleIndexable bottom1 = a.sybSet(fillTo, -fillTo);
			bottom1.fillFrom(i -> i+1);
		}

		// The array is fresh and used nowhere else, so it is stored without cloning.
		return new KnotVector(false, degree,  null, knots);
	}

	@SuppressWarnings("unused")
	@NotNull
	public static KnotVector uniformUnclamped(int degree, int nPoints)
	{
		if (degree<=0)
		{
			throw new IllegalArgumentException("degree has to be positive and not "+degree);
		}
		if (nPoints<degree+1)
		{
			throw new IllegalArgumentException(
					String.format("numPoints has to be at least one more than degree (%d), but is %s!",
								  degree, nPoints));
		}

		// Knot i is i-degree, so degree 2 with 4 points gives -2..4 and the parameter range runs
		// from knots[2] = 0 to knots[4] = 2.
		final int nKnots = nPoints + degree + 1;

		return new KnotVector(degree, new DoubleIndexable.Base()
		{
			@Override
			public int size()
			{
				return nKnots;
			}

			@Override
			public double get(int index)
			{
				return index - degree;
			}
		});
	}

	@NotNull
	public static KnotVector uniformBezier(int degree, int nPoints)
	{
		if (degree<=0)
		{
			throw new IllegalArgumentException("degree has to be positive and not "+degree);
		}
		if (nPoints<degree+1)
		{
			throw new IllegalArgumentException(
					String.format("numPoints has to be at least one more than degree (%d), but is %s!",
								  degree, nPoints));
		}
		// Each segment after the first adds degree points to a shared end point, so only
		// degree*k+1 points fit; degree 1 accepts any count.
		if (degree>1 && (nPoints % degree != 1))
		{
			throw new IllegalArgumentException(
					String.format("numPoints has to be a multiple of degree (%d) plus 1, but is %d!",
								  degree, nPoints));
		}

		// Interior knots repeat degree times and the ends degree+1 times. Degree 3 with 7 points:
		// 2 segments, 11 knots 0,0,0,0,1,1,1,2,2,2,2 and parameters 0 to 2.
		final int nSegments = (nPoints - 1) / degree;
		final int nKnots = nSegments * degree + degree + 2;

		return new KnotVector(degree, new DoubleIndexable.Base()
			{
				@Override
				public int size()
				{
					return nKnots;
				}

				@Override
				public double get(int index)
				{
					if (index == 0)
					{
						return 0;
					}
					else if (index == nKnots-1)
					{
						return nSegments;
					}
					else
					{
						return (index-1) / degree;
					}
				}
			});
	}

	@SuppressWarnings("unused")
	@NotNull
	public static KnotVector singleBezierSegment(int nPoints)
	{
		// Degree nPoints-1 gives exactly one segment: 4 points make a cubic with 0,0,0,0,1,1,1,1.
		// nPoints must be at least 2.
		return uniformBezier(nPoints-1, nPoints);
	}

	/**
	 * Returns the values lying in min to max, normalized against this vector's range, deduplicated
	 * through a set, moved by whole periods into min to max when a period exists, and sorted. With
	 * min equal to max only an exact match counts. At degree 1 isInRange accepts every value.
	 */
	public DoubleIndexable restrictValuesToInterval(@NotNull DoubleIndexable values, double min, double max)
	{
		if (max < min)
		{
			throw new IllegalArgumentException(String.format("end < start: %s < %s", max, min));
		}

		if (values.isEmpty())
		{
			return DoubleIndexable.EMPTY;
		}

		if (min == max)
		{
			// Check if that value occurs
			if (Types.foldLeft(values, false, (b,v) -> b || v==min))
			{
				return DoubleIndexable.singleton(min);
			}
			else
			{
				return DoubleIndexable.EMPTY;
			}
		}

		Set<Double> relevant = new HashSet<>();

		for(double knot : values)
		{
			if (isInRange(degree, knot, min, max, period))
			{
				relevant.add(normalizeParameter(knot));
			}
		}

		if (relevant.isEmpty())
		{
			return DoubleIndexable.EMPTY;
		}

		double[] result = Types.toDoubleArray(relevant);

		// Check periodicity.
		if (period != null)
		{
			// Now map the parameters to the given period
			double periodExtent = period.getExtent();
			for(int i = 0; i < result.length; i++)
			{
				double knot = result[i];
				// Shifts by whole period extents until the value falls inside min to max.
				if (knot < min)
				{
					do
					{
						knot += periodExtent;
					} while (knot < min);
					result[i] = knot;
				}
				else if (knot > max)
				{
					do
					{
						knot -= periodExtent;
					} while (knot > max);
					result[i] = knot;
				}
			}
		}

		// Now ensure that they are sorted
		Arrays.sort(result);

		return DoubleIndexable.viewArray(result);
	}

	@SuppressWarnings("StringConcatenationInLoop")
	@Override
	public String toString()
	{
		// Writes each run of equal knots as value*count, so 0,0,0,1,2,2,2 at degree 2 becomes
		// [0.0*3, 1.0*1, 2.0*3] // deg 2. lastKnot starts as NaN, which equals nothing, so the
		// first knot opens a run without output; the final run is appended after the loop, and
		// there are always at least three knots.
		@NotNull StringBuilder s = new StringBuilder();
		int mult = 0;
		double lastKnot = Double.NaN;

		// Collect multiple occurrences
		for (double knot : knots)
		{
			if (knot == lastKnot)
			{
				mult++;
			}
			else
			{
				if (mult > 0)
				{
					if (s.length() != 0)
					{
						s.append(", ");
					}
					s.append(lastKnot).append('*').append(mult);
				}
				lastKnot = knot;
				mult = 1;
			}
		}

		if (s.length() != 0)
		{
			s.append(", ");
		}
		s.append(lastKnot).append('*').append(mult);
		String result = "[" + s.toString() + "] // deg " + degree;
		return (period != null) ? (result + " w/ period "+ period) : result;
	}

	/**
	 * Mirror of makeClampedAtStart for the end. If endParam = knots[length-p-1] has multiplicity
	 * below p+1, it is inserted up to p times, and the knots are cut to length-p+1 ending in
	 * endParam while the last p-1 points are dropped. Otherwise trailing knots and points beyond
	 * the last copy of knots[length-1-p] are removed. Null means no change was made.
	 */
	@Nullable
	private static <P extends Coordinates,
			MP extends MutableCoordinates,
			D extends Coordinates,
			PE extends Coordinates,
			DE extends Coordinates> OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> makeClampedAtEnd(
			@NotNull KnotVector U,
			@NotNull
			ControlPolygon<P, MP, D, PE, DE> polygon)
	{
		int p = U.degree;
		double[] knots = U.knots;
		double endParam = knots[knots.length - p - 1];

		double[] nU1;
		ControlPolygon<P, MP, D, PE, DE> Pw1;

		// Find knot multiplicity
		int mult=getMultiplicity(knots, endParam);
		if (mult < p+1)
		{
			OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> newValues = U.performKnotInsertion(endParam, p, polygon);
			if (newValues == null)
			{
				return null;
			}
			else
			{
				Pw1 = newValues.second.subSet(0, newValues.second.size()-p+1);
				nU1 = Arrays.copyOf(newValues.first.knots, newValues.first.knots.length-p+1);
				nU1[nU1.length-1] = endParam;
			}
		}
		else
		{
			// Was already clamped
			int lastKnot = knots.length - 1;

			if (knots[lastKnot] == knots[lastKnot - p])
			{
				// Degenerate knot vector
				return null;
			}

			double val = knots[lastKnot - p];

			// Counts from the end to the last copy of val; degree 1 with 0,1,2,2,3 gives where 1,
			// leaving 0,1,2,2 and two of three points.
			int where = 1;
			while (knots[lastKnot- where] != val)
			{
				where++;
			}
			// Shorten the vectors
			nU1 = Arrays.copyOf(knots, knots.length-where);
			Pw1 = polygon.subSet(0, polygon.size()-where);
		}

		return OrderedPair.create(new KnotVector(p, U.period, nU1), Pw1.copy());
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}
		KnotVector that = (KnotVector) o;
		// Compares degree, the cached range values, the knots and the period; hashCode uses the
		// same fields, so equal vectors hash alike.
		return degree == that.degree &&
			   Primitives.areEqual(that.minU, minU) &&
			   Primitives.areEqual(that.maxU, maxU) &&
			   Primitives.areEqual(that.uRange, uRange) &&
			   Primitives.areEqual(knots, that.knots) &&
			   Objects.equals(period, that.period);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(degree, Primitives.boxed(minU), Primitives.boxed(maxU), Primitives.boxed(uRange), period, Primitives.hash(knots));
	}
}
