/*
 * Paper units, each carrying a one-unit Length factor that PlotSettingsData uses to convert
 * numbers to and from lengths.
 */
package de.torrino.ac.database;

import de.torrino.util.measure.Length;
import de.torrino.util.measure.LengthUnit;

import unnamed.EnumUtils;

public enum PaperUnits {
    Inches(new Length(1.0, LengthUnit.INCH)),
    Millimeters(new Length(1.0, LengthUnit.MILLIMETER)),
    /**
     * Pixels has no factor, so PlotSettingsData converts its numbers as millimetres.
     */
    Pixels(null);

    private final Length factor;

    static final PaperUnits[] VALUES = values();

    PaperUnits(Length factor) {
        this.factor = factor;
    }

    public Length getFactor() {
        return factor;
    }

    public static PaperUnits fromCode(int code, PaperUnits fallback) {
        return EnumUtils.getByOrdinalOr(VALUES, code, fallback);
    }
}
