/*
 * Three horizontal positions, each with a factor: 0 for West, 0.5 for Center, 1 for East.
 */
package unnamed;

/**
* Eine Auflistung der horizontalen Ausrichtung.
*/
public enum HorizontalAlignment
{
    West(0),
    Center(0.5),
    East(1);

    private final double alignment;

    private HorizontalAlignment(double alignment)
    {
        this.alignment = alignment;
    }

    public double factor()
    {
        return alignment;
    }
}
