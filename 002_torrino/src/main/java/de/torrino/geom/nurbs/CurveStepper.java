package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;

/**
 * Interface for stepping along a curve.
 */
public interface CurveStepper<P extends Coordinates, MP extends MutableCoordinates> {
   /**
    * Converts between the mutable values the stepper works on and the point type it hands out.
    */
   @NotNull
   PointAccess<P, MP, ?, ?, ?> getPointAccess();

   /**
    * @return the degree of the curve.
    */
   int getDegree();

   /**
    * Returns the expected step size.
    */
   double getStepSize();

   /**
    * Returns the current parameter.
    */
   double getCurrentParameter();

   /**
    * Returns the current value.
    */
   @NotNull
   MP getCurrentValue();

   /**
    * Step forward.
    */
   void forward();

   /**
    * Step backward.
    */
   void backward();

   /**
    * Creates a copy of this stepper.
    */
   @NotNull
   CurveStepper<P, MP> copy();

   /**
    * Builds a point from the current mutable value via the point access.
    */
   @NotNull
   default P getCurrentPoint() {
      return getPointAccess().toElement(getCurrentValue());
   }

   /**
    * Returns a curve stepper with a step size larger or shorter by the given factor or null if you
    * need to use a new curve stepper.
    */
   @Nullable
   CurveStepper<P, MP> withStepScaled(double factor);

   /**
    * Returns a derived curve stepper or null if you need to use a new curve stepper.
    */
   @Nullable
   CurveStepper<P, MP> threeHalvesBackThenInverted();

   /**
    * Returns a derived curve stepper or null if you need to use a new curve stepper.
    */
   @Nullable
   CurveStepper<P, MP> oneHalfBackThenInverted();

   /**
    * Returns a derived curve stepper or null if you need to use a new curve stepper.
    */
   @Nullable
   CurveStepper<P, MP> oneHalfForwardThenInverted();

   /**
    * Returns a derived curve stepper or null if you need to use a new curve stepper.
    */
   @Nullable
   CurveStepper<P, MP> oneQuarterBackThenHalfInverted();

   /**
    * Returns a derived curve stepper or null if you need to use a new curve stepper.
    */
   @Nullable
   CurveStepper<P, MP> oneQuarterForwardThenHalfInverted();
}
