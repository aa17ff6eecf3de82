/*
 * Holds eight placeholder constants that an enum field in the data can take, found either by
 * ordinal or by their stored text. An error is logged through Debug whenever a lookup misses or
 * the text is requested.
 */
package de.torrino.acis.misc;

import de.torrino.acis.Representable;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.generics.Enums;
import de.torrino.util.debug.Debug;

import java.util.HashMap;
import java.util.Map;

/**
 * Acis enum with unknown purpose...
 */
@SuppressWarnings("SpellCheckingInspection")
public enum UnknownEnum implements Representable {
  /**
   * Declaration order fixes the ordinals that fromInternal uses, so Unknown3 is ordinal 3, and
   * reordering the constants would change what stored ordinals decode to.
   */
  Unknown0("unknown0"),
  Unknown1("unknown1"),
  Unknown2("unknown2"),
  Unknown3("unknown3"),
  Unknown4("unknown4"),
  Unknown5("unknown5"),
  Unknown6("unknown6"),
  Unknown7("unknown7"),
  ;

  private final @NotNull String representation;

  UnknownEnum(@NotNull String representation) {
    this.representation = representation;
  }

  /**
   * Cached once so that ordinal lookups avoid the array copy that each values() call makes.
   */
  private static final UnknownEnum[] VALUES = values();
  
  private static final Map<String, UnknownEnum> BY_REPRESENTATION = new HashMap<>();

  static {
    // Runs after the map is created, because static initializers run in textual order; it builds
    // the text-to-constant index that fromRepresentation reads.
    for (UnknownEnum enumConstant : values()) {
      BY_REPRESENTATION.put(enumConstant.representation, enumConstant);
    }
  }
  
  public static @Nullable UnknownEnum fromInternal(int n) {
    // An ordinal of 8 or more is only logged here; the result still comes from
    // Enums.getEnumFromOrdinal.
    if (n >= VALUES.length) {
      Debug.error("Using unknown enum with a too large ordinal: %0", n);
    }
    return Enums.getEnumFromOrdinal(VALUES, n);
  }

  public static @NotNull UnknownEnum fromInternal(int n, @NotNull UnknownEnum defaultValue) {
    if (n >= VALUES.length) {
      Debug.error("Using unknown enum with a too large ordinal: %0", n);
    }
    return Enums.getEnumFromOrdinal(VALUES, n, defaultValue);
  }

  public static @Nullable UnknownEnum fromRepresentation(@NotNull String representation) {
    final UnknownEnum result = BY_REPRESENTATION.get(representation);
    if (result == null) {
      Debug.error("Trying to read unknown enum from correct representation: \"%0\"", representation);
    }
    return result;
  }

  public static @NotNull UnknownEnum fromRepresentation(@NotNull String representation,
                                                        @NotNull UnknownEnum defaultValue) {
    // A miss is still logged by the one-argument overload before defaultValue is used.
    final UnknownEnum result = fromRepresentation(representation);
    return Types.notNull(result, defaultValue);
  }

  @Override
  public @NotNull String getRepresentation(int fileFormatVersion) {
    // Every call logs an error, yet the stored text is still returned and the file format version
    // is ignored.
    Debug.error("No valid representation for unknown enum %0!", this);
    return representation;
  }

}
