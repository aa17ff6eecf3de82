/*
 * Four zero-suppression modes, each recording whether zero feet and zero inches are suppressed.
 */
package de.torrino.ac.database;

/**
 * Zero suppression
 */
public enum ZeroSuppression
{
    /**
     * Order matters: LinearZeroHandling picks a constant by ordinal from the low two bits of its
     * code, so reordering changes decoding.
     */
    SuppressZeroFeetAndInches(true, true),
    IncludeZeroFeetAndInches(false, false),
    IncludeZeroFeetSuppressZeroInches(false, true),
    IncludeZeroInchesSuppressZeroFeet(true, false),
    ;

    private final boolean suppressZeroFeet;
    private final boolean suppressZeroInches;

    ZeroSuppression(boolean suppressZeroFeet, boolean suppressZeroInches)
    {
        this.suppressZeroFeet = suppressZeroFeet;
        this.suppressZeroInches = suppressZeroInches;
    }
}
