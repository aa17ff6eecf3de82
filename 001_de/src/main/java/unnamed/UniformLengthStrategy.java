package unnamed;

import java.util.Collection;

/**
 * Uniform parameterization of {@link ArcLengthMethod}: the n-th point gets the parameter n,
 * whatever the positions of the points. Example: three points give 0, 1, 2.
 */
final class UniformLengthStrategy implements Converter<double[], Collection<? extends Point2>> {
    @Override
    public double[] apply(final Collection<? extends Point2> fix) {
        // One parameter per point; an empty collection yields an empty array.
        final double[] w = new double[fix.size()];
        for (int i = 0; i < w.length; i++) {
            // Only the count matters, so the points themselves are never read.
            w[i] = i;
        }
        return w;
    }
}
