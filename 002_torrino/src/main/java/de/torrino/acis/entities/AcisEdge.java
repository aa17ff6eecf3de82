package de.torrino.acis.entities;

import de.torrino.ac.db.AcColor;
import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.IndexedWireframeCollection;
import de.torrino.acis.entities.primitives.curves.ApproximatedCurve;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Accuracy;
import de.torrino.geom.BasicExtendedInterval;
import de.torrino.geom.BasicInterval;
import de.torrino.geom.ExtendedInterval;
import de.torrino.geom.Interval;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.util.debug.Debug;

import java.util.Collection;
import java.util.List;

/**
 * A topological edge that runs between two vertices along an optional curve, with a parameter
 * interval that is either read from the file or derived from the vertex positions.
 */
public class AcisEdge extends AcisPatternedEntity
{
	public static final String TAG_NAME = "edge";

	private AcisVertex startVertex;
	private AcisVertex endVertex;
	@NotNull
	private Interval interval = Interval.INVALID;
	private Interval preCalcInterval = null;
	private AcisCoedge coedge;
	private AcisCurve<?> curve;
	private boolean reversed;

	@NotNull
	private String convexity = "";

	public static final Accuracy DEFAULT_PREPARATION_ACCURACY = Accuracy.relative(0.001);

	/**
	 * Creates a new instance.
	 *
	 * @param acisFile the file to which this instance belongs to
	 */
	public AcisEdge(@NotNull AcisFile acisFile)
	{
		super(acisFile);
	}

	@Override
	protected void readOwnDataFrom(@NotNull AcisReader in) throws AcisException
	{
		super.readOwnDataFrom(in);

		in.readIndexAndBind(AcisVertex.class, (edgeVertex) -> this.startVertex = edgeVertex);
		// The start parameter is stored right after the start vertex, but only in file formats
		// before PARAM_VERSION or from TOL_MODELING_VERSION on. Other versions keep the interval
		// INVALID, so it is derived later.
		if (in.getFileFormatVersion() < PARAM_VERSION || in.getFileFormatVersion() >= TOL_MODELING_VERSION)
		{
			// Only the start is replaced here. The end still holds whatever the interval had, and
			// it is filled in after the end vertex has been read.
			interval = new BasicInterval(in.readDouble(), interval.getEnd());
		}
		in.readIndexAndBind(AcisVertex.class, (edgeVertex) -> this.endVertex = edgeVertex);
		if (in.getFileFormatVersion() < PARAM_VERSION || in.getFileFormatVersion() >= TOL_MODELING_VERSION)
		{
			interval = new BasicInterval(interval.getStart(), in.readDouble());
		}
		in.readIndexAndBind(AcisCoedge.class, (edgeCoedge) -> this.coedge = edgeCoedge);
		in.readIndexAndBind(AcisCurve.class, (edgeCurve) -> this.curve = edgeCurve);
		// The field order must match writeOwnDataTo exactly, because the format is positional.
		this.reversed = in.readBool(AcisBooleanEnum.DIRECTION_REVERSED);

		if (in.getFileFormatVersion() >= TOL_MODELING_VERSION)
		{
			this.convexity = in.readString();
		}
	}

	@Override
	protected void writeOwnDataTo(@NotNull AcisWriter out) throws AcisException
	{
		super.writeOwnDataTo(out);

		out.writeIndex(startVertex);
		// The version conditions must stay identical to those in readOwnDataFrom, otherwise a
		// written file cannot be read back.
		if (out.getFileFormatVersion() < PARAM_VERSION || out.getFileFormatVersion() >= TOL_MODELING_VERSION)
		{
			out.writeDouble(interval.getStart());
		}
		out.writeIndex(endVertex);
		if (out.getFileFormatVersion() < PARAM_VERSION || out.getFileFormatVersion() >= TOL_MODELING_VERSION)
		{
			out.writeDouble(interval.getEnd());
		}
		out.writeIndex(coedge);
		out.writeIndex(curve);
		out.writeBool(AcisBooleanEnum.DIRECTION_REVERSED, reversed);

		if (out.getFileFormatVersion() >= TOL_MODELING_VERSION)
		{
			out.writeString(convexity);
		}
	}

