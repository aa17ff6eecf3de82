/*
 * Four edge and face shading modes; fromCode maps a short code to a constant by ordinal, with
 * aDefault as the fallback.
 */
package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * Class ShadeEdgeMode
 *
 */

public enum ShadeEdgeMode
{
  //================================================
  // Constants
  //================================================
  ShadeFacesAndEdges,
  /**
   * Codes are ordinals, so reordering these constants changes how codes read.
   */
  ShadeFacesNoEdges,
  ShadeEdgesNoFaces,
  FlatFacesNoEdges;

  private static final ShadeEdgeMode[] VALUES = values();

  //================================================
  // Methods
  //================================================
  public static ShadeEdgeMode fromCode(short aCode, ShadeEdgeMode aDefault)
  {
    return EnumUtils.getByOrdinalOr(VALUES, aCode, aDefault);
  }




}//ShadeEdgeMode
