package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisBlendSupport;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisInterval;
import de.torrino.acis.Representable;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.entities.primitives.curves.AcisCurvePrimitive;
import de.torrino.acis.entities.primitives.curves.AcisNullCurvePrimitive;
import de.torrino.acis.misc.AcisEdgeCalculation;
import de.torrino.acis.misc.AcisRadiusVariation;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Primitives;
import de.torrino.generics.Types;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsSurface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * {@code blend_spl_sur}
 *
 */
public abstract class AcisBlendSplineSubSurfacePrimitive extends AcisSubSurfacePrimitive {
	/** The tag name. */
	public static final String TAG_NAME = "blend_spl_sur";

    /** The left {@link AcisBlendSupport} */
    @NotNull
	private final AcisBlendSupport leftSupport = new AcisBlendSupport();

    /** The right {@link AcisBlendSupport} */
    @NotNull
	private final AcisBlendSupport rightSupport = new AcisBlendSupport();

	/** The primary curve */
	@NotNull
	private AcisCurvePrimitive curvePrimitive = AcisNullCurvePrimitive.NULL_CURVE;

	/** The left offset */
	private double leftOffset;

	/** The right offset */
	private double rightOffset;

	/** The number of {@link AcisRadiusVariation radius variations} that will be read */
    @NotNull
	private RadiusCount radiusCount = RadiusCount.NoRadius;

	/** The {@link AcisRadiusVariation left radius variation} */
	private AcisRadiusVariation leftRadiusVariation;

	/** The {@link AcisRadiusVariation right radius variation} */
	private AcisRadiusVariation rightRadiusVariation;

	/** The {@link AcisEdgeCalculation edge calculation} */
	private AcisEdgeCalculation edgeCalculation;

	/** The U parameter range */
	private BasicAcisInterval uParamRange;

	private int closedInU;
	private int closedInV;
	private BasicAcisInterval validInterval;
	private int approximation;
	private double fitTolerance;
	private double initialFitTolerance;
	private int left;
	@Nullable
	private List<IntTriple> moreData;

	@Override
	protected boolean hasExtraFlag() {
		return true;
	}

	@Override
	public int getDefaultDataVersion(@NotNull final AcisReader reader) {
		return DEFAULT_DATA_VERSION;
	}

	@Override
	protected void readSubSurfaceDataFrom(@NotNull final AcisReader reader) throws AcisException {
		// Fields are read in exactly the order that writeSubSurfaceDataTo writes them; moving any
		// step shifts every later value in the stream.
		this.leftSupport.readDataFrom(reader);
		this.rightSupport.readDataFrom(reader);
		this.curvePrimitive = AcisCurvePrimitive.read(reader);
		this.leftOffset = reader.readDouble();
		this.rightOffset = reader.readDouble();
		// The radius count may appear as a tag or as an internal number, so both lookups are
		// passed; "single_radius" is also accepted and maps to OneRadius.
		this.radiusCount = reader.readEnum(RadiusCount.class, RadiusCount::fromTag, RadiusCount::fromInternal);
		// With NoRadius neither radius variation nor edge calculation is in the stream, and the
		// three fields stay null.
		if (this.radiusCount != RadiusCount.NoRadius) {
			this.leftRadiusVariation = AcisRadiusVariation.read(reader);
			// Only TwoRadii carries a right radius variation; OneRadius reads just the left one
			// before the edge calculation.
			if (this.radiusCount == RadiusCount.TwoRadii) {
				this.rightRadiusVariation = AcisRadiusVariation.read(reader);
			}
			this.edgeCalculation = AcisEdgeCalculation.read(reader);
		}
		// From APPROX_SUMMARY_VERSION on only the U parameter range is stored here, and the basic
		// sub surface data is read at the end instead; older files store U interval, U parameter
		// range, V interval and two closed flags in that order.
		if (reader.getFileFormatVersion() >= APPROX_SUMMARY_VERSION) {
			this.uParamRange = new BasicAcisInterval(reader);
		} else {
			this.intervalU = new BasicAcisInterval(reader);
			this.uParamRange = new BasicAcisInterval(reader);
			this.intervalV = new BasicAcisInterval(reader);
			this.closedInU = reader.readInt();
			this.closedInV = reader.readInt();
		}
		// The left value read here decides, in readDataFrom, how many extra int triples follow the
		// whole sub surface block.
		if (reader.getFileFormatVersion() >= TAPER_EXISTENCE_VERSION) {
			this.validInterval = new BasicAcisInterval(reader);
			this.approximation = reader.readInt();
			this.initialFitTolerance = reader.readDouble();
			this.fitTolerance = reader.readDouble();
			this.left = reader.readInt();
		}
		// This must stay after the taper block so that it matches the write order in
		// writeSubSurfaceDataTo.
		if (reader.getFileFormatVersion() >= APPROX_SUMMARY_VERSION) {
			this.readBasicSubSurfaceData(reader);
		}
	}

