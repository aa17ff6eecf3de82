/*
 * Stores a blend spring sub-curve record, adding one field to the inherited sub-curve data: the
 * side of the edge the blend lies on. Reading and writing depend on the file format version. From
 * VERSION_21200 the position is a named enum value; before that it is a left/right boolean, so
 * Middle cannot be written to older files. Equality and hashing include the position on top of the
 * inherited state.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.Representable;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.generics.Types;
import de.torrino.geom.Interval;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Blending edge cross-section spring curve.
 */
public class AcisSpringSubCurvePrimitive extends AcisSubCurvePrimitive {

	public static final String TAG_NAME = "spring_int_cur";
	public static final String OLD_TAG_NAME = "blndsprngcur";

	/**
	 * The position of the blend relative to the edge.
	 * Before file format version 21200 this is represented as a boolean
	 * being TRUE for left and FALSE for right.
	 */
	@NotNull
	private EdgePosition edgePosition = EdgePosition.Left;

	/*      ===========================================================
	 *      =                      Basic Values                       =
	 *      ===========================================================
	 */

	/**
	 * {@inheritDoc}
	 * @return Always returns "spring_int_cur"
	 */
	@Override
	@NotNull
	public String getTag(int version) {
		return TAG_NAME;
	}

	/*
	 *      ===========================================================
	 *      =                         Reading                         =
	 *      ===========================================================
	 */

	@Override
	public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
		// The inherited data comes first, so the position is read after it, matching the order in
		// writeDataTo.
		super.readDataFrom(reader);

		// edge position, older formats only know left or right
		if (reader.getFileFormatVersion() >= VERSION_21200) {
			this.edgePosition = reader.readEnum(EdgePosition.class, EdgePosition::fromRepresentation);
		} else {
			// A true flag means Left and false means Right; older files never produce Middle.
			this.edgePosition = reader.readBool(AcisBooleanEnum.LEFT_OR_RIGHT) ? EdgePosition.Left : EdgePosition.Right;
		}
	}

	/*
	 *      ===========================================================
	 *      =                         Writing                         =
	 *      ===========================================================
	 */

	@Override
	public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
		super.writeDataTo(writer);

		if (writer.getFileFormatVersion() >= VERSION_21200) {
			writer.writeEnum(this.edgePosition);
		} else {
			// The old boolean has no middle value, so writing Middle fails instead of silently
			// turning into Left or Right.
			if (this.edgePosition == EdgePosition.Middle) {
				throw new AcisException("Cannot convert middle edge to old format!");
			}
			writer.writeBool(AcisBooleanEnum.LEFT_OR_RIGHT, this.edgePosition == EdgePosition.Left);
		}
	}

	/*
	 * ===========================================================
	 * =                      Calculations                       =
	 * ===========================================================
	 */

	@Override
	@Nullable
	public ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toParamCurve(@NotNull Interval parRange, boolean reversed) {
		// Delegates unchanged; the edge position plays no part in the parametric curve here.
		return super.toParamCurve(parRange, reversed);
	}

	/*      ===========================================================
	 *      =               Primitives and Sub Objects                =
	 *      ===========================================================
	 */

	@Override
	@NotNull
	public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
		return NO_OWNED_SUB_OBJECTS;
	}

	/*      ===========================================================
	 *      =                    Querying and Comparing               =
	 *      ===========================================================
	 */

	@SuppressWarnings("Duplicates")
	@Override
	@NotNull
	public NamedPropertyList dumpProperties(int details) {
		final NamedPropertyList result = super.dumpProperties(details);
		result.add("Edge Position", this.edgePosition);
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof AcisSpringSubCurvePrimitive)) return false;
		if (!super.equals(o)) return false;
		AcisSpringSubCurvePrimitive that = (AcisSpringSubCurvePrimitive) o;
		// Enum constants are singletons, so identity comparison is enough here.
		return this.edgePosition == that.edgePosition;
	}

	@Override
	public int hashCode() {
		// Mixes the inherited hash with the position, so objects that equals treats as equal also
		// hash equally.
		return Objects.hash(super.hashCode(), this.edgePosition);
	}

	/**
	 * Defines the edge position on the blend.
	 * A blend spring curve may influence blending from either side of the edge.
	 */
	public enum EdgePosition implements Representable {
		/**
		 * These strings are the representations written by writeDataTo and parsed by
		 * fromRepresentation from VERSION_21200 on.
		 */
		Left("left"), Middle("middle"), Right("right");

		@NotNull
		private final String representation;

		/**
		 * Cached once because values() returns a new array on each call.
		 */
		private static final EdgePosition[] VALUES = values();
		private static final Map<String, EdgePosition> BY_REPRESENTATION = new HashMap<>();

		EdgePosition(@NotNull final String representation) {
			this.representation = representation;
		}

		static {
			// The map is filled in a static block after all constants exist, because an enum
			// constructor may not access a non-constant static field such as this map.
			for (final EdgePosition v : VALUES) {
				BY_REPRESENTATION.put(v.representation, v);
			}
		}


		@Nullable
		public static EdgePosition fromInternal(final int st) {
			// Maps an ordinal to a value: 0 is Left, 1 is Middle and 2 is Right.
			return Enums.getEnumFromOrdinal(VALUES, st);
		}

		@NotNull
		public static EdgePosition fromInternal(final int st, @NotNull final EdgePosition defaultValue) {
			return Enums.getEnumFromOrdinal(VALUES, st, defaultValue);
		}

		@Nullable
		public static EdgePosition fromRepresentation(@NotNull final String rep) {
			// Exact, case-sensitive lookup; an unknown string gives null.
			return BY_REPRESENTATION.get(rep);
		}

		@NotNull
		public static EdgePosition fromRepresentation(@NotNull final String rep, @NotNull final EdgePosition defaultValue) {
			return Types.notNull(fromRepresentation(rep), defaultValue);
		}

		@NotNull
		@Override
		public String getRepresentation(final int versionNumber) {
			return representation;
		}
	}
}
