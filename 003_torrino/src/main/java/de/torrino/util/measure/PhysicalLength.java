package de.torrino.util.measure;

import de.torrino.annotation.NotNull;

/**
 * A length: a value in a {@link LengthUnit}.
 */
public class PhysicalLength {
    /**
     * Zero meters. It equals a zero length in any unit.
     */
    public static final PhysicalLength NULL = new PhysicalLength(0.0, LengthUnit.METER);

    protected final double value;
    @NotNull
    protected final LengthUnit unit;

    public PhysicalLength(double value, @NotNull LengthUnit unit) {
        this.value = value;
        this.unit = unit;
    }

    /**
     * @param millimeters length in millimeters
     * @return the length
     */
    @NotNull
    public static PhysicalLength mm(double millimeters) {
        return new PhysicalLength(millimeters, LengthUnit.MILLIMETER);
    }

    /**
     * Same as {@link #mm(double)}.
     */
    @NotNull
    public static PhysicalLength millimeters(double millimeters) {
        return mm(millimeters);
    }

    @NotNull
    public static PhysicalLength inches(double inches) {
        return new PhysicalLength(inches, LengthUnit.INCH);
    }

    /**
     * @param unit the wanted unit
     * @return the value of this length in the given unit
     */
    public double getLength(@NotNull LengthUnit unit) {
        // For example, 1 ft in inches gives 12.
        return unit.convertFrom(value, this.unit);
    }

    double getMeters() {
        // The size in meters, which equals and divisions use, so units need not match.
        return value * unit.getMeters();
    }

    /**
     * @param factor scaling factor
     * @return this length scaled by the factor, in the same unit
     */
    @NotNull
    public PhysicalLength times(double factor) {
        // Stays a PhysicalLength, even when called on a Length.
        return new PhysicalLength(value * factor, unit);
    }

    /**
     * @param other another length
     * @return the ratio of this length to the other one
     */
    public double dividedBy(@NotNull PhysicalLength other) {
        return getMeters() / other.getMeters();
    }

    /**
     * @param unit the unit to show the length in
     * @return this length as value and unit symbol in the given unit
     */
    @NotNull
    public String toString(@NotNull LengthUnit unit) {
        // Prints the value converted to the given unit, e.g. 0.3048 m in ft prints 1.0 ft.
        return getLength(unit) + " " + unit;
    }

    @Override
    public boolean equals(Object o) {
        // Lengths are equal when their meters compare equal, whatever the units or subclass, e.g.
        // 12 in and 1 ft. Rounding can keep others apart.
        return o instanceof PhysicalLength && Double.compare(getMeters(), ((PhysicalLength) o).getMeters()) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes the size in meters, so hashes agree with equals.
        return Double.hashCode(getMeters());
    }

    @Override
    public String toString() {
        return value + " " + unit;
    }
}
