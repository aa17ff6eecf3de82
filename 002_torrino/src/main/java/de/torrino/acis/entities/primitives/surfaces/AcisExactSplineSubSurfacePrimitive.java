/*
 * Adds version-gated fields to a spline subsurface record: two parameter intervals from
 * EXT_CU_SF_VERSION on and an extension type from VERSION_21200 on. readSubSurfaceDataFrom and
 * writeSubSurfaceDataTo handle these fields in the same order, after the superclass data.
 * dumpProperties lists them under the same version gates, and equality and hashing include them.
 * The nested ExtensionType enum maps each constant to its text representation in files through a
 * lookup table filled once during class initialization.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisInterval;
import de.torrino.acis.Representable;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.generics.Types;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * An exact spline {@link AcisSubSurfacePrimitive}.
 * <p>
 * Depending on the file format version it carries additional U and V intervals
 * and an extension type.
 */
public class AcisExactSplineSubSurfacePrimitive extends AcisSubSurfacePrimitive {
  /**
   * The tag name to use for exact spline subsurfaces.
   */
  public static final String TAG_NAME = "exact_spl_sur";

  /**
   * The old tag name of exact spline subsurfaces.
   */
  public static final String OLD_TAG_NAME = "exactsur";

  /**
   * Stays null for files older than EXT_CU_SF_VERSION, since only newer reads assign it.
   */
  private BasicAcisInterval uInterval;

  private BasicAcisInterval vInterval;

  private ExtensionType extensionType;

  // -----
  // AcisEntity Methods
  // -----

  @Override
  @NotNull
  public String getTag(int version) {
    return TAG_NAME;
  }

  @Override
  protected void readSubSurfaceDataFrom(@NotNull AcisReader reader) throws AcisException {
    // Superclass fields come first; writeSubSurfaceDataTo must keep the same order.
    super.readSubSurfaceDataFrom(reader);
    if (reader.getFileFormatVersion() >= EXT_CU_SF_VERSION) {
      this.uInterval = new BasicAcisInterval(reader);
      this.vInterval = new BasicAcisInterval(reader);
    }
    if (reader.getFileFormatVersion() >= VERSION_21200) {
      // The enum is parsed from its text representation through fromRepresentation.
      this.extensionType = reader.readEnum(ExtensionType.class, ExtensionType::fromRepresentation);
    } else {
      // Older files carry no extension type, so it defaults to Unextended; writing to such
      // versions omits it again.
      this.extensionType = ExtensionType.Unextended;
    }
  }

  @Override
  protected void writeSubSurfaceDataTo(@NotNull AcisWriter writer) throws AcisException {
    super.writeSubSurfaceDataTo(writer);
    if (writer.getFileFormatVersion() >= EXT_CU_SF_VERSION) {
      writer.writeInterval(uInterval);
      writer.writeInterval(vInterval);
    }
    if (writer.getFileFormatVersion() >= VERSION_21200) {
      writer.writeEnum(extensionType);
    }
  }

  @SuppressWarnings("RedundantMethodOverride")
  @Override
  public int getDefaultDataVersion(@NotNull AcisReader reader) {
    // Returns a fixed 21900 whatever the reader holds.
    return 21900;
  }

  @Override
  protected boolean hasExtraFlag() {
    return true;
  }

  @NotNull
  @Override
  public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
    return NO_OWNED_PRIMITIVES;
  }

  @NotNull
  @Override
  public NamedPropertyList dumpProperties(int version) {
    // addIf adds its name-value pairs only when the version condition holds, matching the read and
    // write gates.
    return
        super.dumpProperties(version)
            .addIf(version >= EXT_CU_SF_VERSION, "U Interval", uInterval, "V Interval", vInterval)
            .addIf(version >= VERSION_21200, "Extension Type", extensionType);
  }

  @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;

    if (!(o instanceof AcisExactSplineSubSurfacePrimitive)) return false;

    if (!super.equals(o)) return false;

    AcisExactSplineSubSurfacePrimitive that = (AcisExactSplineSubSurfacePrimitive) o;
    return Objects.equals(uInterval, that.uInterval)
        && Objects.equals(vInterval, that.vInterval)
        && extensionType == that.extensionType;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), uInterval, vInterval, extensionType);
  }

  /**
   * The type of extension of the data.
   */
  public enum ExtensionType implements Representable {
    /** Unextended. */
    Unextended("UNEXTENDED"),
    /** Extended with G1 continuity. */
    ExtendedG1("EXTENDED_G1"),
    /** Extended with G2 continuity (version 212). */
    Version212G2("VERSION_212_G2")
    ;

    /**
     * Cached once, since each call to values() returns a new array.
     */
    private static final ExtensionType[] VALUES = values();
    private static final Map<String, ExtensionType> VALUES_BY_REPRESENTATION = new HashMap<>();

    @NotNull private final String representation;
    
    ExtensionType(@NotNull String representation) {
      this.representation = representation;
    }

    @Nullable
    public static ExtensionType fromInternal(int ordinal) {
      return Enums.getEnumFromOrdinal(VALUES, ordinal);
    }

    @Nullable
    public static ExtensionType fromRepresentation(@NotNull String representation) {
      // Returns null for any text no constant uses.
      return VALUES_BY_REPRESENTATION.get(representation);
    }

    @NotNull
    public static ExtensionType fromInternal(int ordinal, @NotNull ExtensionType defaultValue) {
      return Enums.getEnumFromOrdinal(VALUES, ordinal, defaultValue);
    }

    @NotNull
    public static ExtensionType fromRepresentation(@NotNull String representation, @NotNull ExtensionType defaultValue) {
      // Falls back to defaultValue when the text matches no constant.
      return Types.notNull(fromRepresentation(representation), defaultValue);
    }

    @NotNull
    @Override
    public String getRepresentation(int subVersion) {
      // The same text is used for every sub-version.
      return representation;
    }

    static {
      // This block runs after the constants and both static fields are initialized, so the map
      // holds every constant before any lookup.
      for (ExtensionType extensionType : VALUES) {
        VALUES_BY_REPRESENTATION.put(extensionType.representation, extensionType);
      }
    }
  }
}
