package de.torrino.util.measure;

import de.torrino.annotation.NotNull;

import java.util.Locale;

/**
 * A length used as measure, e.g. of drawing units on paper.
 */
public class Measure extends Length {

    public Measure(double value, @NotNull LengthUnit unit) {
        super(value, unit);
    }

    /**
     * @param millimeters the measure in millimeters
     * @return the measure
     */
    @NotNull
    public static Measure of(double millimeters) {
        return new Measure(millimeters, LengthUnit.MILLIMETER);
    }

    /**
     * @see Length#parse(String, Locale)
     */
    @NotNull
    public static Measure parse(@NotNull String text, @NotNull Locale locale) throws MeasureParseException {
        final Length length = Length.parse(text, locale);
        // Keeps the parsed unit, which is millimeters when the text has none.
        return new Measure(length.value, length.unit);
    }

    @NotNull
    public Measure scaledBy(double scale) {
        // Keeps the unit and stays a Measure, whereas times returns a Length.
        return new Measure(value * scale, unit);
    }
}
