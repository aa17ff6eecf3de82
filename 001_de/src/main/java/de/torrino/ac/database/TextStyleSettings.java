package de.torrino.ac.database;

import de.torrino.autocad.DrawingVersion;

public interface TextStyleSettings
{
	/**
	 * Interface fields are implicitly public static final, so one DEFAULT_STYLE is shared by all
	 * implementations.
	 */
	DrawingVersion DEFAULT_STYLE = Colour.version;

	/**
	 * Returns the flags of this text style.
	 *
	 * @return short flags
	 */
	short getFlags();

	void setFlags(short f);

	/**
	 * Returns the height.
	 *
	 * @return int height
	 */
	int getHeight();

	void setHeight(int h);

	/**
	 * Gets the name of this text style
	 *
	 * @return String name
	 */
	String getName();

	void setName(String n);

	/**
	 * Returns the oblique angle
	 *
	 * @return int angle
	 */
	int getOblique();

	void setOblique(int o);
}
