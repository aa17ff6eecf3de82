/*
 * Merges two fonts into one: the font name and all metrics come from the second font, the default
 * glyph from the first, and glyph lookup tries both in a preferred order. getTextShape, draw and
 * measureText each walk the text by code point through getGlyph and use the default glyph whenever
 * it yields null. The pen moves along x by the glyph advance times both mirror factors, plus
 * charSpacing. Code sets, the substitute flag and the font type are merged from both members.
 */
package de.torrino.ac.fonts;

import java.util.HashSet;
import java.util.Set;

import unnamed.BoundingBox;
import unnamed.BoundingBoxImpl;
import unnamed.Clip;
import unnamed.ClipUtils;
import unnamed.Vector2D;
import unnamed.BoundingBox2D;
import unnamed.Point2;
import unnamed.CodePointIterator;
import unnamed.Transform3D;
import unnamed.Transforms;
import unnamed.Position2;
import unnamed.ShapeData;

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
    public String getFontName() {
        return second.getFontName();
    }

    @Override
    public String getDescription() {
        final String n1 = first.getDescription();
        final String n2 = second.getDescription();
        // A null description from either font shows as "?", so descriptions "A" and null give
        // "A|?".
        return String.format("%s|%s", n1 != null ? n1 : "?", n2 != null ? n2 : "?");
    }

    @Override
    public Glyph getDefaultGlyph(final double relativeSizeX) {
        return first.getDefaultGlyph(relativeSizeX);
    }

    @Override
    public Glyph getGlyph(final int codePoint, final double annotation) {
        // The second font is preferred unless it is a substitute and the first is not; in that
        // case the first is asked first. In this block a font is asked for a glyph only if its
        // hasGlyph reports one.
        if (second.isSubstitute() && !first.isSubstitute()) {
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

        // Reached when neither hasGlyph matched. Both fonts are still asked in the same preferred
        // order, and the result may be null, which getGlyphOrDefault and the text methods replace
        // with a default glyph.
        if (second.isSubstitute() && !first.isSubstitute()) {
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

    /**
     * Metrics always come from the second font, whichever font supplied the glyph.
     */
    @Override
    public double getCharWidth(final double annotation) {
        return this.second.getCharWidth(annotation);
    }

    @Override
    public double getAscent(final double annotation) {
        return this.second.getAscent(annotation);
    }

    @Override
    public double getDescent(final double annotation) {
        return this.second.getDescent(annotation);
    }

    @Override
    public double getLineSpacing(final double annotation) {
        return this.second.getLineSpacing(annotation);
    }

    @Override
    public double getCharSpacing(final double annotation) {
        return this.second.getCharSpacing(annotation);
    }

    @Override
    public BoundingBoxImpl getTextPath(final String text, final double annotation, final double textMirrorFactorX, final double textMirrorFactorY, final double charSpacing, final boolean asian) {
        // Wraps the extent computed by getTextShape.
        return new BoundingBoxImpl(getTextShape(text, annotation, textMirrorFactorX, textMirrorFactorY, charSpacing, asian));
    }

    @Override
    public BoundingBox2D getTextShape(final String text, final double annotation, final double textMirrorFactorX, final double textMirrorFactorY, final double charSpacing, final boolean asian) {
        // Grows the box by each glyph's outline extent at its pen position; the pen starts at the
        // origin.
        final BoundingBox2D bb = new BoundingBox2D();
        final Vector2D pen = new Vector2D();
        final CodePointIterator cur = new CodePointIterator(text);
        while (cur.current() != -1) {
            Glyph glyph = this.getGlyph(cur.current(), annotation);
            if (glyph == null) {
                // The annotation is passed as the relativeSizeX of the default glyph.
                glyph = this.getDefaultGlyph(annotation);
            }

            final Clip outline = ClipUtils.toClip(glyph.getShape(asian));
            // A glyph whose outline clip is not valid adds nothing to the box but still advances
            // the pen.
            if (outline.isValid()) {
                final Point2 start = outline.getMin();
                final Point2 end = outline.getMax();
                // Only x is mirrored: with textMirrorFactorX -1, a glyph spanning x 0..2 at pen x
                // 5 extends the box over 3..5.
                bb.extend(pen.getX() + textMirrorFactorX * start.getX(), pen.y + start.getY());
                bb.extend(pen.getX() + textMirrorFactorX * end.getX(), pen.y + end.getY());
            }
            final ShapeData adv = glyph.getAdvance(asian);
            // Example: an advance x of 2, both factors at -1 and charSpacing 0.5 move the pen by
            // 1*2+0.5 = 2.5. The y advance is not scaled here.
            pen.translate(textMirrorFactorX * textMirrorFactorY * adv.getX() + charSpacing, adv.getY());

            cur.next();
        }
        return bb;
    }

    @Override
    public void draw(final BoundingBox bb, final Transform3D transform, final String text, final double annotation, final double textMirrorFactorX, final double textMirrorFactorY, final double charSpacing, final boolean asian) {
        final Vector2D pen = new Vector2D();
        // Scaling x by the mirror factor flips each glyph about its own origin before it is placed
        // at the pen.
        final Transform3D glyphAlignment = Transforms.scale3D(textMirrorFactorX, 1.0, 1.0);
        final CodePointIterator cur = new CodePointIterator(text);
        while (cur.current() != -1) {
            Glyph glyph = this.getGlyph(cur.current(), annotation);
            if (glyph == null) {
                glyph = this.getDefaultGlyph(annotation);
            }

            // Each glyph gets its own transform, combining the caller's transform, the current pen
            // translation and the mirror scale.
            final Transform3D t = transform.multiply(
                    Transforms.translation3DFrom2D(pen).multiply(glyphAlignment));
            ClipUtils.drawShape(bb, t, glyph.getShape(asian));
            final ShapeData adv = glyph.getAdvance(asian);
            // The pen advances by the same rule as in getTextShape, so drawn glyphs match the
            // computed extent.
            pen.translate(textMirrorFactorX * textMirrorFactorY * adv.getX() + charSpacing, adv.getY());

            cur.next();
        }
    }

    @Override
    public ShapeData measureText(final String text, final double annotation, final double textMirrorFactorX, final double textMirrorFactorY, final double charSpacing, final boolean asian) {
        // Starts at zero and folds in each glyph advance with product; the mirror factors and
        // spacing are applied once, after the loop.
        ShapeData dim = ShapeData.ZERO;
        final CodePointIterator cur = new CodePointIterator(text);
        while (cur.current() != -1) {
            Glyph glyph = this.getGlyph(cur.current(), annotation);
            if (glyph == null) {
                glyph = this.getDefaultGlyph(annotation);
            }

            final ShapeData advance = glyph.getAdvance(asian);
            dim = dim.product(advance);
            cur.next();
        }
        // With both mirror factors at 1.0, only charSpacing is added to the advance.
        if (textMirrorFactorX != 1.0 || textMirrorFactorY != 1.0) {
            // Example: a summed x of 10, factors -1 and 1, charSpacing 0.5 and a 3-char text give
            // x = 10*1*-1 + 3*0.5 = -8.5. Here y is scaled only by textMirrorFactorY. Spacing is
            // counted per UTF-16 char of text, not per code point.
            dim = new Position2(dim.getX() * textMirrorFactorY * textMirrorFactorX + text.length() * charSpacing,
                    dim.getY() * textMirrorFactorY);
        } else {
            dim = new Position2(dim.getX() + text.length() * charSpacing, dim.getY());
        }
        return dim;
    }

    @Override
    public Set<Integer> getDefinedCodes() {
        // A new set is built from the codes of both fonts, so changing the result leaves the
        // member fonts' sets untouched.
        final Set<Integer> codePoints = new HashSet<Integer>(this.second.getDefinedCodes());
        codePoints.addAll(this.first.getDefinedCodes());
        return codePoints;
    }

    @Override
    public boolean hasGlyph(final int codePoint) {
        return this.second.hasGlyph(codePoint) || this.first.hasGlyph(codePoint);
    }

    @Override
    public FontFlavor getType() {
        // When the two types differ the result is BigFont; otherwise it is the shared type.
        return this.first.getType() != this.second.getType() ? FontFlavor.BigFont : this.second.getType();
    }

    @Override
    public boolean isSubstitute() {
        // The combination counts as a substitute if either member is one.
        return this.second.isSubstitute() || this.first.isSubstitute();
    }

    @Override
    public String toString() {
        return String.format("Bigfont Combi {%s|%s}", first, second);
    }
}
