/*
 * Holds one blend-support record made of a type tag, a surface, a curve, a 2D curve on the surface
 * and a position, plus two more 2D curves and an int for newer format versions. readDataFrom and
 * writeDataTo walk these fields in the same order, and that order must stay in step for files to
 * round-trip. Each constructor sets the type that matches the part it receives and leaves the
 * other parts at their null-object defaults. BlendType maps between a type and its tag names.
 */
package de.torrino.acis;

import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.entities.primitives.curves.AcisCurvePrimitive;
import de.torrino.acis.entities.primitives.curves.AcisNullCurvePrimitive;
import de.torrino.acis.entities.primitives.curves.AcisSpline2DCurvePrimitive;
import de.torrino.acis.entities.primitives.surfaces.AcisNullSurfacePrimitive;
import de.torrino.acis.entities.primitives.surfaces.AcisSurfacePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.trafo.IPoint3D;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Representation of a $acis/$blendsupport block.
 */
public class AcisBlendSupport implements AcisTaggedObject, AcisSubObject {

    /**
     * Default used by the no-argument constructor; readDataFrom keeps it when the tag it reads is
     * unknown.
     */
    @NotNull
    private BlendType blendType = BlendType.ZeroCurve;

    @NotNull
    private AcisSurfacePrimitive surface = AcisNullSurfacePrimitive.NULL_SURFACE;

    private AcisCurvePrimitive curve = AcisNullCurvePrimitive.NULL_CURVE;

    /**
     * Created up front because readDataFrom reads into this existing object rather than replacing
     * it.
     */
    private AcisSpline2DCurvePrimitive curveOnSurface = new AcisSpline2DCurvePrimitive();

    private IPoint3D position = IPoint3D.INVALID;

    private int unknown;  // FormatVersion >= 21.200

    private AcisSpline2DCurvePrimitive whatever1, whatever2;  // FormatVersion >= 21.200

    /**
     * Leaves every part at its default, typically for readDataFrom to fill in.
     */
    public AcisBlendSupport() {
    }

    public AcisBlendSupport(@NotNull final AcisSurfacePrimitive surface) {
        blendType = BlendType.Surface;
        this.surface = surface;
    }

    public AcisBlendSupport(@NotNull final AcisCurvePrimitive curve) {
        blendType = BlendType.Curve;
        this.curve = curve;
    }

    public AcisBlendSupport(@NotNull final AcisSurfacePrimitive surface, @NotNull final AcisSpline2DCurvePrimitive curveOnSurface) {
        blendType = BlendType.CurveOnSurface;
        this.surface = surface;
        this.curveOnSurface = curveOnSurface;
    }

    public AcisBlendSupport(@NotNull final IPoint3D position) {
        blendType = BlendType.Point;
        this.position = position;
    }

    @NotNull
    @Override
    public String getTag(final int version) {
        return blendType.getTag(version);
    }

    @Override
    public void readDataFrom(@NotNull final AcisReader reader) throws AcisException {
        // An unrecognized tag keeps the current type instead of failing.
        blendType = BlendType.fromTag(reader.readString(), blendType);
        surface = AcisSurfacePrimitive.read(reader);
        curve = AcisCurvePrimitive.read(reader);
        // Reads into the current object, so a 2D curve passed to a constructor or setter is
        // overwritten in place.
        curveOnSurface.readBasicDataFrom(reader);
        position = reader.readPosition();
        // Below this version, whatever1, whatever2 and unknown keep their previous values, which
        // are null and 0 on a fresh object.
        if (reader.getFileFormatVersion() >= VERSION_21200) {
            whatever1 = new AcisSpline2DCurvePrimitive();
            whatever2 = new AcisSpline2DCurvePrimitive();
            // The int sits between the two curves in the data, which is why whatever1 is read
            // before unknown.
            whatever1.readBasicDataFrom(reader);
            unknown = reader.readInt();
            whatever2.readBasicDataFrom(reader);
        }
    }

    @Override
    public void writeDataTo(@NotNull final AcisWriter writer) throws AcisException {
        // getTag ignores the version and returns the new tag name, so a record read with an old
        // name is written back with the new one.
        writer.writeString(getTag(writer.getFileFormatVersion()));
        AcisSurfacePrimitive.write(writer, surface);
        AcisCurvePrimitive.write(writer, curve);
        curveOnSurface.writeBasicDataTo(writer);
        writer.writePosition(position);

        // Writes an empty curve for whatever1 or whatever2 when it was not set, either by
        // readDataFrom at such a version or by the setters.
        if (writer.getFileFormatVersion() >= VERSION_21200) {
            (whatever1 != null ? whatever1 : new AcisSpline2DCurvePrimitive()).writeBasicDataTo(writer);
            // Written in the position readDataFrom expects, between the two curves.
            writer.writeInt(unknown);
            (whatever2 != null ? whatever2 : new AcisSpline2DCurvePrimitive()).writeBasicDataTo(writer);
        }
    }

