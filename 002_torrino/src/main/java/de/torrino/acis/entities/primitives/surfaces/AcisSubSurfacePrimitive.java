/*
 * Reads, writes and dumps the part of an ACIS spline sub-surface record that all sub-surface kinds
 * share, and turns a keyword into the right subclass. The static read takes a sub-type reader and
 * reads a keyword. For "ref" it returns an instance registered earlier. For any other keyword it
 * creates an instance from a lazily filled table, registers it and calls readDataFrom.
 * readDataFrom reads the version and then the readSubSurfaceDataFrom hook, whose base form
 * branches on the save approximation level. The write and dump methods walk the same fields in the
 * same order, and every optional field is gated by the file format version.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisReportingException;
import de.torrino.acis.AcisTaggedObject;
import de.torrino.acis.AcisTool;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisInterval;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisDiscontinuity;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.enums.CurveOpenState;
import de.torrino.acis.enums.SaveApproximationLevel;
import de.torrino.acis.enums.SurfaceSingularityType;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Primitives;
import de.torrino.generics.function.Function0;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsSurface;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;

/**
 * A generic sub-surface primitive.
 */
@SuppressWarnings("UnusedDeclaration")
public abstract class AcisSubSurfacePrimitive implements AcisTaggedObject, AcisSubObject {

	public static final int DEFAULT_DATA_VERSION = AcisTool.PORTMANTEAU(209, 0);

	/**
	 * Maps each keyword to a constructor, and several keywords share one class under a long and a
	 * short spelling. It is filled once on the first read, and every access holds the lock on the
	 * map itself.
	 */
	private static final Map<String, Function0<? extends AcisSubSurfacePrimitive>> CREATOR_BY_NAME = new HashMap<>();

	/**
	 * Replaced by readBasicSubSurfaceData. Its value decides which of the following fields are
	 * filled and which stay null.
	 */
	@NotNull
	protected SaveApproximationLevel saveApproximationLevel = SaveApproximationLevel.None;

	/**
	 * Set only when the level is Full. toNurbsSurface and getOwnedSubObjects depend on it.
	 */
	protected AcisSplineSurfaceApproximation modelSpaceApproximation;
	/**
	 * Both discontinuities are read only from DISCONTINUITY_VERSION on; for older files they stay
	 * null.
	 */
	protected AcisDiscontinuity discontinuityU;
	protected AcisDiscontinuity discontinuityV;

	// u range
	protected BasicAcisInterval intervalU;
	// v range
	protected BasicAcisInterval intervalV;
	/**
	 * Open states and singularity types are filled for the None and Summary levels, not for Full.
	 */
	protected CurveOpenState openStateU;
	protected CurveOpenState openStateV;
	// Summary knots
	private double[] summaryKnotsU;
	/**
	 * Knot lists exist only at the Summary level. Each is stored exactly as long as the count that
	 * preceded it in the stream.
	 */
	private double[] summaryKnotsV;
	// Fit tolerance
	private double fitTolerance;
	private SurfaceSingularityType singularityTypeU;
	private SurfaceSingularityType singularityTypeV;

	/**
	 * Read from the stream from VERSION_21200 on; older files fall back to the subclass's
	 * getDefaultDataVersion.
	 */
	protected int version;
	/**
	 * Stays false unless the subclass reports hasExtraFlag and the file is new enough to carry the
	 * flag.
	 */
	protected boolean extraFlag;

	@Override
	public void readDataFrom(@NotNull final AcisReader reader) throws AcisException {
		// Older formats have no version field in the stream, so the value must come from the
		// subclass and nothing is consumed.
		if (reader.getFileFormatVersion() >= VERSION_21200) {
			this.version = reader.readInt();
		} else {
			this.version = getDefaultDataVersion(reader);
		}

		// Subclasses override this hook to read their own data. The base version reads only the
		// shared fields.
		readSubSurfaceDataFrom(reader);
	}

	@NotNull
	public SaveApproximationLevel getSaveApproximationLevel() {
		return saveApproximationLevel;
	}

	@Nullable
	public AcisSplineSurfaceApproximation getModelSpaceApproximation() {
		return modelSpaceApproximation;
	}

	@Nullable
	public AcisDiscontinuity getDiscontinuityU() {
		return discontinuityU;
	}

	@Nullable
	public AcisDiscontinuity getDiscontinuityV() {
		return discontinuityV;
	}

