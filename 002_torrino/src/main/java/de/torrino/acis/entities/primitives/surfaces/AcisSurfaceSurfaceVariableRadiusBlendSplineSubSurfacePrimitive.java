package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.annotation.NotNull;

/**
 * Variable radius blend surface between two surfaces. All data handling is inherited, and only the tag differs.
 */
public class AcisSurfaceSurfaceVariableRadiusBlendSplineSubSurfacePrimitive extends AcisVariableRadiusBlendSplineSubSurfacePrimitive {
  public static final String TAG_NAME = "srf_srf_v_bl_spl_sur";
  /**
   * getTag returns TAG_NAME for every version; OLD_TAG_NAME is not returned here.
   */
  public static final String OLD_TAG_NAME = "srfsrfblndsur";

  @NotNull
  @Override
  public String getTag(final int version) {
    return TAG_NAME;
  }
}
