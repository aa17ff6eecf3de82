package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * This enum gives the settings for the 3D drawing.
 */
public enum ShadingBehavior
{
  /**
   * Draw faces shaded and draw edges.
   */
  ShadeFacesAndEdges,

  /**
   * Draw faces shaded and do <strong>not</strong> draw edges.
   */
  ShadeFacesNoEdges,

  /**
   * Do <strong>not</strong> draw faces, but draw edges.
   */
  ShadeEdgesNoFaces,

  /**
   * Draw faces flat, <strong>and</strong> without edges.
   */
  FlatFacesNoEdges;


  /**
   * Used for conversion.
   */
  private static final ShadingBehavior[] VALUES = values();


  /**
   * Returns a ShadingBehavior for an internal value.
   *
   * @param v the internal representation (a 16 bit integer)
   *
   * @return the corresponding enum value (or null if the internal value is not that of any known enum value)
   */
  @Nullable
  public static ShadingBehavior fromInternal(short v)
  {
    return Enums.getEnumFromOrdinal(VALUES, v);
  }

  /**
   * Returns a ShadingBehavior for an internal value.
   *
   * @param v   the internal representation (a 16 bit integer)
   * @param def the default value
   *
   * @return the corresponding enum value (or the default value if the internal value is not that of any known enum value)
   */
  @NotNull
  public static ShadingBehavior fromInternal(short v, @NotNull ShadingBehavior def)
  {
    return Enums.getEnumFromOrdinal(VALUES, v, def);
  }


}
