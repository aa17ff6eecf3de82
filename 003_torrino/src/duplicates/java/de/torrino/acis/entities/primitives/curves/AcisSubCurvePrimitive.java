package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisReportingException;
import de.torrino.acis.AcisTaggedObject;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisInterval;
import de.torrino.acis.entities.AcisCoedge;
import de.torrino.acis.entities.AcisCurve;
import de.torrino.acis.entities.AcisEdge;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisDiscontinuity;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.entities.primitives.surfaces.AcisSurfacePrimitive;
import de.torrino.acis.enums.CurveOpenState;
import de.torrino.acis.enums.SaveApproximationLevel;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.function.Function0;
import de.torrino.geom.Accuracy;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.nurbs.NurbsSurface;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Some kind of <code>subtype {@linkplain AcisCurvePrimitive curve}</code>.
 * There are multiple versions of this supertype:
 * <ol>
 * <li>with or without {@link #version version field}</li>
 * <li>with different {@link #saveApproximationLevel}: {@link SaveApproximationLevel#None}, {@link SaveApproximationLevel#Full} or other</li>
 * <li>with or without {@link #safeRange safe range}</li>
 * <li>with or without {@link #discontinuityInfo discontinuity info}</li>
 * <li>with or without {@link #unknownInt}</li>
 * </ol>
 * <p>
 * The subtypes of {@link AcisSubCurvePrimitive} do not contain the <code>version field</code>
 * and might not contain any other data,
 * so that the {@link AcisSubCurvePrimitive} must be read/written even if no real data is needed!
 * </p>
 */
public abstract class AcisSubCurvePrimitive implements AcisTaggedObject, ApproximatableCurve, AcisSubObject {

  /**
   * Lookup from subtype keyword to factory, filled lazily on the first read; every access happens
   * while holding the map's own lock.
   */
  private static final Map<String, Function0<? extends AcisSubCurvePrimitive>> SUB_CURVE_PRIMITIVE_BY_NAME = new HashMap<String, Function0<? extends AcisSubCurvePrimitive>>();

  /**
   * The level of how the curve is saved.
   * If a level beyond {@link SaveApproximationLevel#None} is used,
   * the {@link #fitTolerance} <b>must</b> be specified!
   */
  @NotNull
  private SaveApproximationLevel saveApproximationLevel = SaveApproximationLevel.None;

  /**
   * Approximation of the full curve in model space.
   * <p> May be <code>null</code>! </p>
   */
  @Nullable
  private AcisCurvePrimitive modelSpaceApproximation;

  /**
   * First Surface.
   */
  protected AcisSurfacePrimitive surface1;

  /**
   * Second Surface.
   */
  protected AcisSurfacePrimitive surface2;

  /**
   * Parametric Curve in UV space of first {@link #surface1}.
   */
  protected AcisSpline2DCurvePrimitive parametricCurve1;

  /**
   * Parametric Curve in UV space of second {@link #surface2}.
   */
  protected AcisSpline2DCurvePrimitive parametricCurve2;

  private BasicAcisInterval safeRange;

  private AcisDiscontinuity discontinuityInfo;

  /**
   * Summary Knots.
   */
  private double[] summaryKnots;

  /**
   * The "Fit" Tolerance.
   */
  private double fitTolerance;

  private BasicAcisInterval subCurveRange;

  /**
   * Curve Open State.
   */
  @NotNull
  private CurveOpenState curveOpenState = CurveOpenState.Open;

  private int unknownInt;

  /**
   * The version number.
   * (For older files this number is not present,
   *  which corresponds to <code>0</code>.)
   */
  protected int version;

  /**
   * Reads the data of this entity from the given ACIS reader.
   * <p>
   * This method is intended to be used by subtypes
   * which do not know exactly the outer structure.
   * If you know exactly the outer structure
   * (for example as {@link AcisPrimitive primitive}),
   * use the {@link #read(de.torrino.acis.AcisReader)} method.
   * </p>
   * <p><b>Attention</b>:<br>
   * This method will <b>NOT</b> handle any <b>reference</b> of sub type primitives!
   * Please see the {@link #read(de.torrino.acis.AcisReader)} method for that.
   * </p>
   *
   * @param reader The reader to read from. Must not be <code>null</code>.
   * @throws AcisException In case of any problems while reading data.
   */
  @Override
  public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
    // The version field, like the other optional fields below, is read only for files at or above
    // its format version; for older files it keeps 0.
    if (reader.getFileFormatVersion() >= INTCURVE_EXTRA_VERSION) {
      version = reader.readInt();
    }
    if (reader.getFileFormatVersion() >= APPROX_SUMMARY_VERSION) {
      // Files older than APPROX_SUMMARY_VERSION carry no level at all and are read as Full, so the
      // full model space approximation follows.
      saveApproximationLevel = reader.readEnum(SaveApproximationLevel.class, SaveApproximationLevel::fromRepresentation);
    } else {
      saveApproximationLevel = SaveApproximationLevel.Full;
    }
    // What follows the level depends on it: Full reads a 3D spline and fit tolerance, None reads a
    // range and open state, and any other level reads summary knots, fit tolerance and open state.
    switch (saveApproximationLevel) {
      case Full:
        // read complete curve data
        modelSpaceApproximation = new AcisSpline3DCurvePrimitive();
        modelSpaceApproximation.readBasicDataFrom(reader);
        fitTolerance = reader.readDouble();
        break;
      case None:
        // The sub-curve range comes before the open state; writeDataTo emits them in the same
        // order.
        subCurveRange = new BasicAcisInterval(reader);
        // read partial curve data
        curveOpenState = reader.readEnum(CurveOpenState.class, CurveOpenState::fromRepresentation);
        break;
      // Every level other than Full and None shares this summary-knot layout.
      default:
        // read partial curve data
        int knotCount = reader.readInt();
        // grow the array while reading, so the count given in the file
        // is not allocated before the data is actually present
        double[] knots = new double[Math.min(Math.max(knotCount, 0), 1024)];
        for (int i = 0; i < knotCount; i++) {
          if (i == knots.length) {
            // The capacity roughly doubles, up to the declared count; with a count of 3000 it goes
            // 1024, 2049, 3000. The long arithmetic keeps 2 * i + 1 from overflowing int.
            knots = Arrays.copyOf(knots, (int) Math.min(knotCount, 2L * i + 1));
          }
          knots[i] = reader.readDouble();
        }
        summaryKnots = knots;
        fitTolerance = reader.readDouble();
        curveOpenState = reader.readEnum(CurveOpenState.class, CurveOpenState::fromRepresentation);
        break;
    }
    // Subtypes may override this to read their own surface and parametric curve layout, but it
    // always runs after the level-specific block and before the safe range.
    readSurfacesAndParametricCurves(reader);

    // The trailing fields are read in this order: safe range, discontinuity info, unknown int,
    // each gated by its own format version; writeDataTo must match it.
    if (reader.getFileFormatVersion() >= SAFERANGE_VERSION) {
      // present independent of the save approximation level
      safeRange = new BasicAcisInterval(reader);
    }
    if (reader.getFileFormatVersion() >= DISCONTINUITY_VERSION) {
      discontinuityInfo = new AcisDiscontinuity(reader);
    }
    if (reader.getFileFormatVersion() >= VERTEX_EXTRA_INT_VERSION) {
      unknownInt = reader.readInt();
    }
  }

  /**
   * Reads the {@link #surface1}, {@link #surface2},
   * {@link #parametricCurve1} and {@link #parametricCurve2} from the file.
   *
   * @param reader The reader to read from. Must not be <code>null</code>.
   * @throws AcisException In case of any problems while reading data.
   */
  protected void readSurfacesAndParametricCurves(@NotNull AcisReader reader) throws AcisException {
    // Order matters for the file layout: both surfaces come first, then both 2D parametric curves.
    surface1 = AcisSurfacePrimitive.read(reader);
    surface2 = AcisSurfacePrimitive.read(reader);
    parametricCurve1 = new AcisSpline2DCurvePrimitive();
    parametricCurve1.readBasicDataFrom(reader);
    parametricCurve2 = new AcisSpline2DCurvePrimitive();
    parametricCurve2.readBasicDataFrom(reader);
  }

  /**
   * Writes the data of this entity to the given ACIS writer.
   * <p>
   * This method is intended to be used by subtypes
   * which do not know exactly the outer structure.
   * If you know exactly the outer structure
   * (for example as {@link AcisPrimitive primitive}),
   * use the {@link #write(de.torrino.acis.AcisWriter, AcisSubCurvePrimitive)} method.
   * </p>
   * <p><b>Attention</b>:<br>
   * This method will <b>NOT</b> handle any <b>reference</b> of sub type primitives!
   * Please see the {@link #write(de.torrino.acis.AcisWriter, AcisSubCurvePrimitive)} method for that.
   * </p>
   *
   * @param writer The writer to write to. Must not be <code>null</code>.
   * @throws AcisException In case of any problems while writing data.
   */
  @Override
  public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
    // Each step mirrors readDataFrom in the same order and with the same version gates, so a read
    // followed by a write reproduces the layout.
    if (writer.getFileFormatVersion() >= INTCURVE_EXTRA_VERSION) {
      writer.writeInt(version);
    }
    if (writer.getFileFormatVersion() >= APPROX_SUMMARY_VERSION) {
      // Below APPROX_SUMMARY_VERSION no level is written; a reader of such a file takes it as
      // Full, so the data written here must then be the Full layout.
      writer.writeEnum(saveApproximationLevel);
    }
    switch (saveApproximationLevel) {
      case Full:
        // With level Full the model space approximation has to be set; readDataFrom always creates
        // it for that level.
        assert modelSpaceApproximation != null;
        modelSpaceApproximation.writeBasicDataTo(writer);
        writer.writeDouble(fitTolerance);
        break;
      case None:
        BasicAcisInterval.writeInterval(writer, subCurveRange);
        writer.writeEnum(curveOpenState);
        break;
      default:
        // This level requires summaryKnots to be non-null; only readDataFrom for a non-Full,
        // non-None level sets it.
        writer.writeInt(this.summaryKnots.length);
        for (double d : this.summaryKnots) {
          writer.writeDouble(d);
        }
        writer.writeDouble(fitTolerance);
        writer.writeEnum(curveOpenState);
        break;
    }
    writeSurfacesAndParametricCurves(writer);

    if (writer.getFileFormatVersion() >= SAFERANGE_VERSION) {
      // present independent of the save approximation level
      BasicAcisInterval.writeInterval(writer, safeRange);
    }
    if (writer.getFileFormatVersion() >= DISCONTINUITY_VERSION) {
      // At or above DISCONTINUITY_VERSION, discontinuityInfo has to be set, as readDataFrom sets
      // it for such files.
      discontinuityInfo.writeDataTo(writer);
    }
    if (writer.getFileFormatVersion() >= VERTEX_EXTRA_INT_VERSION) {
      writer.writeInt(unknownInt);
    }
  }

  /**
   * Writes the {@link #surface1}, {@link #surface2},
   * {@link #parametricCurve1} and {@link #parametricCurve2} to the file.
   *
   * @param writer The writer to write to. Must not be <code>null</code>.
   * @throws AcisException In case of any problems while writing data.
   */
  protected void writeSurfacesAndParametricCurves(@NotNull AcisWriter writer) throws AcisException {
    AcisSurfacePrimitive.write(writer, surface1);
    AcisSurfacePrimitive.write(writer, surface2);
    parametricCurve1.writeBasicDataTo(writer);
    parametricCurve2.writeBasicDataTo(writer);
  }

  // ========================================================================

  public SaveApproximationLevel getSaveApproximationLevel() {
    return saveApproximationLevel;
  }

  /**
   * Returns the {@link #modelSpaceApproximation}.
   *
   * @return the {@link #modelSpaceApproximation}.
   */
  public AcisCurvePrimitive getModelSpaceApproximation() {
    return modelSpaceApproximation;
  }

  public AcisSurfacePrimitive getSurface1() {
    return surface1;
  }

  public AcisSurfacePrimitive getSurface2() {
    return surface2;
  }

  public AcisSpline2DCurvePrimitive getParametricCurve1() {
    return parametricCurve1;
  }

  public AcisSpline2DCurvePrimitive getParametricCurve2() {
    return parametricCurve2;
  }

  public BasicAcisInterval getSafeRange() {
    return safeRange;
  }

  /**
   * Returns the discontinuity info.
   * @return the discontinuity info.
   */
  public AcisDiscontinuity getDiscontinuityInfo() {
    return discontinuityInfo;
  }

  public double[] getSummaryKnots() {
    return summaryKnots;
  }

  public double getFitTolerance() {
    return fitTolerance;
  }

  public BasicAcisInterval getSubCurveRange() {
    return subCurveRange;
  }

  /**
   * The curve's open state.
   *
   * @return The curve's open state.
   */
  @NotNull
  public CurveOpenState getCurveOpenState() {
    return curveOpenState;
  }

  public int getUnknownInt() {
    return unknownInt;
  }

  /**
   * Returns the version number.
   *
   * @return <code>0</code>, if not available,
   *         else the version number.
   */
  public int getVersion() {
    return version;
  }

  /**
   * Retrieves a subtype curve primitive from the given reader.
   *
   * @param reader The reader to read from. Must not be <code>null</code>.
   * @return the sub curve primitive. Never <code>null</code>.
   * @throws AcisException In case of any errors while reading data.
   */
  @NotNull
  public static AcisSubCurvePrimitive read(@NotNull AcisReader reader) throws AcisException {
    // All parsing happens on the sub-type reader, which has to be closed with endSubTypeRead on
    // both the reference path and the new-object path.
    AcisReader subTypeReader = reader.getSubTypeReader();
    String name = subTypeReader.readKeyword();
    // check for reference
    if ("ref".equals(name)) {
      // A "ref" entry carries only the index of an earlier sub-primitive of this reader and reuses
      // that instance instead of reading new data.
      int index = subTypeReader.readInt();
      subTypeReader.endSubTypeRead();
      return subTypeReader.getSubPrimitive(index, AcisSubCurvePrimitive.class);
    }
    Function0<? extends AcisSubCurvePrimitive> factory;
    // Both filling and lookup happen under the lock, so no thread can see the map half filled.
    synchronized (SUB_CURVE_PRIMITIVE_BY_NAME) {
      if (SUB_CURVE_PRIMITIVE_BY_NAME.isEmpty()) {
        // fill lookup table
        SUB_CURVE_PRIMITIVE_BY_NAME.put("exact_int_cur", AcisExactIntersectionSubCurvePrimitive::new);
        SUB_CURVE_PRIMITIVE_BY_NAME.put("exactcur", AcisExactIntersectionSubCurvePrimitive::new);
        SUB_CURVE_PRIMITIVE_BY_NAME.put("proj_int_cur", AcisProjectionSubCurvePrimitive::new);
        SUB_CURVE_PRIMITIVE_BY_NAME.put("projcur", AcisProjectionSubCurvePrimitive::new);
        SUB_CURVE_PRIMITIVE_BY_NAME.put("int_int_cur", AcisIntersectionSubCurvePrimitive::new);
        SUB_CURVE_PRIMITIVE_BY_NAME.put("surfintcur", AcisIntersectionSubCurvePrimitive::new);
        SUB_CURVE_PRIMITIVE_BY_NAME.put("blend_int_cur", AcisBlendSubCurvePrimitive::new);
        SUB_CURVE_PRIMITIVE_BY_NAME.put("bldcur", AcisBlendSubCurvePrimitive::new);
        SUB_CURVE_PRIMITIVE_BY_NAME.put("off_int_cur", AcisOffsetIntersectionSubCurvePrimitive::new);
        SUB_CURVE_PRIMITIVE_BY_NAME.put("offintcur", AcisOffsetIntersectionSubCurvePrimitive::new);
        SUB_CURVE_PRIMITIVE_BY_NAME.put("par_int_cur", AcisParametricSubCurvePrimitive::new);
        SUB_CURVE_PRIMITIVE_BY_NAME.put("parcur", AcisParametricSubCurvePrimitive::new);
        SUB_CURVE_PRIMITIVE_BY_NAME.put("spring_int_cur", AcisSpringSubCurvePrimitive::new);
        SUB_CURVE_PRIMITIVE_BY_NAME.put("blndsprngcur", AcisSpringSubCurvePrimitive::new);
        SUB_CURVE_PRIMITIVE_BY_NAME.put("offset_int_cur", AcisOffsetSubCurvePrimitive::new);
        SUB_CURVE_PRIMITIVE_BY_NAME.put("offsetintcur", AcisOffsetSubCurvePrimitive::new);
        SUB_CURVE_PRIMITIVE_BY_NAME.put("law_int_cur", AcisLawSubCurvePrimitive::new);
        SUB_CURVE_PRIMITIVE_BY_NAME.put("lawintcur", AcisLawSubCurvePrimitive::new);
        SUB_CURVE_PRIMITIVE_BY_NAME.put("off_surf_int_cur", AcisOffsetSurfaceSubCurvePrimitive::new);
        SUB_CURVE_PRIMITIVE_BY_NAME.put("offsurfintcur", AcisOffsetSurfaceSubCurvePrimitive::new);
        SUB_CURVE_PRIMITIVE_BY_NAME.put(AcisSubsetSubCurvePrimitive.TAG_NAME, AcisSubsetSubCurvePrimitive::new);
        SUB_CURVE_PRIMITIVE_BY_NAME.put(AcisSubsetSubCurvePrimitive.OLD_TAG_NAME, AcisSubsetSubCurvePrimitive::new);
        SUB_CURVE_PRIMITIVE_BY_NAME.put("surf_int_cur", AcisSurfaceSubCurvePrimitive::new);
        SUB_CURVE_PRIMITIVE_BY_NAME.put("surfcur", AcisSurfaceSubCurvePrimitive::new);
        SUB_CURVE_PRIMITIVE_BY_NAME.put("para_silh_int_cur", AcisParallelViewSilhouetteSubCurvePrimitive::new);
        SUB_CURVE_PRIMITIVE_BY_NAME.put("parasil", AcisParallelViewSilhouetteSubCurvePrimitive::new);
        SUB_CURVE_PRIMITIVE_BY_NAME.put("persp_silh_int_cur", AcisPerspectiveViewSilhouetteSubCurvePrimitive::new);
        SUB_CURVE_PRIMITIVE_BY_NAME.put("perspsil", AcisPerspectiveViewSilhouetteSubCurvePrimitive::new);
        SUB_CURVE_PRIMITIVE_BY_NAME.put("helix_int_cur", AcisHelixSubCurvePrimitive::new);
        SUB_CURVE_PRIMITIVE_BY_NAME.put("helixintcur", AcisHelixSubCurvePrimitive::new);
      }
      factory = SUB_CURVE_PRIMITIVE_BY_NAME.get(name);
    }
    // Unknown keywords are reported rather than skipped, since the length of their data is not
    // known.
    if (factory == null) {
      throw new AcisReportingException(AcisReportingException.ProblemType.UnsupportedSubCurvePrimitive, name);
    }
    AcisSubCurvePrimitive subPrimitive = factory.apply();
    // The new object is registered before its data is read, so nested "ref" entries inside it can
    // resolve by index.
    subTypeReader.registerNextSubPrimitive(subPrimitive);
    subPrimitive.readDataFrom(subTypeReader);
    subTypeReader.endSubTypeRead();

    return subPrimitive;
  }

  /**
   * Write the data of this sub type to the given ACIS writer.
   *
   * @param writer The writer to write to. Must not be <code>null</code>.
   * @param subCurve The sub curve to write to. Must not be <code>null</code>.
   * @throws AcisException In case of any errors while writing data.
   */
  public static void write(@NotNull AcisWriter writer, @NotNull AcisSubCurvePrimitive subCurve) throws AcisException {
    writer.writeSubPrimitive(subCurve);
  }

  @Override
  public void translateDirect(double dx, double dy, double dz) {
    if (modelSpaceApproximation != null) {
      modelSpaceApproximation.translateDirect(dx, dy, dz);
    }
    if (surface1 != null) {
      surface1.translateDirect(dx, dy, dz);
    }
    if (surface2 != null) {
      surface2.translateDirect(dx, dy, dz);
    }
  }

  /**
   * Only the model space approximation contributes, and only when a coedge is given; without
   * either, nothing is added.
   */
  @Override
  public void addToApproximation(@NotNull AcisCurve<?> owner, @Nullable AcisCoedge coedge,
                                 @NotNull ApproximatedCurve approximateCurve, @NotNull Accuracy accuracy) {
    if (coedge != null && modelSpaceApproximation != null) {
      modelSpaceApproximation.addToApproximation(owner, coedge, approximateCurve, accuracy);
    }
  }

  @Override
  @NotNull
  public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
    Collection<NamedReference<AcisPrimitive>> result = new LinkedList<NamedReference<AcisPrimitive>>();
    if (modelSpaceApproximation != null) {
      result.add(NamedReference.make("Model Space Approximation", modelSpaceApproximation));
    }
    if (surface1 != null) {
      result.add(NamedReference.make("Surface 1", surface1));
    }
    if (parametricCurve1 != null) {
      result.add(NamedReference.make("Parametric Curve 1", parametricCurve1));
    }
    if (surface2 != null) {
      result.add(NamedReference.make("Surface 2", surface2));
    }
    if (parametricCurve2 != null) {
      result.add(NamedReference.make("Parametric Curve 2", parametricCurve2));
    }
    return result;
  }

  @Override
  @NotNull
  public NamedPropertyList dumpProperties(int version) {
    NamedPropertyList result = new NamedPropertyList(this.getClass(), "Subprimitive");
    result.add("Tag", getTag(version));
    // The optional fields are listed only for format versions that contain them, matching the read
    // and write gates.
    if (version >= SAFERANGE_VERSION) {
      result.add("Safe Range", safeRange);
    }
    if (version >= DISCONTINUITY_VERSION) {
      // At or above DISCONTINUITY_VERSION, discontinuityInfo has to be set here.
      discontinuityInfo.dumpTo(result, "Discontinuity Info: ");
    }
    if (summaryKnots != null) {
      result.add("Summary Knots", Arrays.toString(summaryKnots));
    }
    // A fit tolerance of zero is taken as unset and is not listed.
    if (fitTolerance != 0) {
      result.add("Fit Tolerance", fitTolerance);
    }
    if (subCurveRange != null) {
      result.add("Sub-Curve Range", subCurveRange);
    }
    result.add("Curve Open State", curveOpenState);
    if (version >= VERTEX_EXTRA_INT_VERSION) {
      result.add("Unknown int", unknownInt);
    }
    if (version != 0) {
      result.add("Format Version", version);
    }
    return result;
  }

  /**
   * Returns this sub curve primitive as <code>NURBS</code> curve.
   * Default implementation returns the {@link #modelSpaceApproximation} (if present),
   * or a curve derived from the {@link #surface1} and {@link #parametricCurve1} (if present),
   * or a curve derived from the {@link #surface2} and {@link #parametricCurve2} (if present).
   *
   * @param edge the edge carrying this curve. <b>May be <tt>null</tt>!</b>
   * @param parameterRange the parameter range of the curve in model space that the curve is used for.
   * @param sense the sense of the curve for the edge/coedge.
   *
   * @return <code>null</code>, if no curve can be derived.
   */
  @Nullable
  public NurbsCurve<?, ?, ?, IPoint3D, IVector3D> toNurbsCurve(@Nullable AcisEdge edge, @NotNull Interval parameterRange, boolean sense) {
    // Sources are tried in order: model space approximation, then surface 1 with parametric curve
    // 1, then surface 2 with parametric curve 2.
    NurbsCurve<?, ?, ?, IPoint3D, IVector3D> tempCurve = fromApproximation(false);
    if (tempCurve != null) {
      return sense
          ? tempCurve.withPartialRange(parameterRange).toBasicCurve().reversed()
          : tempCurve.withPartialRange(parameterRange);
    }
    tempCurve = fromParametric(surface1, parametricCurve1, sense);
    if (tempCurve != null) {
      return sense
          ? tempCurve.withPartialRange(parameterRange).toBasicCurve().reversed()
          : tempCurve.withPartialRange(parameterRange);
    }
    tempCurve = fromParametric(surface2, parametricCurve2, sense);
    if (tempCurve != null) {
      // The sense handling here matches the two branches above: a true sense reverses the
      // direction and a false sense keeps it.
      return sense
          ? tempCurve.withPartialRange(parameterRange).toBasicCurve().reversed()
          : tempCurve.withPartialRange(parameterRange);
    }
    return null;
  }

  /**
   * Returns the {@link #modelSpaceApproximation} as <code>NURBS</code> curve (if present).
   *
   * @param noWarp passed on to the conversion of the approximation
   * @return the {@link #modelSpaceApproximation} as <code>NURBS</code> curve (if present).
   */
  @Nullable
  protected NurbsCurve<?, ?, ?, IPoint3D, IVector3D> fromApproximation(boolean noWarp) {
    // The approximation is used only when the level is Full, even if an approximation object is
    // present.
    if (saveApproximationLevel == SaveApproximationLevel.Full && modelSpaceApproximation != null) {
      return modelSpaceApproximation.toNurbsCurve3D(Interval.UNBOUND, noWarp);
    }
    return null;
  }

  /**
   * Returns a curve derived from the given surface and parametric curve (if both are present).
   *
   * @param surface the surface to use.
   * @param parametricCurve the parametric curve in <code>UV</code> space to use.
   * @param xdOK passed on to the conversion of the parametric curve
   *
   * @return curve derived from the surface and UV curve (if present).
   */
  @Nullable
  protected static NurbsCurve<?, ?, ?, IPoint3D, IVector3D> fromParametric(@Nullable AcisSurfacePrimitive surface,
                                                                                @Nullable AcisSpline2DCurvePrimitive parametricCurve,
                                                                                boolean xdOK)
  {
    if (surface != null && parametricCurve != null) {
      NurbsSurface surf = surface.toNurbsSurface(Interval.UNBOUND, Interval.UNBOUND);

      if (surf == null) {
        return null;
      } else {
        NurbsCurve uvCurve = parametricCurve.toNurbsCurve2D(Interval.UNBOUND, xdOK);
        if (uvCurve == null) {
          return null;
        }
        // The UV curve is sampled on the surface to a relative accuracy of 0.001, joined as a 3D
        // polyline, and given the UV curve's parameter interval.
        return NurbsCurve.createPolyline3D(surf.toBasicSurface().calcParametricCurveFitPoints(uvCurve.toBasicCurve(), Accuracy.relative(0.001)))
            .withPartialRange(uvCurve.getParameterInterval());
      }
    }
    return null;
  }
}
