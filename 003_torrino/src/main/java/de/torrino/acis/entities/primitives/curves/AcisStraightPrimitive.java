package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisCoedge;
import de.torrino.acis.entities.AcisCurve;
import de.torrino.acis.entities.AcisEdge;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Accuracy;
import de.torrino.geom.BasicInterval;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.ExtendedInterval;
import de.torrino.geom.Interval;
import de.torrino.geom.SimpleBounds3D;
import de.torrino.geom.nurbs.BasicNurbsCurve;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.Collection;

/**
 * A straight line curve, defined by a position and a direction vector.
 */
public class AcisStraightPrimitive extends AcisCurvePrimitive {
	/**
	 * The current curve name.
	 */
	public static final String TAG_NAME = "straight";

	/**
	 * Parameter 0 maps to position and 1 to position + direction, so the direction vector's length
	 * is the segment length.
	 */
	private static final Interval DEFAULT_INTERVAL = new BasicInterval (0.0, 1.0);

	/**
	 * The position.
	 */
	@NotNull
	private IPoint3D position = IPoint3D.ZERO;

	/**
	 * The direction.
	 */
	@NotNull
	private IVector3D direction = IVector3D.Z_AXIS;

	@Override
	public void readBasicDataFrom(@NotNull final AcisReader reader) throws AcisException {
		this.position = reader.readPosition();
		this.direction = reader.readVector();
		super.readBasicDataFrom(reader);
	}

	@Override
	public void writeBasicDataTo(@NotNull final AcisWriter writer) throws AcisException {
		writer.writePosition(this.position);
		writer.writeVector(this.direction);
		super.writeBasicDataTo(writer);
	}

	@NotNull
	@Override
	public NamedPropertyList dumpProperties(final int flags) {
		final NamedPropertyList result = super.dumpProperties (flags);
		result.add ("Position", this.position);
		result.add ("Direction", this.direction);
		return result;
	}

	/**
	 * Gets the position.
	 *
	 * @return the position
	 */
	@NotNull
	public IPoint3D getPosition() {
		return this.position;
	}

	/**
	 * Sets the position.
	 *
	 * @param position the position to set
	 */
	public void setPosition(@NotNull final IPoint3D position) {
		// The stored copy keeps later changes to the caller's point from reaching this curve.
		this.position = position.getCopy();
	}

	/**
	 * Gets the direction.
	 *
	 * @return the direction
	 */
	@NotNull
	public IVector3D getDirection() {
		return this.direction;
	}

	/**
	 * Sets the direction.
	 *
	 * @param direction the direction to set
	 */
	public void setDirection(@NotNull final IVector3D direction) {
		// The stored copy keeps later changes to the caller's vector from reaching this curve.
		this.direction = direction.getCopy();
	}

	@Override
	public void addToApproximation(@NotNull final AcisCurve<?> owner,
			@Nullable final AcisCoedge coedge, @NotNull final ApproximatedCurve output,
			@NotNull final Accuracy accuracy) {
		// Without a coedge no end points are known, so nothing is added; a straight line needs
		// only its two end points.
		if (coedge != null) {
			if (coedge.isDirectionReversed ()) {
				output.addPoint(coedge.getEndLocation());
				output.addPoint(coedge.getStartLocation());
			} else {
				output.addPoint(coedge.getStartLocation());
				output.addPoint(coedge.getEndLocation());
			}
		}
	}

	/**
	 * Moves this element to a new location.
	 *
	 * @param dx the X component of the move vector
	 * @param dy the Y component of the move vector
	 * @param dz the Z component of the move vector
	 */
	@Override
	public void translateDirect(final double dx, final double dy, final double dz) {
		// Only the position moves; the direction vector is unaffected by a translation.
		this.position = this.position.plus(dx, dy, dz);
	}

	@Override
	@NotNull
	public String getTag(final int flags) {
		return TAG_NAME;
	}

	@Override
	@NotNull
	public Collection<NamedReference<AcisPrimitive>> getContainedPrimitives() {
		return NO_CONTAINED_PRIMITIVES;
	}

	@Override
	@NotNull
	public Collection<NamedReference<AcisSubObject>> getReferencedSubPrimitives() {
		return NO_REFERENCED_SUB_PRIMITIVES;
	}

	@Nullable
	@Override
	public NurbsCurve<?, ?, ?, IPoint3D, IVector3D> toNurbsCurve3D(@Nullable final AcisEdge edge, final boolean reversed) {
		// With an edge the vertex locations define the segment; otherwise the parameter range 0 to
		// 1 is used.
		final IPoint3D startPoint = edge != null ? edge.getStartVertex().getPoint().getLocation() : this.position;
		final IPoint3D endPoint = edge != null ? edge.getEndVertex().getPoint().getLocation() : this.position.plus (this.direction);
		// The line is flipped if exactly one of the request and the edge is reversed.
		return (reversed ^ (edge != null && edge.isReversed())) ? NurbsCurve.createLine3D(endPoint, startPoint) : NurbsCurve.createLine3D(startPoint, endPoint);
	}

	@Nullable
	@Override
	public ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toParamCurve3D(@NotNull Interval range, final boolean reversed) {
		// The requested range is clipped to the curve interval; if it is still unbound it falls back
		// to 0..1, because an infinite line cannot be turned into a finite NURBS segment.
		range = range.intersect(getInterval());
		if (range.isUnbound()) {
			range = Interval.ZERO_ONE;
		}
		final BasicNurbsCurve nurbs = NurbsCurve.createLine3D(position.plus(direction.mult(range.getStart())),
		                                                      position.plus(direction.mult(range.getEnd())))
		                                        .withAdaptedKnotRange(range);
		return reversed ? nurbs.reversed() : nurbs;
	}

	/**
	 * Calculates the line parameter of the projection of a point onto the line.
	 * <p>
	 * With the line given as a + t*b the parameter is t = ((p-a)^T * b) / (b^T * b),
	 * so b must not be a null vector.
	 *
	 * @param point point to project
	 * @return the line parameter of the projected point
	 */
	public double project(@NotNull final IPoint3D point) {
		return (point.minus(position).mult(direction)) / direction.lengthSquared();
	}

	@NotNull
	@Override
	public ExtendedInterval getBasicInterval() {
		return ExtendedInterval.NON_PERIODIC_UNBOUND;
	}

	@NotNull
	public IPoint3D calcPoint(final double t) {
		return position.plus(direction.mult(t));
	}

	/**
	 * Gets the bounds spanned by the points at parameters 0 and 1.
	 *
	 * @return the bounds
	 */
	@NotNull
	public Bounds3D getFastBounds() {
		return new SimpleBounds3D(position, position.plus(direction));
	}

	@Nullable
	@Override
	public NurbsCurve<?, ?, ?, IPoint3D, IVector3D> toNurbsCurve3D(@NotNull final Interval interval, final boolean reversed) {
		// The interval is clipped to the curve interval; if it is still unbound it falls back to
		// 0..1. E.g. interval [-1, 0.5] gives the points at parameters -1 and 0.5.
		Interval range = interval.intersect(getInterval());
		if (range.isUnbound()) {
			range = Interval.ZERO_ONE;
		}
		final IPoint3D startPoint = this.position.plus(this.direction.mult (range.getStart()));
		final IPoint3D endPoint = this.position.plus (this.direction.mult(range.getEnd()));
		return reversed ? NurbsCurve.createLine3D(endPoint, startPoint) : NurbsCurve.createLine3D(startPoint, endPoint);
	}
}
