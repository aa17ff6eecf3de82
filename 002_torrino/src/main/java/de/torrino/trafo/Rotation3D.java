package de.torrino.trafo;

import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;

/**
 * A 3D rotation around an axis through the origin. Looking against the axis direction, the rotation
 * is counterclockwise for positive angles.
 */
public class Rotation3D extends AbstractBasicTransformation3D {
  private static final long serialVersionUID = 3530457386133062219L;

  /** Rotation by 0 degrees. */
  public static final Rotation3D NO_ROTATION = new Rotation3D(Angle.ZERO_RADIANS, IVector3D.Z_AXIS);

  private final Angle angle;
  private final IVector3D axis;
  private final Matrix3X3 matrix;

  /**
   * @param angle rotation angle
   * @param axis  rotation axis, need not be normalized
   */
  public Rotation3D(@NotNull Angle angle, @NotNull IVector3D axis) {
    this.angle = angle;
    // The axis is normalized once, here, so the Rodrigues formula below may assume a unit vector
    // and getAxis returns the normalized axis.
    this.axis = axis.getNormalized();
    // Rodrigues: R = cos·I + sin·[k]x + (1 - cos)·k·kT for the unit axis k
    final double cos = angle.cos();
    final double sin = angle.sin();
    final double t = 1 - cos;
    final double x = this.axis.getX();
    final double y = this.axis.getY();
    final double z = this.axis.getZ();
    // A zero axis has no direction, so the rotation falls back to the identity matrix while the
    // angle is still kept. For example, 90 degrees around z gives cos = 0, sin = 1 and t = 1, so
    // the rows are (0, -1, 0), (1, 0, 0), (0, 0, 1) and the x axis maps to the y axis.
    matrix = this.axis.isZero()
        ? new Matrix3X3()
        : new Matrix3X3(cos + t * x * x,     t * x * y - sin * z, t * x * z + sin * y,
                        t * x * y + sin * z, cos + t * y * y,     t * y * z - sin * x,
                        t * x * z - sin * y, t * y * z + sin * x, cos + t * z * z);
  }

  /**
   * @param angle rotation angle
   * @param ax    x of the rotation axis
   * @param ay    y of the rotation axis
   * @param az    z of the rotation axis
   */
  public Rotation3D(@NotNull Angle angle, double ax, double ay, double az) {
    this(angle, new ImmutableVector3D(ax, ay, az));
  }

  @NotNull
  public Angle getAngle() {
    return angle;
  }

  /** @return the normalized rotation axis */
  @NotNull
  public IVector3D getAxis() {
    return axis;
  }

  /** @return the rotation matrix */
  @NotNull
  public Matrix3X3 getMatrix() {
    return matrix;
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
    return 0;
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
    return 0;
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
    return 0;
  }

  @Override
  public double getWX() {
    return 0;
  }

  @Override
  public double getWY() {
    return 0;
  }

  @Override
  public double getWZ() {
    return 0;
  }

  @Override
  public double getWW() {
    return 1;
  }

  @Override
  public double getDeterminant() {
    // A rotation matrix has determinant 1, so a constant is returned instead of computing it from
    // the rounded elements.
    return 1;
  }

  @NotNull
  @Override
  public Transformation3D getInverse() {
    // The inverse is the same axis with the inverted angle, which avoids a general matrix
    // inversion. The axis is already normalized.
    return new Rotation3D(angle.invert(), axis);
  }
}
