/*
 * Lays out a two-part text given as a short description such as "12/34". The text is split at the
 * first '/', '#', '^' or '~' into a left and a right text, each wrapped in a TextRunElement.
 * applyScale shifts the two runs vertically in opposite directions by fractions of the font height
 * and aligns them horizontally according to the mark character. For '/' and '#' it also builds a
 * line-only Glyph as marker. All parts are then moved to the caller's pen point, and the pen is
 * advanced past the pair. collectGlyphs emits the left run, the marker and the right run, in that
 * order.
 */
package de.torrino.ac.database;

import java.awt.geom.Line2D;
import java.util.Collection;

import unnamed.BoundingBox;
import unnamed.BoundingBox2D;
import unnamed.BoundingBoxImpl;
import unnamed.Box2D;
import unnamed.AwtPoint2D;
import unnamed.ModelEvent;
import unnamed.EnumFlags;
import unnamed.Transform;
import unnamed.Vector2D;

class MarkedPairElement extends StubTextContainer
{
    private final int index;
    private final double fontSize;
    private final TextRunElement rightPart;
    private final TextRunElement leftPart;
    private Glyph marker;
    private final CharacterFormat style;
    private final char markType;
    private final Vector2D spacing;
    private final char secondaryMark;

    /**
     * Both runs use the caller's style object, while the marker built later in applyScale uses the
     * copy taken at the end. A text with no separator, or a '~' with no character after it, throws
     * from splitDescription before the runs are built.
     */
    MarkedPairElement(final String text, final CharacterFormat style) throws DescriptionParseException
    {
        this.index = style.getVerticalAlignment();
        this.fontSize = style.getHeight();
        this.spacing = MTextLayout.heightOffset(style);
        final String[] parts = splitDescription(text);
        markType = parts[2].charAt(0);
        leftPart = new TextRunElement(new Glyph(parts[0], style));
        rightPart = new TextRunElement(new Glyph(parts[1], style));
        if (parts.length == 4)
        {
            secondaryMark = parts[3].charAt(0);
        }
        else
        {
            secondaryMark = '\0';
        }
        this.style = new CharacterFormat(style);
    }


    /**
     * Returns {left, right, type}, or {left, right, type, secondary} for '~', where the character
     * right after '~' is the secondary mark and is not part of the right text. Only the first
     * separator counts and later ones stay in the right text, so "a/b/c" gives "a", "b/c", "/".
     * Either text may be empty, as with "/x".
     */
    static String[] splitDescription(final String description) throws DescriptionParseException
    {
        char type = '\0';
        int i;
        for (i = 0; i < description.length() && type == '\0'; i++)
        {
            switch (description.charAt(i))
            {
                case '/':
                case '#':
                case '^':
                case '~': type = description.charAt(i); break;
            }
        }
        // The loop increments i once more after the separator is found, so stepping back puts i on
        // the separator's index.
        --i;

        if (type == '\0')
        {
            throw new DescriptionParseException("Not a valid description: " + description);
        }

        // we found a description
        final String left = description.substring(0, i);
        if (type == '~')
        {
            if (i == description.length() - 1) // the second type character is missing after the type
            {
                throw new DescriptionParseException("Not a valid description: " + description);
            }
            // For "ab~xcd", i is 2, the secondary mark is 'x' and right is "cd".
            final String right = description.substring(i + 2);
            final char secondType = description.charAt(i + 1);
            return new String[] {left, right, Character.toString(type), Character.toString(secondType)};
        }
        final String right = description.substring(i + 1);
        return new String[] {left, right, Character.toString(type)};
    }


    //============================================================================ Element IMPLEMENTATION


    @Override
    public Box2D getLayout(final EnumFlags<BreakRule> breakStrategy)
    {
        // Both parts are measured with IgnoreEmpty added to the caller's rules.
        final EnumFlags<BreakRule> subStrategy = breakStrategy.with(BreakRule.IgnoreEmpty);

        final Box2D rightSize = rightPart.getLayout(subStrategy);
        final Box2D leftSize = leftPart.getLayout(subStrategy);
        if (rightSize.isClosed() && leftSize.isClosed())
        {
            final BoundingBox2D result = new BoundingBox2D();
            result.extend(rightSize);
            result.extend(leftSize);
            return result;
        }
        // With only one closed part, the result is a zero-height box spanning that part's x range,
        // at the right part's max y or at the left part's min y.
        if (rightSize.isClosed() || leftSize.isClosed())
        {
            double y;
            Box2D c;
            if (rightSize.isClosed())
            {
                y = rightSize.getMax().getY();
                c = rightSize;
            }
            else
            {
                y = leftSize.getMin().getY();
                c = leftSize;
            }
            final BoundingBox2D result = new BoundingBox2D();
            result.extend(c.getMin().getX(), y);
            result.extend(c.getMax().getX(), y);
            return result;

        }
        // With neither part closed, the pair has no extent.
        return Box2D.EMPTY;
    }


    /**
     * Moves both runs, and the marker once applyScale has created it, by the same amount; width
     * and height act as an x and y offset here.
     */
    @Override
    public void setSize(final double width, final double height)
    {
        leftPart.setSize(width, height);
        rightPart.setSize(width, height);
        if (marker != null)
        {
            marker.addOffset(width, height);
        }
    }


    @Override
    public Transform<TextContainer> scaled(final double scale)
    {
        return null;
    }


