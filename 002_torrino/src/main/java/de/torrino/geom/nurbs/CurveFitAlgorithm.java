package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.generics.Indexable;

/**
 * Algorithms for fitting a curve.
 *
 * @see NurbsCurve
 */
public enum CurveFitAlgorithm {
   /**
    * Directly evaluate all points.
    */
   Direct,
   /**
    * Use forward differences.
    */
   ForwardDifferences,
   /**
    * Adaptively calculate best result with a minimum of
    * calculations.
    */
   Adaptively,
   /**
    * Hybrid algorithms.
    */
   Hybrid
   ;

   /**
    * Wraps values() in declaration order, so the ordinal codes read by fromInternal depend on the
    * order of the constants above.
    */
   @NotNull
   public static final Indexable<CurveFitAlgorithm> VALUES = Indexable.viewArray(values());

   /**
    * The code is the ordinal in VALUES; the result may be null.
    */
   @Nullable
   public static CurveFitAlgorithm fromInternal(int code) {
      return Enums.getEnumFromOrdinal(VALUES, code);
   }

   @NotNull
   public static CurveFitAlgorithm fromInternal(int code, @NotNull CurveFitAlgorithm fallback) {
      // Same lookup as above, but yields the fallback instead of null.
      return Enums.getEnumFromOrdinal(VALUES, code, fallback);
   }
}
