/*
 * Reads, writes, compares and converts the common leading data of ACIS intersection-type
 * sub-curves, and leaves the rest to the concrete subclasses that read() creates by keyword. The
 * static read either resolves a ref or creates and registers a subtype, then calls readDataFrom.
 * readDataFrom consumes the version, an approximation block chosen by the save approximation
 * level, two surfaces with their 2D parameter curves, and version-gated trailing fields.
 * writeDataTo emits the same sequence in the same order, so the two must always change together.
 * The nested SplineOnSurface interface pairs one surface with one parameter curve and a reversal
 * flag, and is how callers turn either side into a 3D curve.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisReportingException;
import de.torrino.acis.AcisTaggedObject;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisInterval;
import de.torrino.acis.entities.AcisCoedge;
import de.torrino.acis.entities.AcisCurve;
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
import de.torrino.generics.Primitives;
import de.torrino.generics.function.Function0;
import de.torrino.geom.Accuracy;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.nurbs.NurbsSurface;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.util.debug.Debug;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;

/**
 * A subtyped curve primitive which contains all the common data needed for all subtypes.
 *
 * The basic structure of all intcurve subtypes is as follows:
 * <ul>
 * <li> An integer which indicates the version of the subcurve (only in newer file formats)</li>
 * <li> The save approximation level (older file formats always use <b>full</b>), which decides what follows:
 * <ul>
 * <li><b>full</b>: A model space approximation curve followed by a fit tolerance value.</li>
 * <li><b>none</b>: The range of u values for the subcurve as a basic interval, followed by the curve open state.</li>
 * <li>any other level: A count <tt>n</tt> and <tt>n</tt> summary knot values, followed by a fit tolerance and the curve open state.</li>
 * </ul></li>
 * <li>The first surface primitive - or a reference to it</li>
 * <li>The second surface primitive - or a reference to it</li>
 * <li>The parametrical definition of the curve on the first surface as a 2D NURBS</li>
 * <li>The parametrical definition of the curve on the second surface as a 2D NURBS</li>
 * <li>Depending on the file format version: the <b>safe range</b>, the <b>discontinuity info</b> and an unknown integer</li>
 * </ul>
 *
 * Finally, the data block of the subtype follows.
 */