	/**
	 * {@inheritDoc}
	 * <br/>
	 * This implementation first reads the super class data from the specified {@code reader}.
     * <p>
	 * If the file format version is at least {@value #VERSION_21200} and the
	 * {@link #left} is not 0, the file format is extended. This implementation handles
	 * the enhancements
	 *
	 * @param reader {@inheritDoc}
	 * @throws AcisException {@inheritDoc}
	 */
	@Override
	public void readDataFrom(@NotNull final AcisReader reader) throws AcisException {
		// The super call runs readSubSurfaceDataFrom, which sets left, so the check below depends
		// on it.
		super.readDataFrom(reader);

		// Only the magnitude of left counts; for example left = -2 reads two triples, six ints in
		// all. With left 0 or an older file, moreData stays null.
		if (reader.getFileFormatVersion() >= AcisSubSurfacePrimitive.VERSION_21200 && this.left != 0) {
			final int leftAbs = Math.abs(this.left);
			this.moreData = new ArrayList<>();
			for (int i = 0; i < leftAbs; ++i) {
				final int v1 = reader.readInt();
				final int v2 = reader.readInt();
				final int v3 = reader.readInt();
				this.moreData.add(new IntTriple(v1, v2, v3));
			}
		}
	}

	@Override
	public void writeDataTo(@NotNull final AcisWriter writer) throws AcisException {
		super.writeDataTo(writer);

		// Each triple is written from moreData by index up to |left|, so the list must hold at
		// least that many entries or get throws. When moreData is null nothing is written even if
		// left is non-zero.
		if (writer.getFileFormatVersion() >= AcisSubSurfacePrimitive.VERSION_21200 && this.left != 0) {
			final int leftAbs = Math.abs(this.left);
			if (this.moreData != null) {
				for (int i = 0; i < leftAbs; ++i) {
					final IntTriple dataTriple = this.moreData.get(i);
					writer.writeInt(dataTriple.getValue1());
					writer.writeInt(dataTriple.getValue2());
					writer.writeInt(dataTriple.getValue3());
				}
			}
		}
	}

