/*
 * Reads, writes, compares and dumps a vertex blend subsurface: a counted list of boundary
 * geometries followed by an int and an accuracy value. Each geometry is one of four nested
 * subclasses of Geometry. Geometry.read picks the subclass from a keyword in the stream, and
 * Geometry.write emits the keyword that matches the writer's version. Each geometry reads the
 * shared base fields first and then its own fields, so the writer's field order must mirror the
 * reader's exactly. The list's geometries are reported as numbered sub-objects, and their curves
 * and surfaces are reported as owned primitives.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisTaggedObject;
import de.torrino.acis.AcisTool;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisBooleanEnum;
import de.torrino.acis.Representable;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.entities.primitives.curves.AcisCurvePrimitive;
import de.torrino.acis.entities.primitives.curves.AcisSpline2DCurvePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.generics.Primitives;
import de.torrino.generics.Types;
import de.torrino.generics.function.Function0;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A vertex blend subsurface, which consists of a list of geometries.
 * This class models a subsurface tagged {@code vertexblendsur} (before version 212.0)
 * or {@code VBL_SURF} (since version 212.0).
 */
public class AcisVertexBlendSubSurfacePrimitive extends AcisSubSurfacePrimitive
{
    /**
     * The actual tag name used to write certain entities used with this primitive.
     */
    public static final String TAG_NAME = "VBL_SURF";
    
    /**
     * Older tag name; used for versions before 212.0.
     */
    @SuppressWarnings("WeakerAccess")
    public static final String OLD_TAG_NAME = "vertexblendsur";
    
    /**
     * The tag name changes with this version (212.0).
     */
    public static final int TAG_CHANGE_VERSION= AcisTool.PORTMANTEAU(212, 0);
    
    /**
     * Version threshold shared by all four nested geometries: their getTag returns the word
     * keyword at or above it and the digit keyword below it.
     */
    private static final int VERSION_200 = AcisTool.PORTMANTEAU(2, 0);
    
    /**
     * Keyword pair used by the base Geometry to read and write its cross flag.
     */
    private static final AcisBooleanEnum CROSS = new BasicAcisBooleanEnum("non_cross", "cross");
    /**
     * Keyword pair used by the base Geometry for both its smooth-in-U and smooth-in-V flags.
     */
    private static final AcisBooleanEnum SMOOTH = new BasicAcisBooleanEnum("non_smooth", "smooth");

    /**
     * Returns the default data version for instances of this class.
     */
    @Override
    public int getDefaultDataVersion(@NotNull AcisReader reader)
    {
        // The reader is ignored, so every file gets the same default data version.
        return DEFAULT_DATA_VERSION;
    }

    /**
     * Always true for this subsurface, whatever was read.
     */
    @Override
    protected boolean hasExtraFlag()
    {
        return true;
    }
    
    /**
     * Geometries in stream order; null until readSubSurfaceDataFrom runs, and the writing,
     * equality and sub-object methods iterate it directly.
     */
    private List<Geometry> geometries;
    /**
     * Kept verbatim: read as an int after the geometries and written back unchanged in the same
     * position.
     */
    private int unknown1;
    /**
     * Read and written as a double right after unknown1; compared with Primitives.areEqual rather
     * than ==.
     */
    private double accuracy;

    @Override
    @NotNull
    public String getTag(int version)
    {
        // A version exactly equal to TAG_CHANGE_VERSION already gets the new tag; anything lower
        // gets the old one.
        if (version >= TAG_CHANGE_VERSION)
        {
            return TAG_NAME;
        }
        else
        {
            return OLD_TAG_NAME;
        }
    }

