package de.torrino.geom;

/**
 * Units in which an {@link Angle} can be expressed.
 */
public enum AngleUnit
{
    /** Degrees, a full circle has 360 of them. */
    Degrees(360.0),
    /** Radians, a full circle has 2&pi; of them. */
    Radians(2.0 * Math.PI);

    /** The size of a full circle in radians. */
    public static final double FULL_CIRCLE_RADIANS = 2.0 * Math.PI;

    /** The size of a full circle in this unit. */
    public final double fullCircle;

    /**
     * fullCircle is measured in this unit itself, so for Radians it equals FULL_CIRCLE_RADIANS.
     */
    AngleUnit(double fullCircle)
    {
        this.fullCircle = fullCircle;
    }
}
