package de.torrino.util.measure;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * A unit of length, defined by its size in meters.
 */
public class LengthUnit {
    public static final LengthUnit METER = new LengthUnit(1.0, "meter", "m");
    /**
     * Prefixed units take their size in meters from SIPrefix.
     */
    public static final LengthUnit KILOMETER = new LengthUnit(SIPrefix.KILO.getFactor(), "kilometer", "km");
    public static final LengthUnit DECIMETER = new LengthUnit(SIPrefix.DECI.getFactor(), "decimeter", "dm");
    public static final LengthUnit CENTIMETER = new LengthUnit(SIPrefix.CENTI.getFactor(), "centimeter", "cm");
    public static final LengthUnit MILLIMETER = new LengthUnit(SIPrefix.MILLI.getFactor(), "millimeter", "mm");
    /**
     * The symbol uses the micro sign, so plain um is not matched by fromString.
     */
    public static final LengthUnit MICROMETER = new LengthUnit(SIPrefix.MICRO.getFactor(), "micrometer", "\u00b5m");
    public static final LengthUnit NANOMETER = new LengthUnit(SIPrefix.NANO.getFactor(), "nanometer", "nm");
    public static final LengthUnit ANGSTROM = new LengthUnit(1e-10, "angstrom", "\u00c5");
    public static final LengthUnit INCH = new LengthUnit(0.0254, "inch", "in");
    /**
     * Foot and yard derive from the inch: 12 * 0.0254 = 0.3048 m and 36 * 0.0254 = 0.9144 m.
     */
    public static final LengthUnit FOOT = new LengthUnit(12 * 0.0254, "foot", "ft");
    public static final LengthUnit YARD = new LengthUnit(36 * 0.0254, "yard", "yd");
    public static final LengthUnit MILE = new LengthUnit(1609.344, "mile", "mi");
    /** Typographic (PostScript) point, 1/72 inch. */
    public static final LengthUnit PT = new LengthUnit(0.0254 / 72, "point", "pt");
    /** Pica, 12 points. */
    public static final LengthUnit PP = new LengthUnit(0.0254 / 6, "pica", "pp");
    public static final LengthUnit ASTRONOMICAL_UNIT = new LengthUnit(149597870700.0, "astronomical unit", "AU");
    public static final LengthUnit LIGHT_YEAR = new LengthUnit(9460730472580800.0, "light year", "ly");
    public static final LengthUnit PARSEC = new LengthUnit(3.0856775814913673e16, "parsec", "pc");

    /**
     * Aliases refer to the same instances, so comparisons with == hold.
     */
    public static final LengthUnit MM = MILLIMETER;
    public static final LengthUnit CM = CENTIMETER;
    public static final LengthUnit IN = INCH;
    public static final LengthUnit FT = FOOT;
    public static final LengthUnit LIGHTYEAR = LIGHT_YEAR;

    /**
     * Search order for fromString, where the first unit whose symbol or name matches wins. Units
     * made with the public constructor are never found.
     */
    private static final LengthUnit[] KNOWN = {
            METER, KILOMETER, DECIMETER, CENTIMETER, MILLIMETER, MICROMETER, NANOMETER, ANGSTROM,
            INCH, FOOT, YARD, MILE, PT, PP, ASTRONOMICAL_UNIT, LIGHT_YEAR, PARSEC
    };

    private final double meters;
    @NotNull
    private final String name;
    @NotNull
    private final String symbol;

    /**
     * @param meters size of the unit in meters
     * @param name   name of the unit
     * @param symbol symbol of the unit, e.g. <code>mm</code>
     */
    public LengthUnit(double meters, @NotNull String name, @NotNull String symbol) {
        this.meters = meters;
        this.name = name;
        this.symbol = symbol;
    }

    /**
     * Used by PhysicalLength to compare and convert lengths.
     */
    double getMeters() {
        return meters;
    }

    /**
     * Convert a value given in another unit into this unit.
     *
     * @param value the value
     * @param unit  the unit of the value
     * @return the value in this unit
     */
    public double convertFrom(double value, @NotNull LengthUnit unit) {
        // Converts through meters, e.g. 2 ft into inches is 2 * 0.3048 / 0.0254 = 24.
        return value * unit.meters / meters;
    }

    /**
     * @param value a value in this unit
     * @return the length
     */
    @NotNull
    public PhysicalLength length(double value) {
        // Returns a PhysicalLength, not a Length.
        return new PhysicalLength(value, this);
    }

    /**
     * Find a known unit by its symbol or name, ignoring case.
     *
     * @param text symbol or name
     * @return the unit or <code>null</code> if there is none
     */
    @Nullable
    public static LengthUnit fromString(@Nullable String text) {
        if (text != null) {
            final String t = text.trim();
            for (LengthUnit unit : KNOWN) {
                // Case is ignored, so MM gives millimeter and M gives meter.
                if (unit.symbol.equalsIgnoreCase(t) || unit.name.equalsIgnoreCase(t)) {
                    return unit;
                }
            }
        }
        return null;
    }

    /**
     * Same as {@link #fromString(String)}.
     */
    @Nullable
    public static LengthUnit fromName(@Nullable String name) {
        return fromString(name);
    }

    /**
     * @return the symbol of the unit
     */
    @Override
    public String toString() {
        // Only the symbol, which Length.format writes and parse reads back.
        return symbol;
    }
}