    /**
     * Stream layout is count, that many tagged geometries, unknown1, accuracy;
     * writeSubSurfaceDataTo must emit the same order.
     */
    @Override
    protected void readSubSurfaceDataFrom(@NotNull AcisReader reader) throws AcisException
    {
        final int geometryCount = reader.readInt();
        // A negative count is rejected before any list is built; zero is allowed and yields an
        // empty list with the trailing int and double still read.
        if (geometryCount < 0)
        {
            throw new AcisException(String.format("Invalid number of geometries: %d!", geometryCount));
        }
        // Each call allocates a fresh list, so a second read replaces earlier geometries instead
        // of appending to them.
        geometries = new ArrayList<>();
        for (int i = 0; i < geometryCount; ++i)
        {
            // Geometry.read consumes the keyword and then the subclass data; an unknown keyword
            // throws and aborts the whole subsurface.
            final Geometry geometry = Geometry.read(reader);
            geometries.add(geometry);
        }
        // Read only after every geometry, so the count must match the stream or these two values
        // come from the wrong place.
        unknown1 = reader.readInt();
        accuracy = reader.readDouble();
    }

    @Override
    protected void writeSubSurfaceDataTo(@NotNull AcisWriter writer) throws AcisException
    {
        // Writing the size first lets the reader size its loop; geometries must already be set, as
        // after a read.
        writer.writeInt(geometries.size());
        for (Geometry geometry : geometries)
        {
            Geometry.write(writer, geometry);
        }
        writer.writeInt(unknown1);
        writer.writeDouble(accuracy);
    }

    /**
     * Geometries are not primitives here; they are reported through getOwnedSubObjects instead.
     */
    @Override
    @NotNull
    public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives()
    {
        return NO_OWNED_PRIMITIVES;
    }

    @Override
    @NotNull
    public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects()
    {
        // Geometry entries are appended to the collection returned by the base class, so base
        // sub-objects come first.
        final Collection<NamedReference<AcisSubObject>> result = super.getOwnedSubObjects();
        int i = 0;
        for (Geometry geometry : geometries)
        {
            // Pre-increment makes names 1-based: three geometries are named Geometry 1, Geometry 2
            // and Geometry 3.
            result.add(NamedReference.make(String.format("Geometry %d", ++i), geometry));
        }
        return result;
    }

