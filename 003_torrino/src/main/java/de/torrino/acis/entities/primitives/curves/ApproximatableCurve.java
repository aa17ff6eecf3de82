package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisTaggedObject;
import de.torrino.acis.entities.AcisCoedge;
import de.torrino.acis.entities.AcisCurve;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Accuracy;

/**
 * A curve which can be approximated by a list of points
 * in ACIS model space.
 *
 */
public interface ApproximatableCurve extends AcisTaggedObject {

  /**
   * Add an approximation of this object to the given {@link ApproximatedCurve} instance.
   * In order to support that, the given {@link AcisCurve}
   * an the given {@link AcisCoedge}
   * may or may not be used.
   * @param acisCurve the curve owning this instance
   * @param coedge optional coedge belonging to that curve
   * @param approximation the container for the approximation
   * @param accuracy an object defining the required accuracy
   */
  void addToApproximation(@NotNull AcisCurve<?> acisCurve, @Nullable AcisCoedge coedge,
                          @NotNull ApproximatedCurve approximation, @NotNull Accuracy accuracy);

  /**
   * Translates the curve geometry described by the given instance
   * by the given offset.
   * @param dx x offset
   * @param dy y offset
   * @param dz z offset
   */
  void translateDirect(double dx, double dy, double dz);
}
