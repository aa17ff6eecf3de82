package de.torrino.ac.database;

import de.torrino.util.measure.Quantity;
import de.torrino.util.measure.Unit;
import unnamed.ArrayUtils;

/**
 * A unit of length, as used in raster images for example.
 */
public enum LengthUnit {
    /**
     * The ordinal is the code stored under group 72, for example None is 0 and Mile is 8, so
     * constant order must stay fixed.
     */
    None(null),
    Millimeter(new Quantity(1.0, Unit.MILLIMETER)),
    Centimeter(new Quantity(1.0, Unit.CENTIMETER)),
    Meter(new Quantity(1.0, Unit.METER)),
    Kilometer(new Quantity(1.0, Unit.KILOMETER)),
    Inch(new Quantity(1.0, Unit.INCH)),
    Foot(new Quantity(1.0, Unit.FOOT)),
    Yard(new Quantity(1.0, Unit.YARD)),
    Mile(new Quantity(1.0, Unit.MILE));

    private final Quantity measure;

    LengthUnit(Quantity measure) {
        this.measure = measure;
    }

    /**
     * Cached so that lookups do not copy the array from values() each time.
     */
    private static final LengthUnit[] ALL_UNITS = LengthUnit.values();

    public static LengthUnit fromCode(int code) {
        // None is the fallback passed for codes with no matching constant.
        return ArrayUtils.getByOrdinalOr(ALL_UNITS, code, None);
    }
}
