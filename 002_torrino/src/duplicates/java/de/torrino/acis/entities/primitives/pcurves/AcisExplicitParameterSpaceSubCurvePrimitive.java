/*
 * Holds a curve given as a 2D spline in the (u,v) space of a surface, together with a fit
 * tolerance and that surface. Reading and writing follow one fixed order: the spline's basic data,
 * then the tolerance, then the surface record. The spline is an embedded final instance stored
 * inline, and the surface field is nullable. The 2D NURBS curve comes from the spline alone, the
 * NURBS surface comes from the stored surface over unbounded ranges, and isOnSurface compares a
 * given surface with the stored one.
 */
package de.torrino.acis.entities.primitives.pcurves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.entities.primitives.curves.AcisSpline2DCurvePrimitive;
import de.torrino.acis.entities.primitives.surfaces.AcisSurfacePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.nurbs.NurbsSurface;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IVector2D;

import java.util.Collection;

/**
 * An explicit parameter space sub-curve is a curve described by a 2D spline curve
 * in the (u,v) parameter space of an underlying surface, together with a fit tolerance.
 */
public class AcisExplicitParameterSpaceSubCurvePrimitive extends AcisParameterSpaceSubCurvePrimitive {
  public static final String TAG_NAME = "exp_par_cur";
  public static final String OLD_TAG_NAME = "exppc";

  // The parameter space curve
  private final AcisSpline2DCurvePrimitive splineCurve = new AcisSpline2DCurvePrimitive();

  private double fitTolerance;

  @Nullable
  private AcisSurfacePrimitive surface;

  @Override
  public @NotNull String getTag(int majorVersion) {
    return TAG_NAME;
  }

  @Override
  public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
    // Only the spline's basic data is read, not a full record, and the superclass readDataFrom is
    // not called; writeDataTo uses the same three steps in the same order.
    splineCurve.readBasicDataFrom(reader);
    fitTolerance = reader.readDouble();
    surface = AcisSurfacePrimitive.read(reader);
  }

  @Override
  public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
    splineCurve.writeBasicDataTo(writer);
    writer.writeDouble(fitTolerance);
    AcisSurfacePrimitive.write(writer, surface);
  }

  @Override
  public @NotNull Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
    // Both entries are made even when the surface is still null, for example before any data has
    // been read.
    return Types.asList(NamedReference.make("2D Spline Curve", splineCurve),
                        NamedReference.make("Surface", surface));
  }

  @Override
  public @NotNull Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
    return NO_OWNED_SUB_OBJECTS;
  }

  @Override
  public @NotNull NamedPropertyList dumpProperties(int verbosityLevel) {
    return super.dumpProperties(verbosityLevel)
                .add("Fit Tolerance", fitTolerance);
  }

  @Override
  public @Nullable NurbsCurve<?, ?, ?, IPoint2D, IVector2D> toParamNurbsCurve(@NotNull Interval interval, boolean reversed) {
    // The interval and the reversal go straight to the spline; the fit tolerance plays no part in
    // the conversion.
    return splineCurve.toNurbsCurve2D(interval, reversed);
  }

  @Override
  public @Nullable NurbsSurface<?, ?, ?> getAssociatedSurface() {
    // Unbound intervals in u and v request the whole surface without trimming; a missing surface
    // gives null.
    return surface != null ? surface.toNurbsSurface(Interval.UNBOUND, Interval.UNBOUND) : null;
  }

  @Override
  public boolean isOnSurface(@NotNull AcisSurfacePrimitive primitive) {
    // The comparison is made by the given primitive, and the stored surface is passed in even when
    // it is null.
    return primitive.definesSameSurface(surface);
  }

}
