package unnamed;

/**
* Diese Klasse beschreibt ein abstraktes Rasterkoordinatensystem.
* Sie unterscheidet jeweils drei Spalten und Reihen, Nord/Mitte/Süd
* und Ost/Mitte/West.
*/
public enum GridPosition
{
    /**
     * Constants run from south to north, and from west to east within each row. Reordering them
     * changes every ordinal.
     */
    SouthWest(VerticalAlignment.South, HorizontalAlignment.West),
    South(VerticalAlignment.South, HorizontalAlignment.Center),
    SouthEast(VerticalAlignment.South, HorizontalAlignment.East),
    West(VerticalAlignment.Center, HorizontalAlignment.West),
    Center(VerticalAlignment.Center, HorizontalAlignment.Center),
    East(VerticalAlignment.Center, HorizontalAlignment.East),
    NorthWest(VerticalAlignment.North, HorizontalAlignment.West),
    North(VerticalAlignment.North, HorizontalAlignment.Center),
    NorthEast(VerticalAlignment.North, HorizontalAlignment.East);
    private final VerticalAlignment vertical;
    private final HorizontalAlignment horizontal;

    /**
     * Every constant passes two non-null values, which is what the getters' never-null promise
     * rests on.
     */
    private GridPosition(VerticalAlignment vertical, HorizontalAlignment horizontal)
    {
        this.vertical = vertical;
        this.horizontal = horizontal;
    }

    /**
    * Die vertikale Ausrichtung.
    * @return Den Wert der vertikalen Ausrichtung. Wird niemals <code>null</code> sein.
    */
    public VerticalAlignment getVertical()
    {
        return vertical;
    }

    /**
    * Die horizontale Ausrichtung.
    * @return Den Wert der horizontale Ausrichtung. Wird niemals <code>null</code> sein.
    */
    public HorizontalAlignment getHorizontal()
    {
        return horizontal;
    }
}
