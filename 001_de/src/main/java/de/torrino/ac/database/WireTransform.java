package de.torrino.ac.database;

import unnamed.Vec3;

/**
 * Immutable holder of the transformation attached to a cached wire of an ACIS based entity: the
 * three axes, the translation, the scale and whether it rotates, reflects or shears.
 */
public final class WireTransform {
  private final Vec3 xAxis;
  private final Vec3 yAxis;
  private final Vec3 zAxis;
  private final Vec3 translation;
  private final double scale;
  private final boolean rotating;
  private final boolean reflecting;
  private final boolean shearing;

  /**
   * The vectors are kept by reference and not checked; the three flags are stored as given, not
   * derived from the axes or scale.
   */
  public WireTransform(Vec3 xAxis, Vec3 yAxis, Vec3 zAxis, Vec3 translation, double scale, boolean rotating,
      boolean reflecting, boolean shearing) {
    this.xAxis = xAxis;
    this.yAxis = yAxis;
    this.zAxis = zAxis;
    this.translation = translation;
    this.scale = scale;
    this.rotating = rotating;
    this.reflecting = reflecting;
    this.shearing = shearing;
  }
}
