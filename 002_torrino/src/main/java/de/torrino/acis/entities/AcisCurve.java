/*
 * Abstract base for ACIS curve entities. It holds a curve primitive fixed at construction and
 * passes nearly every geometric request to it: reading and writing curve data, approximation, the
 * reversed flag, translation, conversion to parametric or NURBS curves, surface checks and the
 * basic interval. Reading and writing first handle the superclass data and then the primitive's,
 * so the primitive's fields follow the patterned-entity data in the stream. Subclasses supply
 * point evaluation, projection and fast bounds.
 */
package de.torrino.acis.entities;

import de.torrino.ac.db.AcColor;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.IndexedWireframeCollection;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.curves.AcisCurvePrimitive;
import de.torrino.acis.entities.primitives.curves.ApproximatableCurve;
import de.torrino.acis.entities.primitives.curves.ApproximatedCurve;
import de.torrino.acis.entities.primitives.surfaces.AcisSurfacePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Accuracy;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.ExtendedInterval;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

/**
 * An ACIS entity representing a curve.
 */
public abstract class AcisCurve<T extends AcisCurvePrimitive> extends AcisPatternedEntity implements ApproximatableCurve {

  public static final String TAG_NAME = "curve";
  
  /**
   * Never null and never replaced, so every delegating method below works on the same primitive
   * object.
   */
  @NotNull private final T curvePrimitive;

  /**
   * Creates a new instance of this class and initializes the name.
   *
   * @param file the owning file
   */
  protected AcisCurve(@NotNull final AcisFile file, @NotNull T curvePrimitive) {
    super(file);
    this.curvePrimitive = curvePrimitive;
  }

  @Override
  protected void readOwnDataFrom(@NotNull final AcisReader reader) throws AcisException {
    super.readOwnDataFrom(reader);
    // The order must match writeOwnDataTo: superclass fields come first in the stream and the
    // primitive's data after them. Swapping the two calls would misread both parts.
    readCurveData(reader);
  }

  @Override
  protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException {
    super.writeOwnDataTo(writer);
    // Mirrors the read order, so a file that is written out can be read back by readOwnDataFrom.
    writeCurveData(writer);
  }

  /**
   * Reads the specific curve data.
   *
   * @param reader the reader to use
   */
  protected void readCurveData(@NotNull final AcisReader reader) throws AcisException {
    // Subclasses can override this and its write counterpart to handle data beyond the
    // primitive's, as long as both sides stay in the same order.
    curvePrimitive.readDataFrom(reader);
  }

  /**
   * Writes the specific curve data.
   *
   * @param writer the writer to use
   */
  protected void writeCurveData(@NotNull final AcisWriter writer) throws AcisException {
    curvePrimitive.writeDataTo(writer);
  }

  @NotNull
  public T getCurvePrimitive() {
    return curvePrimitive;
  }

  @Override
  public void addToApproximation(@NotNull AcisCurve<?> curve, @Nullable AcisCoedge coedge, @NotNull ApproximatedCurve result, @NotNull Accuracy accuracy) {
    // Both the curve and the coedge are passed on unchanged. The coedge may be null when no
    // oriented use of the curve is given.
    curvePrimitive.addToApproximation(curve, coedge, result, accuracy);
  }

  /**
   * Gets whether this curve is reversed.
   *
   * @return whether this curve is reversed
   */
  public boolean isReversed() {
    return curvePrimitive.isReversed();
  }

  // ########## interface AcisEntity ##########

  @NotNull
  @Override
  public String getTag(final int fileFormatVersion) {
    return TAG_NAME;
  }

  @Override
  public void translateDirect(final double dx, final double dy, final double dz) {
    curvePrimitive.translateDirect(dx, dy, dz);
  }

  /**
   * Adds nothing, so a bare curve entity puts no lines into the wireframe collection.
   */
  @Override
  public void collectWireframes(@NotNull IndexedWireframeCollection graph, @NotNull AcColor currentColor, @NotNull AcColor ownerColor) {
    // do nothing
  }

  @Override
  public void collectGraphicalItems(@NotNull GraphicalItemCollector collector, @NotNull AcColor currentColor, @NotNull AcColor ownerColor) {
    if (collector.collectsRawCurves()) {
      // Asks for the whole curve as the primitive defines it, unbounded and not reversed, so no
      // edge trimming applies. If the primitive returns null, nothing is added.
      ParametricCurve c3d = curvePrimitive.toParamCurve3D(Interval.UNBOUND, false);
      if (c3d != null) {
        collector.addRawCurve(this, c3d, updateColorFromAttributes(currentColor, ownerColor));
      }
    }
  }

  @Nullable
  @Override
  public NamedReference<AcisPrimitive> getPrimitive() {
    // Uses the primitive's most modern tag whatever the file format version is.
    return NamedReference.make(curvePrimitive.getMostModernTag(), curvePrimitive);
  }

  @Nullable
  public ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toParamCurve(@NotNull Interval t, boolean reversed) {
    return curvePrimitive.toParamCurve3D(t, reversed);
  }

  public boolean isDefinedOnSurface(int fileVersion, @NotNull AcisSurfacePrimitive surface) {
    return curvePrimitive.isDefinedOnSurface(fileVersion, surface);
  }

  @NotNull
  public ExtendedInterval getBasicInterval() {
    return curvePrimitive.getBasicInterval();
  }

  @Nullable
  public NurbsCurve<?, ?, ?, IPoint3D, IVector3D> toNurbsCurve(@NotNull AcisEdge edge, boolean reverse) {
    return curvePrimitive.toNurbsCurve3D(edge, reverse);
  }

  /**
   * Subclasses evaluate a point at parameter v, project a point to a parameter value, and give
   * quick bounds.
   */
  @NotNull
  public abstract IPoint3D calcPoint(double v);

  public abstract double project(@NotNull IPoint3D ip);

  @NotNull
  public abstract Bounds3D getFastBounds();
}