	@Override
	@NotNull
	public NamedPropertyList dumpProperties(int fileFormatVersion)
	{
		NamedPropertyList result = super.dumpProperties(fileFormatVersion);
		result.addLink("Start Vertex", this.startVertex, NamedProperty.LinkType.Down);
		result.addLink("End Vertex", this.endVertex, NamedProperty.LinkType.Down);
		if (fileFormatVersion < PARAM_VERSION || fileFormatVersion >= TOL_MODELING_VERSION)
		{
			result.add("Start Parameter", this.interval.getStart());
			result.add("End Parameter", this.interval.getEnd());
		}
		// Deriving the interval can throw on incomplete geometry. The error is shown as the
		// property value so that a property dump never fails.
		try
		{
			result.add("Prepared Interval", calculateInterval());
		}
		catch (Throwable t)
		{
			result.add("Prepared Interval", "ERROR: " + t);
		}
		result.addLink("Coedge", this.coedge, NamedProperty.LinkType.Up);
		result.addLink("Curve", this.curve, NamedProperty.LinkType.Down);
		result.add("Reversed?", this.reversed);

		if (fileFormatVersion >= TOL_MODELING_VERSION)
		{
			result.add("Convexity", this.convexity);
		}

		return result;
	}

	@Override
	public void collectWireframes(@NotNull IndexedWireframeCollection wfCol, @NotNull AcColor color, @NotNull AcColor entityColor)
	{
		try
		{
			if (this.curve != null)
			{
				ApproximatedCurve polyLine = new ApproximatedCurve();
				// A ClassCastException raised by the approximation falls back to drawing a
				// straight wire between the vertices.
				this.curve.getCurvePrimitive().addToApproximation(this.curve, this.coedge, polyLine, wfCol.getAccuracy());

				List<? extends IPoint3D> polyPoints = polyLine.getPoints();
				final int numPoints = polyPoints.size();
				// Starting at 1 joins each consecutive pair of points. With fewer than two points
				// no wire is added, and the method still returns.
				for (int i = 1; i < numPoints; ++i)
				{
					wfCol.addWire(polyPoints.get(i - 1), polyPoints.get(i), color);
				}
				return;
			}
		}
		catch (ClassCastException e)
		{
			Debug.error(e);
		}

		// This fallback is also used when there is no curve. Note that only this path applies the
		// attribute colors.
		wfCol.addWire(getStartVertex().getPoint(), getEndVertex().getPoint(), updateColorFromAttributes(color, entityColor));
	}

	@Override
	public void collectGraphicalItems(@NotNull GraphicalItemCollector gic, @NotNull AcColor color, @NotNull AcColor entityColor)
	{
		try
		{
			color = updateColorFromAttributes(color, entityColor);

			this.startVertex.collectGraphicalItems(gic, color, entityColor);
			this.endVertex.collectGraphicalItems(gic, color, entityColor);
			if (this.curve != null)
			{
				if (gic.collectsPreparedCurves())
				{
					final ParametricCurve paramCurve = this.curve.toParamCurve(getPreparedCurveInterval(isReversed()), isReversed());
					if (paramCurve != null)
					{
						gic.addPreparedCurve(this, paramCurve, color);
					}
				}
				this.curve.collectGraphicalItems(gic, color, entityColor);
			}
		}
		catch (Throwable e)
		{
			gic.registerError(this, e);
		}
	}

	/**
	 * Constructs an internal parametric curve from this edge.
	 *
	 * @return the parametric curve, or {@code null} if this edge has no parametric curve
	 * @see #getParamCurve(boolean)
	 */
	@Nullable
	public ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toParamCurve()
	{
		return this.curve != null ? this.curve.toParamCurve(getPreparedCurveInterval(isReversed()), isReversed()) : null;
	}

	/**
	 * Constructs an internal parametric curve from this edge.
	 *
	 * @param considerReverse if {@code true}, the flag {@link #isReversed()} is also taken into account
	 * @return the parametric curve, or {@code null} if this edge has no parametric curve
	 */
	@Nullable
	public ParametricCurve<?, ?, ?, IPoint3D, IVector3D> getParamCurve(boolean considerReverse)
	{
		final ParametricCurve<?, ?, ?, IPoint3D, IVector3D> result = toParamCurve();
		// When considerReverse is set, the curve is reversed once more on top of the reversal
		// toParamCurve already applies for isReversed().
		return result != null ? considerReverse ? result.reversed() : result : null;
	}

	/**
	 * Returns the start vertex.
	 *
	 * @return the start vertex
	 * @see #getStartParameter()
	 */
	public AcisVertex getStartVertex()
	{
		return this.startVertex;
	}

