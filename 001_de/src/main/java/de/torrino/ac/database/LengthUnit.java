/*
 * Lists the length units a document can name, each paired with a Length of one such unit, with
 * None as the unit-less entry whose measure is null.
 */
package de.torrino.ac.database;

import de.torrino.util.measure.Length;
import unnamed.EnumUtils;

/**
 * A unit of length, as used in raster images for example.
 */
public enum LengthUnit {
    None(null),
    Millimeter(new Length(1.0, de.torrino.util.measure.LengthUnit.MILLIMETER)),
    Centimeter(new Length(1.0, de.torrino.util.measure.LengthUnit.CENTIMETER)),
    Meter(new Length(1.0, de.torrino.util.measure.LengthUnit.METER)),
    Kilometer(new Length(1.0, de.torrino.util.measure.LengthUnit.KILOMETER)),
    Inch(new Length(1.0, de.torrino.util.measure.LengthUnit.INCH)),
    Foot(new Length(1.0, de.torrino.util.measure.LengthUnit.FOOT)),
    Yard(new Length(1.0, de.torrino.util.measure.LengthUnit.YARD)),
    Mile(new Length(1.0, de.torrino.util.measure.LengthUnit.MILE));

    private final Length measure;

    LengthUnit(Length measure) {
        this.measure = measure;
    }

    /**
     * values() returns a new array on each call, so one copy is kept for fromCode to search.
     */
    private static final LengthUnit[] ALL_UNITS = LengthUnit.values();

    /**
     * None is the fallback when no constant matches; RasterVariables writes ordinal() back out, so
     * reordering the constants changes the stored codes.
     */
    public static LengthUnit fromCode(int code) {
        return EnumUtils.getByOrdinalOr(ALL_UNITS, code, None);
    }
}