	@Nullable
	public BasicAcisInterval getIntervalU() {
		return intervalU;
	}

	@Nullable
	public BasicAcisInterval getIntervalV() {
		return intervalV;
	}

	@Nullable
	public CurveOpenState getOpenStateU() {
		return openStateU;
	}

	@Nullable
	public CurveOpenState getOpenStateV() {
		return openStateV;
	}

	@Nullable
	public double[] getSummaryKnotsU() {
		// Returns a copy, so callers cannot change the stored knots. The result is null unless the
		// level was Summary.
		return summaryKnotsU != null? summaryKnotsU.clone() : null;
	}

	@Nullable
	public double[] getSummaryKnotsV() {
		return summaryKnotsV != null ? summaryKnotsV.clone() : null;
	}

	public double getFitTolerance() {
		return fitTolerance;
	}

	@Nullable
	public SurfaceSingularityType getSingularityTypeU() {
		return singularityTypeU;
	}

	@Nullable
	public SurfaceSingularityType getSingularityTypeV() {
		return singularityTypeV;
	}

	public int getVersion() {
		return version;
	}

	public boolean isExtraFlag() {
		return extraFlag;
	}

	// ---------------------------------------------------------------------------------------

	protected void readSubSurfaceDataFrom(@NotNull final AcisReader reader) throws AcisException {
		readBasicSubSurfaceData(reader);
	}

	protected void readBasicSubSurfaceData(@NotNull final AcisReader reader) throws AcisException {
		// Files older than APPROX_SUMMARY_VERSION carry no level field and are treated as holding
		// a full approximation.
		if (reader.getFileFormatVersion() >= APPROX_SUMMARY_VERSION) {
			saveApproximationLevel = reader.readEnum(SaveApproximationLevel.class, SaveApproximationLevel::fromRepresentation);
		} else {
			saveApproximationLevel = SaveApproximationLevel.Full;
		}

		// The stream has no field names, so each branch must read exactly what
		// writeBasicSubSurfaceData writes for that level, in the same order.
		switch (saveApproximationLevel) {
			case None:
				// The None level stores no approximation at all, only the parameter ranges, open
				// states and singularity types for U and then V.
				intervalU = new BasicAcisInterval(reader);
				intervalV = new BasicAcisInterval(reader);
				openStateU = reader.readEnum(CurveOpenState.class, CurveOpenState::fromRepresentation);
				openStateV = reader.readEnum(CurveOpenState.class, CurveOpenState::fromRepresentation);
				singularityTypeU = reader.readEnum(SurfaceSingularityType.class, SurfaceSingularityType::fromRepresentation);
				singularityTypeV = reader.readEnum(SurfaceSingularityType.class, SurfaceSingularityType::fromRepresentation);
				break;
			case Summary:
				// Each knot list is preceded by its count. That count is passed to readDoubles, so
				// the U count and its values are read before the V count.
				int summaryKnotsUCount = reader.readInt();
				summaryKnotsU = readDoubles(reader, summaryKnotsUCount);

				int summaryKnotsVCount = reader.readInt();
				summaryKnotsV = readDoubles(reader, summaryKnotsVCount);

				fitTolerance = reader.readDouble();

				openStateU = reader.readEnum(CurveOpenState.class, CurveOpenState::fromRepresentation);
				openStateV = reader.readEnum(CurveOpenState.class, CurveOpenState::fromRepresentation);
				singularityTypeU = reader.readEnum(SurfaceSingularityType.class, SurfaceSingularityType::fromRepresentation);
				singularityTypeV = reader.readEnum(SurfaceSingularityType.class, SurfaceSingularityType::fromRepresentation);

				break;
			case Full:
				// The Full level delegates to the nested approximation. The fit tolerance follows
				// it only from SPLINE_VERSION on.
				modelSpaceApproximation = new AcisSplineSurfaceApproximation();
				modelSpaceApproximation.readDataFrom(reader);
				if (reader.getFileFormatVersion() >= SPLINE_VERSION) {
					fitTolerance = reader.readDouble();
				}
				break;
			default:
				break;
		}

		// U comes before V here, matching the write order.
		if (reader.getFileFormatVersion() >= DISCONTINUITY_VERSION) {
			discontinuityU = new AcisDiscontinuity(reader);
			discontinuityV = new AcisDiscontinuity(reader);
		}

		// hasExtraFlag lets a subclass declare that its records end with this flag. The version
		// check keeps it from being read from older files.
		if (hasExtraFlag() && reader.getFileFormatVersion() >= SUB_SURFACE_EXTRA_FLAG_VERSION) {
			extraFlag = reader.readBool(AcisBooleanEnum.BOOL);
		}
	}