	@Override
	protected void writeSubSurfaceDataTo(@NotNull final AcisWriter writer) throws AcisException {
		this.leftSupport.writeDataTo(writer);
		this.rightSupport.writeDataTo(writer);
		AcisCurvePrimitive.write(writer, this.curvePrimitive);
		writer.writeDouble(this.leftOffset);
		writer.writeDouble(this.rightOffset);
		writer.writeEnum(this.radiusCount);
		if (this.radiusCount != RadiusCount.NoRadius) {
			AcisRadiusVariation.write(writer, this.leftRadiusVariation);
			if (this.radiusCount == RadiusCount.TwoRadii) {
				AcisRadiusVariation.write(writer, this.rightRadiusVariation);
			}
			AcisEdgeCalculation.write(writer, this.edgeCalculation);
		}
		if (writer.getFileFormatVersion() >= APPROX_SUMMARY_VERSION) {
			writer.writeInterval(this.uParamRange);
		} else {
			writer.writeInterval(this.intervalU);
			writer.writeInterval(this.uParamRange);
			writer.writeInterval(this.intervalV);
			writer.writeInt(this.closedInU);
			writer.writeInt(this.closedInV);
		}
		if (writer.getFileFormatVersion() >= TAPER_EXISTENCE_VERSION) {
			writer.writeInterval(this.validInterval);
			writer.writeInt(this.approximation);
			writer.writeDouble(this.initialFitTolerance);
			writer.writeDouble(this.fitTolerance);
			writer.writeInt(this.left);
		}
		if (writer.getFileFormatVersion() >= APPROX_SUMMARY_VERSION) {
			this.writeBasicSubSurfaceData(writer);
		}
	}

