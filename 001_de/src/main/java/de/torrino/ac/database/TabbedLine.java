package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import java.util.LinkedList;

import unnamed.AbstractPoint2;
import unnamed.AwtPoint2D;
import unnamed.EnumFlags;
import unnamed.ModelEvent;
import unnamed.ShapeData;

/**
 * A text sequence which lays out a single line, taking tab stops into account.
 * Implements {@code scaled()} and {@code getThird()}.
 */
class TabbedLine extends TextSequence
{
    /**
     * The cursor from which the tab stops are queried.
     */
    private final ParagraphFormat cursor;

    /**
     * The result of the tab check in {@link #findTab}
     */
    private double tabOffset;

    /**
     * The matching tab stop, if any.
     */
    private TabStop activeTab;

    /**
     * The default tabstop distance
     */
    private final double tabSpacing;

    /**
     * The base point of this shape's bounding box. Set before {@link #findTab} is called.
     */
    private final AwtPoint2D tabRange = new AwtPoint2D();

    /**
     * Constructor.
     *
     * @param cursor The cursor object which allows to query the tab stops.
     * @param context context
     */
    TabbedLine(ParagraphFormat cursor, CharacterFormat context)
    {
        super(true, false, 0);
        this.cursor = cursor;
        // Default stops are spaced four text heights apart, e.g. height 2.5 gives default stops at
        // 10, 20, 30 and so on.
        tabSpacing = 4 * context.getHeight();
    }

    /**
     * Find the tab stop following {@code point} and calculate the offset to it.
     *
     * @param point a coordinate
     * @return the matching tab stop, or {@code null} on error
     */
    private TabStop findTab(final AwtPoint2D point)
    {
        // Reset first, so an offset from an earlier call never carries over.
        tabOffset = 0;
        final double x = point.x;
        final TabStop[] tabStops = cursor.getTabStops();
        try {
            // i counts the explicit stops first and then the default stops, so default stop i sits
            // at (i + 1) times the spacing. A cursor width of 100 gives a tolerance of 1e-4.
            int i = 0;
            // The tolerance scales with the cursor width, so a position sitting on a stop, up to
            // rounding, moves on to the next stop instead of getting a zero offset.
            double epsilon = 1e-6 * cursor.getWidth();
            // skip all tab stops up to the current position, continuing with default tab stops
            while (
                ((i < tabStops.length) ? tabStops[i].getPosition() : (1.0 + i) * tabSpacing) <= (x + epsilon)
                ) {
                ++i;
            }
            // Past the explicit stops, default stops keep counting from the same index, e.g. with
            // two explicit stops and spacing 10 the next stop is at 30.
            final TabStop tab = (i < tabStops.length) ? tabStops[i] : new TabStop((1.0 + i) * tabSpacing);
            switch (tab.getType()) {
                case Left:
                    // For example, a stop at 10 and x at 4 give an offset of 6.
                    tabOffset = tab.getPosition() - x;
                    break;
                case Right:
                {
                    // Bounds come from the superclass layout, so they exclude this shape's own tab
                    // offset; empty bounds count as zero width and the right edge lands on the
                    // stop.
                    final unnamed.Box2D bounds = super.getLayout(setA);
                    // For example, stop 30, x 10 and a content right edge at 8 give 12.
                    final double shift = bounds.isClosed() ? bounds.getMax().getX() : 0.0;
                    tabOffset = tab.getPosition() - x - shift;
                }
                break;
                case Centered:
                {
                    final unnamed.Box2D bounds = super.getLayout(setA);
                    // Same as the right tab, but the centre of the content is placed on the stop.
                    final double shift = bounds.isClosed() ? bounds.getCenter().getX() : 0.0;
                    // For example, stop 30, x 10 and a content centre at 4 give 16.
                    tabOffset = tab.getPosition() - x - shift;
                    break;
                }
                case Decimal:
                {
                    // If the leader cannot be located, the decimal tab behaves like a left tab.
                    final ModelEvent decimalPos = symbolFor(tab.getLeader());
                    if (decimalPos != null) {
                        // The decimal symbol lands on the stop. For example, stop 20, the symbol
                        // at 3 and x 5 give 12.
                        tabOffset = tab.getPosition() - decimalPos.getX() - x;
                        break;
                    } else {
                        tabOffset = tab.getPosition() - x;
                    }
                }
            }
            // Content wider than the space up to the stop is never shifted left.
            if (tabOffset < 0) {
                tabOffset = 0;
            }
            return tab;
        } catch (ArrayIndexOutOfBoundsException e) {
            // An index error is logged and gives null, so scaled then falls back to the
            // superclass split.
            Debug.d(e);
            return null;
        }
    }