	@NotNull
	private static double[] readDoubles(@NotNull final AcisReader reader, final int count) throws AcisException {
		// The array starts at most 1024 long and grows only as values actually arrive, so a large
		// count does not allocate everything up front. For a count of 3000 the length goes 1024,
		// then 2048, then 3000. A count of 0 returns an empty array. A negative count makes the
		// array creation throw NegativeArraySizeException.
		double[] values = new double[Math.min(count, 1024)];
		for (int i = 0; i < count; i++) {
			if (i == values.length) {
				// Doubling is done in long and capped at count, so 2 * length cannot overflow int.
				// The last step may grow by less than double, for example from 2048 to 3000.
				values = Arrays.copyOf(values, (int) Math.min((long) count, 2L * values.length));
			}
			values[i] = reader.readDouble();
		}
		return values;
	}

	// ---------------------------------------------------------------------------------------

	@Override
	public void writeDataTo(@NotNull final AcisWriter writer) throws AcisException {
		// Mirrors readDataFrom: formats older than VERSION_21200 receive no version field.
		if (writer.getFileFormatVersion() >= VERSION_21200) {
			writer.writeInt(version);
		}

		writeSubSurfaceDataTo(writer);
	}

	protected void writeSubSurfaceDataTo(@NotNull final AcisWriter writer) throws AcisException {
		writeBasicSubSurfaceData(writer);
	}

	protected void writeBasicSubSurfaceData(@NotNull final AcisWriter writer) {
		// When the level is omitted for older formats, a reader of that file assumes Full, as
		// readBasicSubSurfaceData does.
		if (writer.getFileFormatVersion() >= APPROX_SUMMARY_VERSION) {
			writer.writeEnum(saveApproximationLevel);
		}

		switch (saveApproximationLevel) {
			case None:
				writer.writeInterval(intervalU);
				writer.writeInterval(intervalV);
				writer.writeEnum(openStateU);
				writer.writeEnum(openStateV);
				writer.writeEnum(singularityTypeU);
				writer.writeEnum(singularityTypeV);
				break;
			case Summary:
				// Length comes first and then the values, matching the count-prefixed layout
				// readDoubles expects. Both knot arrays must be non-null at the Summary level.
				writer.writeInt(summaryKnotsU.length);
				writer.writeDoubles(summaryKnotsU);
				writer.writeInt(summaryKnotsV.length);
				writer.writeDoubles(summaryKnotsV);

				writer.writeDouble(fitTolerance);

				writer.writeEnum(openStateU);
				writer.writeEnum(openStateV);
				writer.writeEnum(singularityTypeU);
				writer.writeEnum(singularityTypeV);
				break;
			case Full:
				// At the Full level modelSpaceApproximation must be non-null.
				modelSpaceApproximation.writeDataTo(writer);
				if (writer.getFileFormatVersion() >= SPLINE_VERSION) {
					writer.writeDouble(fitTolerance);
				}
				break;
		}

		if (writer.getFileFormatVersion() >= DISCONTINUITY_VERSION) {
			// Writing to DISCONTINUITY_VERSION or later needs both discontinuities to be present.
			discontinuityU.writeDataTo(writer);
			discontinuityV.writeDataTo(writer);
		}

		if (hasExtraFlag() && writer.getFileFormatVersion() >= SUB_SURFACE_EXTRA_FLAG_VERSION) {
			writer.writeBool(AcisBooleanEnum.BOOL, extraFlag);
		}
	}

	// ---------------------------------------------------------------------------------------