	@Override
	@NotNull
	public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
		// Only the primary curve is reported as an owned primitive; the supports and radius
		// variations are listed as sub objects.
		final Collection<NamedReference<AcisPrimitive>> list = new LinkedList<>();
		list.add(NamedReference.make("Curve", this.curvePrimitive));
		return list;
	}

	@Override
	@NotNull
	public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
		final Collection<NamedReference<AcisSubObject>> subObjects = super.getOwnedSubObjects();
		subObjects.add(NamedReference.make("Left Support", this.leftSupport));
		subObjects.add(NamedReference.make("Right Support", this.rightSupport));
		// Radius variations are listed only when set, which depends on the radius count read.
		if (this.leftRadiusVariation != null) {
			subObjects.add(NamedReference.make("Left Radius Variation", this.leftRadiusVariation));
		}
		if (this.rightRadiusVariation != null) {
			subObjects.add(NamedReference.make("Right Radius Variation", this.rightRadiusVariation));
		}

		return subObjects;
	}

	@Override
	@NotNull
	public NamedPropertyList dumpProperties(final int recursionDepth) {
		final NamedPropertyList list = super.dumpProperties(recursionDepth);
		list.add("Left Offset", this.leftOffset);
		list.add("Right Offset", this.rightOffset);
		list.add("Radius Count", this.radiusCount);
		list.add("U Parameter Range", this.uParamRange);
		// These conditions compare the recursion depth, not a file format version, against the
		// version constants.
		if (recursionDepth < APPROX_SUMMARY_VERSION) {
			list.add("U Interval", this.intervalU);
			list.add("V Interval", this.intervalV);
			list.add("Closed in U", this.closedInU);
			list.add("Closed in V", this.closedInV);
		}
		if (recursionDepth >= TAPER_EXISTENCE_VERSION) {
			list.add("Valid Interval", this.validInterval);
			list.add("Approximation", this.approximation);
			list.add("Initial Fit Tolerance", this.initialFitTolerance);
			list.add("Fit Tolerance", this.fitTolerance);
			list.add("Left", this.left);
		}

		return list;
	}

	@Override
	@Nullable
	public NurbsSurface<?, ?, ?> toNurbsSurface(@NotNull final Interval intU, @NotNull final Interval intV) {
		// No blend specific conversion exists; without a base class surface the result is null.
		final NurbsSurface<?, ?, ?> baseClassSurface = super.toNurbsSurface(intU, intV);
		if (baseClassSurface != null) {
			// no handling here
			return baseClassSurface;
		}
		return null;
	}

	// --------------- inner classes ---------------

	/**
	 * The number of {@link AcisRadiusVariation} that are read from the file
	 *
	 */
	public enum RadiusCount implements Representable {
		/** No radius variations */
		NoRadius(-1, "no_radius"),
		/** One radius variation */
		OneRadius(0, "one_radius", "single_radius"),
		/** Two radius variations */
		TwoRadii(1, "two_radii")
		;

		/**
		 * The internal value is the integer used in the stream: -1, 0 or 1 for none, one or two
		 * radii.
		 */
		private final int internalValue;

        @NotNull
        private final String[] internalTags;

		RadiusCount(final int internalValue, @NotNull final String ... internalTags) {
			this.internalValue = internalValue;
			this.internalTags = internalTags;
		}

		/**
		 * Returns this {@code RadiusCount} as internal value.
		 * The internal value is only used for {@link Representation#INTERNAL internal} textual representation.
		 * <p>
		 * For (binary) encoding, however, the internal value must be used!
		 * @return the internal value of this {@code RadiusCount}
		 */
		public int getInternalValue() {
			return this.internalValue;
		}

		/**
		 * Returns the tag for this {@code RadiusCount}.
		 * @param representation the textual representation, currently ignored
		 * @return the tag name for this {@code RadiusCount}.
         *         If multiple tag values are available, the <i>first</i> is returned.
		 */
		@NotNull
		public String getTag(final int representation) {
            // With several tags, as for OneRadius, the first tag is always the one written.
            return this.internalTags[0];
		}

		/**
		 * Returns the {@code RadiusCount} for an integer value.
		 * @param intValue an integer value.
		 * @return the {@code RadiusCount} for the {@code intValue}.
		 * <br/>- if the {@code intValue} is one of the internal values of this enum, then the
		 * {@code RadiusCount} is returned.
		 * <br/>- if the {@code intValue} is not one of the internal values, the result is {@code null}
		 * @see #getInternalValue()
		 */
        @Nullable
		public static RadiusCount fromInternal(final int intValue) {
            switch (intValue) {
                case -1:
                    return NoRadius;
                case 0:
                    return OneRadius;
                case 1:
                    return TwoRadii;
                default:
                    // Unknown values give null, so callers that need a value use the overload with
                    // a default.
                    return null;
            }
		}

        private static final RadiusCount[] VALUES = values();

        @NotNull
        private static final Map<String, RadiusCount> BY_TAG;

		static {
			BY_TAG = new HashMap<>();
			// Each tag of every constant is a key, so both "one_radius" and "single_radius" map to
			// OneRadius; tags must stay unique or a later put replaces an earlier one.
			for (final RadiusCount value : VALUES) {
			    for (final String tag : value.internalTags) {
                    BY_TAG.put(tag, value);
                }
			}
		}

        /**
         * Returns the {@code RadiusCount} for the {@code tag}.
         * @param tag the tag value
         * @return the {@code RadiusCount} for the {@code tag}.
         * <br/>- if the {@code tag} is one of the tags of this enum, then the
         * {@code RadiusCount} is returned.
         * <br/>- if the {@code tag} is not one of the tags, the result is {@code null}
         * @see #getTag(int)
         */
        @Nullable
        public static RadiusCount fromTag(@NotNull final String tag) {
            return BY_TAG.get(tag);
        }

        /**
         * Returns the RadiusCount for an integer value.
         * @param intValue an integer value.
         * @param defaultValue the value to return when the {@code intValue} is not one of the internal values.
         * @return the {@code RadiusCount} for the {@code intValue}.
         * <br/>- if the {@code intValue} is one of the internal values of this enum, then the
         * {@code RadiusCount} is returned.
         * <br/>- if the {@code intValue} is not one of the internal values, the {@code defaultValue} is returned.
         * @see #getInternalValue()
         */
        @NotNull
        public static RadiusCount fromInternal(final int intValue, @NotNull final RadiusCount defaultValue) {
            return Types.notNull(fromInternal(intValue), defaultValue);
        }

        /**
         * Returns the {@code RadiusCount} for the {@code tag}.
         * @param tag the tag value
         * @param defaultValue the value to return when {@code tag} is not one of the tags.
         * @return the {@code RadiusCount} for the {@code tag}.
         * <br/>- if the {@code tag} is one of the tags of this enum, then the
         * {@code RadiusCount} is returned.
         * <br/>- if the {@code tag} is not one of the tags, the {@code defaultValue} is returned.
         * @see #getTag(int)
         */
        @NotNull
        public static RadiusCount fromTag(@NotNull final String tag, @NotNull final RadiusCount defaultValue) {
            return Types.notNull(fromTag(tag), defaultValue);
        }

        @Override
        @NotNull
        public String getRepresentation(final int indent) {
            // The indent argument is passed on as the representation, and getTag ignores it.
            return this.getTag(indent);
        }
	}

    /**
     * Represents an {@code int[3]} value.
     *
     */
    public static class IntTriple {
        private final int value1;
        private final int value2;
        private final int value3;

        /**
         * Create an instance.
         * @param v1 the first value
         * @param v2 the second value
         * @param v3 the third value
         */
        public IntTriple(final int v1, final int v2, final int v3) {
            this.value1 = v1;
            this.value2 = v2;
            this.value3 = v3;
        }

        /** Returns the first value */
        public int getValue1() {
            return this.value1;
        }

        /** Returns the second value */
        public int getValue2() {
            return this.value2;
        }

        /** Returns the third value */
        public int getValue3() {
            return this.value3;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            if (!(o instanceof IntTriple)) {
                return false;
            }

            final IntTriple intTriple = (IntTriple) o;
            // Equality is by value over all three ints, in order, so list equality on moreData
            // compares the triples element by element.
            return this.value1 == intTriple.value1 && this.value2 == intTriple.value2 && this.value3 == intTriple.value3;
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.value1, this.value2, this.value3);
        }
    }

	/**
	 * Returns the left {@link AcisBlendSupport}.
	 * The left {@link AcisBlendSupport} is simply a reference for
	 * the first support curve created for the rolling ball blend.
	 * Note that this does not mean that the first side is always to the left in a renderer.
	 * It all depends on the direction of the curves generated.
	 * @return the left {@link AcisBlendSupport}.
     * <br/>Note: The result is never {@code null}.
	 */
	@NotNull
	public AcisBlendSupport getLeftSupport() {
		return this.leftSupport;
	}

	/**
	 * Returns the right {@link AcisBlendSupport}.
	 * The right {@link AcisBlendSupport} is simply a reference for
	 * the second support curve created for the rolling ball blend.
	 * Note that this does not mean that the second side is always to the right in a renderer.
	 * It all depends on the direction of the curves generated.
	 * @return the right {@link AcisBlendSupport}.
     * <br/>Note: The result is never {@code null}.
	 */
	@NotNull
	public AcisBlendSupport getRightSupport() {
		return this.rightSupport;
	}

	/**
     * Returns the primary curve.
	 * @return The primary curve.
	 *	<br/>Note: The result is never {@code null}, but may be an {@link AcisNullCurvePrimitive}.
	 */
	@NotNull
	public AcisCurvePrimitive getCurvePrimitive() {
		return this.curvePrimitive;
	}

	/** Returns the left offset */
	public double getLeftOffset() {
		return this.leftOffset;
	}

	/** Returns the right offset */
	public double getRightOffset() {
		return this.rightOffset;
	}

	/**
	 * Returns information regarding the number of {@link AcisRadiusVariation radius variations} that will be read.
	 * @return the {@link RadiusCount} of {@link AcisRadiusVariation radius variations}
     * <br/>Note: The result is never {@code null}.
	 */
	@NotNull
	public RadiusCount getRadiusCount() {
		return this.radiusCount;
	}

	/**
	 * Returns the left {@link AcisRadiusVariation}.
	 * @return the left {@link AcisRadiusVariation}
	 * <br/>Note: The result is only set if {@link #radiusCount} is not {@link RadiusCount#NoRadius}.
     *            In any other case, this method may return {@code null}.
	 */
	public AcisRadiusVariation getLeftRadiusVariation() {
		return this.leftRadiusVariation;
	}

	/**
	 * Returns the right {@link AcisRadiusVariation}.
	 * @return the right {@link AcisRadiusVariation}
	 * <br/>Note: The result is only set if {@link #radiusCount} is {@link RadiusCount#TwoRadii}.
     *            In any other case, this method may return {@code null}.
	 */
	public AcisRadiusVariation getRightRadiusVariation() {
		return this.rightRadiusVariation;
	}

	/**
	 * Returns the {@link AcisEdgeCalculation edge calculation}.
	 * @return the {@link AcisEdgeCalculation edge calculation}
	 * <br/>Note: The result is only set if {@link #radiusCount} is not {@link RadiusCount#NoRadius}.
     *            In any other case, this method may return {@code null}.
	 */
	public AcisEdgeCalculation getEdgeCalculation() {
		return this.edgeCalculation;
	}

	/** Returns the U parameter range */
	public BasicAcisInterval getuParamRange() {
		return this.uParamRange;
	}

	public int getClosedInU() {
		return this.closedInU;
	}

	public int getClosedInV() {
		return this.closedInV;
	}

	/** Returns the valid parameter range interval */
	public BasicAcisInterval getValidInterval() {
		return this.validInterval;
	}

	public int getApproximation() {
		return this.approximation;
	}

	@Override
	public double getFitTolerance() {
		return this.fitTolerance;
	}

	public double getInitialFitTolerance() {
		return this.initialFitTolerance;
	}

	public int getLeft() {
		return this.left;
	}

	/** Returns some more data (if this object was read from a file with version >= {@value #VERSION_21200}) */
    @Nullable
	public List<IntTriple> getMoreData() {
		return this.moreData;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}

		// Any subclass instance passes this check, and super.equals decides further.
		if (!(o instanceof AcisBlendSplineSubSurfacePrimitive)) {
			return false;
		}

		if (!super.equals(o)) {
			return false;
		}

		final AcisBlendSplineSubSurfacePrimitive that = (AcisBlendSplineSubSurfacePrimitive) o;
		// Doubles are compared with Primitives.areEqual and not with ==, and hashCode boxes them
		// through Primitives.boxed to stay consistent with that.
		return Primitives.areEqual(that.leftOffset, this.leftOffset) && Primitives.areEqual(that.rightOffset, this.rightOffset)
				&& this.closedInU == that.closedInU && this.closedInV == that.closedInV && this.approximation == that.approximation
				&& Primitives.areEqual(that.fitTolerance, this.fitTolerance)
				&& Primitives.areEqual(that.initialFitTolerance, this.initialFitTolerance) && this.left == that.left
				&& Objects.equals(this.moreData, that.moreData) && this.leftSupport.equals(that.leftSupport) &&
				this.rightSupport.equals(that.rightSupport) && Objects.equals(this.curvePrimitive, that.curvePrimitive)
				&& this.radiusCount == that.radiusCount && Objects.equals(this.leftRadiusVariation, that.leftRadiusVariation)
				&& Objects.equals(this.rightRadiusVariation, that.rightRadiusVariation)
				&& Objects.equals(this.edgeCalculation, that.edgeCalculation) && Objects.equals(this.uParamRange, that.uParamRange)
				&& Objects.equals(this.validInterval, that.validInterval);
	}

	@Override
	public int hashCode() {
		// The same fields as equals take part, so both must change together when a field is added.
		return Objects.hash(super.hashCode(), this.leftSupport, this.rightSupport, this.curvePrimitive, Primitives.boxed(this.leftOffset),
				Primitives.boxed(this.rightOffset), this.radiusCount, this.leftRadiusVariation, this.rightRadiusVariation,
				this.edgeCalculation, this.uParamRange, this.closedInU, this.closedInV, this.validInterval, this.approximation,
				Primitives.boxed(this.fitTolerance), Primitives.boxed(this.initialFitTolerance), this.left, this.moreData);
	}

}
