package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * The type of a leader line.
 *
 * <ul>
 *     <li>{@link LeaderLineStyle#Invisible} – Invisible</li>
 *     <li>{@link LeaderLineStyle#Straight} – Straight line segments</li>
 *     <li>{@link LeaderLineStyle#Spline} – Spline</li>
 * </ul>
 *
 */
public enum LeaderLineStyle {
    /**
     * Ordinal order is the stored code: Invisible 0, Straight 1, Spline 2.
     */
    Invisible,
    Straight,
    Spline;

    // ==================================================================================================================
    // statics
    private static final LeaderLineStyle[] VALUES = values();

    /**
     * Out-of-range codes return dflt instead of failing.
     */
    public static LeaderLineStyle fromCode(int code, LeaderLineStyle dflt) {
        return EnumUtils.getByOrdinalOr(VALUES, code, dflt);
    }
}
