/*
 * Wraps a sub curve as an interpolated curve entity ("intcurve"), adding a direction-reversed flag
 * on top of it. Reading and writing handle the flag, then the sub curve, then the superclass data,
 * in the same order. The geometry queries (projection, basic interval, point evaluation, bounds)
 * all build a parametric curve through toParamCurve3D with an unbound interval and then query it.
 * That call hands the reversal to the sub curve, so their results are already in this curve's own
 * direction. Approximation, translation and the spline-on-surface lookup are passed on to the sub
 * curve.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisRuntimeException;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisCoedge;
import de.torrino.acis.entities.AcisCurve;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.entities.primitives.surfaces.AcisSurfacePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Accuracy;
import de.torrino.geom.BasicExtendedInterval;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.ExtendedInterval;
import de.torrino.geom.Interval;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.Collection;
import java.util.Collections;

/**
 * Interpolated curve primitive, defined by a sub curve.
 */
public class AcisInterpolatedCurvePrimitive extends AcisCurvePrimitive {

  /**
   * Tag name.
   */
  public static final String TAG_NAME = "intcurve";

  /**
   * Set by readBasicDataFrom; it flips the parameter direction relative to the sub curve in
   * toParamCurve3D and getAssociatedSplineOnSurface.
   */
  private boolean reversed;
  /**
   * May be null, which toParamCurve3D, addToApproximation, getAssociatedSplineOnSurface and
   * isDefinedOnSurface check for.
   */
  private AcisSubCurvePrimitive subCurvePrimitive;

  @Override
  public boolean isReversed() {
    return reversed;
  }

  public AcisSubCurvePrimitive getSubCurvePrimitive() {
    return subCurvePrimitive;
  }

  @Override
  public void readBasicDataFrom(@NotNull final AcisReader reader) throws AcisException {
    // Stream order is flag, sub curve, then superclass data; writeBasicDataTo must keep exactly
    // this order or files no longer round-trip.
    reversed = reader.readBool(AcisBooleanEnum.DIRECTION_REVERSED);
    subCurvePrimitive = AcisSubCurvePrimitive.read(reader);
    super.readBasicDataFrom(reader);
  }

  @Override
  public void writeBasicDataTo(@NotNull final AcisWriter writer) throws AcisException {
    writer.writeBool(AcisBooleanEnum.DIRECTION_REVERSED, reversed);
    AcisSubCurvePrimitive.write(writer, subCurvePrimitive);
    super.writeBasicDataTo(writer);
  }

  @SuppressWarnings("NullableProblems")
  @NotNull
  @Override
  public NamedPropertyList dumpProperties(final int asatVersion) {
    final NamedPropertyList result = super.dumpProperties(asatVersion);
    result.add("Direction Reversed", reversed);
    return result;
  }

  @Override
  public @NotNull String getTag(final int asatVersion) {
    return TAG_NAME;
  }

  @Override
  public void addToApproximation(@NotNull final AcisCurve<?> curve, @Nullable final AcisCoedge coedge, @NotNull final ApproximatedCurve result, @NotNull final Accuracy accuracy) {
    // Approximation needs a coedge; without one, or without a sub curve, nothing is added to the
    // result.
    if (coedge != null && this.subCurvePrimitive != null) {
      this.subCurvePrimitive.addToApproximation(curve, coedge, result, accuracy);
    }
  }

  @Override
  public void translateDirect(final double dx, final double dy, final double dz) {
    // Translation changes only the sub curve, because the reversed flag holds no positional data.
    this.subCurvePrimitive.translateDirect(dx, dy, dz);
  }

  @Override
  public @NotNull Collection<NamedReference<AcisPrimitive>> getContainedPrimitives() {
    return NO_CONTAINED_PRIMITIVES;
  }

  @Override
  public @NotNull Collection<NamedReference<AcisSubObject>> getReferencedSubPrimitives() {
    // Always reports exactly one reference, even when the sub curve is null.
    return Collections.singleton(NamedReference.make("Sub Curve", this.subCurvePrimitive));
  }

