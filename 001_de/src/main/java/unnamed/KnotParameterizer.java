package unnamed;

import java.util.List;

/**
 * Methods of giving the fix points of an interpolating spline their curve parameters (knots).
 * Each starts at 0 and grows from point to point.
 */
public enum KnotParameterizer {
	/**
	 * Chord length: the parameter grows by the distance between neighbours; (0,0,0), (3,4,0),
	 * (3,4,12) give 0, 5, 17.
	 */
	Chord {
		@Override
		protected double step(final double distance) {
			return distance;
		}
	},

	/**
	 * Square root of the chord length, which damps long segments; distances 4 and 9 give 0, 2, 5.
	 */
	SquareRoot {
		@Override
		protected double step(final double distance) {
			return Math.sqrt(distance);
		}
	},

	/**
	 * Uniform: n points give 0, 1, ..., n-1 whatever their positions.
	 */
	Uniform {
		@Override
		protected double step(final double distance) {
			return 1.0;
		}
	};

	/**
	 * @param distance distance between two neighbouring fix points
	 * @return the growth of the parameter between them
	 */
	protected abstract double step(double distance);

	/**
	 * @param points fix points
	 * @return one parameter per fix point
	 */
	public double[] parameterize(final List<? extends Point3> points) {
		final double[] result = new double[points.size()];
		double value = 0.0;
		Point3 last = null;
		int index = 0;
		for (final Point3 p : points) {
			if (last != null) {
				final double dx = p.getX() - last.getX();
				final double dy = p.getY() - last.getY();
				final double dz = p.getZ() - last.getZ();
				value += step(Math.sqrt(dx * dx + dy * dy + dz * dz));
			}
			result[index++] = value;
			last = p;
		}
		return result;
	}
}