    @Override
    @NotNull
    public NamedPropertyList dumpProperties(int flags)
    {
        // The geometries are not dumped here; they appear as separately named sub-objects.
        return super.dumpProperties(flags)
                .add("Unknown 1", unknown1)
                .add("Accuracy", accuracy);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof AcisVertexBlendSubSurfacePrimitive))
            return false;
        // Base-class state must match before the fields of this class are compared.
        if (!super.equals(o))
            return false;

        final AcisVertexBlendSubSurfacePrimitive that = (AcisVertexBlendSubSurfacePrimitive) o;

        if (this.unknown1 != that.unknown1)
            return false;
        // The double goes through Primitives.areEqual, the same helper the nested geometries use
        // for their doubles.
        if (!Primitives.areEqual(that.accuracy, this.accuracy))
            return false;
        // List equality is order-sensitive, so the same geometries in a different order are
        // unequal.
        return Objects.equals(this.geometries, that.geometries);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same fields equals compares, with accuracy boxed for Objects.hash.
        return Objects.hash(super.hashCode(), this.geometries, this.unknown1, Primitives.boxed(this.accuracy));
    }

    /**
     * Geometry carrying three vectors after the base fields and no owned primitives.
     */
    public static class DegenerateGeometry extends Geometry
    {
        /**
         * The actual tag name used to write certain entities used with this primitive.
         */
        public static final String TAG_NAME = "deg";
        
        /**
         * Older tag name; used for versions before 2.0.
         */
        @SuppressWarnings("WeakerAccess")
        public static final String OLD_TAG_NAME = "3";

        @Override
        @NotNull
        public String getTag(int version)
        {
            if (version >= VERSION_200)
            {
                return TAG_NAME;
            }
            else
            {
                return OLD_TAG_NAME;
            }
        }
    
        /**
         * Three vectors read and written in this order after the base fields; null until read.
         */
        private IVector3D vector1;
        private IVector3D vector2;
        private IVector3D vector3;
    
        @Override
        public void readDataFrom(@NotNull AcisReader reader) throws AcisException
        {
            // Base fields come first in the stream, then the three vectors.
            super.readDataFrom(reader);
            vector1 = reader.readVector();
            vector2 = reader.readVector();
            vector3 = reader.readVector();
        }
    
        @Override
        public void writeDataTo(@NotNull AcisWriter writer) throws AcisException
        {
            super.writeDataTo(writer);
            writer.writeVector(vector1);
            writer.writeVector(vector2);
            writer.writeVector(vector3);
        }
    
        @Override
        @NotNull
        public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives()
        {
            return NO_OWNED_PRIMITIVES;
        }
    
        @Override
        @NotNull
        public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects()
        {
            return NO_OWNED_SUB_OBJECTS;
        }
    
        @Override
        @NotNull
        public NamedPropertyList dumpProperties(int flags)
        {
            final NamedPropertyList result = super.dumpProperties(flags);
        
            result
                .add("Vector 1", vector1)
                .add("Vector 2", vector2)
                .add("Vector 3", vector3)
            ;
            return result;
        }

        @Override
        public boolean equals(Object o)
        {
            if (!super.equals(o))
                return false;
            // The cast cannot fail because the base equals returns true only when both objects
            // have exactly the same class.
            final DegenerateGeometry that = (DegenerateGeometry) o;
            return Objects.equals(this.vector1, that.vector1)
                && Objects.equals(this.vector2, that.vector2)
                && Objects.equals(this.vector3, that.vector3);
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(super.hashCode(), vector1, vector2, vector3);
        }
    }

    /**
     * Geometry built on a curve whose type enum selects extra fields: nothing for Cylinder, a
     * center point for Torus, a 2D curve with direction and tolerance for Pipe, two vectors for
     * GivenTwist.
     */
    public static class CircularGeometry extends Geometry
    {
        /**
         * The actual tag name used to write certain entities used with this primitive.
         */
        public static final String TAG_NAME = "circle";
        
        /**
         * Older tag name; used for versions before 2.0.
         */
        @SuppressWarnings("WeakerAccess")
        public static final String OLD_TAG_NAME = "2";

        @Override
        @NotNull
        public String getTag(int version)
        {
            if (version >= VERSION_200)
            {
                return TAG_NAME;
            }
            else
            {
                return OLD_TAG_NAME;
            }
        }
    
        /**
         * Together with VERSION_200 this marks a band of file versions that carry no type-specific
         * fields.
         */
        private static final int VERSION_107 = AcisTool.PORTMANTEAU(1, 7);
    
        /**
         * Read as a tagged curve through AcisCurvePrimitive.read; always listed as an owned
         * primitive.
         */
        private AcisCurvePrimitive curve;
        /**
         * Starts at the origin, so a non-torus geometry, or one read in the skipped band, still
         * writes and compares a defined point.
         */
        @NotNull
        private IPoint3D torusCenter = IPoint3D.ZERO;
        /**
         * Written by its representation string, such as cylinder or given_twist, and parsed back
         * through Type.fromRepresentation.
         */
        private Type type;
        private double low;
        private double high;
        private boolean reversed;
        // Pipes:
        private AcisSpline2DCurvePrimitive pipeCurve;
        /**
         * The pipe fields are set only when a Pipe type is read outside the skipped version band;
         * otherwise pipeCurve stays null.
         */
        private boolean pipeReversed;
        private double pipeTolerance;
        // Given twist:
        private IVector3D twist1;
        /**
         * The twist vectors are filled only for GivenTwist; for other types they stay null and
         * compare equal as null.
         */
        private IVector3D twist2;
    
        @Override
        public void readDataFrom(@NotNull AcisReader reader) throws AcisException
        {
            super.readDataFrom(reader);
            curve = AcisCurvePrimitive.read(reader);
            // The type keyword is mapped through the enum's representation table, not through the
            // ordinal.
            type = reader.readEnum(Type.class, Type::fromRepresentation);
            // Type-specific fields exist for versions below VERSION_107 and from VERSION_200 on;
            // files from VERSION_107 up to but not including VERSION_200 go straight to low and
            // high.
            if (reader.getFileFormatVersion() < VERSION_107
            || reader.getFileFormatVersion() >= VERSION_200)
            {
                switch (type)
                {
                    case Cylinder:
                        break;
                    case Torus:
                        torusCenter = reader.readPosition();
                        break;
                    case Pipe:
                        // Unlike the main curve, the pipe curve is not read through the tagged
                        // read; only its basic data fills a new instance.
                        pipeCurve = new AcisSpline2DCurvePrimitive();
                        pipeCurve.readBasicDataFrom(reader);
                        pipeReversed = reader.readBool(AcisBooleanEnum.DIRECTION_REVERSED);
                        pipeTolerance = reader.readDouble();
                        break;
                    case GivenTwist:
                        twist1 = reader.readVector();
                        twist2 = reader.readVector();
                        break;
                }
            }
            // The low and high bounds follow for every type and every version.
            low = reader.readDouble();
            high = reader.readDouble();
            // From VERSION_107 on the flag is a keyword; before that it is an int where any
            // non-zero value means reversed, so a stored 2 reads back as true and is later written
            // as 1.
            reversed = reader.getFileFormatVersion() >= VERSION_107?
            reader.readBool(AcisBooleanEnum.DIRECTION_REVERSED) :
            reader.readInt() != 0;
        }
    
        /**
         * Must mirror readDataFrom field for field, including the version band test, or files
         * written here cannot be read back.
         */
        @Override
        public void writeDataTo(@NotNull AcisWriter writer) throws AcisException
        {
            super.writeDataTo(writer);
            AcisCurvePrimitive.write(writer, curve);
            writer.writeEnum(type);
            // Same band test as on reading: the writer's version decides whether the type-specific
            // fields are written at all.
            if (writer.getFileFormatVersion() < VERSION_107
            || writer.getFileFormatVersion() >= VERSION_200)
            {
                switch (type)
                {
                    case Cylinder:
                        break;
                    case Torus:
                        writer.writePosition(torusCenter);
                        break;
                    case Pipe:
                        // Requires a pipe curve; a Pipe instance whose fields were never read
                        // would have a null pipeCurve here.
                        pipeCurve.writeBasicDataTo(writer);
                        writer.writeBool(AcisBooleanEnum.DIRECTION_REVERSED, pipeReversed);
                        writer.writeDouble(pipeTolerance);
                        break;
                    case GivenTwist:
                        writer.writeVector(twist1);
                        writer.writeVector(twist2);
                        break;
                }
            }
            writer.writeDouble(low);
            writer.writeDouble(high);
            // Older versions store the flag as the int 1 or 0 to match the integer read.
            if (writer.getFileFormatVersion() >= VERSION_107)
            {
                writer.writeBool(AcisBooleanEnum.DIRECTION_REVERSED, reversed);
            }
            else
            {
                writer.writeInt(reversed ? 1 : 0);
            }
        }
    
        /**
         * The main curve is always listed; the pipe curve is added only when one was read.
         */
        @Override
        @NotNull
        public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives()
        {
            final Collection<NamedReference<AcisPrimitive>> result = new LinkedList<>();
        
            result.add(NamedReference.make("Curve", curve));
            if (pipeCurve != null)
            {
                result.add(NamedReference.make("Pipe Curve", pipeCurve));
            }
            return result;
        }

        @Override
        public boolean equals(Object o)
        {
            // The base equals checks the exact class, which makes the cast below safe.
            if (!super.equals(o))
                return false;
            final CircularGeometry that = (CircularGeometry) o;
            return Objects.equals(this.curve, that.curve)
                && Objects.equals(this.torusCenter, that.torusCenter)
                && this.type == that.type
                && Primitives.areEqual(this.low, that.low)
                && Primitives.areEqual(this.high, that.high)
                && this.reversed == that.reversed
                && Objects.equals(this.pipeCurve, that.pipeCurve)
                && this.pipeReversed == that.pipeReversed
                && Primitives.areEqual(this.pipeTolerance, that.pipeTolerance)
                && Objects.equals(this.twist1, that.twist1)
                && Objects.equals(this.twist2, that.twist2);
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(super.hashCode(), curve, torusCenter, type, Primitives.boxed(low),
                Primitives.boxed(high), reversed, pipeCurve, pipeReversed,
                Primitives.boxed(pipeTolerance), twist1, twist2);
        }
    
        @Override
        @NotNull
        public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects()
        {
            return NO_OWNED_SUB_OBJECTS;
        }
    
        /**
         * The flags argument is treated as a version, both for the band test and for the tag in
         * the base dump.
         */
        @Override
        @NotNull
        public NamedPropertyList dumpProperties(int flags)
        {
            final NamedPropertyList result = super.dumpProperties(flags);
        
            result.add("Type", type);
            // Reuses the reading band test so the dump lists type-specific fields only for
            // versions that would contain them.
            if (flags < VERSION_107 || flags >= VERSION_200)
            {
                switch (type)
                {
                    case Cylinder:
                        break;
                    case Torus:
                        result.add("Torus Center", torusCenter);
                        break;
                    // The pipe curve itself is not dumped here; it is reported through
                    // getOwnedPrimitives.
                    case Pipe:
                        result
                            .add("Pipe Reversed", pipeReversed)
                            .add("Pipe Tolerance", pipeTolerance)
                        ;
                        break;
                    case GivenTwist:
                        result
                            .add("Twist 1", twist1)
                            .add("Twist 2", twist2)
                        ;
                        break;
                }
            }
            return result
                .add("Low", low)
                .add("High", high)
                .add("Reversed", reversed)
            ;
        }

        /**
         * Kinds of circular cross-section, each tied to the lowercase keyword that appears in the
         * stream.
         */
        public enum Type implements Representable
        {
            Cylinder("cylinder"),
            Torus("torus"),
            Pipe("pipe"),
            GivenTwist("given_twist"),
            ;
        
            @NotNull
            private final String representation;
        
            Type(@NotNull String representation)
            {
                this.representation = representation;
            }
        
            /**
             * Cached copy of values() so lookups by ordinal do not clone the array each time.
             */
            private static final Type[] VALUES;
        
            /**
             * Filled once in the static block; each representation string maps to exactly one
             * constant.
             */
            private static final Map<String, Type> BY_REPRESENTATION;
        
            static
            {
                VALUES = values();
                BY_REPRESENTATION = new HashMap<>();
                for (Type type : VALUES)
                {
                    BY_REPRESENTATION.put(type.representation, type);
                }
            }
        
            /**
             * Looks up by declaration order, so 0 is Cylinder and 3 is GivenTwist; annotated
             * nullable for ordinals without a constant.
             */
            @Nullable
            public static Type fromInternal(int ordinal)
            {
                return Enums.getEnumFromOrdinal(VALUES, ordinal);
            }
        
            /**
             * Exact-string lookup: given_twist maps to GivenTwist, while an unlisted string such
             * as cone yields null.
             */
            @Nullable
            public static Type fromRepresentation(@NotNull String representation)
            {
                return BY_REPRESENTATION.get(representation);
            }
        
            /**
             * Same ordinal lookup, but with a caller-supplied fallback instead of null.
             */
            @NotNull
            public static Type fromInternal(int ordinal, @NotNull Type defaultValue)
            {
                return Enums.getEnumFromOrdinal(VALUES, ordinal, defaultValue);
            }
        
            /**
             * Falls back to defaultValue when the string is not a known representation.
             */
            @NotNull
            public static Type fromRepresentation(@NotNull String representation, @NotNull Type defaultValue)
            {
                return Types.notNull(fromRepresentation(representation), defaultValue);
            }
        
            /**
             * The version is ignored; the same keyword is used in every file version.
             */
            @Override
            @NotNull
            public String getRepresentation(int version)
            {
                return representation;
            }
        }
    }

    /**
     * Geometry holding a surface and a 2D parameter curve on it, with a direction flag and a
     * tolerance.
     */
    public static class ParameterSpaceCurveGeometry extends Geometry
    {
        /**
         * The actual tag name used to write certain entities used with this primitive.
         */
        public static final String TAG_NAME = "pcurve";
        
        /**
         * Older tag name; used for versions before 2.0.
         */
        @SuppressWarnings("WeakerAccess")
        public static final String OLD_TAG_NAME = "0";

        @Override
        @NotNull
        public String getTag(int version)
        {
            if (version >= VERSION_200)
            {
                return TAG_NAME;
            }
            else
            {
                return OLD_TAG_NAME;
            }
        }
    
        /**
         * Read as a tagged surface through AcisSurfacePrimitive.read; listed as an owned
         * primitive.
         */
        private AcisSurfacePrimitive surface;
        private AcisSpline2DCurvePrimitive paramCurve;
        private boolean reversed;
        private double tolerance;
    
        /**
         * Order after the base fields is surface, basic parameter curve data, direction flag,
         * tolerance.
         */
        @Override
        public void readDataFrom(@NotNull AcisReader reader) throws AcisException
        {
            super.readDataFrom(reader);
            surface = AcisSurfacePrimitive.read(reader);
            // A fresh curve instance receives only the basic data, the same way as the circular
            // pipe curve.
            paramCurve = new AcisSpline2DCurvePrimitive();
            paramCurve.readBasicDataFrom(reader);
            reversed = reader.readBool(AcisBooleanEnum.DIRECTION_REVERSED);
            tolerance = reader.readDouble();
        }
    
        @Override
        public void writeDataTo(@NotNull AcisWriter writer) throws AcisException
        {
            super.writeDataTo(writer);
            AcisSurfacePrimitive.write(writer, surface);
            paramCurve.writeBasicDataTo(writer);
            writer.writeBool(AcisBooleanEnum.DIRECTION_REVERSED, reversed);
            writer.writeDouble(tolerance);
        }
    
        /**
         * Both primitives are always listed, so a geometry that was never read yields null
         * references here.
         */
        @Override
        @NotNull
        public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives()
        {
            final Collection<NamedReference<AcisPrimitive>> result = new LinkedList<>();
        
            result.add(NamedReference.make("Surface", surface));
            result.add(NamedReference.make("Parametric Curve", paramCurve));
            return result;
        }

        @Override
        public boolean equals(Object o)
        {
            if (!super.equals(o))
                return false;
            final ParameterSpaceCurveGeometry that = (ParameterSpaceCurveGeometry) o;
            return Objects.equals(this.surface, that.surface)
                && Objects.equals(this.paramCurve, that.paramCurve)
                && this.reversed == that.reversed
                && Primitives.areEqual(this.tolerance, that.tolerance);
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(super.hashCode(), surface, paramCurve, reversed, Primitives.boxed(tolerance));
        }
    
        @Override
        @NotNull
        public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects()
        {
            return NO_OWNED_SUB_OBJECTS;
        }
    
        /**
         * Surface and curve are left out of the dump because they appear as owned primitives.
         */
        @Override
        @NotNull
        public NamedPropertyList dumpProperties(int flags)
        {
            return super.dumpProperties(flags)
                .add("Direction Reversed", reversed)
                .add("Tolerance", tolerance)
                ;
        }
    }

    /**
     * Geometry given by a normal vector and low and high bounds, with no owned primitives.
     */
    public static class PlanarGeometry extends Geometry
    {
        /**
         * The actual tag name used to write certain entities used with this primitive.
         */
        public static final String TAG_NAME = "plane";
        
        /**
         * Older tag name; used for versions before 2.0.
         */
        @SuppressWarnings("WeakerAccess")
        public static final String OLD_TAG_NAME = "1";

        @Override
        @NotNull
        public String getTag(int version)
        {
            if (version >= VERSION_200)
            {
                return TAG_NAME;
            }
            else
            {
                return OLD_TAG_NAME;
            }
        }
    
        /**
         * Defaults to the Z axis until readDataFrom replaces it with the stored vector.
         */
        private IVector3D normal = IVector3D.Z_AXIS;
        private double low;
        private double high;
    
        /**
         * Normal, low and high follow the base fields in this fixed order.
         */
        @Override
        public void readDataFrom(@NotNull AcisReader reader) throws AcisException
        {
            super.readDataFrom(reader);
            normal = reader.readVector();
            low = reader.readDouble();
            high = reader.readDouble();
        }
    
        @Override
        public void writeDataTo(@NotNull AcisWriter writer) throws AcisException
        {
            super.writeDataTo(writer);
            writer.writeVector(normal);
            writer.writeDouble(low);
            writer.writeDouble(high);
        }
    
        @Override
        @NotNull
        public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives()
        {
            return NO_OWNED_PRIMITIVES;
        }
    
        @Override
        @NotNull
        public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects()
        {
            return NO_OWNED_SUB_OBJECTS;
        }
    
        @Override
        @NotNull
        public NamedPropertyList dumpProperties(int flags)
        {
            return super.dumpProperties(flags)
                .add("Normal", normal)
                .add("Low", low)
                .add("High", high)
                ;
        }

        @Override
        public boolean equals(Object o)
        {
            if (!super.equals(o))
                return false;
            final PlanarGeometry that = (PlanarGeometry) o;
            return Objects.equals(this.normal, that.normal)
                && Primitives.areEqual(this.low, that.low)
                && Primitives.areEqual(this.high, that.high);
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(super.hashCode(), normal, Primitives.boxed(low), Primitives.boxed(high));
        }
    }

    /**
     * Base for the four geometry kinds: it holds the fields every kind shares, dispatches reading
     * by keyword and writes the keyword for a given version.
     */
    public abstract static class Geometry implements AcisTaggedObject, AcisSubObject
    {
        /**
         * Reads the kind keyword, creates the matching subclass and lets it read its own data;
         * only the four known kinds are accepted.
         */
        @NotNull
        static Geometry read(@NotNull AcisReader reader) throws AcisException
        {
            final Geometry result;
            final String signature = reader.readKeyword();
            final Function0<Geometry> creator;
        
            // The creator map is filled lazily on first use, so both the fill and the lookup are
            // guarded by locking on the map.
            synchronized (CREATOR_BY_NAME)
            {
                // Both the word tag and the digit tag map to the same constructor, so a pcurve
                // keyword and a 0 keyword both create a ParameterSpaceCurveGeometry.
                if (CREATOR_BY_NAME.isEmpty())
                {
                    CREATOR_BY_NAME.put(ParameterSpaceCurveGeometry.TAG_NAME, ParameterSpaceCurveGeometry::new);
                    CREATOR_BY_NAME.put(ParameterSpaceCurveGeometry.OLD_TAG_NAME, ParameterSpaceCurveGeometry::new);
                    CREATOR_BY_NAME.put(PlanarGeometry.TAG_NAME, PlanarGeometry::new);
                    CREATOR_BY_NAME.put(PlanarGeometry.OLD_TAG_NAME, PlanarGeometry::new);
                    CREATOR_BY_NAME.put(CircularGeometry.TAG_NAME, CircularGeometry::new);
                    CREATOR_BY_NAME.put(CircularGeometry.OLD_TAG_NAME, CircularGeometry::new);
                    CREATOR_BY_NAME.put(DegenerateGeometry.TAG_NAME, DegenerateGeometry::new);
                    CREATOR_BY_NAME.put(DegenerateGeometry.OLD_TAG_NAME, DegenerateGeometry::new);
                }
                creator = CREATOR_BY_NAME.get(signature);
            }
        
            // A null creator means the keyword matched none of the eight registered tags.
            if (creator != null)
            {
                result = creator.apply();
            }
            else
            {
                // Fails before any data is read, leaving the reader positioned just after the
                // unknown keyword.
                throw new AcisException(String.format("Unknown type of geometry: %s!", signature));
            }
        
            // The instance reads its own data right after creation, base fields first via super.
            result.readDataFrom(reader);
            return result;
        }
    
        /**
         * Chooses the keyword from the writer's version, so a geometry read with the tag 2 is
         * written as circle when that version is at least VERSION_200.
         */
        static void write(@NotNull AcisWriter writer, @NotNull Geometry geometry) throws AcisException
        {
            writer.writeKeyword(geometry.getTag(writer.getFileFormatVersion()));
            geometry.writeDataTo(writer);
        }
    
        /**
         * Base fields shared by all kinds; cross, vector and the two smooth flags exist in the
         * stream only from BNDSUR_VERSION on.
         */
        private double value;
        private boolean cross;
        private IVector3D vector;
        private boolean smoothInU;
        private boolean smoothInV;
    
        /**
         * Maps both current and older tag names to constructors; empty until the first read call
         * fills it.
         */
        private static final Map<String, Function0<Geometry>> CREATOR_BY_NAME = new HashMap<>();
    
        /**
         * Subclasses call this first, so these fields always precede the subclass data in the
         * stream.
         */
        @Override
        public void readDataFrom(@NotNull AcisReader reader) throws AcisException
        {
            // Below BNDSUR_VERSION only the double is stored, and cross, vector and the smooth
            // flags keep their defaults of false, null and false.
            if (reader.getFileFormatVersion() >= BNDSUR_VERSION)
            {
                cross = reader.readBool(CROSS);
                vector = reader.readVector();
                smoothInU = reader.readBool(SMOOTH);
                smoothInV = reader.readBool(SMOOTH);
            }
            // The double comes last among the base fields, after the optional block.
            value = reader.readDouble();
        }
    
        @Override
        public void writeDataTo(@NotNull AcisWriter writer) throws AcisException
        {
            if (writer.getFileFormatVersion() >= BNDSUR_VERSION)
            {
                writer.writeBool(CROSS, cross);
                writer.writeVector(vector);
                writer.writeBool(SMOOTH, smoothInU);
                writer.writeBool(SMOOTH, smoothInV);
            }
            writer.writeDouble(value);
        }

        /**
         * Exact class comparison: a PlanarGeometry never equals a CircularGeometry even when every
         * base field matches.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass())
                return false;
            final Geometry that = (Geometry) o;
            return Primitives.areEqual(this.value, that.value)
                && this.cross == that.cross
                && Objects.equals(this.vector, that.vector)
                && this.smoothInU == that.smoothInU
                && this.smoothInV == that.smoothInV;
        }

        /**
         * Hashes the same base fields that equals compares, with the double boxed.
         */
        @Override
        public int hashCode()
        {
            return Objects.hash(Primitives.boxed(value), cross, vector, smoothInU, smoothInV);
        }
    
        /**
         * Treats flags as a version, both for choosing the tag and for deciding whether to show
         * the optional base fields.
         */
        @NotNull
        @Override
        public NamedPropertyList dumpProperties(int flags)
        {
            // The label wraps the tag for that version in angle brackets, so a planar geometry
            // dumped with a version of at least VERSION_200 is labelled <plane>.
            final NamedPropertyList result = new NamedPropertyList(getClass(), String.format("<%s>", getTag(flags)));
        
            // Mirrors the read condition so the dump shows these fields only for versions whose
            // streams contain them.
            if (flags >= BNDSUR_VERSION)
            {
                result
                    .add("Cross", cross)
                    .add("Vector", vector)
                    .add("Smooth in U", smoothInU)
                    .add("Smooth in V", smoothInV)
                ;
            }
            result
                .add("Value", value);
        
            return result;
        }
    }
}