	/**
	 * Returns the start parameter.
	 * For non-spline, normalized curves this is usually {@code 0}.
	 * As a fallback value, the optimized parameter range is used.
	 *
	 * @return the start parameter
	 */
	public double getStartParameter()
	{
		return getPreparedCurveInterval(false).getStart();
	}

	/**
	 * Returns the end vertex.
	 *
	 * @return the end vertex
	 * @see #getEndParameter()
	 */
	public AcisVertex getEndVertex()
	{
		return this.endVertex;
	}

	/**
	 * Returns the end parameter.
	 * For non-spline, normalized curves this is usually {@code 1} or {@code 2*PI} (for a circle).
	 * As a fallback value, the optimized parameter range is used.
	 *
	 * @return the end parameter
	 */
	public double getEndParameter()
	{
		return getPreparedCurveInterval(false).getEnd();
	}

	/**
	 * Returns the basic edge interval.
	 *
	 * @return the basic edge interval
	 */
	@NotNull
	public Interval getInterval()
	{
		return this.interval;
	}

	/**
	 * Returns the curve parameter interval.
	 *
	 * @param considerReverse if {@code true}, the flag {@link #isReversed()} is also taken into account
	 * @return the curve parameter interval, or an unbound interval if the edge interval is not bound
	 */
	@NotNull
	public Interval getCurveInterval(boolean considerReverse)
	{
		// A reversed interval is the negation of the stored one. For example, [1; 3] becomes [-3;
		// -1].
		final Interval result = interval.isBound() ? (considerReverse ? interval.negated() : interval) : Interval.UNBOUND;
		return result;
	}

	/**
	 * Returns the prepared curve parameter interval.
	 * If the edge has no start- or end-parameter specified, a new interval is calculated from the vertices.<br>
	 * This interval is optimized for the curve and may differ from the curve parameters, especially for
	 * periodic curves.<br>
	 * E.g. for a full unit circle, the prepared interval is {@code [0; 2*PI]}, the parameter interval
	 * of the underlying {@link AcisCircle} is {@code [-PI; PI]}.
	 *
	 * @param considerReverse if {@code true}, the flag {@link #isReversed()} is also taken into account
	 * @return the prepared curve parameter interval
	 * @see #calculateInterval()
	 */
	@NotNull
	public Interval getPreparedCurveInterval(boolean considerReverse)
	{
		if (this.preCalcInterval == null)
		{
			// The result is cached on first use and never reset. Changing interval, curve or
			// vertices afterwards leaves a stale value.
			this.preCalcInterval = this.interval.isValid() ? this.interval : calculateInterval();
		}
		// The negation is applied on each call, so the cache always holds the unreversed form.
		return considerReverse ? this.preCalcInterval.negated() : this.preCalcInterval;
	}

	/**
	 * Calculates a basic interval from the curve and vertices.
	 * <br>
	 * The resulting (non-null) interval should coincide with this edge's end vertices.
	 *
	 * @return the calculated interval (that may be unbound, but never {@code null}).
	 */
	@NotNull
	public Interval calculateInterval()
	{
		if (this.curve == null)
		{
			return Interval.UNBOUND;
		}

		// Full interval (for closed curves and loops)
		final AcisPoint startPoint = getStartVertex().getPoint();
		final AcisPoint endPoint = getEndVertex().getPoint();
		final ExtendedInterval fullInterval = this.curve.getBasicInterval();
		assert fullInterval.isValid();

		// This is an identity check on the point objects, not a geometric comparison. It decides
		// whether the edge is treated as closed.
		if (startPoint == endPoint)
		{
			if (fullInterval.isPeriodic())
			{
				// The params are just needed for a start point
				final double t = this.curve.project(startPoint);
				final double p = fullInterval.getPeriodicLength();
				// A closed edge on a periodic curve spans one full period ending at the projected
				// start. For example, t=1 and p=2π gives [1-2π; 1], or [-1; 2π-1] when reversed.
				return reversed ? new BasicExtendedInterval(new BasicInterval(-t, p - t), p) : new BasicExtendedInterval(new BasicInterval(t - p, t), p);
			}
			else
			{
				// The curve may still be periodic, but we don't know.
				// So let's just take the curve's interval.
				final IPoint3D startPtOnCurve = this.curve.calcPoint(fullInterval.getStart());
				final IPoint3D endPtOnCurve = this.curve.calcPoint(fullInterval.getEnd());
				// A curve whose ends meet within a millionth of its bounds diameter is taken as
				// closed, and its whole interval is used.
				if (endPtOnCurve.distanceTo(startPtOnCurve) < 1.0e-6 * this.curve.getFastBounds().getDiameter())
				{
					return fullInterval;
				}
			}
		}

		double minParam, maxParam;
		// Reversed edges use negated parameters, to match the negated intervals used elsewhere.
		if (this.reversed)
		{
			minParam = -this.curve.project(startPoint);
			maxParam = -this.curve.project(endPoint);
		}
		else
		{
			minParam = this.curve.project(startPoint);
			maxParam = this.curve.project(endPoint);
		}

		// Bring both parameters into the correct order
		if (minParam >= maxParam)
		{
			if (fullInterval.isPeriodic())
			{
				// Just to bring them in the correct order
				while (minParam >= maxParam)
				{
					// The bound is moved so that it stays near the curve's base range.
					if (maxParam <= fullInterval.getStart())
					{
						maxParam += fullInterval.getPeriodicLength();
					}
					else
					{
						minParam -= fullInterval.getPeriodicLength();
					}
				}
			}
			else
			{
				// Order them (all curves that are not periodic are sorted by their parameters)
				// Open curves have unique parameters for each point. Just swap them.
				Debug.warn("Swapping calculated interval for %0", this);
				double t = minParam;
				minParam = maxParam;
				maxParam = t;
			}
		}
		return new BasicInterval(minParam, maxParam);
	}

