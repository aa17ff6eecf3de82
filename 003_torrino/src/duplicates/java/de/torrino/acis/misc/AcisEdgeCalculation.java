/*
 * Models the calculation kind of an edge cross section as a small class hierarchy keyed by the
 * Type enum. read first reads a Type tag, then looks up a creator in a lazily filled map, and then
 * lets the resulting object read any extra fields. write writes the type and then the same fields
 * in the same order. Circular, RotEllipse, G2Continuous and Chamfer carry no data and are shared
 * constants. Thumbweights holds two weights and RoundedChamfer an optional radius variation, so
 * each read of those two builds a new instance.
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
import de.torrino.generics.Types;
import de.torrino.generics.function.Function0;
import de.torrino.util.Enums;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public abstract class AcisEdgeCalculation implements AcisObject, AcisSubObject {
  /**
   * Filled on the first call to read, under a lock on the map itself, so concurrent first reads
   * never see it half filled.
   */
  @NotNull
  private static final Map<Type, Function0<AcisEdgeCalculation>> EDGE_CALCULATION_BY_TYPE = new EnumMap<>(Type.class);

  public abstract @NotNull Type getType();

  @Override
  public void readDataFrom(@NotNull AcisReader r) throws AcisException {
    // Nothing to do
  }

  @Override
  public void writeDataTo(@NotNull AcisWriter w) throws AcisException {
    // Nothing to do
  }

  public static @NotNull AcisEdgeCalculation read(@NotNull AcisReader r) throws AcisException {
    // fromTag accepts every tag of a constant, so both "rounded_chamfer" and "rnd_chamfer" give
    // RoundedChamfer.
    Type type = r.readEnum(AcisEdgeCalculation.Type.class, Type::fromTag);
    Function0<AcisEdgeCalculation> creator;
    synchronized (EDGE_CALCULATION_BY_TYPE) {
      // Nothing removes entries, so the map is only empty before the first call and the six
      // entries are put once.
      if (EDGE_CALCULATION_BY_TYPE.isEmpty()) {
        // Kinds without fields hand out their shared constant, whose readDataFrom reads nothing;
        // kinds with fields get a new object from their constructor each time.
        EDGE_CALCULATION_BY_TYPE.put(Type.Circular, () -> CIRCULAR);
        EDGE_CALCULATION_BY_TYPE.put(Type.Thumbweights, Thumbweights::new);
        EDGE_CALCULATION_BY_TYPE.put(Type.RotEllipse, () -> ROT_ELLIPSE);
        EDGE_CALCULATION_BY_TYPE.put(Type.RoundedChamfer, RoundedChamfer::new);
        EDGE_CALCULATION_BY_TYPE.put(Type.G2Continuous, () -> G2_CONTINUOUS);
        EDGE_CALCULATION_BY_TYPE.put(Type.Chamfer, () -> CHAMFER);
      }
      creator = EDGE_CALCULATION_BY_TYPE.get(type);
    }
    // All six Type constants are mapped, so this throws only for a type outside the map, such as
    // null, for which EnumMap.get returns null.
    if (creator == null) throw new AcisException("Unknown cross section variation: " + type);
    AcisEdgeCalculation result = creator.apply();
    // Reads the fields that follow the type tag; for the shared constants this is the empty base
    // method.
    result.readDataFrom(r);
    return result;
  }

  public static void write(@NotNull AcisWriter w, @NotNull AcisEdgeCalculation edgeCalculation) throws AcisException {
    // The type goes before the fields, the order read expects.
    w.writeEnum(edgeCalculation.getType());
    edgeCalculation.writeDataTo(w);
  }

  @Override
  @NotNull
  public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
    return NO_OWNED_PRIMITIVES;
  }

  @Override
  @NotNull
  public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
    return NO_OWNED_SUB_OBJECTS;
  }

  @NotNull
  @Override
  public NamedPropertyList dumpProperties(int detailLevel) {
    return new NamedPropertyList(getClass(), "<edge-calculation>").add("Type", getType());
  }

  /**
   * Shared, field-free instance that read returns every time the circular type is seen; the next
   * three constants work the same way for their types.
   */
  public static final AcisEdgeCalculation CIRCULAR = new AcisEdgeCalculation() {
    @NotNull
    @Override
    public Type getType() {
      return Type.Circular;
    }
  };

  public static final AcisEdgeCalculation ROT_ELLIPSE = new AcisEdgeCalculation() {
    @NotNull
    @Override
    public Type getType() {
      return Type.RotEllipse;
    }
  };

  public static final AcisEdgeCalculation G2_CONTINUOUS = new AcisEdgeCalculation() {
    @NotNull
    @Override
    public Type getType() {
      return Type.G2Continuous;
    }
  };

  public static final AcisEdgeCalculation CHAMFER = new AcisEdgeCalculation() {
    @NotNull
    @Override
    public Type getType() {
      return Type.Chamfer;
    }
  };

  /**
   * Kind that carries two doubles after the type tag, left weight first, then right weight.
   */
  public static class Thumbweights extends AcisEdgeCalculation {
    public static final Type TYPE = Type.Thumbweights;

    private double leftWeight;
    private double rightWeight;

    @NotNull
    @Override
    public Type getType() {
      return TYPE;
    }

    @Override
    public void readDataFrom(@NotNull AcisReader r) throws AcisException {
      // The base reads nothing, so the left weight is the first value after the type tag.
      super.readDataFrom(r);
      leftWeight = r.readDouble();
      rightWeight = r.readDouble();
    }

    @Override
    public void writeDataTo(@NotNull AcisWriter w) throws AcisException {
      super.writeDataTo(w);
      w.writeDouble(leftWeight);
      w.writeDouble(rightWeight);
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(int detailLevel) {
      return super.dumpProperties(detailLevel)
          .add("Left Weight", leftWeight)
          .add("Right Weight", rightWeight);
    }
  }

  public static class RoundedChamfer extends AcisEdgeCalculation {
    public static final Type TYPE = Type.RoundedChamfer;
    /**
     * Flag written before the optional radius variation that tells the reader whether one follows.
     */
    private static AcisBooleanEnum RADIUS = new BasicAcisBooleanEnum("no_radius", "radius");

    private AcisRadiusVariation radiusVariation;

    @NotNull
    @Override
    public Type getType() {
      return TYPE;
    }

    @Override
    public void readDataFrom(@NotNull AcisReader r) throws AcisException {
      super.readDataFrom(r);
      // When the flag is false, radiusVariation keeps its current value, which is null for the
      // fresh instance that read creates.
      if (r.readBool(RADIUS)) {
        radiusVariation = AcisRadiusVariation.read(r);
      }
    }

    @Override
    public void writeDataTo(@NotNull AcisWriter w) throws AcisException {
      super.writeDataTo(w);
      // A null variation writes only the false flag, so read sees the same presence decision.
      if (radiusVariation != null) {
        w.writeBool(RADIUS, true);
        AcisRadiusVariation.write(w, radiusVariation);
      } else {
        w.writeBool(RADIUS, false);
      }
    }

    @Override
    @NotNull
    public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
      // Without a variation, this falls back to the shared empty collection.
      if (radiusVariation == null) return super.getOwnedSubObjects();
      return Collections.singleton(NamedReference.make("Radius Variation", radiusVariation));
    }
  }

  /**
   * Each constant lists one or more stream tags; getRepresentation returns the first, while
   * fromTag accepts all of them, so RoundedChamfer is represented as "rounded_chamfer" but also
   * parsed from "rnd_chamfer".
   */
  public enum Type implements Representable {
    Circular("circular"),
    Thumbweights("thumbweights"),
    RotEllipse("rot_ellipse"),
    RoundedChamfer("rounded_chamfer", "rnd_chamfer"),
    G2Continuous("g2_continuous"),
    Chamfer("chamfer");

    @NotNull
    private final String[] tags;

    Type(@NotNull String... tags) {
      this.tags = tags;
    }

    /**
     * Cached because values() returns a new array on every call.
     */
    private static final Type[] VALUES = Type.values();

    @Nullable
    public static Type fromInternal(int ordinal) {
      return Enums.getEnumFromOrdinal(VALUES, ordinal);
    }

    @NotNull
    public static Type fromInternal(int ordinal, @NotNull Type defaultValue) {
      return Enums.getEnumFromOrdinal(VALUES, ordinal, defaultValue);
    }

    /**
     * Declared after VALUES, so that array is already set when the static block below runs over
     * it.
     */
    private static final Map<String, Type> BY_TAG = new HashMap<>();
    static {
      for (Type item : VALUES) {
        for (String tag : item.tags) {
          // A tag listed by two constants would map to the later one, since put overwrites.
          BY_TAG.put(tag, item);
        }
      }
    }

    @Nullable
    public static Type fromTag(@NotNull String tag) {
      return BY_TAG.get(tag);
    }

    @NotNull
    public static Type fromTag(@NotNull String tag, @NotNull Type defaultValue) {
      return Types.notNull(fromTag(tag), defaultValue);
    }

    @NotNull
    @Override
    public String getRepresentation(int fileFormatVersion) {
      return tags[0];
    }
  }
}
