/*
 * Singleton curve primitive that holds no data: reading and writing do nothing, it references
 * nothing, and it yields no parametric curve. Its basic interval is the invalid interval. The
 * private constructor means the shared NULL_CURVE constant is the only instance.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.BasicExtendedInterval;
import de.torrino.geom.ExtendedInterval;
import de.torrino.geom.Interval;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.Collection;

public class AcisNullCurvePrimitive extends AcisCurvePrimitive {
  /**
   * The current tag name.
   */
  public static final String TAG_NAME = "null_curve";

  /**
   * Private, so that only NULL_CURVE is ever created.
   */
  private AcisNullCurvePrimitive() {
  }

  @Override
  public @NotNull String getTag(final int asatVersion) {
    return TAG_NAME;
  }

  @Override
  public void readDataFrom(@NotNull final AcisReader reader) throws AcisException {
    // nothing to read
  }

  @Override
  public void writeDataTo(@NotNull final AcisWriter writer) {
    // nothing to write
  }

  @Override
  public @NotNull ExtendedInterval getBasicInterval() {
    // Returns a fresh wrapper around Interval.INVALID on each call, rather than throwing as curves
    // without geometry might.
    return new BasicExtendedInterval(Interval.INVALID);
  }

  @Override
  public @NotNull Collection<NamedReference<AcisPrimitive>> getContainedPrimitives() {
    return NO_CONTAINED_PRIMITIVES;
  }

  @Override
  public @NotNull Collection<NamedReference<AcisSubObject>> getReferencedSubPrimitives() {
    return NO_REFERENCED_SUB_PRIMITIVES;
  }

  @Override
  public @Nullable ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toParamCurve3D(@NotNull final Interval basicInterval, final boolean reversionExternallyIncorporated) {
    // Always null, so any caller that needs a parametric curve must handle this case.
    return null;
  }

//- data members -------------------------------------------------------------

  /**
   * The immutable and shared null curve primitive.
   */
  public static final @NotNull AcisCurvePrimitive NULL_CURVE = new AcisNullCurvePrimitive();
}
