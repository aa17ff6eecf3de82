package de.torrino.ac.fonts;

import java.util.HashSet;
import java.util.Set;

import unnamed.BoundingBox;
import unnamed.BoundingBoxImpl;
import unnamed.Clip;
import unnamed.ClipUtils;
import unnamed.PenPosition;
import unnamed.PointCollector;
import unnamed.Point2;
import unnamed.TextCursor;
import unnamed.Transform3D;
import unnamed.Transforms;
import unnamed.Vector2D;
import unnamed.Vector2DValue;

/**
 * Combines two fonts; the second supplies name and metrics, and glyphs come from whichever font
 * has them.
 */
public class CombinedFont implements TextFont {

    /** Font providing the fallback glyph. */
    private final TextFont first;

    /** Font providing name and metrics. */
    private final TextFont second;

    /**
     * Constructor.
     *
     * @param first  first font
     * @param second second font
     */
    public CombinedFont(final TextFont first, final TextFont second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public String getName() {
        return second.getName();
    }

    @Override
    public String getCombinedName() {
        final String n1 = first.getCombinedName();
        final String n2 = second.getCombinedName();
        // A missing name shows as "?", so the result always has the form "a|b".
        return String.format("%s|%s", n1 != null ? n1 : "?", n2 != null ? n2 : "?");
    }

    @Override
    public Glyph getFallbackGlyph(final double relativeSizeX) {
        return first.getFallbackGlyph(relativeSizeX);
    }

    @Override
    public Glyph getGlyph(final int codePoint, final double annotation) {
        // When only the second font supports big fonts, the first is asked first for glyphs;
        // otherwise the second has precedence.
        if (second.hasBigFontSupport() && !first.hasBigFontSupport()) {
            if (first.hasGlyph(codePoint)) {
                return first.getGlyph(codePoint, annotation);
            } else if (second.hasGlyph(codePoint)) {
                return second.getGlyph(codePoint, annotation);
            }
        } else {
            if (second.hasGlyph(codePoint)) {
                return second.getGlyph(codePoint, annotation);
            } else if (first.hasGlyph(codePoint)) {
                return first.getGlyph(codePoint, annotation);
            }
        }

        // Reached when neither font reports the glyph; getGlyph is still tried in the same order
        // in case a font supplies a glyph without listing it.
        if (second.hasBigFontSupport() && !first.hasBigFontSupport()) {
            final Glyph g = this.first.getGlyph(codePoint, annotation);
            return g != null ? g : this.second.getGlyph(codePoint, annotation);
        }
        final Glyph g = this.second.getGlyph(codePoint, annotation);
        return g != null ? g : this.first.getGlyph(codePoint, annotation);
    }

    @Override
    public Glyph getGlyphOrDefault(final int codePoint, final double annotation, final Glyph defaultGlyph) {
        final Glyph g = getGlyph(codePoint, annotation);
        return g != null ? g : defaultGlyph;
    }

    @Override
    public double scaleWidth(final double annotation) {
        return this.second.scaleWidth(annotation);
    }

    @Override
    public double scaleHeight(final double annotation) {
        return this.second.scaleHeight(annotation);
    }

    @Override
    public double getLeading(final double annotation) {
        return this.second.getLeading(annotation);
    }

    @Override
    public double getSpacing(final double annotation) {
        return this.second.getSpacing(annotation);
    }

    @Override
    public double getKerning(final double annotation) {
        return this.second.getKerning(annotation);
    }

    @Override
    public BoundingBoxImpl getTextOutline(final String text, final double annotation, final double textMirrorFactorX, final double textMirrorFactorY, final double charSpacing, final boolean asian) {
        return new BoundingBoxImpl(getTextShape(text, annotation, textMirrorFactorX, textMirrorFactorY, charSpacing, asian));
    }

    @Override
    public PointCollector getTextShape(final String text, final double annotation, final double textMirrorFactorX, final double textMirrorFactorY, final double charSpacing, final boolean asian) {
        final PointCollector bb = new PointCollector();
        final PenPosition pen = new PenPosition();
        final TextCursor cur = new TextCursor(text);
        while (cur.nextCodePoint() != -1) {
            // The code point is read from the cursor without advancing it; cur.next() at the end
            // of the loop moves on.
            Glyph glyph = this.getGlyph(cur.nextCodePoint(), annotation);
            if (glyph == null) {
                // A missing glyph falls back to the first font's fallback glyph, so later code
                // assumes a non-null glyph.
                glyph = this.getFallbackGlyph(annotation);
            }

            final Clip outline = ClipUtils.toClip(glyph.getShape(asian));
            if (outline.isValid()) {
                final Point2 start = outline.getStart();
                final Point2 end = outline.getEnd();
                bb.addPoint(pen.getX() + textMirrorFactorX * start.getX(), pen.y + start.getY());
                bb.addPoint(pen.getX() + textMirrorFactorX * end.getX(), pen.y + end.getY());
            }
            final Vector2D adv = glyph.getAdvance(asian);
            // The product of both mirror factors flips the advance direction when exactly one axis
            // is mirrored; charSpacing is added to every glyph.
            pen.advance(textMirrorFactorX * textMirrorFactorY * adv.getX() + charSpacing, adv.getY());

            cur.next();
        }
        return bb;
    }

    @Override
    public void drawText(final BoundingBox bb, final Transform3D transform, final String text, final double annotation, final double textMirrorFactorX, final double textMirrorFactorY, final double charSpacing, final boolean asian) {
        final PenPosition pen = new PenPosition();
        final Transform3D glyphAlignment = Transforms.scale3D(textMirrorFactorX, 1.0, 1.0);
        final TextCursor cur = new TextCursor(text);
        while (cur.nextCodePoint() != -1) {
            Glyph glyph = this.getGlyph(cur.nextCodePoint(), annotation);
            if (glyph == null) {
                glyph = this.getFallbackGlyph(annotation);
            }

            final Transform3D t = transform.equality(
                    Transforms.translation3DFrom2D(pen).equality(glyphAlignment));
            ClipUtils.drawShape(bb, t, glyph.getShape(asian));
            final Vector2D adv = glyph.getAdvance(asian);
            pen.advance(textMirrorFactorX * textMirrorFactorY * adv.getX() + charSpacing, adv.getY());

            cur.next();
        }
    }

    @Override
    public Vector2D getTextAdvance(final String text, final double annotation, final double textMirrorFactorX, final double textMirrorFactorY, final double charSpacing, final boolean asian) {
        Vector2D dim = Vector2D.ZERO;
        final TextCursor cur = new TextCursor(text);
        while (cur.nextCodePoint() != -1) {
            Glyph glyph = this.getGlyph(cur.nextCodePoint(), annotation);
            if (glyph == null) {
                glyph = this.getFallbackGlyph(annotation);
            }

            final Vector2D advance = glyph.getAdvance(asian);
            dim = dim.add(advance);
            cur.next();
        }
        // With both mirror factors at 1.0, charSpacing is not added to the advance.
        if (textMirrorFactorX != 1.0 || textMirrorFactorY != 1.0) {
            // text.length() counts UTF-16 units, so a surrogate pair adds charSpacing twice.
            dim = new Vector2DValue(dim.getX() * textMirrorFactorY * textMirrorFactorX + text.length() * charSpacing,
                    dim.getY() * textMirrorFactorY);
        }
        return dim;
    }

    @Override
    public Set<Integer> getCodePoints() {
        final Set<Integer> codePoints = new HashSet<Integer>(this.second.getCodePoints());
        codePoints.addAll(this.first.getCodePoints());
        return codePoints;
    }

    @Override
    public boolean hasGlyph(final int codePoint) {
        return this.second.hasGlyph(codePoint) || this.first.hasGlyph(codePoint);
    }

    @Override
    public FontFlavor getFontKind() {
        // Fonts of different kinds count as a big font combination.
        return this.first.getFontKind() != this.second.getFontKind() ? FontFlavor.BigFont : this.second.getFontKind();
    }

    @Override
    public boolean hasBigFontSupport() {
        return this.second.hasBigFontSupport() || this.first.hasBigFontSupport();
    }

    @Override
    public String toString() {
        return String.format("Bigfont Combi {%s|%s}", first, second);
    }
}
