package de.torrino.ac.database;

import de.torrino.util.measure.Measure;
import de.torrino.util.measure.LengthUnit;
import unnamed.EnumUtils;

/**
 * The units used by geometry.
 */
public enum DrawingUnit
{
	/** Unitless */
	Unitless(),
	/** Geometry in inches */
	Inches(LengthUnit.INCH),
	/** Geometry in feet */
	Feet(LengthUnit.FOOT),
	/** Geometry in miles */
	Miles(LengthUnit.MILE),
	/** Geometry in metric millimeters */
	Millimeters(LengthUnit.MILLIMETER),
	/** Geometry in metric centimeters */
	Centimeters(LengthUnit.CENTIMETER),
	/** Geometry in metric meters */
	Meters(LengthUnit.METER),
	/** Geometry in metric kilometers */
	Kilometers(LengthUnit.KILOMETER),
	/** Geometry in microinches */
	Microinches(1e-6, LengthUnit.INCH),
	/** Geometry in mils */
	Mils(0.001, LengthUnit.INCH),
	/** Geometry in yards */
	Yards(LengthUnit.YARD),
	/** Geometry in angstroms */
	Angstroms(LengthUnit.ANGSTROM),
	/** Geometry in nanometers */
	Nanometers(LengthUnit.NANOMETER),
	/** Geometry in microns */
	Microns(LengthUnit.MICROMETER),
	/** Geometry in metric decimeters */
	Decimeters(LengthUnit.DECIMETER),
	/** Geometry in metric decameters */
	Decameters(10.0, LengthUnit.METER),
	/** Geometry in metric hectometers */
	Hectometers(100.0, LengthUnit.METER),
	/** Geometry in metric gigameters */
	Gigameters(1e9, LengthUnit.METER),
	/** Geometry in astronomical units */
	AstronomiclUnits(LengthUnit.ASTRONOMICAL_UNIT),
	/** Geometry in light years */
	Lightyears(LengthUnit.LIGHT_YEAR),
	/** Geometry in parsecs */
	Parsecs(LengthUnit.PARSEC)
	;

	/**
	 * The measure represented by this enumeration value.
	 */
	private final Measure measure;
	/**
	 * Constant order defines the codes read by fromCode, so new units go only at the end.
	 */
	private static final DrawingUnit[] VALUES = values();

	/**
	 * Used only by Unitless, whose measure stays null; callers must handle the missing measure.
	 */
	DrawingUnit()
	{
		measure = null;
	}

	DrawingUnit(final Measure measure)
	{
		this.measure = measure;
	}

	/**
	 * Units without a LengthUnit of their own scale a base unit, e.g. Mils is 0.001 inch and
	 * Decameters is 10 meters.
	 */
	DrawingUnit(final double factor, final LengthUnit unit)
	{
		this(new Measure(factor, unit));
	}

	/**
	 * Plain units use a factor of 1.0 of the given unit.
	 */
	DrawingUnit(final LengthUnit unit)
	{
		this(1.0, unit);
	}

	/**
	 * The code is the ordinal: 4 gives Millimeters and 20 gives Parsecs, while 21 or a negative
	 * code gives the fallback.
	 */
	public static DrawingUnit fromCode(final int code, final DrawingUnit fallback)
	{
		return EnumUtils.getByOrdinalOr(VALUES, code, fallback);
	}
}
