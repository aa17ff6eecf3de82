package de.torrino.geom;

/**
 * One-dimensional bounds, i.e. an {@link Interval} enclosing a set of values.
 */
public interface Bounds1D extends Interval
{
    /**
     * Invalid bounds, containing nothing.
     */
    Bounds1D INVALID = new Bounds1D()
    {
        @Override
        public double getStart()
        {
            // NaN bounds mark the invalid case; every comparison with NaN is false.
            return Double.NaN;
        }

        @Override
        public double getEnd()
        {
            return Double.NaN;
        }
    };
}
