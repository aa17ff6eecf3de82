/*
 * Adds an edge position (left, middle or right) to the superclass's sub-curve data. It is read and
 * written straight after the superclass data. From format version 21200 on it is stored as the
 * position's text representation. Earlier formats store a left/right boolean, so Middle cannot be
 * written to them. The nested EdgePosition enum supplies the lookups by ordinal and by text that
 * reading relies on.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.Representable;
import de.torrino.acis.entities.AcisEdge;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.util.Enums;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A spring sub-curve primitive with an edge position.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class AcisSpringSubCurvePrimitive
		extends AcisSubCurvePrimitive {
	/**
	 * The current curve name.
	 */
	public static final String TAG_NAME = "spring_int_cur";
	/**
	 * The old curve name.
	 */
	public static final String OLD_TAG_NAME = "blndsprngcur";
	// Left is the default until readDataFrom sets a value.
	@NotNull
	private EdgePosition edgePosition = EdgePosition.Left;

	@Override
	@NotNull
	public String getTag(final int flags) {
		return TAG_NAME;
	}

	@Override
	public void readDataFrom(@NotNull final AcisReader reader) throws AcisException {
		super.readDataFrom(reader);
		// The version decides the encoding, so reading and writing must use the same version
		// check.
		if (reader.getFileFormatVersion() >= VERSION_21200) {
			this.edgePosition = reader.readEnum(EdgePosition.class, EdgePosition::fromRepresentation);
		} else {
			// A true boolean maps to Left and false to Right; Middle cannot occur in old files.
			this.edgePosition = reader.readBool(AcisBooleanEnum.LEFT_OR_RIGHT) ? EdgePosition.Left : EdgePosition.Right;
		}
	}

	@Override
	public void writeDataTo(@NotNull final AcisWriter writer) throws AcisException {
		super.writeDataTo(writer);
		if (writer.getFileFormatVersion() >= VERSION_21200) {
			writer.writeEnum(this.edgePosition);
		} else {
			// The old boolean cannot express Middle, so writing fails instead of picking a side.
			if (this.edgePosition == EdgePosition.Middle) {
				throw new AcisException("Cannot convert middle edge to old format!");
			}
			writer.writeBool(AcisBooleanEnum.LEFT_OR_RIGHT, this.edgePosition == EdgePosition.Left);
		}
	}

	@Override
	@Nullable
	public NurbsCurve<?, ?, ?, IPoint3D, IVector3D> toNurbsCurve(@Nullable final AcisEdge edge,
			@NotNull final Interval interval, final boolean reversed) {
		// Passes the call to the superclass; the edge position plays no part in the curve.
		return super.toNurbsCurve(edge, interval, reversed);
	}

	@Override
	@NotNull
	public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
		//noinspection unchecked
		return NO_OWNED_SUB_OBJECTS;
	}

	@Override
	@NotNull
	public NamedPropertyList dumpProperties(final int flags) {
		final NamedPropertyList result = super.dumpProperties(flags);
		// Added after the superclass properties.
		result.add("Edge Position", this.edgePosition);
		return result;
	}

	/**
	 * The position of the edge in the spring curve.
	 */
	public enum EdgePosition
			implements Representable {
		/**
		 * On the left side of a spring curve center line.
		 */
		Left("left"),
		/**
		 * The center line of a spring curve.
		 */
		Middle("middle"),
		/**
		 * On the right side of a spring curve center line.
		 */
		Right("right");

		@NotNull
		private final String representation;

		EdgePosition(@NotNull final String representation) {
			this.representation = representation;
		}

		/**
		 * Looks up by declaration order, so 0 is Left, 1 is Middle and 2 is Right.
		 */
		@Nullable
		public static EdgePosition fromInternal(final int edgePosition) {
			return Enums.getEnumFromOrdinal(VALUES, edgePosition);
		}

		@NotNull
		public static EdgePosition fromInternal(final int edgePosition,
				@NotNull final EdgePosition defaultValue) {
			return Enums.getEnumFromOrdinal(VALUES, edgePosition, defaultValue);
		}

		@Nullable
		public static EdgePosition fromRepresentation(@NotNull final String representation) {
			// A string not in the map gives null, because HashMap.get returns null for an absent
			// key.
			return BY_REPRESENTATION.get(representation);
		}

		@NotNull
		public static EdgePosition fromRepresentation(@NotNull final String representation,
				@NotNull final EdgePosition defaultValue) {
			// Falls back to the given default when the text is not recognised.
			return Types.notNull(fromRepresentation(representation), defaultValue);
		}

		@Override
		@NotNull
		public String getRepresentation(final int flags) {
			return this.representation;
		}

		/**
		 * Both tables are filled in the static block, which runs after the constants exist and
		 * before any static lookup can be called.
		 */
		private static final EdgePosition[] VALUES;
		private static final Map<String, EdgePosition> BY_REPRESENTATION;

		static {
			// Caches values(), which returns a new array on each call.
			VALUES = values();
			BY_REPRESENTATION = new HashMap<>();
			for (final EdgePosition value : VALUES) {
				BY_REPRESENTATION.put(value.representation, value);
			}
		}
	}
}
