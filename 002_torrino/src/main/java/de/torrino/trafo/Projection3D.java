package de.torrino.trafo;

import de.torrino.annotation.NotNull;

/**
 * A projective 3D transformation: the identity with the last matrix row {@code (wx, wy, wz, ww)}.
 * A point p is mapped to {@code p / (n·p + ww)} with {@code n = (wx, wy, wz)}.
 */
public class Projection3D extends AbstractBasicTransformation3D {
  private static final long serialVersionUID = -6893366524212542391L;

  private final double wx;
  private final double wy;
  private final double wz;
  private final double ww;

  /**
   * Any values are accepted. A projection with ww = 0 has determinant 0 and cannot be inverted.
   */
  public Projection3D(double wx, double wy, double wz, double ww) {
    this.wx = wx;
    this.wy = wy;
    this.wz = wz;
    this.ww = ww;
  }

  /**
   * @param planeNormal first three elements of the last row
   * @param ww          last element of the last row
   */
  public Projection3D(@NotNull Coordinates3D planeNormal, double ww) {
    this(planeNormal.getX(), planeNormal.getY(), planeNormal.getZ(), ww);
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
  public double getXZ() {
    return 0;
  }

  @Override
  public double getXW() {
    return 0;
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
  public double getYZ() {
    return 0;
  }

  @Override
  public double getYW() {
    return 0;
  }

  @Override
  public double getZX() {
    return 0;
  }

  @Override
  public double getZY() {
    return 0;
  }

  @Override
  public double getZZ() {
    return 1;
  }

  @Override
  public double getZW() {
    return 0;
  }

  @Override
  public double getWX() {
    return wx;
  }

  @Override
  public double getWY() {
    return wy;
  }

  @Override
  public double getWZ() {
    return wz;
  }

  @Override
  public double getWW() {
    return ww;
  }

  @Override
  public double getDeterminant() {
    return ww;
  }
}
