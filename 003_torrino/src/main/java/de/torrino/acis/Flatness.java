/*
 * Classifies a shape as not flat, flat but curved, or flat and straight, with each constant fixing
 * two flags; straight only occurs together with flat.
 */
package de.torrino.acis;

/**
 * Flatness and straightness classification.
 */
public enum Flatness
{
    NotFlat(false, false),
    FlatButCurved(true, false),
    FlatAndStraight(true, true);

    private final boolean alwaysFlat;
    private final boolean alwaysStraight;

    Flatness(final boolean alwaysFlat, final boolean alwaysStraight)
    {
        this.alwaysFlat = alwaysFlat;
        this.alwaysStraight = alwaysStraight;
    }

    public boolean isAlwaysFlat()
    {
        return alwaysFlat;
    }

    public boolean isAlwaysStraight()
    {
        return alwaysStraight;
    }
}
