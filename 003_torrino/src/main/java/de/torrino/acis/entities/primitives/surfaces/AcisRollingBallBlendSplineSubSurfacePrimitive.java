/*
 * Rolling-ball blend sub-surface that keeps all of the parent's blend data handling and supplies
 * only its own record tag.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.annotation.NotNull;

public class AcisRollingBallBlendSplineSubSurfacePrimitive extends AcisBlendSplineSubSurfacePrimitive {
  public final static String TAG_NAME = "rb_blend_spl_sur";
  public final static String OLD_TAG_NAME = "rbblnsur";

  @NotNull
  @Override
  public String getTag(int version) {
    return TAG_NAME;
  }
}