    /**
     * Add the bounds of this shape.
     *
     * @param picks the pick flags
     * @return a new shape with the previous content and this shape included
     */
    @Override
    public unnamed.Box2D getLayout(final EnumFlags<BreakRule> picks)
    {
        // The superclass bounds are shifted by the tab offset; with AtStart the unshifted base
        // point is added, so the tab gap counts as part of the shape.
        final unnamed.BoundingBox2D bounds = new unnamed.BoundingBox2D(super.getLayout(picks));
        bounds.translate(tabOffset, 0.0);
        if (picks.contains(BreakRule.AtStart)) {
            bounds.addPoint(tabRange);
        }
        return bounds;
    }


    /**
     * Start a new sequence, possibly finishing the current sequence.
     *
     * @param combine <code>true</code> if a copy of this shape without segments should be created
     * @return the new sequence
     */
    @Override
    protected TextSequence newSequence(final boolean combine)
    {
        if (combine) {
            try {
                // The copy keeps the cursor and the tab state but starts with an empty segment
                // list.
                final TextSequence copy = (TextSequence) this.clone();
                // A new list, so segments added to the copy stay out of this sequence.
                copy.segments = new LinkedList<>();
                return copy;
            } catch (CloneNotSupportedException e) {
                Debug.d(e);
                // Returns null if cloning is refused.
                return null;
            }
        } else {
            return super.newSequence(combine);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public unnamed.Transform<TextContainer> scaled(final double x)
    {
        // A position inside the tab gap maps to no glyph.
        if (x < tabOffset) {
            // Cursor in tab space
            return null;
        } else if (activeTab != null) {
            final TabType tabType = activeTab.type;
            // Right and centred tabs never resolve a glyph here.
            if (tabType == TabType.Right || tabType == TabType.Centered) {
                return null;
            } else {
                // The position is made relative to the content start; for decimal tabs the decimal
                // position is passed along as well.
                final double relX = x - tabOffset;
                // For example, x 15 with an offset of 6 gives 9. decimalX stays 0 for left tabs or
                // when the symbol is not found.
                double decimalX = 0.0;
                if (tabType == TabType.Decimal) {
                    final ModelEvent decimalPos = symbolFor(activeTab.getLeader());
                    if (decimalPos != null) {
                        decimalX = decimalPos.getX();
                    }
                }
                return super.splitAt(relX, decimalX);
            }
        } else {
            // No active tab, either before applyScale or after findTab failed, so the superclass
            // decides.
            return super.scaled(x);
        }
    }

    @Override
    public void applyScale(final AwtPoint2D point, final double extent)
    {
        // The base point is stored and the tab is found before the point is shifted, since both
        // use the unshifted x. The caller's point is changed in place.
        tabRange.set((AbstractPoint2) point);
        activeTab = findTab(point);
        // Content is laid out from the stop. For example, x 4 with an offset of 6 becomes 10.
        point.translate(tabOffset, 0.0);
        super.applyScale(point, extent);
    }


    @Override
    public ShapeData getFirst()
    {
        return maxLowerBounds();
    }

    @Override
    public ShapeData getSecond()
    {
        return maxUpperBounds();
    }

    @Override
    public ShapeData getThird()
    {
        return maxNominalBounds();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
