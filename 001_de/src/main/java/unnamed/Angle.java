package unnamed;

/** Represents an angle together with its unit, so that values in degrees, radians or gradians are kept without conversion loss. */
public final class Angle {
    public static final Angle ZERO_DEGREES = new Angle(0, AngleUnit.Degrees);
    public static final Angle ZERO_RADIANS = new Angle(0, AngleUnit.Radians);
    public static final Angle ZERO_GRADIANS = new Angle(0, AngleUnit.Gradians);
    public static final Angle RIGHT_ANGLE_DEGREES = new Angle(90, AngleUnit.Degrees);
    public static final Angle RIGHT_ANGLE_RADIANS = new Angle(Math.PI / 2, AngleUnit.Radians);
    public static final Angle RIGHT_ANGLE_GRADIANS = new Angle(100, AngleUnit.Gradians);
    public static final Angle STRAIGHT_DEGREES = new Angle(180, AngleUnit.Degrees);
    public static final Angle STRAIGHT_RADIANS = new Angle(Math.PI, AngleUnit.Radians);
    public static final Angle STRAIGHT_GRADIANS = new Angle(200, AngleUnit.Gradians);
    public static final Angle THREE_QUARTER_DEGREES = new Angle(270, AngleUnit.Degrees);
    public static final Angle THREE_QUARTER_RADIANS = new Angle(3 * Math.PI / 2, AngleUnit.Radians);
    public static final Angle THREE_QUARTER_GRADIANS = new Angle(300, AngleUnit.Gradians);
    public static final Angle FULL_DEGREES = new Angle(AngleUnit.Degrees.fullCircle, AngleUnit.Degrees);
    public static final Angle FULL_RADIANS = new Angle(AngleUnit.Radians.fullCircle, AngleUnit.Radians);
    public static final Angle FULL_GRADIANS = new Angle(AngleUnit.Gradians.fullCircle, AngleUnit.Gradians);

    /**
     * The value stays in its own unit; conversion happens only on request.
     */
    public final double value;
    public final AngleUnit unit;

    public Angle(final double value, final AngleUnit unit) {
        this.value = value;
        this.unit = unit;
    }

    /**
     * Gets the value expressed in the given unit.
     * @param target The angle unit to get the value in.
     * @return The value of this angle expressed in target units.
     */
    public double valueIn(final AngleUnit target) { return target.convertFrom(value, this.unit); }

    /** Cosine of this angle. */
    public double cos() { return unit.cos(value); }
    /** Sine of this angle. */
    public double sin() { return unit.sin(value); }
    /** Tangent of this angle. */
    public double tan() { return unit.tan(value); }
    /** Subtracts the given angle from this one. */
    public Angle minus(final Angle s) {
        // A zero angle minus s gives -s in s's unit, so the result's unit can differ from this
        // one. Subtracting a zero angle returns this same instance.
        if (this.value == 0) return new Angle(-s.value, s.unit);
        if (s.value == 0) return this;
        // Otherwise the result keeps this angle's unit.
        return new Angle(this.value - s.valueIn(this.unit), this.unit);
    }
    /** Converts this angle to degrees. */
    public double getDegrees() { return valueIn(AngleUnit.Degrees); }
    /** Converts this angle to radians. */
    public double getRadians() { return valueIn(AngleUnit.Radians); }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Angle that = (Angle)o;
        // Angles in different units are equal only when their radian values are the same double,
        // e.g. 180° equals Math.PI only if the conversion lands exactly on it. Double.compare also
        // tells 0.0 from -0.0.
        return Double.compare(valueIn(AngleUnit.Radians), that.valueIn(AngleUnit.Radians)) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes the same radian value that equals compares, keeping the two consistent.
        final long temp = Double.doubleToLongBits(valueIn(AngleUnit.Radians));
        return (int) (temp ^ (temp >>> 32));
    }

    @Override
    public String toString() { return getDegrees() + "°"; }

    public static Angle fromDegrees(final double degrees) {
        // Exact matches return shared constants, so equal inputs can yield the same instance.
        if (degrees == 0) return ZERO_DEGREES;
        if (degrees == 90) return RIGHT_ANGLE_DEGREES;
        if (degrees == 180) return STRAIGHT_DEGREES;
        if (degrees == 270) return THREE_QUARTER_DEGREES;
        if (degrees == 360) return FULL_DEGREES;
        return new Angle(degrees, AngleUnit.Degrees);
    }

    public static Angle fromRadians(final double radians) {
        if (radians == 0) return ZERO_RADIANS;
        // Only the exact double results of these expressions match; any other value, however
        // close, gets a new Angle.
        if (radians == Math.PI / 2) return RIGHT_ANGLE_RADIANS;
        if (radians == Math.PI) return STRAIGHT_RADIANS;
        if (radians == 3 * Math.PI / 2) return THREE_QUARTER_RADIANS;
        if (radians == 2 * Math.PI) return FULL_RADIANS;
        return new Angle(radians, AngleUnit.Radians);
    }

    /**
     * Performs the asin() method in the interval [-1.0, 1.0] and translates the result to an angle in the range [-90°, 90°].
     * This is the arc sine, hence an inverted sine.
     * @param d The double in [-1.0, 1.0]
     * @return The asin() result for the given value, translated into an angle.
     */
    public static Angle fromSine(final double d) {
        if (d < -1 || d > 1) throw new IllegalArgumentException("Not in allowed range [-1.0, 1.0]: " + d);
        return fromRadians(Math.asin(d));
    }

    /**
     * Performs the atan2() method and translates the result to an angle.
     * This is an inverted tangent, hence the arc tangent.
     * @param x The first parameter of the atan2() method
     * @param y The second parameter of the atan2() method
     * @return The atan2() result for the given values, translated into an angle.
     */
    public static Angle fromAtan2(final double x, final double y) {
        // Both zero is rejected, where Math.atan2 would return 0.
        if (x == 0 && y == 0) throw new IllegalArgumentException("Both x and y are 0!");
        // Math.atan2 takes the ordinate first, so the result's tangent is x / y; (1, 0) gives 90°.
        return fromRadians(Math.atan2(x, y));
    }
}
