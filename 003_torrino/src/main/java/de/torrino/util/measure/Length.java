package de.torrino.util.measure;

import de.torrino.annotation.NotNull;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * A length with arithmetic, parsing and formatting.
 */
public class Length extends PhysicalLength {
    /**
     * Zero meters. By PhysicalLength.equals it equals a zero length in any unit.
     */
    public static final Length DEFAULT = new Length(0.0, LengthUnit.METER);

    public Length(double value, @NotNull LengthUnit unit) {
        super(value, unit);
    }

    @NotNull
    public static Length fromMillimeters(double millimeters) {
        return new Length(millimeters, LengthUnit.MILLIMETER);
    }

    /**
     * Same as {@link #fromMillimeters(double)}.
     */
    @NotNull
    public static Length of(double millimeters) {
        return fromMillimeters(millimeters);
    }

    /**
     * Parse a number followed by a unit symbol or name, e.g. <code>12.5 mm</code>.
     * Without unit the number is taken as millimeters.
     *
     * @param text   the text
     * @param locale the locale of the number format
     * @return the length
     * @throws MeasureParseException if the text is no length
     */
    @NotNull
    public static Length parse(@NotNull String text, @NotNull Locale locale) throws MeasureParseException {
        final String t = text.trim();
        final ParsePosition pos = new ParsePosition(0);
        // Parses the longest leading number and leaves pos behind it. Separators follow the
        // locale, e.g. 12,5 mm is 12.5 mm with Locale.GERMAN.
        final Number number = NumberFormat.getNumberInstance(locale).parse(t, pos);
        if (number == null) {
            throw new MeasureParseException("Not a length: " + text);
        }
        final String unitText = t.substring(pos.getIndex()).trim();
        // Text without a unit is taken as millimeters, like fromMillimeters and of.
        final LengthUnit unit = unitText.isEmpty() ? LengthUnit.MILLIMETER : LengthUnit.fromString(unitText);
        if (unit == null) {
            throw new MeasureParseException("Unknown length unit: " + unitText);
        }
        return new Length(number.doubleValue(), unit);
    }

    /**
     * @param locale the locale of the number format
     * @return the text of this length as read by {@link #parse(String, Locale)}
     */
    @NotNull
    public String format(@NotNull Locale locale) {
        final NumberFormat format = NumberFormat.getNumberInstance(locale);
        // Without grouping, 1234.5 mm formats as 1234.5 mm in Locale.US instead of 1,234.5 mm.
        format.setGroupingUsed(false);
        format.setMaximumFractionDigits(17);
        // The unit's symbol is appended, which fromString accepts when the text is parsed back.
        return format.format(value) + " " + unit;
    }

    /**
     * Same result as getValueIn and valueIn.
     */
    public double getValue(@NotNull LengthUnit unit) {
        return getLength(unit);
    }

    /**
     * @param factor the length used as unit
     * @return how often the factor fits into this length
     */
    public double getValue(@NotNull Length factor) {
        return divideBy(factor);
    }

    public double getValueIn(@NotNull LengthUnit unit) {
        return getLength(unit);
    }

    public double valueIn(@NotNull LengthUnit unit) {
        return getLength(unit);
    }

    /**
     * @param other another length
     * @return the ratio of this length to the other
     */
    public double divideBy(@NotNull Length other) {
        // Compares sizes in meters, so the units may differ, e.g. 1 in divided by 1 mm gives 25.4.
        // A zero divisor gives infinity or NaN.
        return getMeters() / other.getMeters();
    }

    @NotNull
    public Length convertTo(@NotNull LengthUnit unit) {
        return new Length(getLength(unit), unit);
    }

    @NotNull
    public Length minus(@NotNull Length other) {
        // Converts the other length into this length's unit first, so 1 m minus 50 cm gives 0.5 m.
        return new Length(value - other.getLength(unit), unit);
    }

    @NotNull
    public Length times(double factor) {
        // Keeps the unit: 2 mm times 3 gives 6 mm.
        return new Length(value * factor, unit);
    }

    /**
     * @param count a number of this length
     * @return the length of <code>count</code> times this length
     */
    @NotNull
    public Length convert(double count) {
        // Scales and converts no unit.
        return times(count);
    }

    /**
     * @param length another length
     * @return this length in units of the other: how often the other fits into this one
     */
    public double convert(@NotNull Length length) {
        // For example, 1 m with 10 cm gives 10.
        return divideBy(length);
    }
}
