package de.torrino.ac.database;

import java.util.Collection;

import unnamed.AwtPoint2D;
import unnamed.EnumFlags;
import unnamed.ModelEvent;
import unnamed.ShapeData;
import unnamed.TextLayout;
import unnamed.Transform;

interface TextContainer {
    /**
     * Selector flag sets that getLayout accepts.
     */
    static final EnumFlags<GlyphFlag> setA = Glyph.FIRST;
    static final EnumFlags<GlyphFlag> setB = Glyph.SECOND;
    static final EnumFlags<GlyphFlag> setC = Glyph.THIRD;
    static final EnumFlags<GlyphFlag> setD = Glyph.FOURTH;

    TextLayout getLayout(EnumFlags<GlyphFlag> selector);

    void setSize(double width, double height);

    Transform<TextContainer> scaled(double hscale);

    ModelEvent symbolFor(char c);

    void applyScale(AwtPoint2D s, double scale);

    ShapeData getStyle();
    void setStyle(ShapeData style);
    /**
     * Sets or clears a single style flag according to the boolean.
     */
    void setStyleFlag(ShapeData sbit9, boolean b);


    void setEntries(Collection<Glyph> glyphs);


    ShapeData getFirst();

    ShapeData getSecond();

    ShapeData getThird();

    int getCount();
}
