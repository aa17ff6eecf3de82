package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;

/**
 * Every subdivision step is expressed as one fixed NorthEastTriangleMatrix applied through
 * transformed(). Subclasses only supply the matrices and the way a matrix is applied.
 */
abstract class AbstractBasicForwardDifference<P extends Coordinates, MP extends MutableCoordinates>
      extends GeneralForwardDifference<P, MP>
{
   /**
    * Creates a new abstract basic forward difference for the given points.
    *
    * @param numberSpace  the number space
    * @param bpointsStart the starting point of the interval for this ForwardDifference
    * @param bpointsStop  the ending point of the interval for this ForwardDifference
    * @param points          the stored column vector of points
    */
   protected AbstractBasicForwardDifference(
         @NotNull PointAccess<P, MP, ?, ?, ?> numberSpace,
         double bpointsStart,
         double bpointsStop,
         @NotNull Indexable<MP> points
   ) {
      // The constructor passes its arguments on unchanged. The interval limits and points are held
      // by GeneralForwardDifference.
      super(numberSpace, bpointsStart, bpointsStop, points);
   }
   // =============================== end of constructor AbstractBasicForwardDifference ======================

   /**
    * Returns a ForwardDifference after the application of the given NorthEastTriangleMatrix.
    *
    * @param m the {@link NorthEastTriangleMatrix} to apply the combination step
    * @return the resulting ForwardDifference
    */
   public abstract @NotNull ForwardDifference<P, MP> transformed(@NotNull NorthEastTriangleMatrix m);
   // =============================== end of method transformed =========================

   @Override
   public @NotNull ForwardDifference<P, MP> threeHalvesBackThenInverted() {
      // The matrix getters may return shared instances, so transformed() must only read the matrix
      // and never modify it.
      return transformed(getThreeHalvesBackThenInvertedMatrix());
   }
   // ============================== end of method threeHalvesBackThenInverted =================

   /**
    * Returns the matrix for three halves back then inverted.
    * The returned {@link NorthEastTriangleMatrix} must not be modified.
    *
    * @return the matrix for three halves back then inverted.
    * @see #threeHalvesBackThenInverted()
    */
   public abstract @NotNull NorthEastTriangleMatrix getThreeHalvesBackThenInvertedMatrix();
   // ============================== end of method getThreeHalvesBackThenInvertedMatrix ======================

   @Override
   public @NotNull ForwardDifference<P, MP> oneHalfBackThenInverted() {
      // The same pattern as the other steps: the step's meaning lies entirely in the matrix the
      // subclass returns.
      return transformed(getOneHalfBackThenInvertedMatrix());
   }
   // ============================== end of method oneHalfBackThenInverted =================

   /**
    * Returns the matrix for one half back then inverted.
    * The returned {@link NorthEastTriangleMatrix} must not be modified.
    *
    * @return the matrix for one half back then inverted.
    * @see #oneHalfBackThenInverted()
    */
   public abstract @NotNull NorthEastTriangleMatrix getOneHalfBackThenInvertedMatrix();
   // ============================== end of method getOneHalfBackThenInvertedMatrix ======================

   @Override
   public @NotNull ForwardDifference<P, MP> oneHalfForwardThenInverted() {
      return transformed(getOneHalfForwardThenInvertedMatrix());
   }
   // ============================== end of method oneHalfForwardThenInverted =====================

   /**
    * Returns the matrix for one half forward then inverted.
    * The returned {@link NorthEastTriangleMatrix} must not be modified.
    *
    * @return the matrix for one half forward then inverted.
    * @see #oneHalfForwardThenInverted()
    */
   public abstract @NotNull NorthEastTriangleMatrix getOneHalfForwardThenInvertedMatrix();
   // ============================== end of method getOneHalfForwardThenInvertedMatrix ======================

   @Override
   public @NotNull ForwardDifference<P, MP> oneQuarterBackThenHalfInverted() {
      // The quarter steps use their own matrices, which are separate from the half-step ones.
      return transformed(getOneQuarterBackThenHalfInvertedMatrix());
   }
   // ============================== end of method oneQuarterBackThenHalfInverted ==================

   /**
    * Returns the matrix for one quarter back then half inverted.
    * The returned {@link NorthEastTriangleMatrix} must not be modified.
    *
    * @return the matrix for one quarter back then half inverted.
    * @see #oneQuarterBackThenHalfInverted()
    */
   public abstract @NotNull NorthEastTriangleMatrix getOneQuarterBackThenHalfInvertedMatrix();
   // ============================== end of method getOneQuarterBackThenHalfInvertedMatrix ======================

   @Override
   public @NotNull ForwardDifference<P, MP> oneQuarterForwardThenHalfInverted() {
      return transformed(getOneQuarterForwardThenHalfInvertedMatrix());
   }
   // ============================== end of method oneQuarterForwardThenHalfInverted =====================

   /**
    * Returns the matrix for one quarter forward then half inverted.
    * The returned {@link NorthEastTriangleMatrix} must not be modified.
    *
    * @return the matrix for one quarter forward then half inverted.
    * @see #oneQuarterForwardThenHalfInverted()
    */
   public abstract @NotNull NorthEastTriangleMatrix getOneQuarterForwardThenHalfInvertedMatrix();
   // ============================== end of method getOneQuarterForwardThenHalfInvertedMatrix ===========
}
// =============================== end of class AbstractBasicForwardDifference =============================
