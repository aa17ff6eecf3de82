package unnamed;

import java.util.Collection;

/**
 * A converter that converts a collection of points to an array of cumulative square roots of the
 * distances between neighbours (the square root parameterization of {@link ArcLengthMethod}).
 * Assumes all points are non-null!
 */
final class CumulativeLength implements Converter<double[], Collection<? extends Point2>> {
	@Override
	public double[] apply(Collection<? extends Point2> points) {
		double[] result = new double[points.size()];
		int p1Index = 0;
		double sum = 0;
		Point2 prev = null;
		for (Point2 p : points) {
			if (prev != null) {
				// Adds the square root of the distance to the previous point, so the first entry is
				// always 0. For example, distances 4 and 9 give 0, 2, 5.
				sum += Math.sqrt(p.vectorTo(prev).length());
			}
			result[p1Index++] = sum;
			prev = p;
		}
		return result;
	}

}