public abstract class AcisSubCurvePrimitive
        implements AcisTaggedObject, ApproximatableCurve, AcisSubObject {
    /** Constructors of all known subcurve primitives, mapped by their keyword. Used by {@link #read(AcisReader)}, only. */
    private static final Map<String, Function0<? extends AcisSubCurvePrimitive>> SUB_CURVE_PRIMITIVE_BY_NAME = new HashMap<>();

    /**
     * Decides which branch of the approximation block is read and written. It stays None until
     * readDataFrom runs, and files older than APPROX_SUMMARY_VERSION are forced to Full.
     */
    @NotNull
    private SaveApproximationLevel saveApproximationLevel = SaveApproximationLevel.None;
    // level == full
    @Nullable
    private AcisCurvePrimitive modelSpaceApproximation;

    /**
     * Index 1 and 2 pair up: parametricCurve1 is the 2D definition of the curve on surface1,
     * parametricCurve2 the one on surface2, which is how getSplineOnSurface1/2 combine them.
     */
    protected AcisSurfacePrimitive surface1;
    protected AcisSurfacePrimitive surface2;
    protected AcisSpline2DCurvePrimitive parametricCurve1;
    protected AcisSpline2DCurvePrimitive parametricCurve2;

    /**
     * Read only once the file format reaches SAFERANGE_VERSION and DISCONTINUITY_VERSION
     * respectively; otherwise both stay null.
     */
    private BasicAcisInterval safeRange;
    private AcisDiscontinuity discontinuityInfo;

    // summary knots: level other than full or none; fit tolerance: level != none
    private double[] summaryKnots;
    /**
     * Stays 0 for level None, and dumpProperties treats exactly 0 as absent.
     */
    private double fitTolerance;

    // range: level == none; open state: level != full
    private BasicAcisInterval subCurveRange;
    /**
     * Read only for levels other than Full, so objects read at level Full keep this default.
     */
    @NotNull
    private CurveOpenState curveOpenState = CurveOpenState.Open;

    /**
     * Held only so the integer read after the discontinuity info (from VERTEX_EXTRA_INT_VERSION
     * on) can be written back unchanged.
     */
    private int unknownInt;
    /**
     * Read only from INTCURVE_EXTRA_VERSION on and 0 otherwise, but it is still compared in equals
     * and hashed.
     */
    protected int version;

    /**
     * Consumes fields in exactly the order writeDataTo emits them; any subtype data that follows
     * in the stream starts where this method stops.
     */
    @Override
    public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
        // Each optional field is guarded by a file format version, so older files simply lack it
        // and the field keeps its default.
        if (reader.getFileFormatVersion() >= INTCURVE_EXTRA_VERSION)
            version = reader.readInt();
        // Before APPROX_SUMMARY_VERSION the level is not stored, and Full is implied.
        if (reader.getFileFormatVersion() >= APPROX_SUMMARY_VERSION) {
            saveApproximationLevel = reader.readEnum(SaveApproximationLevel.class, SaveApproximationLevel::fromRepresentation);
        } else {
            saveApproximationLevel = SaveApproximationLevel.Full;
        }
        switch (saveApproximationLevel) {
            case None:
                // None stores no approximation, only the subcurve's u range and its open state.
                subCurveRange = new BasicAcisInterval(reader);
                curveOpenState = reader.readEnum(CurveOpenState.class, CurveOpenState::fromRepresentation);
                break;
            // default sits before case Full, but each branch breaks, so its position has no
            // effect; it covers every level other than None and Full.
            default:
                int numSummaryKnots = reader.readInt();
                // The initial capacity is capped at 64 so that a huge or corrupt count allocates
                // nothing up front. A negative count gives an empty array and the loop runs zero
                // times.
                double[] knots = new double[Math.max(0, Math.min(numSummaryKnots, 64))];
                for (int i = 0; i < numSummaryKnots; i++) {
                    // The array grows by doubling but never past the count. With a count of 100 it
                    // starts at 64 and grows at i == 64 to min(100, 128) = 100, so it ends exactly
                    // full. 2L keeps the doubling in long arithmetic before Math.min.
                    if (i == knots.length) {
                        knots = Arrays.copyOf(knots, (int) Math.min(numSummaryKnots, 2L * i));
                    }
                    knots[i] = reader.readDouble();
                }
                summaryKnots = knots;
                fitTolerance = reader.readDouble();
                curveOpenState = reader.readEnum(CurveOpenState.class, CurveOpenState::fromRepresentation);
                break;
            // Full stores a complete 3D spline as the model-space approximation, followed by the
            // fit tolerance; no open state is read in this branch.
            case Full:
                modelSpaceApproximation = new AcisSpline3DCurvePrimitive();
                modelSpaceApproximation.readBasicDataFrom(reader);
                fitTolerance = reader.readDouble();
                break;
        }

        // This is an overridable hook; for every level the surfaces and parameter curves come
        // next.
        readSurfacesAndParametricCurves(reader);

        if (reader.getFileFormatVersion() >= SAFERANGE_VERSION) {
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
     * Reads both surfaces (each may be a reference) before both parameter curves. The order
     * surface1, surface2, pcurve1, pcurve2 must match writeSurfacesAndParametricCurves.
     */
    protected void readSurfacesAndParametricCurves(@NotNull AcisReader reader) throws AcisException {
        surface1 = AcisSurfacePrimitive.read(reader);
        surface2 = AcisSurfacePrimitive.read(reader);
        parametricCurve1 = new AcisSpline2DCurvePrimitive();
        parametricCurve1.readBasicDataFrom(reader);
        parametricCurve2 = new AcisSpline2DCurvePrimitive();
        parametricCurve2.readBasicDataFrom(reader);
    }

    /**
     * Mirrors readDataFrom: each field is emitted under the same version checks and level branch,
     * so reading and then writing at the same format version reproduces the field sequence.
     */
    @Override
    public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
        if (writer.getFileFormatVersion() >= INTCURVE_EXTRA_VERSION)
            writer.writeInt(version);
        if (writer.getFileFormatVersion() >= APPROX_SUMMARY_VERSION) {
            writer.writeEnum(saveApproximationLevel);
        }
        switch (saveApproximationLevel) {
            case None:
                BasicAcisInterval.writeInterval(writer, subCurveRange);
                writer.writeEnum(curveOpenState);
                break;
            default:
                // Needs summaryKnots to be non-null for every level other than None and Full;
                // readDataFrom always sets it on that branch.
                writer.writeInt(summaryKnots.length);
                for (double summaryKnot : summaryKnots) {
                    writer.writeDouble(summaryKnot);
                }
                writer.writeDouble(fitTolerance);
                writer.writeEnum(curveOpenState);
                break;
            case Full:
                // Under Full, readDataFrom always sets modelSpaceApproximation; the assert checks
                // this only when assertions are enabled.
                assert modelSpaceApproximation != null;
                modelSpaceApproximation.writeBasicDataTo(writer);
                writer.writeDouble(fitTolerance);
                break;
        }

        writeSurfacesAndParametricCurves(writer);

        if (writer.getFileFormatVersion() >= SAFERANGE_VERSION) {
            BasicAcisInterval.writeInterval(writer, safeRange);
        }
        if (writer.getFileFormatVersion() >= DISCONTINUITY_VERSION) {
            discontinuityInfo.writeDataTo(writer);
        }
        if (writer.getFileFormatVersion() >= VERTEX_EXTRA_INT_VERSION) {
            writer.writeInt(unknownInt);
        }
    }

    /**
     * Writes in the order readSurfacesAndParametricCurves reads; AcisSurfacePrimitive.write
     * decides how each surface is encoded.
     */
    protected void writeSurfacesAndParametricCurves(@NotNull AcisWriter writer) throws AcisException {
        AcisSurfacePrimitive.write(writer, surface1);
        AcisSurfacePrimitive.write(writer, surface2);
        parametricCurve1.writeBasicDataTo(writer);
        parametricCurve2.writeBasicDataTo(writer);
    }

    public SaveApproximationLevel getSaveApproximationLevel() {
        return saveApproximationLevel;
    }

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

    /**
     * Builds a fresh, non-reverted pairing from the current surface1 and parametricCurve1 on each
     * call.
     */
    public SplineOnSurface getSplineOnSurface1() {
        return SplineOnSurface.from(surface1, parametricCurve1);
    }

    public SplineOnSurface getSplineOnSurface2() {
        return SplineOnSurface.from(surface2, parametricCurve2);
    }

    public BasicAcisInterval getSafeRange() {
        return safeRange;
    }

    public AcisDiscontinuity getDiscontinuityInfo() {
        return discontinuityInfo;
    }

    /**
     * Returns the internal array itself, so changes made by a caller show up in later writes and
     * in equals.
     */
    public double[] getSummaryKnots() {
        return summaryKnots;
    }

    public double getFitTolerance() {
        return fitTolerance;
    }

    public BasicAcisInterval getSubCurveRange() {
        return subCurveRange;
    }

    @NotNull
    public CurveOpenState getCurveOpenState() {
        return curveOpenState;
    }

    public int getUnknownInt() {
        return unknownInt;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Reads the sub-curve primitive from {@link AcisReader#getSubTypeReader() the sub-type reader} of the supplied reader.
     *
     * @param reader the source
     *
     * @return the sub-curve primitive read
     *
     * @throws AcisException on read errors
     * @throws AcisReportingException if the keyword of the sub-primitive is not yet supported
     */
    @NotNull
    public static AcisSubCurvePrimitive read(@NotNull AcisReader reader) throws AcisException {
        // Everything for this sub-primitive, including its keyword, is read through the sub-type
        // reader, and endSubTypeRead closes that block on both return paths.
        AcisReader subReader = reader.getSubTypeReader();
        String typeName = subReader.readKeyword();
        // A ref entry carries only an index to a sub-primitive registered earlier. The shared
        // instance is returned without reading any further data.
        if ("ref".equals(typeName)) {
            int ref = subReader.readInt();
            subReader.endSubTypeRead();
            return subReader.getSubPrimitive(ref, AcisSubCurvePrimitive.class);
        }

        Function0<? extends AcisSubCurvePrimitive> constructor;
        // The keyword table is filled on the first call while the map's lock is held, so
        // concurrent first readers neither fill it twice nor see it half-filled. Each subtype is
        // registered under two keywords, a long form and a short form.
        synchronized (SUB_CURVE_PRIMITIVE_BY_NAME) {
            if (SUB_CURVE_PRIMITIVE_BY_NAME.isEmpty()) {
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
                SUB_CURVE_PRIMITIVE_BY_NAME.put("subset_int_cur", AcisSubsetSubCurvePrimitive::new);
                SUB_CURVE_PRIMITIVE_BY_NAME.put("subsetintcur", AcisSubsetSubCurvePrimitive::new);
                SUB_CURVE_PRIMITIVE_BY_NAME.put("surf_int_cur", AcisSurfaceSubCurvePrimitive::new);
                SUB_CURVE_PRIMITIVE_BY_NAME.put("surfcur", AcisSurfaceSubCurvePrimitive::new);
                SUB_CURVE_PRIMITIVE_BY_NAME.put("para_silh_int_cur", AcisParallelViewSilhouetteSubCurvePrimitive::new);
                SUB_CURVE_PRIMITIVE_BY_NAME.put("parasil", AcisParallelViewSilhouetteSubCurvePrimitive::new);
                SUB_CURVE_PRIMITIVE_BY_NAME.put("persp_silh_int_cur", AcisPerspectiveViewSilhouetteSubCurvePrimitive::new);
                SUB_CURVE_PRIMITIVE_BY_NAME.put("perspsil", AcisPerspectiveViewSilhouetteSubCurvePrimitive::new);
                SUB_CURVE_PRIMITIVE_BY_NAME.put("helix_int_cur", AcisHelixSubCurvePrimitive::new);
                SUB_CURVE_PRIMITIVE_BY_NAME.put("helixintcur", AcisHelixSubCurvePrimitive::new);
            }
            constructor = SUB_CURVE_PRIMITIVE_BY_NAME.get(typeName);
        }
        // An unknown keyword aborts the read with a reporting exception that names it, because the
        // layout of its block cannot be known.
        if (constructor == null) {
            throw new AcisReportingException(AcisReportingException.ProblemType.UnsupportedSubCurvePrimitive, typeName);
        }
        AcisSubCurvePrimitive result = constructor.apply();
        // The instance is registered before its data is read, so it is already registered while
        // its nested data is being read.
        subReader.registerNextSubPrimitive(result);

        result.readDataFrom(subReader);
        subReader.endSubTypeRead();
        return result;
    }

    /**
     * Writes the supplied sub-curve primitive to <code>writer</code>, which includes the name.
     *
     * @param writer the target
     * @param primitive the sub-curve primitive to write
     *
     * @throws AcisException on any error
     */
    public static void write(@NotNull AcisWriter writer, @NotNull AcisSubCurvePrimitive primitive) throws AcisException {
        writer.writeSubPrimitive(primitive);
    }

    /**
     * Only the 3D parts move: the approximation and both surfaces. The 2D parameter curves receive
     * no translation, and null parts are skipped.
     */
    @Override
    public void translateDirect(double tx, double ty, double tz) {
        if (modelSpaceApproximation != null)
            modelSpaceApproximation.translateDirect(tx, ty, tz);
        if (surface1 != null)
            surface1.translateDirect(tx, ty, tz);
        if (surface2 != null)
            surface2.translateDirect(tx, ty, tz);
    }

    @Override
    public void addToApproximation(@NotNull AcisCurve<?> parentCurve, @Nullable AcisCoedge coedge, @NotNull ApproximatedCurve target, @NotNull Accuracy accuracy) {
        // Only the model space approximation contributes;
        // without one, nothing is added to the target.
        if (modelSpaceApproximation != null)
            modelSpaceApproximation.addToApproximation(parentCurve, coedge, target, accuracy);
    }

    /** {@inheritDoc} */
    @Override
    @NotNull
    public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
        // The LinkedList keeps insertion order: approximation, surface1, parametricCurve1,
        // surface2, parametricCurve2, with null members left out.
        Collection<NamedReference<AcisPrimitive>> result = new LinkedList<>();
        if (modelSpaceApproximation != null)
            result.add(NamedReference.make("Model Space Approximation", modelSpaceApproximation));
        if (surface1 != null)
            result.add(NamedReference.make("Surface 1", surface1));
        if (parametricCurve1 != null)
            result.add(NamedReference.make("Parametric Curve 1", parametricCurve1));
        if (surface2 != null)
            result.add(NamedReference.make("Surface 2", surface2));
        if (parametricCurve2 != null)
            result.add(NamedReference.make("Parametric Curve 2", parametricCurve2));
        return result;
    }

    /** {@inheritDoc} */
    @Override
    @NotNull
    public NamedPropertyList dumpProperties(int fileVersion) {
        // Safe Range is listed whenever the version allows it, even when null, while the
        // discontinuity info needs both the version and a non-null value.
        NamedPropertyList result = new NamedPropertyList(getClass(), "Subprimitive");
        result.add("Tag", getTag(fileVersion));
        if (fileVersion >= SAFERANGE_VERSION)
            result.add("Safe Range", safeRange);
        if (fileVersion >= DISCONTINUITY_VERSION && discontinuityInfo != null) {
            discontinuityInfo.dumpTo(result, "Discontinuity Info: ");
        }
        if (summaryKnots != null) {
            result.add("Summary Knots", Arrays.toString(summaryKnots));
        }
        // A fit tolerance of exactly 0 is treated as absent, which is also its value after reading
        // level None.
        if (fitTolerance != 0) {
            result.add("Fit Tolerance", fitTolerance);
        }
        if (subCurveRange != null) {
            result.add("Sub-Curve Range", subCurveRange);
        }
        result.add("Curve Open State", curveOpenState);
        if (fileVersion >= VERTEX_EXTRA_INT_VERSION) {
            result.add("Unknown int", unknownInt);
        }
        // A file version of 0 leaves out the format version line.
        if (fileVersion != 0)
            result.add("Format Version", fileVersion);

        return result;
    }

    @Nullable
    public ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toParamCurve(@NotNull Interval defaultRange, boolean invertDirection) {
        ParametricCurve<?, ?, ?, IPoint3D, IVector3D> result = fromApproximation(defaultRange, invertDirection);
        if (result != null)
            return result;

        result = spaceCurveFromSurfaceCurve(surface1, parametricCurve1, defaultRange, invertDirection);
        if (result != null)
            return result;

        return spaceCurveFromSurfaceCurve(surface2, parametricCurve2, defaultRange, invertDirection);
    }

    /** Simple: Return the model-space approximation, if available. */
    @Nullable
    protected ParametricCurve<?, ?, ?, IPoint3D, IVector3D> fromApproximation(@NotNull Interval defaultRange, boolean invertDirection) {
        // Other levels give null here, so toParamCurve falls back to the surfaces.
        if (saveApproximationLevel == SaveApproximationLevel.Full) {
            if (modelSpaceApproximation != null) {
                return modelSpaceApproximation.toParamCurve3D(defaultRange, invertDirection);
            }
        }
        return null;
    }

    @NotNull
    public SplineOnSurface getAssociatedSplineOnSurface(boolean checkFirstSurface) {
        // true selects the first pair and false the second; neither is marked reverted.
        return checkFirstSurface ? SplineOnSurface.from(surface1, parametricCurve1) : SplineOnSurface.from(surface2, parametricCurve2);
    }

    @NotNull
    public SplineOnSurface getAssociatedSplineOnSurface(int pcurveSelector) {
        // The sign chooses reversion and the magnitude chooses the side. For example, 2 gives
        // surface2 with parametricCurve2, and -2 gives the same pair marked reverted.
        switch (pcurveSelector) {
            case  1: return SplineOnSurface.from(surface1, parametricCurve1);
            case  2: return SplineOnSurface.from(surface2, parametricCurve2);
            case -1: return SplineOnSurface.from(surface1, parametricCurve1, true);
            case -2: return SplineOnSurface.from(surface2, parametricCurve2, true);
            default:
                Debug.error("Unexpected type selector from pcurve: %0", pcurveSelector);
                // We trap here and return an invalid spline
        }
        // Reached only through the default branch, because every listed case returns.
        return SplineOnSurface.INVALID;
    }

    @Nullable
    protected static ParametricCurve<?, ?, ?, IPoint3D, IVector3D> spaceCurveFromSurfaceCurve(@Nullable AcisSurfacePrimitive surface, @Nullable AcisSpline2DCurvePrimitive pcurve, @NotNull Interval defaultRange, boolean invertDirection) {
        // Any missing input or failed conversion returns null, which lets toParamCurve try the
        // next source.
        if (surface == null || pcurve == null)
            return null;
        // The surface is converted unbounded in both directions, so only the parameter curve's
        // range limits the result; paramCurve then maps the 2D curve onto the surface.
        NurbsSurface<?, ?, ?> surfaceNurbs = surface.toNurbsSurface(Interval.UNBOUND, Interval.UNBOUND);
        if (surfaceNurbs == null)
            return null;
        NurbsCurve<?, ?, ?, IPoint2D, IVector2D> pcurveNurbs = pcurve.toNurbsCurve2D(defaultRange, invertDirection);
        if (pcurveNurbs == null)
            return null;
        return surfaceNurbs.paramCurve(pcurveNurbs);
    }

    /**
     * Checks if the given {@code surfacePrimitive} is, at the given {@code side},
     * part of the definition of this sub-primitive.
     *
     * @param side the side, {@code 1} means first surface, {@code 2} the second.
     * 		Anything else results in {@code false} return value.
     * @param surfacePrimitive the surface primitive to test for
     *
     * @return {@code true} if {@code surfacePrimitive} is the primitive at {@code side}
     */
    public boolean isDefinedOnSurface(int side, @NotNull AcisSurfacePrimitive surfacePrimitive) {
        // Uses equals, so a surface primitive that is equal but a distinct instance also matches.
        switch (side) {
            case 1:
                return surfacePrimitive.equals(surface1);
            case 2:
                return surfacePrimitive.equals(surface2);
            default:
                return false;
        }
    }

    /**
     * {@inheritDoc}
     *
     * Returns {@code true} if the other object is a sub-curve primitive and all data members are equal.
     */
    @Override
    public boolean equals(Object o) {
        // Every field that readDataFrom fills takes part, including version and unknownInt.
        // fitTolerance is compared through Primitives.areEqual, and summaryKnots by content
        // through Arrays.equals.
        if (this == o) return true;
        if (!(o instanceof AcisSubCurvePrimitive)) return false;
        AcisSubCurvePrimitive that = (AcisSubCurvePrimitive) o;
        return Primitives.areEqual(that.fitTolerance, fitTolerance) &&
                unknownInt == that.unknownInt &&
                version == that.version &&
                saveApproximationLevel == that.saveApproximationLevel &&
                Objects.equals(modelSpaceApproximation, that.modelSpaceApproximation) &&
                Objects.equals(surface1, that.surface1) &&
                Objects.equals(surface2, that.surface2) &&
                Objects.equals(parametricCurve1, that.parametricCurve1) &&
                Objects.equals(parametricCurve2, that.parametricCurve2) &&
                Objects.equals(safeRange, that.safeRange) &&
                Objects.equals(discontinuityInfo, that.discontinuityInfo) &&
                Arrays.equals(summaryKnots, that.summaryKnots) &&
                Objects.equals(subCurveRange, that.subCurveRange) &&
                curveOpenState == that.curveOpenState;
    }

    @Override
    public int hashCode() {
        // Hashes the same set of fields that equals compares; summaryKnots is hashed by content
        // through Arrays.hashCode.
        return Objects.hash(saveApproximationLevel, modelSpaceApproximation, surface1, surface2, parametricCurve1, parametricCurve2, safeRange, discontinuityInfo, Primitives.boxed(fitTolerance), subCurveRange, curveOpenState, unknownInt, version, Arrays.hashCode(summaryKnots));
    }

    /**
     * A callback interface which provides the surface and spline primitive which define the sub-curve.<br>
     * Additionally, it allows specification of a reversion.
     */
    public interface SplineOnSurface {
        /**
         * Used for selectors that match no side. Its accessors return null or false, and it
         * overrides the default conversions to return null directly.
         */
        SplineOnSurface INVALID = new SplineOnSurface() {
            public boolean isReverted() {
                return false;
            }
            @Nullable
            public AcisSurfacePrimitive getSurface() {
                return null;
            }
            @Nullable
            public AcisSpline2DCurvePrimitive getSpline() {
                return null;
            }
            public NurbsCurve<?, ?, ?, IPoint2D, IVector2D> toParameterSpaceNurbsCurve(@NotNull Interval defaultRange, boolean invertDirection) { return null; }
            public boolean isValid() { return false; }
            @Nullable
            public ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toCurve3D(@NotNull Interval defaultRange, boolean invertDirection) { return null; }
        };

        /**
         * When true, toParameterSpaceNurbsCurve negates the range and flips the direction flag;
         * the default toCurve3D does not consult it.
         */
        boolean isReverted();

        /** The surface primitive on which the curve is defined, or {@code null}. */
        @Nullable
        AcisSurfacePrimitive getSurface();

        /** The spline defining the curve or {@code null}. */
        @Nullable
        AcisSpline2DCurvePrimitive getSpline();

        /**
         * Reversal is combined with the caller's flag by XOR. Reverted with invertDirection false
         * negates the range and passes true; reverted with true negates the range and passes
         * false. The result is null when there is no spline.
         */
        default NurbsCurve<?, ?, ?, IPoint2D, IVector2D> toParameterSpaceNurbsCurve(@NotNull Interval defaultRange, boolean invertDirection) {
        	AcisSpline2DCurvePrimitive spline = getSpline();
        	if(isReverted()) {
        		defaultRange = defaultRange.negated();
        	}
            return spline != null ? spline.toNurbsCurve2D(defaultRange, invertDirection ^ isReverted()) : null;
        }

        /** Shortcut for <code>null != {@link #getSurface()} && null != {@link #getSpline()}</code> */
        default boolean isValid() {
            return null != getSurface() && null != getSpline();
        }

        @Nullable
        default ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toCurve3D(@NotNull Interval defaultRange, boolean invertDirection) {
            // Converts the 2D curve first, then the surface over unbounded intervals, and maps the
            // curve onto the surface. A null at any step yields null, and isReverted is not
            // consulted here.
            AcisSurfacePrimitive surface = getSurface();
            AcisSpline2DCurvePrimitive spline = getSpline();
            if(surface == null || spline == null) {
                return null;
            }
            NurbsCurve<?, ?, ?, IPoint2D, IVector2D> pcurveNurbs = spline.toNurbsCurve2D(defaultRange, invertDirection);
            if(pcurveNurbs == null) {
                return null;
            }
            NurbsSurface<?, ?, ?> surfaceNurbs = surface.toNurbsSurface(Interval.UNBOUND, Interval.UNBOUND);
            if(surfaceNurbs == null) {
                return null;
            }
            return surfaceNurbs.paramCurve(pcurveNurbs);
    	}

        /**
         * Additionally reverts result based on given value.
         *
         * @param revert state to include
         *
         * @return a modified {@code SplineOnSurface}, or {@code this}, if no modification applies
         */
        @NotNull
        default SplineOnSurface withAdditionalReversion(boolean revert) {
            // true wraps this object, with the reversal flag and the direction flags inverted;
            // false returns this unchanged.
            return revert
                ? new SplineOnSurface() {
                    public boolean isReverted() {
                        return !SplineOnSurface.this.isReverted();
                    }
                    @Nullable
                    public AcisSurfacePrimitive getSurface() {
                        return SplineOnSurface.this.getSurface();
                    }
                    @Nullable
                    public AcisSpline2DCurvePrimitive getSpline() {
                        return SplineOnSurface.this.getSpline();
                    }
                    // Flips invertDirection and delegates to the wrapped object, which then also
                    // applies its own isReverted; the wrapper's own isReverted is not used on this
                    // path.
                    public NurbsCurve<?, ?, ?, IPoint2D, IVector2D> toParameterSpaceNurbsCurve(@NotNull Interval defaultRange, boolean invertDirection) {
                        return SplineOnSurface.this.toParameterSpaceNurbsCurve(defaultRange, !invertDirection);
                    }
                    public boolean isValid() {
                        return SplineOnSurface.this.isValid();
                    }
                    @Nullable
                    public ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toCurve3D(@NotNull Interval defaultRange, boolean invertDirection) {
                        // SplineOnSurface.super runs the interface default on this wrapper, so the
                        // surface and spline come from the wrapped object through the getters
                        // above, with the direction flag inverted.
                        return SplineOnSurface.super.toCurve3D(defaultRange, !invertDirection);
                    }
                    @NotNull
                    public SplineOnSurface withAdditionalReversion(boolean revert) {
                        // Two reversions cancel: reverting the wrapper again returns the original
                        // object rather than a second wrapper, while false keeps the wrapper.
                        return revert ? SplineOnSurface.this : this;
                    }
                }
                : this;
        }

        /**
         * Same as the three-argument form with reverted set to false.
         */
        static SplineOnSurface from(@Nullable AcisSurfacePrimitive surface, @Nullable AcisSpline2DCurvePrimitive spline) {
            return from(surface, spline, false);
        }

        @NotNull
        static SplineOnSurface from(@Nullable AcisSurfacePrimitive surface, @Nullable AcisSpline2DCurvePrimitive spline, boolean reverted) {
            // Only the three accessors are implemented. isValid and the conversions use the
            // interface defaults on the captured surface and spline, either of which may be null.
            return new SplineOnSurface() {
                public boolean isReverted() { return reverted; }
                @Nullable
                public AcisSurfacePrimitive getSurface() { return surface; }
                @Nullable
                public AcisSpline2DCurvePrimitive getSpline() { return spline; }
            };
        }
    }
}
