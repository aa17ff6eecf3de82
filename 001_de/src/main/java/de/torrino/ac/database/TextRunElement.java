/*
 * Wraps one Glyph as a text container element. Placement changes the glyph's offset, measuring
 * uses its outline and bounds, and symbolFor locates a character's x position inside it. A scale
 * stored by setSpaceScale makes collectGlyphs split the text at spaces into separate glyphs with
 * scaled gaps; otherwise the glyph is emitted whole.
 */
package de.torrino.ac.database;

import java.util.Collection;

import unnamed.BoundingBoxImpl;
import unnamed.Box2D;
import unnamed.Coords2D;
import unnamed.ModelEvent;
import unnamed.AwtPoint2D;
import unnamed.Position2;
import unnamed.ShapeData;
import unnamed.EnumFlags;
import unnamed.Transform;
import unnamed.Vector2D;

class TextRunElement extends StubTextContainer
{
    private final Glyph block;
    private ShapeData scale;

    TextRunElement(final Glyph block)
    {
        this.block = block;
    }


    @Override
    public Box2D getLayout(final EnumFlags<BreakRule> breakStrategy)
    {
        return block.getOutline(breakStrategy);
    }


    /**
     * Adds width and height to the glyph's offset, which moves the glyph rather than resizing it.
     */
    @Override
    public void setSize(final double width, final double height)
    {
        block.addOffset(width, height);
    }


    @Override
    public Transform<TextContainer> scaled(final double scale)
    {
        // splitAt yields two glyphs, and a null first glyph means no split, so null is returned.
        final Glyph[] glyphs = block.splitAt(scale);
        if (glyphs[0] != null)
        {
            return new Transform<TextContainer>(new TextRunElement(glyphs[0]), new TextRunElement(glyphs[1]));
        }
        return null;
    }


    @Override
    public ModelEvent symbolFor(final char symbol)
    {
        // Only the first occurrence of the symbol counts. The text before it is laid out with and
        // without the symbol at the glyph's offset. The result x is the midpoint of the two edges
        // on the side where adding the symbol moved the center, so right edges 10 and 16 give 13.
        // y is always 0, and null means the symbol is absent or a box is not done.
        final int i = block.getText().indexOf(symbol);
        if (i >= 0)
        {
            final AwtPoint2D offset = block.getOffsetVector();
            final Glyph tail = new Glyph(block.getText().substring(0, i), block.getStyle());
            tail.addOffset(offset.x, offset.y);
            final Glyph tailWithChar = new Glyph(block.getText().substring(0, i + 1), block.getStyle());
            tailWithChar.addOffset(offset.x, offset.y);
            final BoundingBoxImpl tailBounds = tail.getPathWith(setD);
            final BoundingBoxImpl tailWithCharBounds = tailWithChar.getPathWith(setD);
            if (tailBounds.isDone() && tailWithCharBounds.isDone())
            {
                return new AwtPoint2D(tailBounds.getCenter().getX() < tailWithCharBounds.getCenter().getX() ? 0.5 * (tailBounds.getMax().getX() + tailWithCharBounds.getMax().getX()) : 0.5 * (tailBounds.getMin().getX() + tailWithCharBounds.getMin().getX()), 0);
            }
        }
        return null;
    }


    @Override
    public void applyScale(final AwtPoint2D reference, final double scale)
    {
        // Moves the glyph so its offset equals the pen point, then advances the pen by the glyph's
        // bounds; MarkedPairElement reads the advanced point as the run's end.
        final AwtPoint2D offset = block.getOffsetVector();
        block.addOffset(reference.x - offset.x, reference.y - offset.y);
        reference.translate((Coords2D) block.getBounds());
    }


    @Override
    public ShapeData getSpaceExtent()
    {
        int spaces = 0;
        final String s = block.getText();
        // Counts every space in the text, and the result is ZERO when there is none.
        for (int i = s.length() - 1; i >= 0; i--)
        {
            if (s.charAt(i) == ' ') ++spaces;
        }
        return spaces > 0 ? new Vector2D(Glyph.layoutBounds(" ", block.getStyle()).divided(spaces)) : ShapeData.ZERO;
    }


    @Override
    public void setSpaceScale(final ShapeData size)
    {
        scale = size;
    }


    @Override
    public void distributeExtraSpace(final ShapeData size, final boolean last)
    {
        final CharacterFormat style = block.getStyle();
        // Extra space is shared over every character, or one fewer on the last run, so 12 extra on
        // a 4-character last run gives word spacing 4. The y part is used for fixed spacing and
        // the x part otherwise, and nothing changes when the count is 0.
        int count = block.getText().length();
        if (last) --count;
        if (count > 0)
        {
            style.setWordSpacing(style.isFixedSpacing() ? size.getY() / count : size.getX() / count);
        }
    }


    @Override
    public int getCount()
    {
        return block.getText().length();
    }


    @Override
    public void collectGlyphs(final Collection<Glyph> result)
    {
        // No stored scale, or a scale of exactly (1, 1), keeps the glyph whole.
        if (scale != null && (scale.getX() != 1 || scale.getY() != 1))
        {
            final ShapeData s = Glyph.layoutBounds(" ", block.getStyle());
            final Position2 space = new Position2(s.getX() * scale.getX(), s.getY() * scale.getY());
            final AwtPoint2D offset = block.getOffsetVector();
            final String s2 = block.getText();
            final int length = s2.length();
            final StringBuilder buffer = new StringBuilder();
            char c;

            // Each space ends the pending word and advances the offset by one space width scaled
            // by the stored factor. Consecutive spaces each add a gap, and no glyph is made for a
            // space itself.
            for (int i = 0; i < length; i++)
            {
                c = s2.charAt(i);
                if (c == ' ')
                {
                    if (buffer.length() > 0)
                    {
                        final Glyph entry = new Glyph(buffer.toString(), block.getStyle());
                        buffer.setLength(0);
                        entry.setOffset(offset.x, offset.y);
                        result.add(entry);
                        offset.translate((Coords2D) entry.getBounds());
                    }
                    offset.translate((Coords2D) space);
                }
                else
                {
                    buffer.append(c);
                }
            }

            // The last word, which has no space after it, is emitted here.
            if (buffer.length() > 0)
            {
                final Glyph entry = new Glyph(buffer.toString(), block.getStyle());
                entry.setOffset(offset.x, offset.y);
                result.add(entry);
            }
        }
        else
        {
            result.add(block);
        }
    }


    /**
     * These three getters return MTextLayout's height, descent and width offsets for the glyph's
     * style.
     */
    @Override
    public ShapeData getFirst()
    {
        return MTextLayout.heightOffset(block.getStyle());
    }


    @Override
    public ShapeData getSecond()
    {
        return MTextLayout.descentOffset(block.getStyle());
    }


    @Override
    public ShapeData getThird()
    {
        return MTextLayout.widthOffset(block.getStyle());
    }


    public Glyph getBlock()
    {
        return block;
    }
}
