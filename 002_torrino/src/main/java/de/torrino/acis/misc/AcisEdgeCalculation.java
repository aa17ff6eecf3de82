/*
 * Models the kinds of edge calculation as a tag-keyed enum and a matching family of objects. read
 * first reads the type, picks a generator from a lazily filled map, and then lets the resulting
 * object read its own payload; write emits the type followed by that payload. Four kinds carry no
 * data and are served as shared constants. Thumbweights reads two weights, and RoundedChamfer
 * reads a flag followed by an optional radius variation, so each read of these two creates a new
 * instance. The base class supplies empty read, write and ownership defaults that subclasses
 * extend.
 */
package de.torrino.acis.misc;

import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisObject;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisBooleanEnum;
import de.torrino.acis.Representable;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.generics.Types;
import de.torrino.generics.function.Function0;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public abstract class AcisEdgeCalculation implements AcisObject, AcisSubObject {
    /**
     * Each constant lists one or more accepted tags; the first tag is the one used when writing.
     */
    public enum Type implements Representable {
        Circular("circular"),
        Thumbweights("thumbweights"),
        RotEllipse("rot_ellipse"),
        /**
         * Both tags read as RoundedChamfer, but it is written as "rounded_chamfer", so input
         * tagged "rnd_chamfer" changes on a round trip.
         */
        RoundedChamfer("rounded_chamfer", "rnd_chamfer"),
        G2Continuous("g2_continuous"),
        Chamfer("chamfer"),
        ;

        @NotNull
        private final String[] tags;

        Type(@NotNull String... tags) {
            this.tags = tags;
        }

        private static final Type[] VALUES = values();
        /**
         * Filled once in the static block; every tag is distinct, so no entry is overwritten.
         */
        private static final Map<String, Type> BY_TAG = new HashMap<>();

        static {
            for (Type value : VALUES) {
                for (String tag : value.tags) {
                    BY_TAG.put(tag, value);
                }
            }
        }

        @Nullable
        public static Type fromInternal(int ordinal) {
            return Enums.getEnumFromOrdinal(VALUES, ordinal);
        }

        @Nullable
        public static Type fromTag(@NotNull String tag) {
            // Returns the map value, which is null when the tag matches no constant.
            return BY_TAG.get(tag);
        }

        @NotNull
        public static Type fromInternal(int ordinal, @NotNull Type defaultValue) {
            return Enums.getEnumFromOrdinal(VALUES, ordinal, defaultValue);
        }

        @NotNull
        public static Type fromTag(@NotNull String tag, @NotNull Type defaultValue) {
            return Types.notNull(fromTag(tag), defaultValue);
        }

        @NotNull
        @Override
        public String getRepresentation(int version) {
            // The first tag is the canonical form; any further tags are only accepted on input.
            return tags[0];
        }
    }

    @NotNull
    private static final Map<Type, Function0<AcisEdgeCalculation>> EDGE_CALCULATION_BY_TYPE = new EnumMap<>(Type.class);

    @NotNull
    public abstract Type getType();

    @Override
    public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
        // default: nothing to do...
    }

    @Override
    public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
        // default: nothing to do...
    }

    @NotNull
    public static AcisEdgeCalculation read(@NotNull AcisReader reader) throws AcisException {
        AcisEdgeCalculation.Type type = reader.readEnum(AcisEdgeCalculation.Type.class, AcisEdgeCalculation.Type::fromTag);
        Function0<AcisEdgeCalculation> generator;
        // The lock covers both the fill and the lookup, so a concurrent reader cannot see the map
        // half filled.
        synchronized (EDGE_CALCULATION_BY_TYPE) {
            if (EDGE_CALCULATION_BY_TYPE.isEmpty()) {
                // The lambdas read the shared constants at call time, so each read of this type
                // returns the same object.
                EDGE_CALCULATION_BY_TYPE.put(Type.Circular, () -> CIRCULAR);
                // Kinds that carry data get a new instance per read, so their fields are never
                // shared between results.
                EDGE_CALCULATION_BY_TYPE.put(Type.Thumbweights, Thumbweights::new);
                EDGE_CALCULATION_BY_TYPE.put(Type.RotEllipse, () -> ROT_ELLIPSE);
                EDGE_CALCULATION_BY_TYPE.put(Type.RoundedChamfer, RoundedChamfer::new);
                EDGE_CALCULATION_BY_TYPE.put(Type.G2Continuous, () -> G2_CONTINUOUS);
                EDGE_CALCULATION_BY_TYPE.put(Type.Chamfer, () -> CHAMFER);
            }
            generator = EDGE_CALCULATION_BY_TYPE.get(type);
        }
        // Guards against a type that has no registered generator.
        if (generator == null) {
            throw new AcisException("Unknown cross section variation: " + type);
        }
        AcisEdgeCalculation result = generator.apply();
        // Reads the payload into the result; for the shared constants this is the empty default,
        // so nothing is stored in them.
        result.readDataFrom(reader);
        return result;
    }

    public static void write(@NotNull AcisWriter writer, @NotNull AcisEdgeCalculation calculation) throws AcisException {
        // Mirrors read: the type first, then the payload, so Thumbweights writes its type and then
        // the left and right weights.
        writer.writeEnum(calculation.getType());
        calculation.writeDataTo(writer);
    }

    @NotNull
    @Override
    public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
        return NO_OWNED_PRIMITIVES;
    }

    @NotNull
    @Override
    public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
        return NO_OWNED_SUB_OBJECTS;
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(int namewidth) {
        // Subclasses add their own fields to this base list, which already holds the type.
        return new NamedPropertyList(getClass(), "<edge-calculation>")
                .add("Type", getType());
    }

    /**
     * Shared stateless instance returned for every read of the circular type.
     */
    public static final AcisEdgeCalculation CIRCULAR = new AcisEdgeCalculation() {
        @NotNull
        @Override
        public Type getType() {
            return Type.Circular;
        }
    };

    public static class Thumbweights extends AcisEdgeCalculation {
        public static final Type TYPE = Type.Thumbweights;

        @NotNull
        @Override
        public Type getType() {
            return TYPE;
        }

        private double leftWeight;
        private double rightWeight;

        @Override
        public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
            super.readDataFrom(reader);
            // The left weight is read before the right one, matching writeDataTo.
            leftWeight = reader.readDouble();
            rightWeight = reader.readDouble();
        }

        @Override
        public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
            super.writeDataTo(writer);
            writer.writeDouble(leftWeight);
            writer.writeDouble(rightWeight);
        }

        @NotNull
        @Override
        public NamedPropertyList dumpProperties(int namewidth) {
            // Extends the base dump, so the type is listed before the two weights.
            return super.dumpProperties(namewidth)
                    .add("Left Weight", Double.valueOf(leftWeight))
                    .add("Right Weight", Double.valueOf(rightWeight));
        }
    }

    /**
     * Shared stateless instance for the rotated-ellipse type.
     */
    public static final AcisEdgeCalculation ROT_ELLIPSE = new AcisEdgeCalculation() {
        @NotNull
        @Override
        public Type getType() {
            return Type.RotEllipse;
        }
    };

    public static class RoundedChamfer extends AcisEdgeCalculation {
        public static final Type TYPE = Type.RoundedChamfer;

        @NotNull
        @Override
        public Type getType() {
            return TYPE;
        }

        // TODO: what to call these values?
        private static AcisBooleanEnum RADIUS = new BasicAcisBooleanEnum("no_radius", "radius");

        private AcisRadiusVariation radiusVariation;

        @Override
        public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
            super.readDataFrom(reader);
            // The flag decides whether a radius variation follows; when it is false the field
            // stays null.
            if (reader.readBool(RADIUS)) {
                radiusVariation = AcisRadiusVariation.read(reader);
            }
        }

        @Override
        public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
            super.writeDataTo(writer);
            // The flag is written true exactly when a variation is present, so read sees the same
            // layout.
            if (radiusVariation != null) {
                writer.writeBool(RADIUS, true);
                AcisRadiusVariation.write(writer, radiusVariation);
            } else {
                writer.writeBool(RADIUS, false);
            }
        }

        @NotNull
        @Override
        public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
            // Without a variation the object falls back to the empty base collection.
            if (radiusVariation == null) {
                return super.getOwnedSubObjects();
            }
            return Collections.singleton(NamedReference.make("Radius Variation", radiusVariation));
        }
    }

    /**
     * Shared stateless instance for the G2-continuous type.
     */
    public static final AcisEdgeCalculation G2_CONTINUOUS = new AcisEdgeCalculation() {
        @NotNull
        @Override
        public Type getType() {
            return Type.G2Continuous;
        }
    };

    /**
     * Shared stateless instance for the chamfer type.
     */
    public static final AcisEdgeCalculation CHAMFER = new AcisEdgeCalculation() {
        @NotNull
        @Override
        public Type getType() {
            return Type.Chamfer;
        }
    };
}
