/*
 * Sub curve for a surface-intersection curve; it adds no data of its own to what the superclass
 * reads and writes. getTag always returns the current tag name, whatever version is asked for, so
 * OLD_TAG_NAME is only a constant here.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Interval;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.Collection;

public class AcisIntersectionSubCurvePrimitive extends AcisSubCurvePrimitive {

  /**
   * The current tag name.
   */
  public static final String TAG_NAME = "int_int_cur";

  /**
   * The old tag name.
   */
  public static final String OLD_TAG_NAME = "surfintcur";

  @Override
  public @NotNull String getTag(final int asatVersion) {
    return TAG_NAME;
  }

  @Override
  public @Nullable ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toParamCurve(@NotNull final Interval basicInterval, final boolean reversionExternallyIncorporated) {
    // Evaluation is left entirely to the superclass.
    return super.toParamCurve(basicInterval, reversionExternallyIncorporated);
  }

  @Override
  public @NotNull Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
    return NO_OWNED_SUB_OBJECTS;
  }

  @Override
  public boolean equals(final Object other) {
    // Only the type check is added to the superclass comparison, since this class has no extra
    // fields.
    if (!(other instanceof AcisIntersectionSubCurvePrimitive)) return false;
    return super.equals(other);
  }

}
