/*
 * Describes a parameter-space curve indirectly, through an embedded interpolated curve and one
 * flag that picks its first or second side. The surface, the 2D parameter curve and the
 * spline-on-surface are all looked up through the interpolated curve's sub-curve each time, using
 * surface1 or curve1 when the flag is true and the second ones when it is false. Serialization is
 * the full interpolated-curve record followed by the flag. Every lookup returns null, or false for
 * isOnSurface, when the interpolated curve has no sub-curve, so the results depend on data that
 * has already been read.
 */
package de.torrino.acis.entities.primitives.pcurves;

import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.entities.primitives.curves.AcisInterpolatedCurvePrimitive;
import de.torrino.acis.entities.primitives.curves.AcisSpline2DCurvePrimitive;
import de.torrino.acis.entities.primitives.curves.AcisSubCurvePrimitive;
import de.torrino.acis.entities.primitives.surfaces.AcisSurfacePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.nurbs.NurbsSurface;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IVector2D;

import java.util.Collection;
import java.util.Collections;

/**
 * An implicit parameter space sub-curve is a curve which is defined via an interpolated curve.
 * Its surface and parameter space curve are taken from either the first or the second surface
 * of the interpolated curve's sub-curve.
 */
public class AcisImplicitParameterSpaceSubCurvePrimitive extends AcisParameterSpaceSubCurvePrimitive {
  public static final String TAG_NAME = "imp_par_cur";
  public static final String OLD_TAG_NAME = "imppc";

  /**
   * The underlying interpolated curve.
   */
  @NotNull
  private final AcisInterpolatedCurvePrimitive curvePrimitive = new AcisInterpolatedCurvePrimitive();

  /**
   * If true, the parameter space curve at surface1 belongs to this sub curve. If false, it belongs to surface2
   */
  private boolean firstSurface;

  @Override
  public @NotNull String getTag(int majorVersion) {
    return TAG_NAME;
  }

  @Override
  public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
    // The flag follows the complete interpolated-curve record and, unlike the flag in
    // surf_int_cur, is read without any version check; writeDataTo writes in the same order.
    curvePrimitive.readDataFrom(reader);
    firstSurface = reader.readBool(AcisBooleanEnum.FIRST_SURFACE);
  }

  @Override
  public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
    curvePrimitive.writeDataTo(writer);
    writer.writeBool(AcisBooleanEnum.FIRST_SURFACE, firstSurface);
  }

  @Override
  public @NotNull Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
    // Only the interpolated curve is reported as owned; the surfaces and curves reached through
    // its sub-curve are not listed separately.
    return Collections.singleton(NamedReference.make("Curve", curvePrimitive));
  }

  @Override
  public @NotNull Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
    return NO_OWNED_SUB_OBJECTS;
  }

  @Override
  public @NotNull NamedPropertyList dumpProperties(int verbosityLevel) {
    return super.dumpProperties(verbosityLevel)
                .add("First Surface", firstSurface);
  }

  @Override
  public @Nullable NurbsCurve<?, ?, ?, IPoint2D, IVector2D> toParamNurbsCurve(@NotNull Interval interval, boolean reversed) {
    // This uses the same lookup as getAssociatedParamCurve, so the result is null whenever there
    // is no sub-curve or the selected parameter curve is missing.
    return getAssociatedParamCurve(interval, reversed);
  }

  @NotNull
  public AcisInterpolatedCurvePrimitive getCurvePrimitive() {
    return curvePrimitive;
  }

  public boolean isFirstSurface() {
    return firstSurface;
  }

  @Override
  public @Nullable NurbsSurface<?, ?, ?> getAssociatedSurface() {
    // The sub-curve is fetched again on each call rather than cached, so the result follows any
    // later change to the interpolated curve.
    final AcisSubCurvePrimitive sub = curvePrimitive.getSubCurvePrimitive();
    if (sub == null) {
      return null;
    }
    // A true flag selects surface1 and a false flag selects surface2; if the selected surface is
    // missing, the result is null.
    final AcisSurfacePrimitive surface = firstSurface ? sub.getSurface1() : sub.getSurface2();
    return surface != null ? surface.toNurbsSurface(Interval.UNBOUND, Interval.UNBOUND) : null;
  }

  @Override
  public boolean isOnSurface(@NotNull AcisSurfacePrimitive primitive) {
    final AcisSubCurvePrimitive sub = curvePrimitive.getSubCurvePrimitive();
    if (sub == null) {
      return false;
    }
    // Unlike getAssociatedSurface, the selected surface is passed on even when it is null, and the
    // given primitive decides the result.
    return primitive.definesSameSurface(firstSurface ? sub.getSurface1() : sub.getSurface2());
  }

  public @Nullable NurbsCurve<?, ?, ?, IPoint2D, IVector2D> getAssociatedParamCurve(@NotNull Interval interval, boolean reversed) {
    final AcisSubCurvePrimitive sub = curvePrimitive.getSubCurvePrimitive();
    if (sub == null) {
      return null;
    }
    // Example: with firstSurface false, parametric curve 2 is converted over the given interval
    // and reversal; if it is missing, the result is null.
    final AcisSpline2DCurvePrimitive param = firstSurface ? sub.getParametricCurve1() : sub.getParametricCurve2();
    return param != null ? param.toNurbsCurve2D(interval, reversed) : null;
  }

  @Nullable
  public AcisSubCurvePrimitive.SplineOnSurface getAssociatedSplineOnSurface() {
    final AcisSubCurvePrimitive sub = curvePrimitive.getSubCurvePrimitive();
    if (sub == null) {
      return null;
    }
    // The spline-on-surface is chosen by the same flag as the surface and the parameter curve, so
    // all three always come from one side.
    return firstSurface ? sub.getSplineOnSurface1() : sub.getSplineOnSurface2();
  }
}
