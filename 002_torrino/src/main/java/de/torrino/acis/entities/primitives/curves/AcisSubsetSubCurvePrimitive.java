package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.Representable;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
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

public class AcisSubsetSubCurvePrimitive extends AcisSubCurvePrimitive {
  public static final String TAG_NAME = "subset_int_cur";
  public static final String OLD_TAG_NAME = "subsetintcur";

  /**
   * Represents the curveExtensionType attribute with permissible values "curvature" and "tangent"
   */
  public enum CurveExtensionType implements Representable {
    Curvature("curvature"),
    Tangent("tangent");

    @NotNull
    private final String representation;

    CurveExtensionType(@NotNull String representation) {
      this.representation = representation;
    }

    @Override
    public @NotNull String getRepresentation(int majorVersion) {
      return representation;
    }

    /**
     * The values are cached once so that lookups by ordinal do not clone the array on every call.
     */
    private static final CurveExtensionType[] VALUES = values();

    /**
     * The representation strings must stay distinct, otherwise a later constant silently replaces
     * an earlier one in this map.
     */
    private static final Map<String, CurveExtensionType> BY_REPRESENTATION = new HashMap<>();

    static {
      for (CurveExtensionType extensionType : VALUES) {
        BY_REPRESENTATION.put(extensionType.representation, extensionType);
      }
    }

    /**
     * Finds a curve extension type by an int (maybe the ordinal of the specific type)
     *
     * @param internal the internal of the specific type
     * @return the type, or <code>null</code> if the number is outside 0..VALUES.length-1
     */
    @Nullable
    public static CurveExtensionType fromInternal(int internal) {
      // Ordinal lookup depends on the declaration order of the constants, so reordering Curvature
      // and Tangent changes how stored numbers are read.
      return Enums.getEnumFromOrdinal(VALUES, internal);
    }

    /**
     * Finds a curve extension type by its representation
     *
     * @param representation the representation of the specific type
     * @return the type, or <code>null</code> if the representation is unknown
     */
    @Nullable
    public static CurveExtensionType fromRepresentation(@NotNull final String representation) {
      return BY_REPRESENTATION.get(representation);
    }

    /**
     * Finds a curve extension type by an int (maybe the ordinal of the specific type)
     *
     * @param internal the internal of the specific type
     * @param def      the default value if the number is invalid
     * @return the type, or <i>def</i> if the number is outside 0..VALUES.length-1
     */
    @NotNull
    public static CurveExtensionType fromInternal(int internal, @NotNull CurveExtensionType def) {
      return Enums.getEnumFromOrdinal(VALUES, internal, def);
    }

    /**
     * Finds a curve extension type by its representation
     *
     * @param representation the representation of the specific type
     * @param def            the default value if the representation is unknown
     * @return the type, or <i>def</i> if the representation is unknown
     */
    @NotNull
    public static CurveExtensionType fromRepresentation(@NotNull final String representation,
                                                        @NotNull CurveExtensionType def) {
      // An unknown representation yields the given default instead of null.
      return Types.notNull(fromRepresentation(representation), def);
    }
  }

  @NotNull
  private CurveExtensionType curveExtensionType = CurveExtensionType.Curvature;
  /**
   * This field stays null until readDataFrom runs, and may remain null.
   */
  private AcisCurvePrimitive originalCurve;

  @Override
  public @NotNull String getTag(int majorVersion) {
    return TAG_NAME;
  }

  @Override
  public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
    // The superclass data comes first in the stream, then the extension type, then the original
    // curve; writeDataTo must keep the same order.
    super.readDataFrom(reader);
    // The enum is read through its representation string, not its ordinal.
    curveExtensionType = reader.readEnum(CurveExtensionType.class, CurveExtensionType::fromRepresentation);
    originalCurve = AcisCurvePrimitive.read(reader);
  }

  @Override
  public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
    super.writeDataTo(writer);
    writer.writeEnum(curveExtensionType);
    AcisCurvePrimitive.write(writer, originalCurve);
  }

  @Override
  public @Nullable ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toParamCurve(@NotNull Interval intv, boolean reversed) {
    return super.toParamCurve(intv, reversed);
  }

  @Override
  public @NotNull Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
    final Collection<NamedReference<AcisPrimitive>> result = super.getOwnedPrimitives();
    // The list returned by the superclass is extended in place, so that list has to be modifiable.
    result.add(NamedReference.make("Original Curve", originalCurve));
    return result;
  }

  @Override
  public @NotNull Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
    return NO_OWNED_SUB_OBJECTS;
  }

  @Override
  public @NotNull NamedPropertyList dumpProperties(int verbosityLevel) {
    return super.dumpProperties(verbosityLevel).add("Curve Extension Type", curveExtensionType);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof AcisSubsetSubCurvePrimitive)) return false;
    if (!super.equals(o)) return false;
    AcisSubsetSubCurvePrimitive that = (AcisSubsetSubCurvePrimitive) o;
    // Two instances are equal only if the superclass state, the extension type and the original
    // curve all match.
    return curveExtensionType == that.curveExtensionType && Objects.equals(originalCurve, that.originalCurve);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), curveExtensionType, originalCurve);
  }
}
