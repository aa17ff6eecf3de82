package de.torrino.ac.model.standard.spatial;

import unnamed.NumberUtil;

/**
* Internal structure to represent ordered values to specify parameters of camera clipping operation.
*/
public class ClipInterval {
  /**
   * The default [0, 1] covers exactly the segment from start to start plus direction.
   */
  double minParam = 0;
  double maxParam = 1;

  protected ClipInterval() {
  }

    void reset() {
        minParam = 0;
        maxParam = 1;
    }

    /**
     * Sets the range between the minimum and infinity.
     * @param uncutMin If this is {@code true}, the minimum is negative infinity, otherwise zero.
     */
    void setInfinite(boolean uncutMin) {
        // With uncutMin false the range is a ray starting at 0; otherwise it is an infinite line.
        minParam = uncutMin ? Double.NEGATIVE_INFINITY : 0;
        maxParam = Double.POSITIVE_INFINITY;
    }

    boolean isFinite() {
        return NumberUtil.isFinite(minParam) && NumberUtil.isFinite(maxParam);
    }
}
