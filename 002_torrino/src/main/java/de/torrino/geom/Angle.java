package de.torrino.geom;

import de.torrino.annotation.NotNull;

import java.io.Serializable;
import java.util.Comparator;

/**
 * An immutable angle which keeps the unit it was created in, so values given in degrees
 * stay exact and are only converted on request.
 */
public final class Angle implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** The length of a period in radians. */
    public static final double PERIOD_RADIANS = AngleUnit.FULL_CIRCLE_RADIANS;

    public static final Angle ZERO_DEGREES = new Angle(0.0, AngleUnit.Degrees);
    public static final Angle ZERO_RADIANS = new Angle(0.0, AngleUnit.Radians);
    public static final Angle QUARTER_CIRCLE_DEGREES = new Angle(90.0, AngleUnit.Degrees);
    public static final Angle QUARTER_CIRCLE_RADIANS = new Angle(0.5 * Math.PI, AngleUnit.Radians);
    public static final Angle HALF_CIRCLE_DEGREES = new Angle(180.0, AngleUnit.Degrees);
    public static final Angle HALF_CIRCLE_RADIANS = new Angle(Math.PI, AngleUnit.Radians);
    public static final Angle FULL_CIRCLE_DEGREES = new Angle(360.0, AngleUnit.Degrees);
    public static final Angle FULL_CIRCLE_RADIANS = new Angle(PERIOD_RADIANS, AngleUnit.Radians);

    /** Compares angles by their plain values, without any normalization into one period. */
    public static final Comparator<Angle> NAIVE_COMPARATOR = (a1, a2) -> Double.compare(a1.radians(), a2.radians());

    private final double value;
    @NotNull
    private final AngleUnit unit;

    private Angle(double value, @NotNull AngleUnit unit)
    {
        this.value = value;
        this.unit = unit;
    }

    /**
     * Creates an angle from a value in degrees.
     * @param degrees the angle in degrees
     * @return the angle
     */
    @NotNull
    public static Angle degrees(double degrees)
    {
        // -0.0 == 0.0, so negative zero also maps to the shared ZERO_DEGREES constant.
        return degrees == 0.0 ? ZERO_DEGREES : new Angle(degrees, AngleUnit.Degrees);
    }

    /**
     * Creates an angle from a value in radians.
     * @param radians the angle in radians
     * @return the angle
     */
    @NotNull
    public static Angle radians(double radians)
    {
        // -0.0 also maps to the shared ZERO_RADIANS constant.
        return radians == 0.0 ? ZERO_RADIANS : new Angle(radians, AngleUnit.Radians);
    }

    /**
     * Returns the angle of the direction {@code (x, y)} as given by {@link Math#atan2(double, double)}.
     * @param y the y part of the direction
     * @param x the x part of the direction
     * @return the angle in the range [-&pi;, &pi;]
     */
    @NotNull
    public static Angle atan2(double y, double x)
    {
        return radians(Math.atan2(y, x));
    }

    /**
     * Returns the angle of the direction {@code (x, y)}, or the fallback if both are 0.
     * @param y        the y part of the direction
     * @param x        the x part of the direction
     * @param fallback returned for the zero direction which has no angle
     * @return the angle in the range [-&pi;, &pi;], or {@code fallback}
     */
    @NotNull
    public static Angle atan2(double y, double x, @NotNull Angle fallback)
    {
        // Math.atan2 would return 0 or ±π here, depending on the signs of the zeros, so the zero
        // direction gets the fallback instead.
        return x == 0.0 && y == 0.0 ? fallback : atan2(y, x);
    }

    /**
     * Returns the arc cosine of the given value.
     * @param cos the cosine, in [-1, 1]
     * @return the angle in the range [0, &pi;]
     */
    @NotNull
    public static Angle acos(double cos)
    {
        // Math.acos gives NaN outside [-1, 1], so the angle is then NaN.
        return radians(Math.acos(cos));
    }

    /** @return this angle in radians */
    public double radians()
    {
        // Degrees are converted on every call; the stored degree value itself stays exact.
        return unit == AngleUnit.Radians ? value : Math.toRadians(value);
    }

    /** @return this angle in degrees */
    public double degrees()
    {
        return unit == AngleUnit.Degrees ? value : Math.toDegrees(value);
    }

    /**
     * Returns this angle in the given unit.
     * @param angleUnit the unit
     * @return the value in that unit
     */
    public double getAngle(@NotNull AngleUnit angleUnit)
    {
        return angleUnit == AngleUnit.Degrees ? degrees() : radians();
    }

    public double sin()
    {
        // exact values for the multiples of 90 degrees
        if (unit == AngleUnit.Degrees && value % 90.0 == 0.0)
        {
            // Infinite or NaN values fail the % test above and use Math.sin. Example: -270 gives
            // quarter turn -3, floorMod gives 1, and the sine is 1.
            return EXACT_SINES[(int) Math.floorMod((long) (value / 90.0), 4L)];
        }
        return Math.sin(radians());
    }

    public double cos()
    {
        if (unit == AngleUnit.Degrees && value % 90.0 == 0.0)
        {
            // The cosine is the sine a quarter turn later, hence +1. Example: 180 gives index 3,
            // so the cosine is -1.
            return EXACT_SINES[(int) Math.floorMod((long) (value / 90.0) + 1L, 4L)];
        }
        return Math.cos(radians());
    }

    /**
     * Sines at 0, 90, 180 and 270 degrees, indexed by quarter turns.
     */
    private static final double[] EXACT_SINES = { 0.0, 1.0, 0.0, -1.0 };

    public double tan()
    {
        // At 90 or 270 degrees the exact cosine 0.0 makes this +Infinity or -Infinity rather than
        // a huge finite value.
        return sin() / cos();
    }

    /**
     * Adds an angle.
     * @param other the angle to add
     * @return the sum, in the unit of this angle
     */
    @NotNull
    public Angle plus(@NotNull Angle other)
    {
        // With a zero operand the other one is returned as it is, so the result keeps that
        // operand's unit, not necessarily this one.
        if (other.value == 0.0) return this;
        if (value == 0.0) return other;
        // other is converted into this unit first; e.g. 90° plus π/2 rad gives 180°.
        return new Angle(value + other.getAngle(unit), unit);
    }

    /**
     * Subtracts an angle.
     * @param other the angle to subtract
     * @return the difference, in the unit of this angle
     */
    @NotNull
    public Angle minus(@NotNull Angle other)
    {
        if (other.value == 0.0) return this;
        // Unlike plus there is no shortcut for a zero this, so the result is always in this unit.
        return new Angle(value - other.getAngle(unit), unit);
    }

    /**
     * Multiplies this angle.
     * @param factor the factor
     * @return the scaled angle
     */
    @NotNull
    public Angle mult(double factor)
    {
        return new Angle(value * factor, unit);
    }

    /**
     * Returns the ratio between this angle and another.
     * @param other the other angle
     * @return {@code this / other}
     */
    public double div(@NotNull Angle other)
    {
        // Independent of the units, e.g. 180° divided by π/2 rad gives 2. A zero divisor yields
        // Infinity or NaN.
        return value / other.getAngle(unit);
    }

    /** @return the absolute value of this angle */
    @NotNull
    public Angle abs()
    {
        return value < 0.0 ? new Angle(-value, unit) : this;
    }

    /** @return the negated angle */
    @NotNull
    public Angle invert()
    {
        // Zero returns this, so no -0.0 angle is created here.
        return value == 0.0 ? this : new Angle(-value, unit);
    }

    /**
     * Restricts this angle to at most one full circle.
     * @param signed {@code true} to restrict to [-full circle, full circle], {@code false} for [0, full circle]
     * @return this angle if it lies in the range, otherwise the nearest range end
     */
    @NotNull
    public Angle clamped(boolean signed)
    {
        // The bounds are taken in this angle's own unit, so the check needs no conversion.
        final double min = signed ? -unit.fullCircle : 0.0;
        if (value < min)
        {
            return new Angle(min, unit);
        }
        return value > unit.fullCircle ? new Angle(unit.fullCircle, unit) : this;
    }

    /** @return {@code true} if this angle is 0 */
    public boolean isZero()
    {
        return value == 0.0;
    }

    /**
     * Returns this angle mapped into [0, full circle[.
     * @return the normalized angle, in the unit of this angle
     */
    @NotNull
    public Angle normalized()
    {
        return normalized(false);
    }

    /**
     * Returns this angle mapped into one period.
     * @param signed {@code true} for the range ]-half circle, half circle], {@code false} for [0, full circle[
     * @return the normalized angle, in the unit of this angle
     */
    @NotNull
    public Angle normalized(boolean signed)
    {
        final double full = unit.fullCircle;
        // Java's % keeps the sign of the dividend. For example, -90 % 360 is -90, and adding 360
        // gives 270; with signed, that becomes -90 again.
        double v = value % full;
        if (v < 0.0)
        {
            v += full;
        }
        // Exactly half a circle stays positive, matching the range ]-half circle, half circle].
        if (signed && v > 0.5 * full)
        {
            v -= full;
        }
        // Returns this when the value is already in range, avoiding a new object.
        return v == value ? this : new Angle(v, unit);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof Angle)) return false;
        final Angle that = (Angle) o;
        // Same units compare raw values; mixed units compare after converting to radians, so
        // equality depends on how that conversion rounds.
        return that.unit == unit ? Double.compare(that.value, value) == 0 : Double.compare(that.radians(), radians()) == 0;
    }

    @Override
    public int hashCode()
    {
        // Hashes the radians so angles equal across units also hash alike.
        return Double.hashCode(radians());
    }

    @Override
    public String toString()
    {
        return unit == AngleUnit.Degrees ? value + "°" : value + "rad";
    }
}
