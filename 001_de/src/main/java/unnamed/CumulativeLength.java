package unnamed;

import java.util.Collection;

/**
 * A converter that converts a collection of points to an array of cumulative polyline lengths.
 * Each double value contains the length from the start of the polyline up to the corresponding point.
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
				// Adds the Euclidean distance to the previous point, so the first entry is always
				// 0. For example, (0,0), (3,4), (3,5) give 0, 5, 6.
				sum += Math.sqrt(p.vectorTo(prev).lengthSquared());
			}
			result[p1Index++] = sum;
			prev = p;
		}
		return result;
	}

}
