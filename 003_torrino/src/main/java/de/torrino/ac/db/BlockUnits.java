package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.util.measure.LengthUnit;
import de.torrino.util.measure.PhysicalLength;

import java.util.HashMap;
import java.util.Map;

/**
 * The units of a block.
 *
 */
public enum BlockUnits {

    /**
     * No units defined
     */
    Unitless(0),

    /**
     * Inch
     */
    Inches(1, LengthUnit.INCH),

    /**
     * Foot = 12 inches
     */
    Feet(2, LengthUnit.FOOT),

    /**
     * Miles are long
     */
    Miles(3, LengthUnit.MILE),

    /**
     * Thousandth of a meter
     */
    Millimeters(4, LengthUnit.MILLIMETER),

    /**
     * Hundredth of a meter
     */
    Centimeters(5, LengthUnit.CENTIMETER),

    /**
     * Metric
     */
    Meters(6, LengthUnit.METER),

    /**
     * Large metric
     */
    Kilometers(7, LengthUnit.KILOMETER),

    /**
     * Millionth of an inch
     */
    Microinches(8, 1e-6, LengthUnit.INCH),

    /**
     * One thousandth of an inch
     */
    Mils(9, 1e-3, LengthUnit.INCH),

    /**
     * Three feet
     */
    Yards(10, LengthUnit.YARD),

    /**
     * Really small
     */
    Angstroms(11, LengthUnit.ANGSTROM),

    /**
     * Just very small
     */
    Nanometers(12, LengthUnit.NANOMETER),

    /**
     * One millionth of a meter
     */
    Microns(13, LengthUnit.MICROMETER),

    /**
     * One tenth of a meter
     */
    Decimeters(14, LengthUnit.DECIMETER),

    /**
     * Ten meters
     */
    Decameters(15, 10.0, LengthUnit.METER),

    /**
     * Hundred meters
     */
    Hectometers(16, 100.0, LengthUnit.METER),

    /**
     * Million kilometers
     */
    Gigameters(17, 1e9, LengthUnit.METER),

    /**
     * Really big
     */
    AstronomiclUnits(18, LengthUnit.ASTRONOMICAL_UNIT),

    /**
     * How long does it take light to travel there?
     */
    Lightyears(19, LengthUnit.LIGHTYEAR),

    /**
     * Another big thing
     */
    Parsecs(20, LengthUnit.PARSEC),

    /**
     * Inherit from containing block or document.
     */
    Inherit(256);

    /**
     * The internal value is not the ordinal, because Inherit is 256, so lookups go through
     * BY_INTERNAL_VALUE.
     */
    private final int internalValue;

    @Nullable
    private final PhysicalLength unitLength;

    /**
     * Only Unitless and Inherit use this constructor, so only they report a null unit length.
     */
    BlockUnits(int internalValue) {
        this.internalValue = internalValue;
        unitLength = null;
    }

    BlockUnits(int internalValue, @NotNull PhysicalLength unitLength) {
        this.internalValue = internalValue;
        this.unitLength = unitLength;
    }

    /**
     * The factor scales the base unit. Mils is 1e-3 inch, Decameters is 10.0 meters and Gigameters
     * is 1e9 meters.
     */
    BlockUnits(int internalValue, double factor, @NotNull LengthUnit unit) {
        this(internalValue, new PhysicalLength(factor, unit));
    }

    BlockUnits(int internalValue, @NotNull LengthUnit unit) {
        // Units that exist directly as a LengthUnit use factor 1.
        this(internalValue, 1, unit);
    }

    /**
     * Return the length of one unit.
     *
     * @return the unit length, or {@code null} if there is none
     */
    @Nullable
    public PhysicalLength getUnitLength() {
        return unitLength;
    }

    public int getInternalValue() {
        return internalValue;
    }

    /**
     * Enum constants are built before this field, so the static block below can read all of them.
     * The block has to stay after this declaration, or it would see a null map.
     */
    private static final Map<Integer, BlockUnits> BY_INTERNAL_VALUE = new HashMap<>();

    static {
        BlockUnits[] values = BlockUnits.values();
        // Internal values must be unique; a duplicate would overwrite an earlier entry and make
        // that constant unreachable by lookup.
        for (BlockUnits unit: values) {
            BY_INTERNAL_VALUE.put(unit.getInternalValue(), unit);
        }
    }

    /**
     * Get BlockUnits by internal value
     * @param internalValue the internal value
     * @return the BlockUnits for this value. Can return null when nothing was found
     */
    @Nullable
    public static BlockUnits fromInternal(int internalValue) {
        // Unmapped values, such as 21 to 255 or any negative number, give null.
        return BY_INTERNAL_VALUE.get(internalValue);
    }

    /**
     * Get BlockUnits by internal value
     *
     * @param internalValue the internal value
     * @param alternate default value when value not found
     * @return the BlockUnits for this value, or {@code alternate} when nothing was found
     */
    @NotNull
    public static BlockUnits fromInternal(int internalValue, @NotNull BlockUnits alternate) {
        return Types.notNull(fromInternal(internalValue), alternate);
    }
}
