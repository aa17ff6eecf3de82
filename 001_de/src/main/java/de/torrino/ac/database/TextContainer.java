/*
 * Declares the operations a text container offers for layout: it measures its layout box for a set
 * of break rules, sizes and scales itself, maps characters to symbols, handles space extent and
 * extra space, collects glyphs and counts its items.
 */
package de.torrino.ac.database;

import java.util.Collection;

import unnamed.AwtPoint2D;
import unnamed.Box2D;
import unnamed.EnumFlags;
import unnamed.ModelEvent;
import unnamed.ShapeData;
import unnamed.Transform;

interface TextContainer {
    /**
     * These four constants repeat the break-rule sets defined on Glyph under local names.
     */
    static final EnumFlags<BreakRule> setA = Glyph.defaultOptions;
    static final EnumFlags<BreakRule> setB = Glyph.startOnly;
    static final EnumFlags<BreakRule> setC = Glyph.endOnly;
    static final EnumFlags<BreakRule> setD = Glyph.bothEnds;

    Box2D getLayout(EnumFlags<BreakRule> selector);

    void setSize(double width, double height);

    Transform<TextContainer> scaled(double hscale);

    ModelEvent symbolFor(char c);

    void applyScale(AwtPoint2D s, double scale);

    ShapeData getSpaceExtent();
    void setSpaceScale(ShapeData style);
    void distributeExtraSpace(ShapeData sbit9, boolean b);


    void collectGlyphs(Collection<Glyph> glyphs);


    ShapeData getFirst();

    ShapeData getSecond();

    ShapeData getThird();

    int getCount();
}
