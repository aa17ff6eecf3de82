/*
 * Standard plot scales, each stored as a numerator and denominator pair. fromCode maps group 75 to
 * a constant by ordinal, and PlotSettingsData writes the ordinal back, so the constant order must
 * not change.
 */
package de.torrino.ac.database;

import unnamed.EnumUtils;

public enum StandardScale {
    ScaleToFit,
    Scale1inTo128ft(1, 1536),
    Scale1inTo64ft(1, 768),
    Scale1inTo32ft(1, 384),
    Scale1inTo16ft(1, 192),
    Scale3inTo32ft(3, 384),
    Scale1inTo8ft(1, 96),
    Scale3inTo16ft(3, 192),
    Scale1inTo4ft(1, 48),
    Scale3inTo8ft(3, 96),
    Scale1inTo2ft(1, 24),
    Scale3inTo4ft(3, 48),
    Scale1inTo1ft(1, 12),
    Scale3inTo3ft(3, 24),
    Scale6inTo1ft(6, 12),
    Scale1ftTo1ft(12, 12),
    Scale1To1(1, 1),
    Scale1To2(1, 2),
    Scale1To4(1, 4),
    Scale1To8(1, 8),
    Scale1To10(1, 10),
    Scale1To16(1, 16),
    Scale1To20(1, 20),
    Scale1To30(1, 30),
    Scale1To40(1, 40),
    Scale1To50(1, 50),
    Scale1To100(1, 100),
    Scale2To1(2, 1),
    Scale4To1(4, 1),
    Scale8To1(8, 1),
    Scale10To1(10, 1),
    Scale100To1(100, 1),
    Scale1000To1(1000, 1);

    private static final StandardScale[] VALUES = values();

    private final int numerator;
    private final int denominator;

    /**
     * Both parts are stored as given. For example, Scale3inTo32ft is 3 to 384 because 32 ft equals
     * 384 in.
     */
    StandardScale(int numerator, int denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }

    /**
     * ScaleToFit has no fixed ratio and is stored as 0 over 0.
     */
    StandardScale() {
        this(0, 0);
    }

    /**
     * A code with no matching constant falls back to ScaleToFit.
     */
    public static StandardScale fromCode(int code) {
        return EnumUtils.getByOrdinalOr(VALUES, code, ScaleToFit);
    }
}
