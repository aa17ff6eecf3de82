package de.torrino.ac.fonts;

import java.util.Set;

import unnamed.BoundingBox;
import unnamed.BoundingBox2D;
import unnamed.BoundingBoxImpl;
import unnamed.ShapeData;
import unnamed.Transform3D;

/**
 * Interface for font characteristics.
 */
public interface TextFont {
	/**
	 * Returns the face name of this font.
	 * @return font face name
	 */
	String getFontName();

	/**
	 * Returns the font description.
	 * @return font description
	 */
	String getDescription();

	/** 
	 * Returns the glyph used for characters which are not defined in this font.
	 * @param size the basic height of the glyph, using the defined type size.
	 * @return a Glyph 
	 */
	Glyph getDefaultGlyph(double size);

	/**
	 * Returns a glyph for a character code with the given appearance.
	 * 
	 * @param code the character code to get the glyph for
	 * @param size the basic height of the glyph, using the defined type size.
	 * @return a Glyph or <code>null</code> if the glyph is not defined
	 */
	Glyph getGlyph(int code, double size);

	/**
	 * Returns a glyph for a character code with the given appearance.
	 * 
	 * @param code the character code to get the glyph for
	 * @param size the basic height of the glyph, using the defined type size.
	 * @param def fallback glyph if the requested one can't be found
	 * @return a Glyph
	 */
	Glyph getGlyphOrDefault(int code, double size, Glyph def);

	/**
	 * Returns the typical width of a character.
	 * @param size the default size to apply
	 */
	double getCharWidth(double size);

	/**
	 * Returns the height of upper case characters.
	 * @param size the default size to apply
	 */
	double getAscent(double size);

	/**
	 * Returns the maximum extent of characters below the baseline.
	 * @param size the default size to apply
	 */
	double getDescent(double size);

	/**
	 * Returns the minimum interline spacing for this font.
	 * @param size the default size to apply
	 */
	double getLineSpacing(double size);

	/**
	 * Returns the typical inter-character spacing for this font.
	 * @param size the default size to apply
	 */
	double getCharSpacing(double size);

	/**
	 * Gets the path of a text string.
	 *
	 * @param text the text string to get the path of
	 * @param baseSize the base size of characters using this font
	 * @param widthScale elongation or compression of this font
	 * @param obliqueAngle oblique angle of this font
	 * @param charSpacing space between characters
	 * @param simplify <code>true</code> if the path is to be simplified (and curves are unimportant)
	 * @return a bounding box 
	 */
	BoundingBoxImpl getTextPath(String text, double baseSize, double widthScale, double obliqueAngle,
		                         double charSpacing, boolean simplify);

	/**
	 * Gets the path of a text string.
	 *
	 * @param text the text string to get the path of
	 * @param baseSize the base size of characters using this font
	 * @param widthScale elongation or compression of this font
	 * @param obliqueAngle oblique angle of this font
	 * @param charSpacing space between characters
	 * @param simplify <code>true</code> if the path is to be simplified (and curves are unimportant)
	 * @return a bounding box
	 */
	BoundingBox2D getTextShape(String text, double baseSize, double widthScale, double obliqueAngle,
		                    double charSpacing, boolean simplify);

	/**
	 * Draws a text using this font.
	 * @param target the target to draw into
	 * @param transform the transformation matrix representing the text position and
	 *        other global transformations (e.g. world coordinate system)
	 * @param text the text to draw
	 * @param baseSize the base size of characters using this font
	 * @param widthScale elongation or compression of this font
	 * @param obliqueAngle oblique angle of this font
	 * @param charSpacing space between characters
	 * @param simplify <code>true</code> if the path is to be simplified (and curves are unimportant)
	 */
	void draw(BoundingBox target, Transform3D transform, String text, double baseSize,
				double widthScale, double obliqueAngle, double charSpacing, boolean simplify);

	/**
	 * Measures a text using this font.
	 * @param text the text to measure
	 * @param baseSize the base size of characters using this font
	 * @param widthScale elongation or compression of this font
	 * @param obliqueAngle oblique angle of this font
	 * @param charSpacing space between characters
	 * @param simplify <code>true</code> if the path is to be simplified (and curves are unimportant)
	 * @return a ShapeData holding the mainline advance for the text 
	 */
	ShapeData measureText(String text, double baseSize, double widthScale, double obliqueAngle,
		                    double charSpacing, boolean simplify);

	/**
	 * Returns the set of character codes defined in this font.
	 * @return the set of defined character codes
	 */
	Set<Integer> getDefinedCodes();

	/**
	 * Returns <code>true</code> for TrueType fonts.
	 * @return <code>true</code> if TrueType, <code>false</code> otherwise
	 */
	boolean isSubstitute();

	/**
	 * Returns <code>true</code> if a character code is defined in this font.
	 * @param code the character code
	 * @return <code>true</code> if the character is defined by this font
	 */
	boolean hasGlyph(int code);

	/**
	 * Returns the type of this font.
	 * @return font type
	 */
	FontFlavor getType();
}
