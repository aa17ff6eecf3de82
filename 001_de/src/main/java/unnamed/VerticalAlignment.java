package unnamed;

/**
* Eine Auflistung der vertikalen Ausrichtung.
*/
public enum VerticalAlignment
{
    /**
     * Alignment runs from 0 at the south edge to 1 at the north edge.
     */
    South(0),
    /**
     * Midway between south and north.
     */
    Center(0.5),
    North(1);

    private final double alignment;

    private VerticalAlignment(double alignment)
    {
        this.alignment = alignment;
    }

    /**
     * Fraction of the height from the south edge: 0, 0.5 or 1.
     */
    public double factor()
    {
        return alignment;
    }
}
