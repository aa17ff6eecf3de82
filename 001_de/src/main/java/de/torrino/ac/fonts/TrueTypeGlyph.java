/*
 * Builds one glyph's outline and advance once, at construction, from the owning TrueTypeTextFont:
 * the code is substituted if needed, passed through the font's char map, laid out at the 18pt base
 * size, then flipped and scaled to the requested height. The getters return these stored values.
 */
package de.torrino.ac.fonts;

import java.awt.Shape;
import java.awt.font.GlyphMetrics;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

import unnamed.ClipUtils;
import unnamed.Position2;
import unnamed.ShapeData;
import unnamed.Transform;

class TrueTypeGlyph extends AbstractGlyph {

	final private ShapeData advance;
	final private Shape outline;
	final private int complexity;
	final private int codePoint;
	final TrueTypeTextFont owner;

	public TrueTypeGlyph(final TrueTypeTextFont font, final int c, final double height) {

		super();

		this.owner = font;

		int cc = c;
		// EMPTY SET, replaced by a similar looking character if the font cannot display it
		if (c == 0x2205 && !font.font.canDisplay(c)) {
			// Fallbacks are tried in array order and the first displayable one wins; if none can
			// be shown, the original code is kept.
			for (char c2 : TrueTypeTextFont.fallbackChars) {
				if (font.font.canDisplay(c2)) {
					cc = c2;
					break;
				}
			}
		}

		codePoint = cc;

		final GlyphVector gv = font.font
			.createGlyphVector(TrueTypeTextFont.renderContext, toUtf16Chars(font.charMap.mapChar(cc)));

		final GlyphMetrics gMetrics = gv.getGlyphMetrics(0);

		// The owner's font is derived at 18pt, so height 36 gives scale 2 and height 9 gives 0.5.
		final float scale = (float)height / 18.0f;

		// Copied so the shared flip stays unchanged; the result scales first and then flips y, so
		// outline point (3, -10) at scale 2 becomes (6, 20).
		AffineTransform t = new AffineTransform(TrueTypeTextFont.flipTransform);
		t.scale(scale, scale);

		final GeneralPath gp = new GeneralPath();
		gp.append(gv.getOutline().getPathIterator(t), false);
		outline = gp;

		advance = new Position2(scale * gMetrics.getAdvanceX(), scale * gMetrics.getAdvanceY());

		complexity = ClipUtils.countPoints(outline);
	}

	@Override
	public boolean isBitmap() {
		return true;
	}

	@Override
	public Transform<ShapeData> getBounds() {
		return null;
	}

	@Override
	public Shape getShape(final boolean withSelfIntersectionFix) {
		return outline;
	}

	@Override
	public int getPointCount(final boolean withSelfIntersectionFix) {
		return complexity;
	}

	@Override
	public ShapeData getAdvance(final boolean withHint) {
		return advance;
	}

}
