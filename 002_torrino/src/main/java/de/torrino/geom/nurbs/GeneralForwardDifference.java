package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;

/**
 * A general implementation of a {@link ForwardDifference}.
 */
public abstract class GeneralForwardDifference<P extends Coordinates, MP extends MutableCoordinates> implements ForwardDifference<P, MP> {

  @NotNull
  protected final PointAccess<P, MP, ?, ?, ?> pointAccess;

  protected double parameter;
  protected final double stepSize;
  @NotNull
  protected final Indexable<MP> differences;

  /**
   * Creates a <b>mutable</b> forward difference.
   *
   * @param access     the point access (to copy the {@code finiteDifferences})
   * @param parameter  the parameter for the first difference (= the value!)
   * @param stepSize   the stepping parameter size
   * @param finiteDifferences points describing the finite differences
   */
  protected GeneralForwardDifference(final @NotNull PointAccess<P, MP, ?, ?, ?> access, final double parameter, final double stepSize,
                                     final @NotNull Coordinates... finiteDifferences) {
    // Copies are made because forward() and backward() change the differences in place, so the
    // caller's points stay untouched.
    this(access, parameter, stepSize, fromImmutable(access, Indexable.viewArray(finiteDifferences)));
  }

  /**
   * Creates a forward difference. If {@code differences} is a view of an {@link java.util.List},
   * structural modifications break the calculation. The array behind the {@link Indexable} must
   * not be changed!
   *
   * @param pointAccess the point access (more or less the "this pointer")
   * @param parameter  the parameter for the first difference
   * @param stepSize   the stepping parameter size
   * @param differences points describing the finite differences
   */
  protected GeneralForwardDifference(final @NotNull PointAccess<P, MP, ?, ?, ?> pointAccess, final double parameter, final double stepSize,
                                     final @NotNull Indexable<MP> differences) {
    // One difference is the minimum and gives degree 0, so getDegree() is never negative.
    if (differences.isEmpty()) throw new IllegalArgumentException("Need at least 1 difference!");
    this.pointAccess = pointAccess;
    this.parameter = parameter;
    this.stepSize = stepSize;
    this.differences = differences;
  }

  /**
   * Creates mutable copies of the given immutable points.
   *
   * @param access the point access
   * @param immutablePoints the immutable points
   */
  protected static @NotNull <MPT extends MutableCoordinates> Indexable<MPT> fromImmutable(final @NotNull PointAccess<?, MPT, ?, ?, ?> access, final @NotNull Indexable<? extends Coordinates> immutablePoints) {
    final MutableCoordinates[] result = access.makeMutPointArray(immutablePoints.size());
    for (int i = result.length-1; i >= 0; i--) {
      result[i] = access.makeMutablePoint();
      //noinspection unchecked
      result[i].setFrom(immutablePoints.get(i));
    }
    //noinspection unchecked
    return Indexable.viewArray((MPT[])result);
  }

  @Override
  public @NotNull PointAccess<P, MP, ?, ?, ?> getPointAccess() {
    return pointAccess;
  }

  @Override
  public int getDegree() {
    // Degree n needs n+1 entries: the value followed by n differences.
    return differences.size()-1;
  }

  @Override
  public double getStepSize() {
    return stepSize;
  }

  @Override
  public double getCurrentParameter() {
    return parameter;
  }

  /**
   * What this really returns depends on the implementing class!
   */
  @Override
  public @NotNull MP getCurrentValue() {
    return differences.get(0);
  }

  @Override
  public void forward() {
    // The descending order is needed because each entry adds its successor after that successor
    // was updated. Example for t² at t=2 with step 1, stored as {4, 3, 2}: entry 1 becomes 5 and
    // entry 0 becomes 9, the value at t=3.
    for (int i = differences.size()-2; i >= 0; i--) {
      pointAccess.directAdd(differences.get(i), differences.get(i+1));
    }
    parameter += stepSize;
  }

  @Override
  public void backward() {
    parameter -= stepSize;
    int i,n;
    // The ascending order exactly reverses forward(), because each entry subtracts its successor
    // while that successor still holds its updated value.
    for (i = 0, n = differences.size()-1; i < n; i++) {
      pointAccess.directSubtract(differences.get(i), differences.get(i+1));
    }
  }

}
