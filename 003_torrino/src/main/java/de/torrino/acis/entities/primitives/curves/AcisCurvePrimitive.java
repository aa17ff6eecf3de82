package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisReportingException;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisInterval;
import de.torrino.acis.entities.AcisCoedge;
import de.torrino.acis.entities.AcisCurve;
import de.torrino.acis.entities.AcisEdge;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.surfaces.AcisSurfacePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.function.Function0;
import de.torrino.geom.Accuracy;
import de.torrino.geom.ExtendedInterval;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class of curve primitives.
 */
public abstract class AcisCurvePrimitive implements ApproximatableCurve, AcisPrimitive {

  /**
   * Holds the curve's parameter bounds; stays UNBOUND unless a file at or above BNDCUR_VERSION
   * supplies them, so getInterval never returns null.
   */
  private Interval interval = Interval.UNBOUND;

  /** @inheritDoc */
  @Override
  public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
    // Subclass data comes first in the stream, the interval follows; writeDataTo must keep the
    // same order or files will not read back.
    readBasicDataFrom(reader);
    if (reader.getFileFormatVersion() >= BNDCUR_VERSION) {
      interval = new BasicAcisInterval(reader);
    } else {
      // Reset explicitly so reusing an instance for an older file does not keep a bound from an
      // earlier read.
      interval = Interval.UNBOUND;
    }
  }

  /** @inheritDoc */
  @Override
  public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
    writeBasicDataTo(writer);
    // Older formats carry no interval, so any bound set here is silently dropped when writing
    // them.
    if (writer.getFileFormatVersion() >= BNDCUR_VERSION) {
      BasicAcisInterval.writeInterval(writer, interval);
    }
  }

  /**
   * Read the basic data from a file
   * @param reader the reader
   * @throws AcisException if something goes wrong
   */
  public void readBasicDataFrom(@NotNull AcisReader reader) throws AcisException {
  }

  /**
   * Writes the basic data of this curve primitive to a file
   * @param writer the writer
   * @throws AcisException if something goes wrong
   */
  public void writeBasicDataTo(@NotNull AcisWriter writer) throws AcisException {
  }

  /**
   * Gets the interval
   *
   * @return the interval, never null
   */
  @NotNull
  public Interval getInterval() {
    return interval;
  }

  /**
   * Adds some representation of a part of this curve to an approximation.
   * @param curve the curve to tesselate, must not be null
   * @param coedge the coedge to use, might be null
   * @param representation the representation object to add points to
   * @param accuracy the accuracy to use
   */
  @Override
  public void addToApproximation(@NotNull AcisCurve<?> curve, @Nullable AcisCoedge coedge, @NotNull ApproximatedCurve representation, @NotNull Accuracy accuracy) {
    // Do nothing.
  }

  /**
   * Turns this curve into a NURBS curve
   * @param curveSegmentEdge the curve segment edge, might be {@code null}
   * @param reversed {@code true} if the result must be reversed
   * @return a NURBS curve or {@code null}
   */
  @Nullable
  public NurbsCurve<?, ?, ?, IPoint3D, IVector3D> toNurbsCurve3D(@Nullable AcisEdge curveSegmentEdge, boolean reversed) {
    // Get NURBS curve
    final NurbsCurve<?, ?, ?, IPoint3D, IVector3D> nurbs3D = curveSegmentEdge == null
        ? toNurbsCurve3D(Interval.UNBOUND, false)
        : toNurbsCurve3D(curveSegmentEdge.getPreparedCurveInterval(curveSegmentEdge.isReversed()), curveSegmentEdge.isReversed());

    // Subclasses may return null when the requested range gives no curve; pass that on instead of
    // reversing.
    if (nurbs3D == null) {
      return null;
    }

    // The edge's own reversal was already applied above; this flips once more only for the
    // caller's request.
    return reversed ? nurbs3D.reversed() : nurbs3D;
  }

  /**
   * Turns this curve into a NURBS curve
   * @param range the interval of the curve to be consider
   * @param reversed {@code true} if the result must be reversed
   * @return a NURBS curve or {@code null}
   */
  @Nullable
  public NurbsCurve<?, ?, ?, IPoint3D, IVector3D> toNurbsCurve3D(@NotNull Interval range, boolean reversed) {
    // The NURBS form of the parametric curve, approximated where the curve is no NURBS curve itself.
    final ParametricCurve<?, ?, ?, IPoint3D, IVector3D> curve = toParamCurve3D(range, reversed);
    return curve != null ? curve.toBasicNurbsCurve(AcisEdge.DEFAULT_PREPARATION_ACCURACY) : null;
  }

  /**
   * Determines if the curve primitive is defined over a reversed parameter range.
   * @return {@code true} if reversed
   */
  public boolean isReversed() {
    return false;
  }

  /**
   * Converts the curve primitive to a parametric curve.
   * @param interval the base interval
   * @param reversed {@code true} if the result must be reversed
   * @return a parametric curve or {@code null}
   */
  @Nullable
  public abstract ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toParamCurve3D(@NotNull Interval interval, boolean reversed);

  @NotNull
  public abstract ExtendedInterval getBasicInterval();

  public boolean isDefinedOnSurface(int surfacePos, @NotNull AcisSurfacePrimitive surface) {
    return false;
  }

  /**
   * Generates spline-on-surface information for this curve if the curve is
   * defined on either the first or second surface.
   * @param whichSurf the surface selector
   * @return the spline on surface, {@link AcisSubCurvePrimitive.SplineOnSurface#INVALID} if there is none
   */
  @NotNull
  public AcisSubCurvePrimitive.SplineOnSurface getAssociatedSplineOnSurface(int whichSurf) {
    return AcisSubCurvePrimitive.SplineOnSurface.INVALID;
  }

  /** @inheritDoc */
  @Override
  public void translateDirect(double x, double y, double z) {
    // Do nothing
  }

  // --- Static methods ---

  private static final Map<String, Function0<? extends AcisCurvePrimitive>> CURVE_PRIMITIVE_BY_NAME = new HashMap<>();

  /**
   * Reads a primitive of a curve from a file
   * @param reader the reader
   * @return a curve or subclass of it
   * @throws AcisException if something goes wrong
   */
  @NotNull
  public static AcisCurvePrimitive read(@NotNull AcisReader reader) throws AcisException {
    final String kw = reader.readKeyword();
    final Function0<? extends AcisCurvePrimitive> cc;

    // The table is filled lazily on first use; the lock keeps concurrent readers from seeing it
    // half filled or filling it twice.
    synchronized (CURVE_PRIMITIVE_BY_NAME) {
      if (CURVE_PRIMITIVE_BY_NAME.isEmpty()) {
        // The null curve is a shared singleton, so readDataFrom runs on the same instance for
        // every occurrence.
        CURVE_PRIMITIVE_BY_NAME.put("null_curve", () -> AcisNullCurvePrimitive.NULL_CURVE);
        CURVE_PRIMITIVE_BY_NAME.put(AcisEllipsePrimitive.TAG_NAME, AcisEllipsePrimitive::new);
        CURVE_PRIMITIVE_BY_NAME.put("straight", AcisStraightPrimitive::new);
        CURVE_PRIMITIVE_BY_NAME.put("intcurve", AcisInterpolatedCurvePrimitive::new);
      }
      cc = CURVE_PRIMITIVE_BY_NAME.get(kw);
    }

    if (cc == null) {
      // Unknown keywords abort the read, because the following data cannot be skipped without
      // knowing its layout.
      throw new AcisReportingException(AcisReportingException.ProblemType.UnsupportedCurvePrimitive, kw);
    }
    AcisCurvePrimitive result = cc.apply();
    result.readDataFrom(reader);
    return result;
  }

  /**
   * Writes some curve primitive to a file
   * @param writer the writer
   * @param curve the curve
   * @throws AcisException if something goes wrong
   */
  public static void write(@NotNull AcisWriter writer, @NotNull AcisCurvePrimitive curve) throws AcisException {
    // The tag may depend on the target version, so it is chosen from the writer's format rather
    // than the one the curve was read with.
    writer.writeKeyword(curve.getTag(writer.getFileFormatVersion()));
    curve.writeDataTo(writer);
  }

  /** @inheritDoc */
  @NotNull
  @Override
  public NamedPropertyList dumpProperties(int fileVersion) {
    NamedPropertyList result = new NamedPropertyList(getClass(), "Primitive"); // Curve Primitive
    result.add("Tag", getTag(fileVersion));
    // Mirrors readDataFrom: the interval is only listed for versions that store it.
    if (fileVersion >= BNDCUR_VERSION) {
      // Interval is available
      result.add("Interval", interval);
    }

    return result;
  }
}
