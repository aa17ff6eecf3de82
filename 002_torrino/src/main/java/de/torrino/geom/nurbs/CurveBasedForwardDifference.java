/*
 * Steps along a curve by forward differences inherited from GeneralForwardDifference, while also
 * keeping the curve as a function of the parameter. The curve is used only when a step-scaled
 * stepper is requested; a HybridCurveStepper is then started at the current parameter and degree.
 * The half- and quarter-step derived steppers are not offered and return null, which per
 * CurveStepper tells callers to build a new stepper.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;

import java.util.function.DoubleFunction;

/**
 * Implementation of a forward difference stepper class specific for curves.
 */
public class CurveBasedForwardDifference<P extends Coordinates, MP extends MutableCoordinates> extends GeneralForwardDifference<P, MP> {
   /**
    * Read only by copy and withStepScaled; being private, the inherited stepping code cannot use
    * it.
    */
   @NotNull
   private final DoubleFunction<P> curve;

   public CurveBasedForwardDifference(@NotNull DoubleFunction<P> curve,
                                      @NotNull PointAccess<P, MP, ?, ?, ?> pointAccess,
                                      double startParameter, double startDifference,
                                      @NotNull Coordinates... differences) {
      super(pointAccess, startParameter, startDifference, differences);
      this.curve = curve;
   }

   public CurveBasedForwardDifference(@NotNull DoubleFunction<P> curve,
                                      @NotNull PointAccess<P, MP, ?, ?, ?> pointAccess,
                                      double startParameter, double startDifference,
                                      @NotNull Indexable<MP> differences) {
      super(pointAccess, startParameter, startDifference, differences);
      this.curve = curve;
   }

   /**
    * Factory for differences given as plain Coordinates: they go through fromImmutable with the
    * same point access so they fit the Indexable<MP> constructor.
    */
   @NotNull
   public static <PT extends Coordinates, MPT extends MutableCoordinates> CurveBasedForwardDifference<PT, MPT> create(
         @NotNull DoubleFunction<PT> curve,
         @NotNull PointAccess<PT, MPT, ?, ?, ?> pointAccess,
         double startParameter, double startDifference,
         @NotNull Indexable<? extends Coordinates> differences) {
      return new CurveBasedForwardDifference<>(curve, pointAccess, startParameter, startDifference, fromImmutable(pointAccess, differences));
   }

   @Override
   @NotNull
   public CurveStepper<P, MP> copy() {
      // The copy resumes at the current parameter with the same step size, with the differences
      // passed through fromImmutable again.
      return new CurveBasedForwardDifference<>(curve, pointAccess, getCurrentParameter(), stepSize, fromImmutable(pointAccess, differences));
   }

   @Override
   @NotNull
   public CurveStepper<P, MP> withStepScaled(double factor) {
      // Forward differences are tied to one step size, so scaling starts a HybridCurveStepper
      // instead, e.g. step 0.1 with factor 0.5 gives 0.05.
      return new HybridCurveStepper<>(getDegree(), getCurrentParameter(), stepSize * factor, pointAccess, curve);
   }

   /**
    * Null here and in the four methods below tells callers, per CurveStepper, to create a new
    * stepper.
    */
   @Override
   @Nullable
   public CurveStepper<P, MP> threeHalvesBackThenInverted() {
      return null;
   }

   @Override
   @Nullable
   public CurveStepper<P, MP> oneHalfBackThenInverted() {
      return null;
   }

   @Override
   @Nullable
   public CurveStepper<P, MP> oneHalfForwardThenInverted() {
      return null;
   }

   @Override
   @Nullable
   public CurveStepper<P, MP> oneQuarterBackThenHalfInverted() {
      return null;
   }

   @Override
   @Nullable
   public CurveStepper<P, MP> oneQuarterForwardThenHalfInverted() {
      return null;
   }
}