	public AcisCoedge getCoedge()
	{
		return this.coedge;
	}

	public AcisCurve<?> getCurve()
	{
		return this.curve;
	}

	public boolean isReversed()
	{
		return this.reversed;
	}

	@NotNull
	public String getConvexity()
	{
		return this.convexity;
	}

	public boolean definesPoint()
	{
		// A point edge has no curve and uses the same vertex object at both ends.
		return this.curve == null && this.startVertex == this.endVertex;
	}

	@Override
	@NotNull
	public String getTag(int fileFormatVersion)
	{
		return TAG_NAME;
	}

	@Override
	public void accept(@NotNull AcisEntityVisitor visitor)
	{
		visitor.visit(this);
	}

	@NotNull
	@Override
	public Collection<AcisEntity> getSubEntities()
	{
		final Collection<AcisEntity> result = super.getSubEntities();
		// A vertex is listed only if it points back to this edge, so a vertex shared by several
		// edges is collected just once.
		if (this.startVertex != null && this.startVertex.getEdge() == this)
		{
			result.add(this.startVertex);
		}
		if (this.endVertex != null && this.endVertex.getEdge() == this)
		{
			result.add(this.endVertex);
		}
		if (this.curve != null)
		{
			result.add(this.curve);
		}
		return result;
	}

	/**
	 * Checks if the edge's prepared interval matches the specified {@link Interval}.
	 *
	 * @return if the prepared interval matches the specified interval
	 */
	public boolean checkPreparation()
	{
		return checkPreparation(DEFAULT_PREPARATION_ACCURACY);
	}

	/**
	 * Checks if the edge's prepared interval matches the specified {@link Interval}.
	 *
	 * @param accuracy the accuracy to compare intervals
	 * @return if the prepared interval matches the specified interval
	 */
	public boolean checkPreparation(@NotNull Accuracy accuracy)
	{
		final Interval bounds = getInterval();
		if (bounds.isValid())
		{
			final Interval a = getPreparedCurveInterval(false);

			// TODO: define and check prepared interval limits for unbound intervals
			final double p = (a instanceof ExtendedInterval) ? ((ExtendedInterval) a).getPeriodicLength() : (2.0 * Math.PI);

			// The tolerance is relative to the mean extent of both intervals.
			final double epsilon = accuracy.getEpsilon(0.5 * (bounds.getExtent() + a.getExtent()));
			if (!bounds.equals(a, epsilon))
			{
				double nt1 = Math.abs(bounds.getStart() - a.getStart());
				double nt2 = Math.abs(bounds.getEnd() - a.getEnd());
				// Both ends may also differ by exactly one period, which is accepted as a shifted
				// but equal interval. If the stored interval is invalid, the check always passes.
				nt1 = Math.abs(nt1 - p);
				nt2 = Math.abs(nt2 - p);
				return nt1 <= epsilon && nt2 <= epsilon;
			}
		}
		return true;
	}

}
