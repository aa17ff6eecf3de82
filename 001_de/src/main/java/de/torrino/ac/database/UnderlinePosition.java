/*
 * Lists underline positions and ties each to an UnderlineMode; four of the ten positions actually
 * underline lines. fromCode looks a position up by its integer code through
 * EnumUtils.getByOrdinalOr with the cached values.
 */
package de.torrino.ac.database;

import unnamed.EnumUtils;

public enum UnderlinePosition {
    /**
     * The lookup receives the constants in declaration order, so reordering them changes which
     * code selects which position.
     */
    TopOfTopLine(UnderlineMode.None),
    MiddleOfTopLine(UnderlineMode.None),
    MiddleOfText(UnderlineMode.None),
    MiddleOfBottomLine(UnderlineMode.None),
    BottomOfBottomLine(UnderlineMode.None),
    BottomOfTopTextLineUnderlineBottom(UnderlineMode.BottomLine),
    BottomOfBottomTextLineUnderlineTop(UnderlineMode.TopLine),
    BottomOfBottomTextLineUnderlineAll(UnderlineMode.AllLines),
    CenterOfText(UnderlineMode.None),
    CenterOfTextUnderlineAll(UnderlineMode.AllLines);

    // ==================================================================================================================
    // members
    private final UnderlineMode underline;

    private UnderlinePosition(UnderlineMode underline) {
        this.underline = underline;
    }

    /**
     * Only BottomOfTopTextLineUnderlineBottom, BottomOfBottomTextLineUnderlineTop,
     * BottomOfBottomTextLineUnderlineAll and CenterOfTextUnderlineAll return a mode other than
     * None.
     */
    public UnderlineMode getUnderline() {
        return underline;
    }

    // ==================================================================================================================
    // statics
    private static final UnderlinePosition[] VALUES = values();

    public static UnderlinePosition fromCode(int code, UnderlinePosition dflt) {
        return EnumUtils.getByOrdinalOr(VALUES, code, dflt);
    }
}
