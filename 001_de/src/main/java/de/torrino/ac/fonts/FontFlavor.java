package de.torrino.ac.fonts;

/**
 * Some constants for the type of the font file.
 */
public enum FontFlavor {
	/**
	 * Shape is the type FontBase reports for its subclasses.
	 */
	Shape,
	TTF,
	BigFont;
}