	@Override
	@NotNull
	public NamedPropertyList dumpProperties(final int fileVersion) {
		// Lists the same fields that would be written for the given file version. The Full level
		// adds nothing here, because the approximation is exposed separately by
		// getOwnedSubObjects.
		final NamedPropertyList result = new NamedPropertyList(getClass(), "Subprimitive");

		result.add("Tag", getTag(fileVersion));
		if (fileVersion >= VERSION_21200) {
			result.add("Version", version);
		}
		result.add("Approximation Save Level", saveApproximationLevel);
		switch (saveApproximationLevel) {
			case None:
				result.add("U Interval", intervalU);
				result.add("V Interval", intervalV);
				result.add("U Open State", openStateU);
				result.add("V Open State", openStateV);
				result.add("U Singularity Type", singularityTypeU);
				result.add("V Singularity Type", singularityTypeV);
				break;
			case Summary:
				// Arrays.toString renders a null array as "null" instead of throwing.
				result.add("U Summary Knots", Arrays.toString(summaryKnotsU));
				result.add("V Summary Knots", Arrays.toString(summaryKnotsV));

				result.add("Fit Tolerance", fitTolerance);

				result.add("U Open State", openStateU);
				result.add("V Open State", openStateV);
				result.add("U Singularity Type", singularityTypeU);
				result.add("V Singularity Type", singularityTypeV);
				break;
			case Full:
				break;
		}

		if (fileVersion >= DISCONTINUITY_VERSION) {
			// The prefixes keep the U and V entries apart, since both discontinuities add
			// properties to the same list.
			discontinuityU.dumpTo(result, "U ");
			discontinuityV.dumpTo(result, "V ");
		}

		if (hasExtraFlag() && fileVersion >= SUB_SURFACE_EXTRA_FLAG_VERSION) {
			result.add("Extra Flag", extraFlag);
		}

		return result;
	}

	// ---------------------------------------------------------------------------------------

