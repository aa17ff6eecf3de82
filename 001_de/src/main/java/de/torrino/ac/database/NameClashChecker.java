package de.torrino.ac.database;

/**
 * NameClashChecker interface
 */
public interface NameClashChecker
{
    /**
     * A checker which always returns {@link NameClashResult#NoClash}
     */
    NameClashChecker NO_CLASH = new NoClashChecker();

    /**
     * A strict checker. This throws {@link de.torrino.autocad.NameClashException} whenever a forbidden clash occurs
     */
    NameClashChecker STRICT = new StrictNameClashChecker();

    /**
     * Each overload reports how a record's name relates to existing names. STRICT throws instead
     * of returning on a forbidden clash.
     */
    NameClashResult checkClash(Block blockRecord);

    NameClashResult checkClash(BlockTableRecord blockReference);

    NameClashResult checkClash(TextStyle textStyle);

    NameClashResult checkClash(Ucs coordinateSystem);

    NameClashResult checkClash(ViewportTableRecord viewPort, boolean isModelView);
}
