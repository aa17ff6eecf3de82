/*
 * Models an unbounded straight line as a base point and a direction vector, with points given by
 * position + t*direction, so the direction's length sets the parameter scale. The position and
 * direction fields are the state every method reads: toParamCurve3D, calcPoint and project share
 * this one parametrization, so a parameter from project can be passed to calcPoint. Serialization
 * writes the position, then the vector, then the superclass data. The setters store the result of
 * getCopy, while the getters return the held fields.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisCoedge;
import de.torrino.acis.entities.AcisCurve;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Accuracy;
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
 * Straight line in 3D space.
 * <ul>
 *     <li>defined by: position, direction</li>
 *     <li>interval: -∞..+∞</li>
 * </ul>
 */
public class AcisStraightPrimitive extends AcisCurvePrimitive {
  public static final String TAG_NAME = "straight";

  @NotNull
  private IPoint3D position = IPoint3D.ZERO;
  @NotNull
  private IVector3D direction = IVector3D.Z_AXIS;

  @Override
  public void readBasicDataFrom(@NotNull AcisReader reader) throws AcisException {
    // The position is read before the vector, and both before the superclass data;
    // writeBasicDataTo keeps the same order, and changing only one side would break reading files
    // this class writes.
    position = reader.readPosition();
    direction = reader.readVector();
    super.readBasicDataFrom(reader);
  }

  @Override
  public void writeBasicDataTo(@NotNull AcisWriter writer) throws AcisException {
    writer.writePosition(position);
    writer.writeVector(direction);
    super.writeBasicDataTo(writer);
  }

  @Override
  public @NotNull NamedPropertyList dumpProperties(int verbosityLevel) {
    final NamedPropertyList dump = super.dumpProperties(verbosityLevel);
    dump.add("Position", position);
    dump.add("Direction", direction);
    return dump;
  }

  @NotNull
  public IPoint3D getPosition() {
    return position;
  }

  public void setPosition(@NotNull IPoint3D position) {
    this.position = position.getCopy();
  }

  @NotNull
  public IVector3D getDirection() {
    return direction;
  }

  public void setDirection(@NotNull IVector3D direction) {
    this.direction = direction.getCopy();
  }

  @Override
  public void addToApproximation(@NotNull AcisCurve<?> curve,
                                 @Nullable AcisCoedge coedge,
                                 @NotNull ApproximatedCurve wip,
                                 @NotNull Accuracy accuracy) {
    // Only the coedge's two end points are added, because a straight segment needs no inner
    // samples; with no coedge nothing is added, since the line itself has no ends.
    if (coedge != null) {
      // For a reversed coedge the end location goes in first, so the points follow the coedge's
      // direction and not the line's.
      if (coedge.isDirectionReversed()) {
        wip.addPoint(coedge.getEndLocation());
        wip.addPoint(coedge.getStartLocation());
      }
      else {
        wip.addPoint(coedge.getStartLocation());
        wip.addPoint(coedge.getEndLocation());
      }
    }
  }

  @Override
  public void translateDirect(double dx, double dy, double dz) {
    // Only the base point moves; the direction is a vector and does not change under a
    // translation.
    position = position.plus(dx, dy, dz);
  }

  @Override
  public @NotNull String getTag(int majorVersion) {
    return TAG_NAME;
  }

  @Override
  public @NotNull Collection<NamedReference<AcisPrimitive>> getContainedPrimitives() {
    return NO_CONTAINED_PRIMITIVES;
  }

  @Override
  public @NotNull Collection<NamedReference<AcisSubObject>> getReferencedSubPrimitives() {
    return NO_REFERENCED_SUB_PRIMITIVES;
  }

  @Override
  public @Nullable ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toParamCurve3D(@NotNull Interval range, boolean reversed) {
    // The requested range is clipped to the curve's interval first; if it is still unbound, it
    // falls back to 0..1, which gives the segment from position to position + direction.
    range = range.intersect(getInterval());
    if (range.isUnbound())
      range = Interval.ZERO_ONE;
    // With range 2..5, position (0,0,0) and direction (1,0,0), this builds the line
    // (2,0,0)-(5,0,0) with knots adapted to 2..5, so parameter t lands on the same point as
    // calcPoint(t).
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
    // Example: with position (0,0,0), direction (2,0,0) and point (4,3,0), the dot product is 8
    // and the squared length is 4, giving t = 2, and calcPoint(2) = (4,0,0) is the foot of the
    // perpendicular.
    return (point.minus(position).mult(direction)) / direction.lengthSquared();
  }

  @Override
  public @NotNull ExtendedInterval getBasicInterval() {
    // The basic interval is unbounded and not periodic, which is why toParamCurve3D needs its 0..1
    // fallback.
    return ExtendedInterval.NON_PERIODIC_UNBOUND;
  }

  @NotNull
  public IPoint3D calcPoint(double t) {
    return position.plus(direction.mult(t));
  }

  @NotNull
  public Bounds3D getFastBounds() {
    // The box spans only the points at t = 0 and t = 1, not the unbounded line, so it is a quick
    // local estimate.
    return new SimpleBounds3D(position, position.plus(direction));
  }
}
