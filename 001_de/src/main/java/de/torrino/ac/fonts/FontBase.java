/*
 * Supplies shared text layout for fonts, while subclasses provide glyph lookup, widths, ascent and
 * defined codes. Each layout method walks the string code point by code point and fetches the
 * glyph, or the default glyph if the font has none. It then extends a bounding box, draws the
 * glyph's shape, or sums advances, while a running translation moves by each glyph's advance. The
 * default glyph and the maximum descent are computed once at size 1.0, cached in fields, and then
 * scaled per call.
 */
package de.torrino.ac.fonts;

import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.File;

import unnamed.BoundingBox;
import unnamed.BoundingBox2D;
import unnamed.BoundingBoxImpl;
import unnamed.Clip;
import unnamed.ClipUtils;
import unnamed.CodePointIterator;
import unnamed.Point2;
import unnamed.Position2;
import unnamed.ShapeData;
import unnamed.Transform;
import unnamed.Transform3D;
import unnamed.Transforms;
import unnamed.Vector2D;

/**
 * Common base for font implementations.
 */
public abstract class FontBase implements TextFont {
	/** Substitution characters for undefined ones */
	protected final static char[] substitutionChars = { '?', '_', '$', '°', '&', '%' };

	/**
	 * Stored as the upper-case base name, never as the path passed in.
	 */
	private final String fontName;
	private final String description;
	/**
	 * The default glyph at size 1.0; it is created on the first request and reused afterwards.
	 */
	private Glyph glyphCache;
	/**
	 * The maximum descent at size 1.0; it stays null until getDescent first runs.
	 */
	private Double maxDescent;

	/**
	 * Returns the upper case file name of a font path, without directory and extension.
	 */
	public static String baseNameFromPath(final String fontPath) {
		// Cuts after the later of the last '/' and the last platform separator. For example,
		// 'fonts/romans.shx' gives 'romans.shx' and finally 'ROMANS'.
		final String fontFile = fontPath.substring(Math.max(fontPath.lastIndexOf('/'), fontPath.lastIndexOf(File.separatorChar))+1);
		final int extPos = fontFile.lastIndexOf('.');
		// Because the test is extPos > 0, a name that starts with its only dot, such as '.x', is
		// kept whole.
		final String name = extPos > 0 ? fontFile.substring(0, extPos) : fontFile;
		return name.toUpperCase();
	}

	protected FontBase(final String fontName, final String description) {
		this.fontName = baseNameFromPath(fontName);
		this.description = description;
	}

	/** {@inheritDoc} */
	@Override
	public String getFontName() {
		return fontName;
	}

	/** {@inheritDoc} */
	@Override
	public String getDescription() {
		return description;
	}

	/** {@inheritDoc} */
	@Override
	public Glyph getDefaultGlyph(final double size) {
		if (glyphCache == null) {
			// Substitution characters are tried in array order, and the first one the font defines
			// wins.
			for (char c: substitutionChars) {
				glyphCache = getGlyph(c, 1.0);
				if (glyphCache != null) break;
			}
			if (glyphCache == null) {
				// No substitution character available: use a crossed box
				final double cWidth = getCharWidth(1.0);
				final double w = 0.8 * cWidth;
				final double cAscent = Math.abs(getAscent(1.0));
				final double h = 0.8 * cAscent;
				final GeneralPath gp = new GeneralPath();
				gp.append(new Rectangle2D.Double(0, 0, w, h), false);
				gp.append(new Line2D.Double(0, 0, w, h), false);
				gp.append(new Line2D.Double(w, 0, 0, h), false);
				glyphCache = new VectorGlyph(63, cWidth, cAscent, gp, null, Transform.pairOf(new Position2(-w / 2, -h), new Position2(-cWidth + w / 2, -cAscent + h)));
			}
		}
		// Sizes other than 1.0 wrap the cached glyph in ScaledGlyph instead of rebuilding it.
		return size != 1.0 ? new ScaledGlyph(glyphCache, size) : glyphCache;
	}

	/** {@inheritDoc} */
	@Override
	public BoundingBoxImpl getTextPath(final String text, final double baseSize, final double widthScale, final double obliqueAngle, final double charSpacing, final boolean simplify) {
		return new BoundingBoxImpl(getTextShape(text, baseSize, widthScale, obliqueAngle, charSpacing, simplify));
	}

