package unnamed;

/**
 * Units of angle measurement.
 */
public enum AngleUnit {
	/** One degree or one 360th of a circle (360 degrees). */
	Degrees(360),
	/** One radian; a whole circle has 2 PI radians. */
	Radians(2*Math.PI),
	/** One 400th of a circle. */
	Gradians(400);

	/** Number of units in the whole circle. */
	public final double fullCircle;

	/**
	 * Number of degrees in the whole circle.
	 */
	public static final double FULL_CIRCLE_DEGREES = Degrees.fullCircle;

	/**
	 * A double approximation to 2 * PI.
	 */
	public static final double FULL_CIRCLE_RADIANS = Radians.fullCircle;

	/**
	 * Number of gradians in the whole circle.
	 */
	public static final double FULL_CIRCLE_GRADIANS = Gradians.fullCircle;

	/**
	 * fullCircle is the number of this unit in one full turn. Every conversion is derived from it,
	 * so a new unit needs only this value.
	 */
	private AngleUnit(final double fullCircle) {
		this.fullCircle = fullCircle;
	}

	/**
	 * Converts x from this {@code AngleUnit} to the {@code target} {@code AngleUnit}.
	 * Trivial, if x coordinate is already in desired units.
	 * @param x a number of the appropriate degrees, radians or gradians
	 * @param target one of the degrees, radians or gradians {@code AngleUnit}s.
	 * @return a number of degrees, radians or gradians as of {@code target}.
	 */
	public double convertTo(final double x, final AngleUnit target) {
		// This unit is the source. convertFrom below is the same call with source and target
		// swapped.
		return AngleUnit.convert(x, this, target);
	}

	/**
	 * Converts x from the {@code source} {@code AngleUnit} to this {@code AngleUnit} units.
	 * Trivial, if x coordinate is already in desired units.
	 * @param x a number of the appropriate degrees, radians or gradians coordinate
	 * @param source one of the degrees, radians or gradians {@code AngleUnit}s.
	 * @return a number of degrees, radians or gradians as of this {@code AngleUnit}s.
	 */
	public double convertFrom(final double x, final AngleUnit source) {
		return AngleUnit.convert(x, source, this);
	}

	/**
	 * Returns a cosine of the value x of this {@code AngleUnit} units.
	 * @param x a value in the appropriate degrees, radians or gradians.
	 * @return a cosine value of x.
	 */
	public double cos(final double x) {
		// Math.cos takes radians, so x is converted first. For Radians the conversion returns x
		// unchanged.
		return Math.cos(convertTo(x, Radians));
	}

	/**
	 * Returns a sine of the value x of this {@code AngleUnit} units.
	 * @param x a value in the appropriate degrees, radians or gradians.
	 * @return a sine value of x.
	 */
	public double sin(final double x) {
		// Same conversion as cos. Radians pass through without scaling.
		return Math.sin(convertTo(x, Radians));
	}

	/**
	 * Returns a tangent of the value x of this {@code AngleUnit} units.
	 * @param x a value in the appropriate degrees, radians or gradians.
	 * @return a tangent value of x.
	 */
	public double tan(final double x) {
		// Converted to radians first. Values near a quarter turn give very large results rather
		// than an error.
		return Math.tan(convertTo(x, Radians));
	}

	/**
	 * Converts x from {@code from} {@code AngleUnit} to the {@code to} {@code AngleUnit}.
	 * Trivial, if x coordinate is already in desired units.
	 * @param x a number in the specified AngleUnit.
	 * @param from one of the degrees, radians or gradians {@code AngleUnit}s.
	 * @param to one of the degrees, radians or gradians {@code AngleUnit}s.
	 * @return a number of the {@code to} units.
	 */
	public static double convert(final double x, final AngleUnit from, final AngleUnit to) {
		// ignore unit conversion between the same units:
		if (from == to)
			return x;
		// Scales through the whole-circle sizes, so only their ratio matters. For example, 90
		// degrees to gradians is 90 * 400 / 360 = 100.
		return x * to.fullCircle / from.fullCircle;
	}
}
