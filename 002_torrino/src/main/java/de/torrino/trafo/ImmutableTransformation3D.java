/*
 * Wraps a 4x4 matrix as a 3D transformation whose values stay fixed, with every getter,
 * getComponents included, delegating to the held Matrix4X4. The constructor either takes a private
 * copy or shares the caller's matrix. Only the copy keeps the values fixed, since Matrix4X4 has
 * setters; the shared form relies on the caller leaving it alone.
 */
package de.torrino.trafo;

import de.torrino.annotation.NotNull;

/**
 * A general 3D transformation which never changes.
 */
public final class ImmutableTransformation3D extends AbstractBasicTransformation3D {
  private static final long serialVersionUID = 8305496186406917455L;

  /**
   * The only state and never reassigned, but its elements still change if the caller keeps and
   * edits a matrix passed with copy false.
   */
  private final Matrix4X4 matrix;

  /**
   * @param matrix matrix of this transformation
   * @param copy   {@code true}: copy the matrix, {@code false}: use it, so the caller must not
   *               change it afterwards
   */
  public ImmutableTransformation3D(@NotNull Matrix4X4 matrix, boolean copy) {
    // new Matrix4X4(matrix) is built from matrix.getComponents(), which for a Matrix4X4 returns a
    // clone, so the copy owns its own array.
    this.matrix = copy ? new Matrix4X4(matrix) : matrix;
  }

  @NotNull
  @Override
  public double[] getComponents() {
    // Matrix4X4.getComponents returns a clone of its 16 row-major values, so a caller editing the
    // result does not alter this transformation.
    return matrix.getComponents();
  }

  @Override
  public double getXX() {
    return matrix.getXX();
  }

  @Override
  public double getXY() {
    return matrix.getXY();
  }

  @Override
  public double getXZ() {
    return matrix.getXZ();
  }

  @Override
  public double getXW() {
    return matrix.getXW();
  }

  @Override
  public double getYX() {
    return matrix.getYX();
  }

  @Override
  public double getYY() {
    return matrix.getYY();
  }

  @Override
  public double getYZ() {
    return matrix.getYZ();
  }

  @Override
  public double getYW() {
    return matrix.getYW();
  }

  @Override
  public double getZX() {
    return matrix.getZX();
  }

  @Override
  public double getZY() {
    return matrix.getZY();
  }

  @Override
  public double getZZ() {
    return matrix.getZZ();
  }

  @Override
  public double getZW() {
    return matrix.getZW();
  }

  @Override
  public double getWX() {
    return matrix.getWX();
  }

  @Override
  public double getWY() {
    return matrix.getWY();
  }

  @Override
  public double getWZ() {
    return matrix.getWZ();
  }

  @Override
  public double getWW() {
    return matrix.getWW();
  }
}
