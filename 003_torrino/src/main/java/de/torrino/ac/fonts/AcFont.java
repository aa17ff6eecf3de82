package de.torrino.ac.fonts;

import de.torrino.ac.db.IndexedCharacterResolver;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.BoundingBox2D;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.Transformation3D;

import java.util.Set;

/**
 * <p>Interface for fonts.</p>
 * <p>A font is a container of character forms which share charset,
 * style et al.</p>
 * <p>Methods that deal with the geometric behaviour place the origin of a character
 * at {@code (0/0)}.</p>
 */
public interface AcFont extends AcFontConstants, IndexedCharacterResolver {
	/**
	 * Factor to multiply with the font's size (height) to get a generic line feed.
	 */
	double GENERIC_LINE_FEED_FACTOR = 5.0 / 3.0;
	/** Standard flatness. */
	double STANDARD_FLATNESS = 0.01 ;

	/**
	 * Returns the font name.
	 * @return The font name.
	 */
	@NotNull String getFontName();

	/**
	 * Returns the font location, i.e. the URL, the FileName or something similar.
	 * @return The font location.
	 */
	@Nullable String getFontLocation();

	/**
	 * Returns the default {@link CharShape}. Usually, this is the shape of a
	 * squre or similar which substitutes for a character not found in the
	 * font.
	 * @param height The textheight of the default char.
	 * @return The default shape.
	 */
	@NotNull CharShape getDefaultChar(double height);

	/**
	 * Returns the character form with the given character code.
	 * @param charCode The character code.
	 * @param height The height to assume (i.e., a factor of {@code 1.0}
	 * will return the CharShape representing 1*FONTHeight).
	 * @return the CharShape representing the given charCode. {@code null} if there is no such character.
	 */
	@Nullable CharShape getChar(int charCode, double height);

	/**
	 * Returns the character form with the given character code.
	 * @param charCode The character code.
	 * @param height The height to assume (i.e., a factor of {@code 1.0}
	 * will return the CharShape representing 1*FONTHeight).
	 * @param defaultValue the value to return if there is no such char.
	 * @return the CharShape representing the given charCode. If there is no such character, the defaultValue will return instead.
	 */
	@NotNull CharShape getChar(int charCode, double height, @NotNull CharShape defaultValue);

	/**
	 * Returns the horizontal advance of this font (a constant describing
	 * where to place the insertation point where a new char is added, i.e.
	 * the x-delta from a character origin to its successor).
	 * @param factor The factor to assume (i.e., a factor of {@code 1.0}
	 * will return the advance of 1*FONTHeight).
	 * @return The font's horizontal advance.
	 */
	double getHorizontalAdvance(double factor);
	
	/**
	 * Returns the vertical advance of this font (a constant describing
	 * where to place the insertation point where a new char is added, i.e.
	 * the y-delta from a character origin to its successor).
	 * @param factor The factor to assume (i.e., a factor of {@code 1.0}
	 * will return the advance of 1*FONTHeight).
	 * @return The font's vertical advance.
	 */
	double getVerticalAdvance(double factor);

	/**
	 * Returns the leading of this {@link AcFont}.
	 * @param height The height to assume (a factor of {@code 1}
	 * will depict the leading of {@code 1*FONTHeight}).
	 * @return The leading.
	 * @see #getVerticalAdvance(double)
	 * @see #getAscent(double)
	 * @see #getDescent(double)
	 */
	double getLeading(double height);
	
	/**
	 * Returns the ascent of this {@link AcFont}.
	 * @param height The height to assume (a factor of {@code 1}
	 * will depict the ascent of {@code 1*FONTHeight}).
	 * @return The ascent.
	 * @see #getLeading(double)
	 * @see #getVerticalAdvance(double)
	 * @see #getDescent(double)
	 */
	double getAscent(double height);