    @Override
    public ModelEvent symbolFor(final char c)
    {
        return null;
    }


    @Override
    public void applyScale(final AwtPoint2D reference, final double scale)
    {
        // Each run is placed from its own fresh point, which its applyScale advances by the run's
        // bounds, so offset1 ends at the left run's end and offset2 at the right run's end.
        final AwtPoint2D offset1 = new AwtPoint2D();
        final AwtPoint2D offset2 = new AwtPoint2D();
        rightPart.applyScale(offset2, fontSize);
        leftPart.applyScale(offset1, fontSize);
        MTextLayout.heightOffset(leftPart.getBlock().getStyle());
        // The vertical shifts are opposite-signed multiples of fontSize; for '#' the right run
        // also starts at the left run's end, offset1.x.
        switch (markType)
        {
            case '#':
            {
                rightPart.setSize(offset1.x, -0.2857142857142857 * fontSize);
                leftPart.setSize(0, 0.7142857142857143 * fontSize);
                break;
            }
            case '^':
            case '/':
            case '~':
            {
                leftPart.setSize(0, 0.8809523809523809 * fontSize);
                rightPart.setSize(0, -0.45238095238095233 * fontSize);
                // For '~', each run moves half the gap between the two secondary-mark positions,
                // toward the other. For example, a left mark at x 30 and a right mark at 20 give
                // dx 10, so right moves +5 and left -5, and both marks meet at 25.
                if (markType == '~')
                {
                    final ModelEvent rightRef = rightPart.symbolFor(secondaryMark);
                    final ModelEvent leftRef = leftPart.symbolFor(secondaryMark);
                    if (rightRef != null && leftRef != null)
                    {
                        final double dx = leftRef.getX() - rightRef.getX();
                        rightPart.setSize(dx / 2, 0);
                        leftPart.setSize(-dx / 2, 0);
                    }
                }
                break;
            }
        }

        // The boxes are measured after the shifts, so the marker is built from the final run
        // positions.
        BoundingBox leftBox = new BoundingBoxImpl(new BoundingBox2D(leftPart.getLayout(TextContainer.setA)));
        BoundingBox rightBox = new BoundingBoxImpl(new BoundingBox2D(rightPart.getLayout(TextContainer.setA)));
        switch (markType)
        {
            case '/':
            {
                if (leftBox.isDone() && rightBox.isDone())
                {
                    final double cl = leftBox.getCenter().getX();
                    final double cr = rightBox.getCenter().getX();
                    // For '/', the run whose box center lies further left is moved right until
                    // both centers match, and the same shift is passed to its box with cubicTo.
                    if (cr > cl)
                    {
                        leftPart.setSize(cr - cl, 0);
                        leftBox.cubicTo(cr - cl, 0, 0);
                    }
                    else
                    {
                        rightPart.setSize(cl - cr, 0);
                        rightBox.cubicTo(cl - cr, 0, 0);
                    }
                }

                // The line starts at x 0 and ends at the larger right edge among the boxes that
                // are done. It lies at a fixed fraction of fontSize, and no line is made when
                // neither box is done.
                if (leftBox.isDone() || rightBox.isDone())
                {
                    double width;
                    if (leftBox.isDone())
                    {
                        width = leftBox.getMax().getX();
                    }
                    else
                    {
                        width = 0;
                    }
                    if (rightBox.isDone())
                    {
                        width = Math.max(width, rightBox.getMax().getX());
                    }
                    // The marker is a Glyph with empty text that only carries the line.
                    marker = new Glyph("", style);
                    final double y = 0.7142857142857143 * fontSize;
                    marker.addUnderline(new Line2D.Double(0, y, width, y));
                }
                break;
            }
            case '#':
            {
                // For '#', the line's center x is halfway between the left box's right edge and
                // the left run's end, or 0 with no left box. The line rises from y 0 to 2*size
                // over a horizontal span of 2*size/1.5; fontSize 10 gives size about 7.14 and ends
                // about 4.76 either side of x.
                double x;
                if (leftBox.isDone())
                {
                    final double max = leftBox.getMax().getX();
                    x = 0.5 * (max + offset1.getX());
                }
                else
                {
                    x = 0;
                }
                final double size = 0.7142857142857143 * fontSize;
                final double x1 = x - size / 1.5;
                final double x2 = x + size / 1.5;
                marker = new Glyph("", style);
                marker.addUnderline(new Line2D.Double(x1, 0, x2, 2 * size));
                break;
            }
            // Other marks, '^' among them, get no marker.
            default:
            {
                marker = null;
            }
        }

        // The pair's advance is the larger of each run's end x plus its box's min x, taking 0 for
        // a box that is not done.
        final Vector2D vector = new Vector2D(Math.max(offset1.getX() + (leftBox.isDone() ? leftBox.getMin().getX() : 0), offset2.getX() + (rightBox.isDone() ? rightBox.getMin().getX() : 0)), 0);
        // The parts must be moved to the pen point before the pen advances; otherwise they would
        // be placed past the pair's own width.
        setSize(reference.x, reference.y);
        reference.translate(vector);
    }


    @Override
    public void collectGlyphs(final Collection<Glyph> result)
    {
        leftPart.collectGlyphs(result);
        if (marker != null)
        {
            result.add(marker);
        }
        rightPart.collectGlyphs(result);
    }


    /**
     * The whole pair counts as a single unit.
     */
    @Override
    public int getCount()
    {
        return 1;
    }
}
