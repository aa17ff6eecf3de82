/*
 * A pure translation as an affine transformation: the linear part is fixed at identity and only
 * the w column holds (dx, dy), so points move while vectors stay unchanged. Concatenating two
 * translations or inverting one stays a translation.
 */
package de.torrino.trafo;

import de.torrino.annotation.NotNull;

/**
 * A 2D translation by (dx, dy).
 */
public class Translation2D extends AbstractBasicTransformation2D {
  private static final long serialVersionUID = 7953785163385404913L;

  private final double dx;
  private final double dy;

  public Translation2D(double dx, double dy) {
    this.dx = dx;
    this.dy = dy;
  }

  public double getDeltaX() {
    return dx;
  }

  public double getDeltaY() {
    return dy;
  }

  @Override
  public double getXX() {
    return 1;
  }

  @Override
  public double getXY() {
    return 0;
  }

  @Override
  public double getXW() {
    return dx;
  }

  @Override
  public double getYX() {
    return 0;
  }

  @Override
  public double getYY() {
    return 1;
  }

  @Override
  public double getYW() {
    return dy;
  }

  @NotNull
  @Override
  public IPoint2D mult(@NotNull IPoint2D point) {
    return point.plus(dx, dy);
  }

  @NotNull
  @Override
  public IVector2D mult(@NotNull IVector2D vector) {
    return vector;
  }

  /**
   * Translations commute, so this·t and t·this both add the offsets: (1,2) with (3,-2) gives a
   * translation by (4,0), and offsets summing to (0,0) give IDENTITY through createTranslation.
   */
  @Override
  public Transformation2D specialMultRight(@NotNull Translation2D translation) {
    return Transformation2D.createTranslation(dx + translation.dx, dy + translation.dy);
  }

  @Override
  public Transformation2D specialMultLeft(@NotNull Translation2D translation) {
    return specialMultRight(translation);
  }

  @Override
  public double getDeterminant() {
    return 1;
  }

  /**
   * Negating both offsets undoes the move; never null, since the determinant is always 1.
   */
  @Override
  public Transformation2D getInverse() {
    return new Translation2D(-dx, -dy);
  }
}