	/**
	 * Returns the descent of this {@link AcFont}.
	 * @param height The height to assume (a factor of {@code 1}
	 * will depict the descent of {@code 1*FONTHeight}).
	 * @return The descent.
	 * @see #getLeading(double)
	 * @see #getVerticalAdvance(double)
	 * @see #getAscent(double)
	 */
	double getDescent(double height);

	/**
	 * Returns the bounding box for the given text.
	 * @param text The text to bound.
	 * @param height The desired height.
	 * @param hScale Horizontal scaling of the characters.
	 * @param hFactor Additional factor applied to the advance.
	 * @param space Spacing added after each character.
	 * @param vertical Whether we have a vertical text.
	 * @return The bounding box, with 0/0 being the text origin.
	 */
	@NotNull BoundingBox3D getBoundingBox(@NotNull String text, double height, double hScale, double hFactor, double space, boolean vertical);

	/**
	 * Returns the bounding box for the given text.
	 * @param text The text to bound.
	 * @param height The desired height.
	 * @param hScale Horizontal scaling of the characters.
	 * @param hFactor Additional factor applied to the advance.
	 * @param space Spacing added after each character.
	 * @param vertical Whether to get the shape of a vertical text.
	 * @return The bounding box, with 0/0 being the text origin.
	 */
	@NotNull BoundingBox2D getBounds(@NotNull String text, double height, double hScale, double hFactor, double space, boolean vertical);
	
	/**
	 * Adjusts the (Min/Max) values of the given bounds object to include the bounds
	 * of the given text.
	 * @param target The bounds object which's min and max value we need to adjust.
	 * @param currentTransform The transform from the coordinate system of the target to the
	 * origin of the text.
	 * @param text The text to bound.
	 * @param height The desired text height.
	 * @param hScale Horizontal scaling of the characters.
	 * @param hFactor Additional factor applied to the advance.
	 * @param space Spacing added after each character.
	 * @param vertical Whether to get the shape of a vertical text.
	 */
	void addBounds(@NotNull VariableBounds3D target, @NotNull Transformation3D currentTransform, @NotNull String text, double height, double hScale, double hFactor, double space, boolean vertical);

	/**
	 * Returns the advance resulting if this string would be inserted at 0/0.
	 *
	 * @param text the text whose advance values we want to compute.
	 * @param height the desired height of the text.
	 * @param hScale Horizontal scaling of the characters.
	 * @param hFactor Additional factor applied to the advance.
	 * @param space Spacing added after each character.
	 * @param vertical Whether to add up the horizontal or vertical advance values.
	 * @return the advance resulting if this string would be inserted at 0/0.
	 */
	@NotNull IVector2D getAdvance(@NotNull String text, double height, double hScale, double hFactor, double space, boolean vertical);

	/**
	 * Returns the set of character codes supported by the font.
	 * @return the set of character codes supported by the font.
	 */
	@NotNull Set<Integer> getCharSet();
	
	/**
	 * Returns whether the given character code is in the {@link #getCharSet() charset} of this font.
	 * @param charCode the character code in question.
	 * @return whether the given character code is in the {@link #getCharSet() charset} of this font.
	 */
	boolean containsChar(int charCode);
	
	/**
	 * Returns the font type.
	 * @return the font type.
	 */
	@NotNull FontType getFontType();
	
	
	/**
	 * Enum describing the type of a font.
	 */
	enum FontType {
		/**
		 * AbstractBasicAcFont reports Shape unless a subclass overrides getFontType.
		 */
		Shape,
		TTF,
		BigFont
	}

	/**
	 * Returns whether this font is a substitute for another font that could
	 * not be found.
	 * @return Whether this is a substitute font.
	 */
	boolean isSubstitute();

	/**
	 * Returns the "font size", i.e., the maximal size ("height") of a character.
	 * @return the font size
	 */
	double getSize();

	@Override
	default char getCharacterForIndex(final int index) {
		return (index >= 0 && index < 256) ? Unicode.byteToChar((byte) index, Unicode.UC_DOS437) : '\uffff';
	}
}