	@NotNull
	public static AcisSubSurfacePrimitive read(@NotNull final AcisReader reader) throws AcisException {
		// The keyword and the body are read through the sub-type reader, and endSubTypeRead closes
		// that read once the record is consumed.
		final AcisReader subTypeReader = reader.getSubTypeReader();
		final String name = subTypeReader.readKeyword();
		// "ref" is followed by the index of a sub-primitive already registered on this reader, and
		// the same instance is returned instead of a new one.
		if ("ref".equals(name)) {
			final int subPrimitiveIndex = subTypeReader.readInt();
			subTypeReader.endSubTypeRead();
			return subTypeReader.getSubPrimitive(subPrimitiveIndex, AcisSubSurfacePrimitive.class);
		}

		final Function0<? extends AcisSubSurfacePrimitive> creator;
		synchronized (CREATOR_BY_NAME) {
			// Filled on the first call only. The lock stops a concurrent first call from seeing a
			// partly filled map.
			if (CREATOR_BY_NAME.isEmpty()) {
				CREATOR_BY_NAME.put("exact_spl_sur", AcisExactSplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("exactsur", AcisExactSplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("sweep_spl_sur", AcisSweepSplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("sweepsur", AcisSweepSplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("sum_spl_sur", AcisSummarySplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("sumsur", AcisSummarySplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("cyl_spl_sur", AcisCylindricalSplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("cylsur", AcisCylindricalSplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("rot_spl_sur", AcisRotationalSplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("rotsur", AcisRotationalSplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("rb_blend_spl_sur", AcisRollingBallBlendSplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("rbblnsur", AcisRollingBallBlendSplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("ruled_tpr_spl_sur", AcisRuledTaperedSplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("ruledtapersur", AcisRuledTaperedSplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("tubesur", AcisTubeSplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("pipesur", AcisPipeSplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("pipe_spl_sur", AcisPipeSplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("varblendsplsur", AcisVariableRadiusBlendSplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("srf_srf_v_bl_spl_sur", AcisSurfaceSurfaceVariableRadiusBlendSplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("srfsrfblndsur", AcisSurfaceSurfaceVariableRadiusBlendSplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("swept_tpr_spl_sur", AcisSweptTaperedSplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("swepttapersur", AcisSweptTaperedSplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("off_spl_sur", AcisOffsetSplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("offsur", AcisOffsetSplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("skin_spl_sur", AcisSkinSplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("skinsur", AcisSkinSplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("law_spl_sur", AcisLawSplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("lawsur", AcisLawSplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("net_spl_sur", AcisNetSplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("netsur", AcisNetSplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("helix_spl_line", AcisHelicalSplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put(AcisSubSplineSubSurfacePrimitive.TAG_NAME, AcisSubSplineSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put(AcisSubSplineSubSurfacePrimitive.OLD_TAG_NAME, AcisSubSplineSubSurfacePrimitive::new);

				CREATOR_BY_NAME.put("sweep_sur", AcisSweepSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("loft_spl_sur", AcisLoftingSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("cl_loft_spl_sur", AcisClosedLoftingSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("VBL_SURF", AcisVertexBlendSubSurfacePrimitive::new);
				CREATOR_BY_NAME.put("vertexblendsur", AcisVertexBlendSubSurfacePrimitive::new);
			}
			// The lookup stays inside the lock because HashMap does not allow reading while
			// another thread writes.
			creator = CREATOR_BY_NAME.get(name);
		}
		if (creator != null) {
			final AcisSubSurfacePrimitive result = creator.apply();
			// The instance is registered before its data is read, so it takes its place in the
			// reader's index numbering in the order its keyword appeared.
			subTypeReader.registerNextSubPrimitive(result);
			result.readDataFrom(subTypeReader);
			subTypeReader.endSubTypeRead();
			return result;
		}

		// An unknown keyword stops the read and reports the keyword.
		throw new AcisReportingException(AcisReportingException.ProblemType.UnsupportedSubSurfacePrimitive, name);
	}

	public static void write(@NotNull final AcisWriter writer, @NotNull final AcisSubSurfacePrimitive subPrimitive) throws AcisException {
		writer.writeSubPrimitive(subPrimitive);
	}

	// ---------------------------------------------------------------------------------------

	public abstract int getDefaultDataVersion(@NotNull final AcisReader reader);

	/**
	 * Tells readBasicSubSurfaceData, writeBasicSubSurfaceData and dumpProperties whether this kind
	 * of record carries the trailing extra flag at all.
	 */
	protected abstract boolean hasExtraFlag();

	// ---------------------------------------------------------------------------------------

	@Nullable
	public NurbsSurface<?, ?, ?> toNurbsSurface(@NotNull final Interval u, @NotNull final Interval v) {
		// Only the Full level holds geometry to convert. The u and v intervals are not used here,
		// and every other level yields null.
		switch (saveApproximationLevel) {
			case Full:
				return modelSpaceApproximation.toNurbsSurface();
			default:
				return null;
		}
	}

	// ---------------------------------------------------------------------------------------

	@Override
	@NotNull
	public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
		// The model space approximation, when present, is the only child this base class reports.
		final Collection<NamedReference<AcisSubObject>> result = new LinkedList<>();
		if (modelSpaceApproximation != null) {
			result.add(NamedReference.make("Model Space Approximation", modelSpaceApproximation));
		}
		return result;
	}

	// ---------------------------------------------------------------------------------------

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof AcisSubSurfacePrimitive)) return false;
		AcisSubSurfacePrimitive that = (AcisSubSurfacePrimitive) o;
		// The fit tolerance and the knot arrays are compared through Primitives helpers instead of
		// == or Objects.equals. Every other field is compared by identity or Objects.equals.
		return Primitives.areEqual(that.fitTolerance, fitTolerance) &&
				version == that.version &&
				extraFlag == that.extraFlag &&
				saveApproximationLevel == that.saveApproximationLevel &&
				Objects.equals(modelSpaceApproximation, that.modelSpaceApproximation) &&
				Objects.equals(discontinuityU, that.discontinuityU) &&
				Objects.equals(discontinuityV, that.discontinuityV) &&
				Objects.equals(intervalU, that.intervalU) &&
				Objects.equals(intervalV, that.intervalV) &&
				openStateU == that.openStateU &&
				openStateV == that.openStateV &&
				Primitives.areEqual(summaryKnotsU, that.summaryKnotsU) &&
				Primitives.areEqual(summaryKnotsV, that.summaryKnotsV) &&
				singularityTypeU == that.singularityTypeU &&
				singularityTypeV == that.singularityTypeV;
	}

	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares, with the knot arrays and the tolerance
		// going through the matching Primitives helpers.
		return Objects.hash(saveApproximationLevel, modelSpaceApproximation, discontinuityU, discontinuityV, intervalU, intervalV, openStateU, openStateV, Primitives.boxed(fitTolerance), singularityTypeU, singularityTypeV, version, extraFlag, Primitives.hash(summaryKnotsU), Primitives.hash(summaryKnotsV));
	}
}
