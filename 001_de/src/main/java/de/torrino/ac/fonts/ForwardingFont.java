/*
 * Wraps another text font and passes each metric, glyph, path, shape, drawing and measuring call
 * straight to it with the same arguments, so callers get the wrapped font's results unchanged.
 * Only two members answer differently: isSubstitute gives true whatever the wrapped font would
 * say, and toString adds a marker to the wrapped font's own text. No state is kept besides the
 * wrapped font, and no call order is required.
 */
package de.torrino.ac.fonts;

import java.util.Set;

import unnamed.BoundingBox;
import unnamed.BoundingBox2D;
import unnamed.BoundingBoxImpl;
import unnamed.ShapeData;
import unnamed.Transform3D;

/**
 * Stands in for a font that could not be found: everything comes from the font used instead,
 * and {@link #isTrueType()} reports the substitution.
 */
public class ForwardingFont implements TextFont {
	/**
	 * The font every call is answered from; it is set once in the constructor and never replaced,
	 * so a null here makes each delegating call throw a NullPointerException.
	 */
	private final TextFont fallback;

	public ForwardingFont(final TextFont fallback) {
		this.fallback = fallback;
	}

	@Override
	public String getFontName() {
		return fallback.getFontName();
	}

	@Override
	public String getDescription() {
		return fallback.getDescription();
	}

	@Override
	public Glyph getDefaultGlyph(final double size) {
		return fallback.getDefaultGlyph(size);
	}

	@Override
	public Glyph getGlyph(final int code, final double size) {
		return fallback.getGlyph(code, size);
	}

	/**
	 * The caller's default glyph is handed on unchanged, so what comes back for a code the font
	 * lacks is decided by the wrapped font.
	 */
	@Override
	public Glyph getGlyphOrDefault(final int code, final double size, final Glyph def) {
		return fallback.getGlyphOrDefault(code, size, def);
	}

	@Override
	public double getCharWidth(final double size) {
		return fallback.getCharWidth(size);
	}

	@Override
	public double getAscent(final double size) {
		return fallback.getAscent(size);
	}

	@Override
	public double getDescent(final double size) {
		return fallback.getDescent(size);
	}

	@Override
	public double getLineSpacing(final double size) {
		return fallback.getLineSpacing(size);
	}

	@Override
	public double getCharSpacing(final double size) {
		return fallback.getCharSpacing(size);
	}

	@Override
	public BoundingBoxImpl getTextPath(final String text, final double baseSize, final double widthScale,
	                                   final double obliqueAngle, final double charSpacing, final boolean simplify) {
		return fallback.getTextPath(text, baseSize, widthScale, obliqueAngle, charSpacing, simplify);
	}

	@Override
	public BoundingBox2D getTextShape(final String text, final double baseSize, final double widthScale,
	                                  final double obliqueAngle, final double charSpacing, final boolean simplify) {
		return fallback.getTextShape(text, baseSize, widthScale, obliqueAngle, charSpacing, simplify);
	}

	@Override
	public void draw(final BoundingBox target, final Transform3D transform, final String text, final double baseSize,
	                 final double widthScale, final double obliqueAngle, final double charSpacing, final boolean simplify) {
		fallback.draw(target, transform, text, baseSize, widthScale, obliqueAngle, charSpacing, simplify);
	}

	@Override
	public ShapeData measureText(final String text, final double baseSize, final double widthScale,
	                             final double obliqueAngle, final double charSpacing, final boolean simplify) {
		return fallback.measureText(text, baseSize, widthScale, obliqueAngle, charSpacing, simplify);
	}

	@Override
	public Set<Integer> getDefinedCodes() {
		return fallback.getDefinedCodes();
	}

	/**
	 * Always {@code true}: this font stands in for another.
	 */
	@Override
	public boolean isSubstitute() {
		// The wrapped font's own answer is never consulted, so a wrapper around another wrapper
		// still reports true.
		return true;
	}

	@Override
	public boolean hasGlyph(final int code) {
		return fallback.hasGlyph(code);
	}

	@Override
	public FontFlavor getType() {
		return fallback.getType();
	}

	@Override
	public String toString() {
		// A wrapped font whose text is Sans prints as Sans (subst.), so substitutes can be told
		// apart in logs and lists.
		return fallback.toString() + " (subst.)";
	}
}
