package de.torrino.trafo;

/**
 * A 2D point whose coordinates can be changed.
 */
public interface IMutablePoint2D extends IPoint2D {
  /**
   * Set the coordinates.
   * @param x new x coordinate
   * @param y new y coordinate
   */
  void setFrom(double x, double y);
}