    @NotNull
    @Override
    public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
        // whatever1 and whatever2 are listed only when set, which happens after reading at a new
        // enough version or after a setter call.
        final Collection<NamedReference<AcisPrimitive>> result = new LinkedList<>();
        result.add(NamedReference.make("Surface", surface));
        result.add(NamedReference.make("Curve", curve));
        result.add(NamedReference.make("Parametric Curve", curveOnSurface));
        if (whatever1 != null) {
            result.add(NamedReference.make("Additional Curve 1", whatever1));
        }
        if (whatever2 != null) {
            result.add(NamedReference.make("Additional Curve 2", whatever2));
        }
        return result;
    }

    @NotNull
    @Override
    public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
        return NO_OWNED_SUB_OBJECTS;
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(final int version) {
        final NamedPropertyList result = new NamedPropertyList(getClass(), "<blendsupport>");
        result.add("Blend Type", blendType);
        result.add("Position", position);
        // Uses the version passed in rather than one stored while reading, so unknown is shown, as
        // 0, even when it was never read.
        if (version >= VERSION_21200) {
            result.add("Unknown", unknown);
        }
        return result;
    }

    @NotNull
    public BlendType getBlendType() {
        return blendType;
    }

    public void setBlendType(@NotNull final BlendType blendType) {
        this.blendType = blendType;
    }

    public AcisSurfacePrimitive getSurface() {
        return surface;
    }

    public void setSurface(final AcisSurfacePrimitive surface) {
        this.surface = surface;
    }

    public AcisCurvePrimitive getCurve() {
        return curve;
    }

    public void setCurve(final AcisCurvePrimitive curve) {
        this.curve = curve;
    }

    public AcisSpline2DCurvePrimitive getCurveOnSurface() {
        return curveOnSurface;
    }

    public void setCurveOnSurface(final AcisSpline2DCurvePrimitive curveOnSurface) {
        this.curveOnSurface = curveOnSurface;
    }

    public IPoint3D getPosition() {
        return position;
    }

    public void setPosition(final IPoint3D position) {
        this.position = position;
    }

    public int getUnknown() {
        return unknown;
    }

    public void setUnknown(final int unknown) {
        this.unknown = unknown;
    }

    public AcisSpline2DCurvePrimitive getWhatever1() {
        return whatever1;
    }

    public void setWhatever1(final AcisSpline2DCurvePrimitive whatever1) {
        this.whatever1 = whatever1;
    }

    public AcisSpline2DCurvePrimitive getWhatever2() {
        return whatever2;
    }

    public void setWhatever2(final AcisSpline2DCurvePrimitive whatever2) {
        this.whatever2 = whatever2;
    }

    public static enum BlendType {
        Curve("bldsupcur", "blend_support_curve"),
        Surface("bldsupsur", "blend_support_surface"),
        ZeroCurve("bldsupzro", "blend_support_zero_curve"),
        Point("bldsuppnt", "blend_support_point_curve"),
        CurveOnSurface("bldsupcos", "blend_support_cos_curve"),
        ;

        @NotNull
        private final String oldTagName, newTagName;

        /**
         * Cached so the static block can iterate without cloning the array again; it is declared
         * before TYPES_BY_TAG, which that block fills.
         */
        private static final BlendType[] VALUES = values();

        private static final Map<String, BlendType> TYPES_BY_TAG = new HashMap<>();
        static {
            // Both tag names map to the type, so either form is recognized when reading; the names
            // differ across all constants, so no entry overwrites another.
            for (final BlendType type : VALUES) {
                TYPES_BY_TAG.put(type.newTagName, type);
                TYPES_BY_TAG.put(type.oldTagName, type);
            }
        }

        BlendType(@NotNull final String oldTagName, @NotNull final String newTagName) {
            this.oldTagName = oldTagName;
            this.newTagName = newTagName;
        }

        @NotNull
        public String getTag(final int formatVersion) {
            // Returns the new name for every version; formatVersion is never consulted.
            return newTagName;
        }

        @Nullable
        public static BlendType fromTag(@NotNull final String tag) {
            // Returns null for a tag that is neither an old nor a new name of any type.
            return TYPES_BY_TAG.get(tag);
        }

        @NotNull
        public static BlendType fromTag(@NotNull final String tag, @NotNull final BlendType defaultValue) {
            // Falls back to defaultValue when the tag is unknown, which is how readDataFrom uses
            // it.
            return Types.notNull(TYPES_BY_TAG.get(tag), defaultValue);
        }
    }
}
