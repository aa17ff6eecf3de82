package de.torrino.ac.db.visual;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Constant order is the mapping: each ordinal equals the stored internal value. Flat is 0, Custom
 * 10, Shaded 27, and Empty 31. Inserting a constant shifts every later one, e.g. ByViewport would
 * move from 28 to 29.
 */
public enum VisualStyleType {
  Flat,
  FlatWithEdges,
  Gouraud,
  GouraudWithEdges,
  Wireframe2D,
  Wireframe3D,
  Hidden,
  Basic,
  Realistic,
  Conceptual,

  // Custom styles
  Custom,
  Dim,
  Brighten,
  Thicken,
  LinePattern,
  FacePattern,
  ColorChange,
  FaceOnly,
  EdgeOnly,
  DisplayOnly,
  JitterOff,
  OverhangOff,
  EdgeColorOff,
  ShadesOfGray,
  Sketchy,
  XRay,

  ShadedWithEdges,
  Shaded,

  // Special styles
  ByViewport,
  ByLayer,
  ByBlock,
  Empty,
  ;

  /**
   * Cached once because values() builds a new array on every call.
   */
  private static final VisualStyleType[] VALUES = values();

  /**
   * Gets the local enum value for the specified <i>internal</i> value, i.e. the internal ordinal.
   *
   * @param internalValue the <i>internal</i> value, e.g. the internal ordinal
   * @return the local enum value
   * @see Enums#getEnumFromOrdinal(Enum[], int)
   */
  @Nullable
  public static VisualStyleType fromInternal(final int internalValue) {
    return Enums.getEnumFromOrdinal(VALUES, internalValue);
  }

  /**
   * Gets the local enum value for the specified <i>internal</i> value, i.e. the internal ordinal.
   *
   * @param internalValue the <i>internal</i> value, e.g. the internal ordinal
   * @param def used if <code>internalValue</code> is not within bounds
   * @return the local enum value
   * @see Enums#getEnumFromOrdinal(Enum[], int, Enum)
   */
  @NotNull
  public static VisualStyleType fromInternal(final int internalValue, @NotNull final VisualStyleType def) {
    return Enums.getEnumFromOrdinal(VALUES, internalValue, def);
  }

}