  @Override
  public @Nullable ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toParamCurve3D(@NotNull final Interval basicInterval, final boolean reversionExternallyIncorporated) {
    // On a reversed curve the interval is negated and the reversal flag toggled before delegating.
    // For example, if the caller already incorporated reversal (true) and this curve is reversed
    // (true), the sub curve receives false and does not reverse again.
    return this.subCurvePrimitive != null
        ? this.subCurvePrimitive.toParamCurve(this.reversed ? basicInterval.negated() : basicInterval, reversionExternallyIncorporated ^ this.reversed)
        : null;
  }

  public double project(@NotNull IPoint3D originalPosition) {
    // Passing false makes the returned curve apply this curve's own reversal, so the parameter
    // matches calcPoint.
    final ParametricCurve<?, ?, ?, IPoint3D, IVector3D> paramCurve = toParamCurve3D(Interval.UNBOUND, false);
    if (paramCurve == null) {
      throw new AcisRuntimeException("Cannot extract NURBS curve from " + this);
    }
    final ParametricCurve.ProjectionInfo projection = paramCurve.project(originalPosition);
    if (projection == null) {
      throw new AcisRuntimeException("Cannot project point to NURBS curve for " + this);
    }
    // The parametric curve already incorporates the reversed flag, so the projected parameter
    // lies in the same parameter space as calcPoint and getBasicInterval.
    return projection.getU();
  }

  @Override
  public @NotNull ExtendedInterval getBasicInterval() {
    final ParametricCurve<?, ?, ?, IPoint3D, IVector3D> paramCurve = toParamCurve3D(Interval.UNBOUND, false);
    if (paramCurve == null) {
      throw new AcisRuntimeException("Cannot extract parametric curve from " + this);
    }
    // A periodic curve gets its parameter interval's extent as its period; for an interval from 0
    // to 4 the period is 4.
    return paramCurve.isPeriodic()
        ? new BasicExtendedInterval(paramCurve.getParameterInterval(), paramCurve.getParameterInterval().getExtent())
        : new BasicExtendedInterval(paramCurve.getParameterInterval());
  }

  public @NotNull IPoint3D calcPoint(final double positionOnCurve) {
    final ParametricCurve<?, ?, ?, IPoint3D, IVector3D> paramCurve = toParamCurve3D(Interval.UNBOUND, false);
    if (paramCurve == null) {
      throw new AcisRuntimeException("Cannot extract NURBS curve from " + this);
    }
    return paramCurve.calcPoint3D(positionOnCurve);
  }

  public @NotNull Bounds3D getFastBounds() {
    final ParametricCurve<?, ?, ?, IPoint3D, IVector3D> paramCurve = toParamCurve3D(Interval.UNBOUND, false);
    if (paramCurve == null) {
      throw new AcisRuntimeException("Cannot extract NURBS curve from " + this);
    }
    return paramCurve.getFastBounds3D();
  }

  @Override
  public @NotNull AcisSubCurvePrimitive.SplineOnSurface getAssociatedSplineOnSurface(final int asatVersion) {
    // This curve's reversal is added on top of the reversal the sub curve reports; without a sub
    // curve the INVALID marker is returned instead of null.
    return this.subCurvePrimitive != null
        ? this.subCurvePrimitive.getAssociatedSplineOnSurface(asatVersion).withAdditionalReversion(this.reversed)
        : AcisSubCurvePrimitive.SplineOnSurface.INVALID;
  }

  @Override
  public boolean isDefinedOnSurface(final int asatVersion, @NotNull final AcisSurfacePrimitive surfacePrimitive) {
    // False when there is no sub curve.
    return this.subCurvePrimitive != null && this.subCurvePrimitive.isDefinedOnSurface(asatVersion, surfacePrimitive);
  }
}