	/** {@inheritDoc} */
	@Override
	public BoundingBox2D getTextShape(final String text, final double baseSize, final double widthScale, final double obliqueAngle, final double charSpacing, final boolean simplify) {
		BoundingBox2D bBox = new BoundingBox2D();
		// Empty text yields an empty box.
		if (!text.isEmpty()) {
			final CodePointIterator iter = new CodePointIterator(text);
			final Vector2D translation = new Vector2D();
			// the iterator returns -1 after the last code point
			for (int codePoint = iter.first(); codePoint != -1; codePoint = iter.next()) {
				final Glyph glyph = getGlyphOrDefault(codePoint, baseSize, getDefaultGlyph(baseSize));

				final Clip clip = ClipUtils.toClip(glyph.getShape(simplify));
				if (clip.isValid()) {
					final Point2 start = clip.getMin();
					final Point2 end = clip.getMax();
					// Only x of the glyph's extents is stretched by widthScale; y is used as it
					// is.
					bBox.extend(translation.x + widthScale * start.getX(), translation.y + start.getY());
					bBox.extend(translation.x + widthScale * end.getX(), translation.y + end.getY());
				}

				final ShapeData adv = glyph.getAdvance(simplify);
				// The x advance is scaled by widthScale times obliqueAngle, and charSpacing is
				// added; y is unscaled. For example, adv x 1.0, widthScale 0.8, obliqueAngle 1.0
				// and charSpacing 0.1 give a step of 0.9.
				translation.translate(widthScale * obliqueAngle * adv.getX() + charSpacing, adv.getY());
			}
		}
		return bBox;
	}

	/** {@inheritDoc} */
	@Override
	public void draw(final BoundingBox target, final Transform3D transform, final String text, final double baseSize, final double widthScale, final double obliqueAngle, final double charSpacing, final boolean simplify) {
		if (text.isEmpty()) return;
		final CodePointIterator iter = new CodePointIterator(text);
		final Vector2D translation = new Vector2D();
		// Scales only x, and it is applied to the glyph before the position, followed by the
		// caller's transform.
		final Transform3D sizing = Transforms.scale3D(widthScale, 1.0, 1.0);
		for (int codePoint = iter.first(); codePoint != -1; codePoint = iter.next()) {
			final Glyph glyph = getGlyphOrDefault(codePoint, baseSize, getDefaultGlyph(baseSize));
			final Transform3D position = Transforms.translation3DFrom2D(translation);
			ClipUtils.drawShape(target, transform.multiply(position.multiply(sizing)), glyph.getShape(simplify));
			final ShapeData adv = glyph.getAdvance(simplify);
			translation.translate(widthScale * obliqueAngle * adv.getX() + charSpacing, adv.getY());
		}
	}

	/** {@inheritDoc} */
	@Override
	public ShapeData measureText(final String text, final double baseSize, final double widthScale, final double obliqueAngle, final double charSpacing, final boolean simplify) {
		final CodePointIterator iter = new CodePointIterator(text);
		ShapeData total = ShapeData.ZERO;
		for (int codePoint = iter.first(); codePoint != -1; codePoint = iter.next()) {
			final Glyph glyph = getGlyphOrDefault(codePoint, baseSize, getDefaultGlyph(baseSize));
			total = total.product(glyph.getAdvance(simplify));
		}

		// Special case: no transforms to apply
		if (obliqueAngle == 1.0 && widthScale == 1.0 && charSpacing == 0.0) return total;

		// charSpacing is multiplied by text.length(), which counts UTF-16 chars rather than code
		// points. For example, 5 chars with spacing 0.1 add 0.5.
		return new Position2(total.getX() * obliqueAngle * widthScale + charSpacing * text.length(), total.getY() * obliqueAngle);
	}

	/** {@inheritDoc} */
	@Override
	public FontFlavor getType() {
		return FontFlavor.Shape;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isSubstitute() {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public double getCharSpacing(final double size) {
		return size;
	}

	/** {@inheritDoc} */
	@Override
	public double getDescent(final double size) {
		if (maxDescent == null) {
			double MAX_DESCENT = 0.0;
			// Determine maximum descent
			for (final Integer aCode: getDefinedCodes()) {
				final Glyph glyph = getGlyph(aCode, 1.0);
				if (glyph == null) continue;
				final Rectangle2D rect = glyph.getShape(false).getBounds2D();
				if (-rect.getMinY() > MAX_DESCENT) {
					MAX_DESCENT = -rect.getMinY();
				}
			}
			maxDescent = new Double(MAX_DESCENT);
		}
		return size * maxDescent;
	}

	/** {@inheritDoc} */
	@Override
	public double getLineSpacing(final double size) {
		// For example, at size 1 with ascent -0.7 and descent 0.2 (char spacing equals size here),
		// the result is 0.7 - 1.0 - 0.2 = -0.5.
		return -getAscent(size) - getCharSpacing(size) - getDescent(size);
	}
}
