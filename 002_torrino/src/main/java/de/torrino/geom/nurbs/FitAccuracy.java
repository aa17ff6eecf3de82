package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.geom.Accuracy;
import de.torrino.util.Utility;
import de.torrino.util.debug.Debug;

import java.io.Serializable;

/**
 * Specifies the desired accuracy of a fit, either as a number of points per segment
 * or as an absolute or relative accuracy.
 */
public final class FitAccuracy implements Serializable {
   private static final long serialVersionUID = -3509716945163737690L;

   /**
    * Relative knot accuracy 1/n, with n from the parameter (default 1024) and at least 2, so the
    * accuracy is never coarser than 0.5.
    */
   public static final Accuracy DEFAULT_KNOT_ACCURACY = Accuracy.relative(1.0 / Math.max(Utility.getIntParameter("nurbs.knot.accuracy", 1024), 2));

   /**
    * The fallback accuracy used if not specified otherwise.
    */
   static final Accuracy FALLBACK_FIT_ACCURACY = Accuracy.relative(Math.max(1e-12, Utility.getDoubleParameter("nurbs.fallback.accuracy", Math.pow(2,-16))));

   /**
    * AutoCAD default accuracy for curves.
    */
   public static final int ACAD_DEFAULT_NURBS_CURVE_DENSITY = 8;

   /**
    * One point per segment; its knot accuracy is relative 1.0, since 1/1 exceeds 0.125.
    */
   public static final FitAccuracy FAST_MIN = new FitAccuracy(1);
   public static final FitAccuracy ACAD_DEFAULT_CURVE_ACCURACY = new FitAccuracy(ACAD_DEFAULT_NURBS_CURVE_DENSITY);

   private final int pointsPerSegment;
   @Nullable
   private final Accuracy fitAccuracy;
   @NotNull
   private final Accuracy knotAccuracy;

   /**
    * A null fit accuracy means point-count mode, which needs a positive count; with a fit accuracy
    * the count is ignored and set to 0.
    */
   private FitAccuracy(int pointsPerSegment, @Nullable Accuracy fitAccuracy, @NotNull Accuracy knotAccuracy) {
      if (fitAccuracy == null && pointsPerSegment <= 0)
         throw new IllegalArgumentException("pointPerSegment has to be a positive number!");
      this.pointsPerSegment = pointsPerSegment;
      this.fitAccuracy = fitAccuracy;
      this.knotAccuracy = knotAccuracy;
   }

   /**
    * Creates a FitAccuracy based on a number of points per segment.
    *
    * @param pointsPerSegment number of points per segment, has to be positive
    */
   public FitAccuracy(int pointsPerSegment) {
      // Knot accuracy is 1/pointsPerSegment but never finer than 0.125, e.g. 4 points give 0.25
      // and 16 or more give 0.125.
      this(pointsPerSegment, null, Accuracy.relative(Math.max(0.125, 1.0/pointsPerSegment)));
   }

   /**
    * Creates a new FitAccuracy based on two accuracies, a working one and the one used for knots.
    *
    * @param fitAccuracy  accuracy of the fit
    * @param knotAccuracy accuracy used for knots
    */
   public FitAccuracy(@NotNull Accuracy fitAccuracy, @NotNull Accuracy knotAccuracy) {
      this(0, fitAccuracy, knotAccuracy);
   }

   public FitAccuracy(@NotNull Accuracy fitAccuracy) {
      this(0, fitAccuracy, DEFAULT_KNOT_ACCURACY);
   }

   /**
    * Fast means point-count mode without a fit accuracy.
    */
   public boolean isFast() {
      return this.fitAccuracy == null;
   }

   public boolean isFastWith(int pointsPerSegment) {
      return this.fitAccuracy == null && this.pointsPerSegment == pointsPerSegment;
   }

   public int getPointsPerSegment() {
      return this.pointsPerSegment;
   }

   @Nullable
   public Accuracy getFitAccuracy() {
      return this.fitAccuracy;
   }

   @NotNull
   public Accuracy getKnotAccuracy() {
      return this.knotAccuracy;
   }

   public @NotNull FitAccuracy scaled(double scale) {
      // Only absolute accuracies scale; point counts and relative accuracies are returned as they
      // are.
      if (this.fitAccuracy == null || !this.fitAccuracy.isAbsolute()) {
         return this;
      } else {
         return new FitAccuracy(this.fitAccuracy.mult(scale), this.knotAccuracy);
      }
   }

   public double getEpsilon(double relevantSize, @NotNull Accuracy fallbackAccuracy) {
      // In point-count mode there is no fit accuracy, so the fallback decides the epsilon.
      return Types.notNull(this.fitAccuracy, fallbackAccuracy).getEpsilon(relevantSize);
   }

   public double getEpsilon(double relevantSize) {
      return getEpsilon(relevantSize, FALLBACK_FIT_ACCURACY);
   }

   @Nullable
   public static FitAccuracy fromShortCode(int code) {
      // 0 yields null, a positive code a point count per segment, a negative code a relative
      // accuracy of 10^code, e.g. -3 gives 0.001.
      if (code == 0) {
         return null;
      } else if (code > 0) {
         return new FitAccuracy(code);
      } else {
         if (code < -14) {
            Debug.warn("Using a user-defined relative accuracy of 10^(%0) might lead to stability problems!", code);
         }
         return new FitAccuracy(Accuracy.relative(Math.pow(10d, code)));
      }
   }
}
