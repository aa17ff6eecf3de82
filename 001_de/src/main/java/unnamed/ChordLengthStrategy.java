/*
 * Gives each point the summed distance along the path up to it, starting at 0 for the first point.
 */
package unnamed;

import java.util.Collection;

final class ChordLengthStrategy implements Converter<double[], Collection<? extends Point2>> {
    @Override
    public double[] apply(final Collection<? extends Point2> fix) {
        final double[] w = new double[fix.size()];
        double s = 0;
        int j = 0;
        Point2 lp = null;
        for (final Point2 p : fix) {
            if (lp != null) {
                // Adds the length of the segment to the previous point. Segments of length 5 and 1
                // give 0, 5, 6.
                s += p.vectorTo(lp).length();
            }
            w[j++] = s;
            lp = p;
        }
        return w;
    }
}
