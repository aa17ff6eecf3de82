package unnamed;

import java.util.Comparator;

/**
 * Orders sweep points by their 'y' coordinate, then by 'x'.
 */
final class YXComparator implements Comparator<SweepPoint> {

	/**
	 * First compares by a 'y' coordinate then by 'x'.
	 *
	 * @param s1 first point to compare.
	 * @param s2 second point to compare.
	 * @return + 1 if s1 &gt; s2, -1 if s1&lt;s2, and 0 if s1 == s2.
	 */
	public int compareYX(final SweepPoint s1, final SweepPoint s2) {
		// Differences are tested for sign instead of being cast to int, so fractional gaps still
		// order correctly.
		final double dy = s1.getY() - s2.getY();
		if (dy > 0) {
			return 1;
		}
		// A NaN difference is neither above nor below zero, so it falls through to the x test.
		if (dy < 0) {
			return -1;
		}
		final double dx = s1.getX() - s2.getX();
		return dx > 0
				? 1
				: dx < 0
				? -1
				: 0;
	}

	/**
	 * {@inheritDoc}
	 */
	public int compare(final SweepPoint o1, final SweepPoint o2) {
		// Equal coordinates give 0, so Collections.sort keeps such points in their input order.
		return compareYX(o1, o2);
	}
}
