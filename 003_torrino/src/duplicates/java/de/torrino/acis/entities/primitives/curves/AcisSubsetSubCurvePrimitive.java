/*
 * Reads, writes and reports a subset sub-curve: the sub-curve data handled by the parent, then a
 * curve extension type and an embedded original curve. The parent's keyword table maps both tag
 * names to this class, while getTag always gives the newer one. readDataFrom and writeDataTo keep
 * the same field order, parent data first, so a written record reads back in the same layout. The
 * original curve is listed after the parent's owned primitives, and the extension type is added to
 * the parent's property dump.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.Representable;
import de.torrino.acis.entities.AcisEdge;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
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

public class AcisSubsetSubCurvePrimitive extends AcisSubCurvePrimitive {

  /**
   * Returned by getTag for every version, so a record read under OLD_TAG_NAME is written back with
   * this name.
   */
  public static final String TAG_NAME = "subset_int_cur";

  public static final String OLD_TAG_NAME = "subsetintcur";

  @NotNull
  private CurveExtensionType curveExtensionType = CurveExtensionType.Curvature;

  private AcisCurvePrimitive originalCurve;

  @Override
  @NotNull
  public String getTag(int version) {
    return TAG_NAME;
  }

  /**
   * Read and written as its representation string; the ordinal lookups map 0 to Curvature and 1 to
   * Tangent, following declaration order.
   */
  public enum CurveExtensionType implements Representable {
    Curvature("curvature"), Tangent("tangent");

    @NotNull
    private final String representation;

    private static final CurveExtensionType[] VALUES = values();

    CurveExtensionType(@NotNull String representation) {
      this.representation = representation;
    }

    /**
     * Filled by the static block below from VALUES, which is declared earlier and so is already
     * set when the loop runs, since static initializers run in textual order.
     */
    private static final Map<String, CurveExtensionType> BY_REPRESENTATION = new HashMap<String, CurveExtensionType>();
    static {
      for (CurveExtensionType cet : VALUES) {
        BY_REPRESENTATION.put(cet.representation, cet);
      }
    }

    @Nullable
    public static CurveExtensionType fromInternal(int internal) {
      return Enums.getEnumFromOrdinal(VALUES, internal);
    }

    /**
     * Gives null for any string not in the map.
     */
    @Nullable
    public static CurveExtensionType fromRepresentation(@NotNull String representation) {
      return BY_REPRESENTATION.get(representation);
    }

    @NotNull
    public static CurveExtensionType fromInternal(int internal, @NotNull CurveExtensionType defaultValue) {
      return Enums.getEnumFromOrdinal(VALUES, internal, defaultValue);
    }

    @NotNull
    public static CurveExtensionType fromRepresentation(@NotNull String representation, @NotNull CurveExtensionType defaultValue) {
      return Types.notNull(fromRepresentation(representation), defaultValue);
    }

    @NotNull
    @Override
    public String getRepresentation(int version) {
      return representation;
    }
  }

  @Override
  public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
    // Parent fields come first in the stream, so this call must precede reading the two subclass
    // fields.
    super.readDataFrom(reader);

    // Curve Extension Type
    curveExtensionType = reader.readEnum(CurveExtensionType.class, CurveExtensionType::fromRepresentation);

    // Original Curve
    originalCurve = AcisCurvePrimitive.read(reader);

  }

  @Override
  public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
    super.writeDataTo(writer);

    // Curve Extension Type
    writer.writeEnum(curveExtensionType);

    // Original Curve
    AcisCurvePrimitive.write(writer, originalCurve);
  }

  @Override
  @Nullable
  public NurbsCurve<?, ?, ?, IPoint3D, IVector3D> toNurbsCurve(@Nullable AcisEdge edge, @NotNull Interval parameterRange, boolean sense) {
    return super.toNurbsCurve(edge, parameterRange, sense);
  }

  @Override
  @NotNull
  public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
    // The parent builds a new LinkedList on each call, so appending here changes no shared state.
    Collection<NamedReference<AcisPrimitive>> result = super.getOwnedPrimitives();
    result.add(NamedReference.make("Original Curve", originalCurve));
    return result;
  }

  @Override
  @NotNull
  public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
    return NO_OWNED_SUB_OBJECTS;
  }

  @Override
  @NotNull
  public NamedPropertyList dumpProperties(int version) {
    NamedPropertyList result = super.dumpProperties(version);
    result.add("Curve Extension Type", curveExtensionType);
    return result;
  }

}
