package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.context.MTextContextData;
import de.torrino.ac.fonts.AcFont;
import de.torrino.ac.fonts.AcFontLoadListener;
import de.torrino.ac.fonts.Unicode;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.generics.Pair;
import de.torrino.generics.Primitives;
import de.torrino.generics.Types;
import de.torrino.geom.Angle;
import de.torrino.geom.BoundingBox2D;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds2D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.VariableBounds3D;
import de.torrino.math.Signum;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.Coordinates2D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.ImmutableVector2D;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector2D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.Utility;
import de.torrino.util.debug.Debug;

import java.awt.geom.Line2D;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.PrimitiveIterator;
import java.util.Stack;
import java.util.regex.Pattern;

/**
 * Static Methods for Transformation of AutoCAD texts to {@link ProtoText} arrays.
 *
 */
@SuppressWarnings("WeakerAccess")
public class TextLayouter {

    /**
     * The width usage ratio restricts automatic word wrap in paragraphs:
     * Word wrapping will be applied only if the actual width of the paragraph
     * is greater than the font size multiplied by this ratio.
     * <p>The idea behind this is, that automatic word wrap makes no sense if
     * there is not even room for a single character anyway!
     *
     * It is used by {@link ParagraphBox#layout(Point2D, double)}.
     *
     * <p>The default value is 0.1, it can be changed using the
     * parameter {@code mtext.width.ratio}.
     */
    private static final double WIDTH_USAGE_RATIO
                                    = Utility.getDoubleParameter("mtext.width.ratio", 0.1);

    //------------------------------------------------------------------------
    //--- Inner Types ---
    //------------------------------------------------------------------------

    /**
     * Box wrapping a single {@link ProtoText}.
     */
    static class ProtoTextBox extends BasicBox
    {
        private static final String SPACE = " ";
        @NotNull private final ProtoText protoText;
        private IVector2D spread;
        private boolean noSpreadForTrailingSpaces;

        ProtoTextBox(@NotNull ProtoText protoText) {
            this.protoText = protoText;
        }

        @Override
        @NotNull
        public Bounds2D getBounds(@NotNull EnumBitMask<ProtoText.WhiteSpaceHandlingFlags> whiteSpaceBehavior) {
            return protoText.getBounds(whiteSpaceBehavior);
        }

        @Override
        @NotNull
        public IVector2D getAdvance() {
            return new Vector2D(protoText.getAdvance());
        }

        @Override
        public void translate(double dx, double dy) {
            protoText.translate(dx, dy);
        }

        @Override
        @Nullable
        public Pair<Box> breakBefore(double maxX, boolean forced) {
            // ProtoText converts maxX from absolute to its local coordinates itself.
            final Pair<ProtoText> pair = protoText.breakLine(maxX, forced);
            return pair.first != null? Pair.createPair(new ProtoTextBox(pair.first), new ProtoTextBox(pair.second)) : null;
        }

        @Override
        @Nullable
        public IPoint2D getPositionOf(char ch)
        {
            int pos = protoText.getText().indexOf(ch);
            if (pos >= 0) {
                final IPoint2D position = protoText.getStartPosition();

                // The character's position is the midpoint between the text edges before and after
                // it, taking the edge according to direction, so a decimal tab lines up on the
                // middle of the decimal char.
                final ProtoText pt1 = new ProtoText(protoText.getText().substring(0, pos), protoText.getTraits());
                pt1.translate(position.getX(), position.getY());
                final ProtoText pt2 = new ProtoText(protoText.getText().substring(0, pos+1), protoText.getTraits());
                pt2.translate(position.getX(), position.getY());

                final BoundingBox3D bounds1 = pt1.getBoundingBox(WHITESPACE_INCLUDE_ALL);
                final BoundingBox3D bounds2 = pt2.getBoundingBox(WHITESPACE_INCLUDE_ALL);
                if (bounds1.isValid() && bounds2.isValid()) {
                    final Point2D result = new Point2D(bounds1.getCenter().getX() < bounds2.getCenter().getX()?
                            0.5*(bounds1.getMaximalCorner().getX() + bounds2.getMaximalCorner().getX()) :
                            0.5*(bounds1.getMinimalCorner().getX() + bounds2.getMinimalCorner().getX()),
                            0.0);
                    return result;
                }
            }
            return null;
        }

        @Override
        public void layout(@NotNull Point2D p, double nominalHeight) {
            final IPoint2D origin = protoText.getStartPosition();
            protoText.translate(p.x-origin.getX(), p.y-origin.getY());
            p.add(protoText.getAdvance());
        }

        @Override
        @NotNull
        public IVector2D getSpreadableDimension(boolean ignoreTrailingSpaces) {
            int spaceCount = 0;

            final String s = protoText.getText();
            int i = s.length() - 1;
            if (ignoreTrailingSpaces) {
                // Trailing spaces are skipped first so they do not count as spreadable.
                while (i >= 0 && s.charAt(i) == ' ') {
                    --i;
                }
            }
            while (i >= 0) {
                if (s.charAt(i) == ' ') {
                    ++spaceCount;
                }
                --i;
            }
            return spaceCount > 0?
                    new Vector2D(ProtoText.getAdvance(SPACE, protoText.getTraits()).mult(spaceCount)) :
                    IVector2D.ZERO;
        }

        @Override
        public void spreadDimension(@NotNull IVector2D spread, boolean ignoreTrailingSpaces) {
            this.spread = spread;
            this.noSpreadForTrailingSpaces = ignoreTrailingSpaces;
        }

        @Override
        public void distributeDimension(@NotNull IVector2D d, boolean ignoreTrailingSpaces) {
            final ProtoText.Traits traits = protoText.getTraits();
            // One extra space per character is requested; with trailing spaces ignored, one fewer.
            int requestedSpaces = protoText.getText().length();
            if (ignoreTrailingSpaces) {
                --requestedSpaces;
            }
            if (requestedSpaces > 0) {
                traits.setExtraSpace(traits.isVertical()?
                        d.getY()/requestedSpaces : d.getX()/requestedSpaces);
            }
        }

        @Override
        public int getDistributableCharCount() {
            return protoText.getText().length();
        }

        @Override
        public void collectProtoTexts(@NotNull Collection<ProtoText> collector) {
            // With no spread, or a factor of 1 on both axes, the text is emitted unchanged.
            if (spread == null || spread.getX() == 1.0 && spread.getY() == 1.0) {
                collector.add(protoText);
                return;
            }

            final IVector2D advance = ProtoText.getAdvance(SPACE, protoText.getTraits());
            final IVector2D addition = new ImmutableVector2D(
                    advance.getX()*spread.getX(),
                    advance.getY()*spread.getY());
            final Point2D position = new Point2D(protoText.getStartPosition());
            String currentText = protoText.getText();
            if (noSpreadForTrailingSpaces) {
                currentText = removeTrailingSpaces(currentText);
            }
            int remaining = currentText.length();
            final StringBuilder buffer = new StringBuilder();
            // Splits at spaces and replaces each space with the scaled space advance, so the words
            // move apart while their glyphs stay unchanged.
            for (int i = 0; i < remaining; ++i) {
                char ch = currentText.charAt(i);
                if (ch == ' ') {
                    if (buffer.length() > 0) {
                        ProtoText pt = new ProtoText(buffer.toString(), protoText.getTraits());
                        buffer.setLength(0);
                        pt.setPosition(position.x, position.y);
                        collector.add(pt);
                        position.add(pt.getAdvance());
                    }
                    position.add(addition);
                }
                else {
                    buffer.append(ch);
                }
            }
            if (buffer.length() > 0) {
                ProtoText pt = new ProtoText(buffer.toString(), protoText.getTraits());
                pt.setPosition(position.x, position.y);
                collector.add(pt);
            }
        }

        @NotNull
        private static String removeTrailingSpaces(@NotNull String text) {
            while (text.endsWith(SPACE)) {
                text = text.substring(0, text.length()-1);
            }
            return text;
        }

        @Override
        @Nullable
        public IVector2D getDirectLineFeedAdvance() {
            return TextLayouter.getLineFeedAdvance(protoText.getTraits());
        }

        @Override
        public IVector2D getDirectFontAscent() {
            return TextLayouter.getAscent(protoText.getTraits());
        }

        @Override
        public IVector2D getDirectFontDescent() {
            return TextLayouter.getDescent(protoText.getTraits());
        }

        @Override
        public IVector2D getDirectLeading() {
            return TextLayouter.getLeading(protoText.getTraits());
        }

        @NotNull
        public ProtoText getProtoText()
        {
            return protoText;
        }

        @NotNull
        @Override
        public Collection<Box> getSubBoxes() {
            return Collections.emptyList();
        }

        @Override
        public boolean isBlank() {
            return protoText.isBlank();
        }

        @NotNull
        @Override
        public String getSomeText() {
            return protoText.getText();
        }

        @Override
        public String toString() {
            return "ProtoTextBox{" +
                    "protoText=" + protoText +
                    ", spread=" + spread +
                    "} " + super.toString();
        }
    }

    //-----------------

    /**
     * Defines a single text primitive.
     */
    interface Box
    {
        EnumBitMask<ProtoText.WhiteSpaceHandlingFlags> WHITESPACE_IGNORE = ProtoText.WHITESPACE_IGNORE;
        EnumBitMask<ProtoText.WhiteSpaceHandlingFlags> WHITESPACE_INCLUDE_START = ProtoText.WHITESPACE_INCLUDE_START;
        EnumBitMask<ProtoText.WhiteSpaceHandlingFlags> WHITESPACE_INCLUDE_END = ProtoText.WHITESPACE_INCLUDE_END;
        EnumBitMask<ProtoText.WhiteSpaceHandlingFlags> WHITESPACE_INCLUDE_ALL = ProtoText.WHITESPACE_INCLUDE_ALL;

        /**
         * Delivers the nominal bounding rectangle
         * occupied by the box, which may include leading and trailing
         * spaces.
         *
         * @param whiteSpaceBehavior the whitespace handling flags
         * @return the bounds
         */
        @NotNull
        Bounds2D getBounds(@NotNull EnumBitMask<ProtoText.WhiteSpaceHandlingFlags> whiteSpaceBehavior);

        /**
         * Delivers the advance of this box.
         *
         * @return the advance
         */
        @NotNull
        IVector2D getAdvance();

        /**
         * Translates the Box by the given amount.
         *
         * @param dx the amount of translation
         * @param dy the amount of translation
         */
        void translate(double dx, double dy);

        /**
         * Tries to break the box before {@code maxX} and returns the result.
         *
         * @param maxX the maximal x value in full font size
         * @param forced if this is set, the (at least) first line will be broken
         *              also if the first line runs over the edge.
         * @return a broken {@link Pair} or {@code null} if this
         *         box cannot be broken before {@code maxX} (no break necessary
         *         or no suitable position found).
         */
        @Nullable
        Pair<Box> breakBefore(double maxX, boolean forced);

        /**
         * Delivers the position for the given character if it is available
         * within this box.
         *
         * @param ch the character whose position is requested
         * @return the position of the given character or null if it is not contained
         *         in this box.
         */
        @Nullable
        IPoint2D getPositionOf(char ch);

        /**
         * Lays out the box.
         *
         * @param position the position where to start the layout,
         *                  will be modified.
         * @param nominalHeight the nominal height of the text (full size) in the
         *                paragraph layout
         */
        void layout(@NotNull Point2D position, double nominalHeight);

        /**
         * Delivers the spreadable dimension.
         *
         * @param ignoreTrailingSpaces if set, trailing spaces will be excluded from
         *              the calculation
         * @return the spreadable dimension
         */
        @NotNull
        IVector2D getSpreadableDimension(boolean ignoreTrailingSpaces);

        /**
         * Spreads the dimensions.
         *
         * @param factor           the factor to spread the lines.
         * @param ignoreTrailingSpaces if set, trailing spaces will be excluded from spreading
         */
        void spreadDimension(@NotNull IVector2D factor, boolean ignoreTrailingSpaces);

        /**
         * Distributes the additional dimensions over all characters.
         *
         * @param d the dimension to distribute.
         * @param ignoreTrailingSpace if set, trailing spaces will be excluded from spreading
         */
        void distributeDimension(@NotNull IVector2D d, boolean ignoreTrailingSpace);

        /**
         * Collects the {@code ProtoText}s of the box in the given
         * list.
         *
         * @param collector the collecting type
         */
        void collectProtoTexts(@NotNull Collection<ProtoText> collector);

        /**
         * Delivers the line feed advance, or {@code null} if this
         * box does not contain textual elements (e.g. stack boxes).
         *
         * @return the line feed advance or {@code null}
         */
        @Nullable
        IVector2D getDirectLineFeedAdvance();

        /**
         * Delivers the font ascent, or {@code null} if this
         * box does not contain textual elements.
         *
         * @return the ascent or {@code null}
         */
        @Nullable
        IVector2D getDirectFontAscent();

        /**
         * Delivers the font descent, or {@code null} if this
         * box does not contain textual elements.
         *
         * @return the descent or {@code null}
         */
        @Nullable
        IVector2D getDirectFontDescent();

        /**
         * Delivers the leading, or {@code null} if this
         * box does not contain textual elements.
         *
         * @return the leading or {@code null}
         */
        @Nullable
        IVector2D getDirectLeading();

        int getDistributableCharCount();

        @NotNull
        Collection<Box> getSubBoxes();

        boolean isBlank();

        @NotNull String getSomeText();
    }

    //-----------------

    interface ParagraphHandler
    {
        @NotNull
        BoxGroup newParagraph(@NotNull ProtoText.Traits traits,
                @NotNull StringBuilder buffer, @NotNull MultiLine mtext);

        void newFormat(@NotNull String format, double nominalHeight);

        void addTabulator(@NotNull ProtoText.Traits traits);

        void addLineFeed(@NotNull ProtoText.Traits traits);

        void end();
    }

    //-----------------

    /**
     * This {@link BoxGroup} represents a line.
     * <p>It stores position information of the result of the line layout
     * and thus allows to invoke subsequent {@code translate} operations
     * of the text box even if <em>before</em> this call additional text
     * boxes have been added to the line.
     */
    private static class LineBox extends BoxGroup
    {
        private final double basicHeight;
        @NotNull private final IVector2D basicAdvance;
        @NotNull private final Bounds2D basicBounds;
        @NotNull private final IVector2D basicAscent;
        @NotNull private final IVector2D basicDescent;
        @NotNull private final IVector2D basicLeading;
        private final Point2D position = new Point2D();

        //--- Constructors -------------------------------------------------

        private LineBox(@NotNull ProtoText.Traits traits) {
            super(true, false, traits);
            this.basicHeight = traits.getSize();
            this.basicAdvance = TextLayouter.getLineFeedAdvance(traits);
            this.basicBounds = TextLayouter.getLineBounds(traits);
            this.basicAscent = TextLayouter.getAscent(traits);
            this.basicDescent = TextLayouter.getDescent(traits);
            this.basicLeading = TextLayouter.getLeading(traits);
        }

        //------------------------------------------------------------------

        /**
         * Delivers the line feed advance.<br>
         * If the line is empty, then it is calculated from the traits
         * passed in the constructor.
         *
         * @return the advance
         */
        @Override
        @NotNull
        public IVector2D getDirectLineFeedAdvance() {
            return Types.notNull(getLineFeedAdvance(), basicAdvance);
        }

        /**
         * Delivers the font ascent.<br>
         * If the line is empty, then it is calculated from the traits
         * passed in the constructor.
         *
         * @return the ascent
         */
        @Override
        public IVector2D getDirectFontAscent() {
            return Types.notNull(getFontAscent(), basicAscent);
        }

        /**
         * Delivers the font descent.<br>
         * If the line is empty, then it is calculated from the traits
         * passed in the constructor.
         *
         * @return the descent
         */
        @Override
        public IVector2D getDirectFontDescent() {
            final Vector2D descent = getFontDescent();
            return descent != null ? descent : basicDescent;
        }

        /**
         * Delivers the leading.<br>
         * If the line is empty, then it is calculated from the traits
         * passed in the constructor.
         *
         * @return the leading
         */
        @Override
        public IVector2D getDirectLeading() {
            final Vector2D leading = getLeading();
            return leading != null ? leading : basicLeading;
        }

        @Override
        public void layout(@NotNull Point2D position, double nominalHeight) {
            // The line lays out from a copy, so the caller's position does not move with the line
            // advance; the paragraph advances vertically through advance() instead.
            super.layout(new Point2D(position), basicHeight);
            this.position.setFrom(position);
        }

        /**
         * Invoked from the paragraph layout once this line
         * has been laid out.
         *
         * @param exactLineSpacing if set, the exact line spacing is used.
         * @param lineSpacingFactor the factor to multiply the line spacing with.
         * @return the advance to the next line.
         */
        @SuppressWarnings("DuplicatedCode")
        @NotNull
        public IVector2D advance(final boolean exactLineSpacing, final double lineSpacingFactor)
        {
            final Vector2D result = new Vector2D();
            final Bounds2D bounds;
            // With exact line spacing or an empty line, only the nominal line feed is applied,
            // with no extra room for oversized content.
            if (exactLineSpacing || boxes.isEmpty()) {
                bounds = null;
            }
            else {
                bounds = super.getBounds(WHITESPACE_IGNORE);
                if (bounds.isValid()) {
                    final IVector2D ascent = getDirectFontAscent();
                    // If the content rises above the font ascent, the line is shifted down by the
                    // excess, and that shift is also added to the advance so the following lines
                    // move with it.
                    if ((bounds.getMaximalCorner().getY()-position.y) > ascent.getY()) {
                        final double dy = ascent.getY()-bounds.getMaximalCorner().getY()+position.y;
                        this.translate(0.0, dy);
                        result.add(0.0, dy);
                    }
                }
            }
            result.add(getDirectLineFeedAdvance().mult(lineSpacingFactor));
            if (bounds != null && bounds.isValid()) {
                final IVector2D descent = getDirectFontDescent();
                // If the content reaches below the descent, the extra depth is added to the
                // advance so the next line does not overlap.
                if (descent != null && (position.y-bounds.getMinimalCorner().getY()) > descent.getY()) {
                    result.add(0.0, descent.getY()-position.y+bounds.getMinimalCorner().getY());
                }
            }
            return result;
        }

        @Override
        @NotNull
        public Bounds2D getBounds(@NotNull EnumBitMask<ProtoText.WhiteSpaceHandlingFlags> whiteSpaceBehavior)
        {
            Bounds2D result = super.getBounds(whiteSpaceBehavior);
            if (!result.isValid()) {
                // An empty line still reports a box one text size high at its position, so it
                // counts in column and attachment bounds.
                final BoundingBox2D bb = new BoundingBox2D(basicBounds);
                bb.add(new Point2D(basicAdvance));
                bb.translate(position.x, position.y);
                result = bb;
            }
            return result;
        }

        @Override
        public void translate(double dx, double dy)
        {
            super.translate(dx, dy);
            position.add(dx, dy);
        }

        @NotNull
        @Override
        public String getSomeText() {
            return super.getSomeText() + "\n";
        }

        @NotNull
        @Override
        public String toString() {
            return "LineBox{" +
                    ", basicHeight=" + basicHeight +
                    ", basicAdvance=" + basicAdvance +
                    ", basicBounds=" + basicBounds +
                    ", basicAscent=" + basicAscent +
                    ", basicDescent=" + basicDescent +
                    ", basicLeading=" + basicLeading +
                    ", position=" + position +
                    super.toString() +
                    "} ";
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @Override
        @Nullable
        protected BoxGroup createBrokenBoxGroup(boolean first)
        {
            try {
                final BoxGroup copy = (BoxGroup)clone();
                // The clone gets a fresh box list, because a shallow clone would share the
                // original list.
                copy.boxes = new LinkedList<>();
                return copy;
            }
            catch (CloneNotSupportedException e) {
                Debug.error(e);
                return null;
            }
        }
    }

    //-----------------

    /**
     * Box for stacked text (fractions, tolerances and decimal stacks).
     */
    private static class StackBox extends BasicBox
    {
        private static final char NO_STACK_TYPE = '\0';
        private static final char STACK_TYPE_HORIZONTAL_FRACTION = '/';
        private static final char STACK_TYPE_DIAGONAL_FRACTION = '#';
        private static final char STACK_TYPE_TOLERANCE = '^';
        private static final char STACK_TYPE_DECIMAL = '~';
        private final int verticalAlignment;
        private final double size;
        private final ProtoTextBox denominator;
        private final ProtoTextBox numerator;
        private ProtoText fractionBar;
        private final ProtoText.Traits traits;
        private final char type;
        private final IVector2D advance;
        private final char alignmentChar;
        private static final double FRACTION_MINIFICATION_FACTOR = 0.7;
        private static final double DIAGONAL_FRACTION_BAR_GRADIENT = 1.5;
        private static final double HORIZONTAL_FRACTION_BAR_POSITION = 0.7142857142857143;
        private static final double HORIZONTAL_FRACTION_GAP = 0.16666666666666666;
        private static final double HORIZONTAL_NUMERATOR_BASE = 0.8809523809523809;
        private static final double HORIZONTAL_DENOMINATOR_BASE = -0.45238095238095233;
        private static final double DIAGONAL_NUMERATOR_BASE = 0.7142857142857143;
        private static final double DIAGONAL_DENOMINATOR_BASE = -0.2857142857142857;

        private StackBox(@NotNull String description, @NotNull ProtoText.Traits traits,
                         @NotNull Unicode.UnicodeMapper unicodeMapper)
                throws InvalidDescriptionException
        {
            verticalAlignment = traits.getVerticalAlignment();
            size = traits.getSize();
            advance = TextLayouter.getLineFeedAdvance(traits);
            // split ensures at least three parts, with the type character in parts[2].
            final String[] parts = split(description, unicodeMapper);
            type = parts[2].charAt(0);
            numerator = new ProtoTextBox(new ProtoText(parts[0], traits));
            denominator = new ProtoTextBox(new ProtoText(parts[1], traits));
            if (parts.length == 4) {
                alignmentChar = parts[3].charAt(0);
            }
            else {
                alignmentChar = '\0';
            }
            this.traits = new ProtoText.Traits(traits);
        }

        /**
         * Splits a stack description into upper text, lower text, stack type
         * and (for decimal stacks) the alignment character.
         *
         * @param description   the stack description
         * @param unicodeMapper the mapper used for {@code %%nnn} characters
         * @return the parts of the description
         * @throws InvalidDescriptionException if the description contains no stack type character
         */
        @NotNull
        private static String[] split(@NotNull String description, @NotNull Unicode.UnicodeMapper unicodeMapper)
                throws InvalidDescriptionException
        {
            char stackType = NO_STACK_TYPE;
            int pos;
            // Finds the first unescaped stack type character; an escape skips the following
            // character.
            for (pos = 0; pos < description.length() && stackType == NO_STACK_TYPE; ++pos) {
                switch (description.charAt(pos)) {
                    case STACK_TYPE_DIAGONAL_FRACTION:
                    case STACK_TYPE_HORIZONTAL_FRACTION:
                    case STACK_TYPE_TOLERANCE:
                    case STACK_TYPE_DECIMAL:
                        stackType = description.charAt(pos);
                        break;
                    case '\\':
                        // skip the escaped character
                        ++pos;
                        break;
                    default:
                        break;
                }
            }
            // The loop increments once more after finding the type, so pos is moved back onto the
            // type character.
            --pos;
            if (stackType == NO_STACK_TYPE) {
                throw new InvalidDescriptionException("Not a valid description: " + description);
            }
            final String upper = description.substring(0, pos);
            if (stackType == STACK_TYPE_DECIMAL) {
                // A decimal stack needs the character after '~' for alignment, so '~' at the end
                // is rejected.
                if (pos == description.length() - 1) {
                    throw new InvalidDescriptionException("Not a valid description: " + description);
                }
                // In a decimal stack the character right after '~' is the alignment character, and
                // the lower text starts after it.
                final String lower = description.substring(pos + 2);
                final char alignment = description.charAt(pos + 1);
                return new String[]{subsituteSimpleEscapes(upper, unicodeMapper), subsituteSimpleEscapes(lower, unicodeMapper),
                        Character.toString(stackType), Character.toString(alignment)};
            }
            final String lower = description.substring(pos + 1);
            return new String[]{subsituteSimpleEscapes(upper, unicodeMapper), subsituteSimpleEscapes(lower, unicodeMapper),
                    Character.toString(stackType)};
        }

        /**
         * Replaces the escape sequences allowed in stacked text.
         *
         * @param text          the text
         * @param unicodeMapper the mapper used for {@code %%nnn} characters
         * @return the text with substituted escapes
         */
        @NotNull
        private static String subsituteSimpleEscapes(@NotNull String text, @NotNull Unicode.UnicodeMapper unicodeMapper)
        {
            final StringBuilder buffer = new StringBuilder(text.length());
            final StringCharacterIterator iterator = new StringCharacterIterator(text);
            boolean lastWasEscape = false;
            for (char ch = iterator.first(); ch != CharacterIterator.DONE; ch = iterator.next()) {
                if (lastWasEscape) {
                    switch (ch) {
                        case '#':
                        case '/':
                        case '\\':
                        case '^':
                        case '{':
                        case '}':
                        case '~':
                            buffer.append(ch);
                            break;

                        case 'M':
                            buffer.append(TextLayouter.getSurrogateUnicodeCharacters(iterator));
                            break;

                        case 'U':
                        case 'u':
                            buffer.append(TextLayouter.getUnicodeChar(iterator));
                            break;

                        default:
                            Debug.error("Unexpected control sequence \\%0 in stacked text %1", ch, text);
                            buffer.append('\\').append(ch);
                            break;
                    }
                    lastWasEscape = false;
                }
                else {
                    switch (ch) {
                        case '%': {
                            final char next = iterator.next();
                            if (next != '%') {
                                buffer.append('%');
                                iterator.previous();
                                break;
                            }
                            char ch1 = iterator.next();
                            switch (ch1) {
                                case '%':
                                    buffer.append('%');
                                    // continue skips the escape-reset logic; lastWasEscape is
                                    // already false on this path.
                                    continue;

                                case 'C':
                                case 'c':
                                    buffer.append('\u2205');
                                    continue;

                                case 'D':
                                case 'd':
                                    buffer.append('\u00b0');
                                    continue;

                                case 'K':
                                case 'k':
                                    Debug.error("Underlining in stacked text: %0", text);
                                    buffer.append("%%K");
                                    continue;

                                case 'O':
                                case 'o':
                                    Debug.error("Underlining in stacked text: %0", text);
                                    buffer.append("%%O");
                                    continue;

                                case 'P':
                                case 'p':
                                    buffer.append('\u00b1');
                                    continue;

                                case 'U':
                                case 'u':
                                    Debug.error("Underlining in stacked text: %0", text);
                                    buffer.append("%%U");
                                    continue;

                                default:
                                    if (ch1 >= '0' && ch1 <= '9') {
                                        int maxDigits = 3;
                                        char unicodeValue = (char)(ch1 - '0');
                                        ch1 = iterator.next();
                                        // At most three digits are read; the pre-decrement stops
                                        // after the third.
                                        while (ch1 >= '0' && ch1 <= '9' && --maxDigits > 0) {
                                            unicodeValue = (char)(10*unicodeValue+(ch1-'0'));
                                            ch1 = iterator.next();
                                        }
                                        buffer.append(Unicode.byteToChar((byte)unicodeValue, unicodeMapper));
                                        // Pushes back the character that ended the number.
                                        iterator.previous();
                                        continue;
                                    }
                                    Debug.error("Unknown MTEXT escape %%%0 appearing in stacked text: %1", ch1, text);
                                    buffer.append("%%").append(ch1);
                                    continue;
                            }
                        }

                        case '\\':
                            lastWasEscape = true;
                            break;

                        default:
                            buffer.append(ch);
                            break;
                    }
                }
            }
            return buffer.toString();
        }

        @Override
        @NotNull
        public Bounds2D getBounds(@NotNull EnumBitMask<ProtoText.WhiteSpaceHandlingFlags> whiteSpaceBehavior)
        {
            // Empty parts are left out so that an empty numerator or denominator does not stretch
            // the bounds.
            final EnumBitMask<ProtoText.WhiteSpaceHandlingFlags> mask =
                    whiteSpaceBehavior.set(ProtoText.WhiteSpaceHandlingFlags.IgnoreEmpty);
            final Bounds2D lowerBounds = denominator.getBounds(mask);
            final Bounds2D upperBounds = numerator.getBounds(mask);
            if (lowerBounds.isValid() && upperBounds.isValid()) {
                final BoundingBox2D result = new BoundingBox2D();
                result.add(lowerBounds);
                result.add(upperBounds);
                return result;
            }
            if (!lowerBounds.isValid() && !upperBounds.isValid()) {
                return Bounds2D.INVALID;
            }
            // only one part is valid: collapse it to a horizontal line at the fraction side
            final double y;
            final Bounds2D validBounds;
            if (lowerBounds.isValid()) {
                y = lowerBounds.getMaximalCorner().getY();
                validBounds = lowerBounds;
            }
            else {
                y = upperBounds.getMinimalCorner().getY();
                validBounds = upperBounds;
            }
            final BoundingBox2D result = new BoundingBox2D();
            result.add(validBounds.getMinimalCorner().getX(), y);
            result.add(validBounds.getMaximalCorner().getX(), y);
            return result;
        }

        @Override
        @NotNull
        public IVector2D getAdvance()
        {
            final Bounds2D upperBounds = numerator.getBounds(WHITESPACE_IGNORE);
            final Bounds2D lowerBounds = denominator.getBounds(WHITESPACE_IGNORE);
            return new Vector2D(Math.max(upperBounds.isValid()
                                                 ? upperBounds.getMaximalCorner().getX() - upperBounds.getMinimalCorner().getX()
                                                 : 0.0,
                                         lowerBounds.isValid()
                                                 ? lowerBounds.getMaximalCorner().getX() - lowerBounds.getMinimalCorner().getX()
                                                 : 0.0),
                                0.0);
        }

        @Override
        public void translate(double dx, double dy)
        {
            numerator.translate(dx, dy);
            denominator.translate(dx, dy);
            if (fractionBar != null) {
                fractionBar.translate(dx, dy);
            }
        }

        @Override
        @Nullable
        public Pair<Box> breakBefore(double maxX, boolean forced)
        {
            return null;
        }

        @Override
        @Nullable
        public IPoint2D getPositionOf(char ch)
        {
            return null;
        }

        @Override
        public void layout(@NotNull Point2D p, double nominalHeight)
        {
            final Point2D lowerPosition = new Point2D();
            final Point2D upperPosition = new Point2D();
            denominator.layout(lowerPosition, size);
            numerator.layout(upperPosition, size);
            switch (type) {
                case STACK_TYPE_DIAGONAL_FRACTION:
                    // A diagonal denominator starts after the numerator's advance, so the two sit
                    // side by side.
                    denominator.translate(upperPosition.x, DIAGONAL_DENOMINATOR_BASE * size);
                    numerator.translate(0.0, DIAGONAL_NUMERATOR_BASE * size);
                    break;
                case STACK_TYPE_HORIZONTAL_FRACTION:
                case STACK_TYPE_TOLERANCE:
                case STACK_TYPE_DECIMAL:
                    numerator.translate(0.0, HORIZONTAL_NUMERATOR_BASE * size);
                    denominator.translate(0.0, HORIZONTAL_DENOMINATOR_BASE * size);
                    if (type == STACK_TYPE_DECIMAL) {
                        // align both parts at the alignment character
                        final IPoint2D lowerAlign = denominator.getPositionOf(alignmentChar);
                        final IPoint2D upperAlign = numerator.getPositionOf(alignmentChar);
                        if (lowerAlign != null && upperAlign != null) {
                            final double diff = upperAlign.getX() - lowerAlign.getX();
                            // Each part moves half the difference, so their alignment characters
                            // meet at the middle.
                            denominator.translate(diff / 2.0, 0.0);
                            numerator.translate(-diff / 2.0, 0.0);
                        }
                    }
                    break;
                default:
                    break;
            }
            final VariableBounds3D upperBounds = new BoundingBox3D(numerator.getBounds(Box.WHITESPACE_IGNORE));
            final VariableBounds3D lowerBounds = new BoundingBox3D(denominator.getBounds(Box.WHITESPACE_IGNORE));
            switch (type) {
                case STACK_TYPE_DIAGONAL_FRACTION: {
                    final double xMiddle = upperBounds.isValid()
                            ? 0.5 * (upperBounds.getMaximalCorner().getX() + upperPosition.getX())
                            : 0.0;
                    final double barHeight = DIAGONAL_NUMERATOR_BASE * size;
                    // The bar rises DIAGONAL_FRACTION_BAR_GRADIENT units per unit across, and it
                    // is centered on the middle of the numerator.
                    final double dx = barHeight / DIAGONAL_FRACTION_BAR_GRADIENT;
                    fractionBar = new ProtoText("", traits);
                    fractionBar.addLine(new Line2D.Double(xMiddle - dx, 0.0, xMiddle + dx, 2.0 * barHeight));
                    break;
                }
                case STACK_TYPE_HORIZONTAL_FRACTION: {
                    if (upperBounds.isValid() && lowerBounds.isValid()) {
                        // center both parts
                        final double upperCenter = upperBounds.getCenter().getX();
                        final double lowerCenter = lowerBounds.getCenter().getX();
                        // The narrower part is moved so the centers line up, and its cached bounds
                        // move with it.
                        if (lowerCenter > upperCenter) {
                            numerator.translate(lowerCenter - upperCenter, 0.0);
                            upperBounds.translate(lowerCenter - upperCenter, 0.0, 0.0);
                        }
                        else {
                            denominator.translate(upperCenter - lowerCenter, 0.0);
                            lowerBounds.translate(upperCenter - lowerCenter, 0.0, 0.0);
                        }
                    }
                    if (!upperBounds.isValid() && !lowerBounds.isValid()) {
                        break;
                    }
                    double xMax = upperBounds.isValid() ? upperBounds.getMaximalCorner().getX() : 0.0;
                    if (lowerBounds.isValid()) {
                        xMax = Math.max(xMax, lowerBounds.getMaximalCorner().getX());
                    }
                    fractionBar = new ProtoText("", traits);
                    final double barY = HORIZONTAL_FRACTION_BAR_POSITION * size;
                    fractionBar.addLine(new Line2D.Double(0.0, barY, xMax, barY));
                    break;
                }
                default:
                    fractionBar = null;
                    break;
            }
            // The step is the larger of the two parts' layout advances, each shifted by the left
            // edge of its bounds.
            final Vector2D step = new Vector2D(Math.max(upperPosition.getX() + (upperBounds.isValid() ? upperBounds.getMinimalCorner().getX() : 0.0),
                                                        lowerPosition.getX() + (lowerBounds.isValid() ? lowerBounds.getMinimalCorner().getX() : 0.0)),
                                               0.0);
            // Laid out at the origin first, then moved as a whole to the caller's position.
            translate(p.x, p.y);
            p.add(step);
        }

        @Override
        public void collectProtoTexts(@NotNull Collection<ProtoText> collector)
        {
            numerator.collectProtoTexts(collector);
            if (fractionBar != null) {
                collector.add(fractionBar);
            }
            denominator.collectProtoTexts(collector);
        }

        @Override
        @NotNull
        public Collection<Box> getSubBoxes()
        {
            return Types.asList(new Box[]{numerator, denominator});
        }

        @Override
        public boolean isBlank()
        {
            // A stack always counts as content, even with empty texts.
            return false;
        }

        @Override
        @NotNull
        public String getSomeText()
        {
            return numerator.getSomeText() + type + denominator.getSomeText();
        }

        @Override
        @NotNull
        public String toString()
        {
            return "StackBox{" +
                    "verticalAlignment=" + verticalAlignment +
                    ", size=" + size +
                    ", denominator=" + denominator +
                    ", numerator=" + numerator +
                    ", fractionBar=" + fractionBar +
                    ", traits=" + traits +
                    ", type=" + type +
                    ", advance=" + advance +
                    ", alignmentChar=" + alignmentChar +
                    super.toString() +
                    "} ";
        }

        @Override
        public int getDistributableCharCount()
        {
            return 1;
        }

        /**
         * Thrown if a stack description cannot be parsed.
         */
        private static class InvalidDescriptionException extends Exception
        {
            private static final long serialVersionUID = -6724328888471780764L;

            private InvalidDescriptionException(String message)
            {
                super(message);
            }
        }
    }

    //-----------------

    /**
     * Represents a composed box, which may contain sub boxes.
     */
    static class BoxGroup extends BasicBox implements Cloneable
    {
        /**
         * An orientation is needed for sub box handling.
         */
        interface Orientation
        {
            /**
             * Converts the given bounds (which always is horizontal)
             * to the actual bounds.
             *
             * @param bb the bounds to convert
             * @return the converted bounds
             */
            @NotNull
            Bounds2D getBounds(@NotNull Bounds2D bb);

            /**
             * Translates the box in the direction of the orientation
             * (or perpendicular to it).
             *
             * @param box the box to translate
             * @param d the horizontal translation
             * @param delta the vertical translation
             */
            void translate(@NotNull Box box, double d, double delta);
        }

        /**
         * The horizontal orientation.
         * Horizontal orientation means the sub boxes are added or translated
         * horizontally.
         */
        public static final Orientation HORIZONTAL = new Orientation() {
            @Override
            @NotNull
            public Bounds2D getBounds(@NotNull Bounds2D bb) {
                return bb;
            }

            @Override
            public void translate(@NotNull Box box, double d, double delta) {
                box.translate(d, delta);
            }

            @Override
            public String toString() {
                return "HORIZONTAL";
            }
        };

        private static class SwappedBounds2D implements Bounds2D
        {
            @NotNull
            private final Bounds2D bounds;

            private SwappedBounds2D(@NotNull final Bounds2D bounds) {
                this.bounds = bounds;
            }

            @NotNull
            private static IPoint2D swapXY(@NotNull final IPoint2D p) {
                return new ImmutablePoint2D(p.getY(), p.getX());
            }

            @NotNull
            private static IVector2D swapXY(@NotNull final IVector2D v) {
                return new ImmutableVector2D(v.getY(), v.getX());
            }

            @Override
            @NotNull
            public IPoint2D getMinimalCorner() {
                return swapXY(bounds.getMinimalCorner());
            }

            @Override
            @NotNull
            public IPoint2D getMaximalCorner() {
                return swapXY(bounds.getMaximalCorner());
            }

            @Override
            @NotNull
            public IPoint2D getCenter() {
                return swapXY(bounds.getCenter());
            }

            @Override
            public double getRadius() {
                return bounds.getRadius();
            }

            @Override
            @NotNull
            public IVector2D getExtent() {
                return swapXY(bounds.getExtent());
            }

            @Override
            public boolean isValid() {
                return bounds.isValid();
            }
        }

        /**
         * The vertical orientation.
         * Vertical orientation means the sub boxes are added or translated
         * vertically.
         */
        public static final Orientation VERTICAL = new Orientation() {
            @Override
            @NotNull
            public Bounds2D getBounds(@NotNull Bounds2D bb) {
                // Vertical groups swap x and y, so the same adders work along y.
                return new SwappedBounds2D(bb);
            }

            @Override
            public void translate(@NotNull Box box, double d, double delta) {
                box.translate(delta, d);
            }

            @Override
            public String toString() {
                return "VERTICAL";
            }
        };

        /**
         * An aligner defines how boxes are added in a group.
         */
        interface BoxAdder
        {
            /**
             * Adds the given box to the group.<br>
             * Translation may be necessary to adapt the position of the
             * new box to the current bounds.
             *
             * @param orientation     the fill orientation
             * @param groupBounds     the bounds of the current group
             * @param boxToInsert the box to add to the group.
             */
            void add(@NotNull Orientation orientation, @NotNull Bounds2D groupBounds, @NotNull Box boxToInsert);
        }

        /**
         * Places a box before the current group bounds.
         */
        public static final BoxAdder PREPENDER = (orientation, groupBounds, box) -> {
            final Bounds2D xGroupBounds = orientation.getBounds(groupBounds);
            final Bounds2D boxBounds = orientation.getBounds(box.getBounds(WHITESPACE_IGNORE));
            if (xGroupBounds.isValid() && boxBounds.isValid()) {
                // Prepending places the box's right edge on the group's left edge, measured along
                // the orientation.
                orientation.translate(box, xGroupBounds.getMinimalCorner().getX()-boxBounds.getMaximalCorner().getX(), 0.0);
            }
        };

        /**
         * Places a box behind the current group bounds.
         */
        public static final BoxAdder APPENDER = (orientation, groupBounds, box) -> {
            final Bounds2D xGroupBounds = orientation.getBounds(groupBounds);
            final Bounds2D boxBounds = orientation.getBounds(box.getBounds(WHITESPACE_IGNORE));
            if (xGroupBounds.isValid() && boxBounds.isValid()) {
                orientation.translate(box, xGroupBounds.getMaximalCorner().getX()-boxBounds.getMinimalCorner().getX(), 0.0);
            }
        };

        /**
         * Aligns a vertically added box by its top y value.<br>
         * Suitable for {@link #HORIZONTAL}.
         */
        public static final BoxAdder TOP_ALIGNER = (orientation, groupBounds, box) -> {
            final Bounds2D xGroupBounds = orientation.getBounds(groupBounds);
            final Bounds2D boxBounds = orientation.getBounds(box.getBounds(WHITESPACE_IGNORE));
            if (xGroupBounds.isValid() && boxBounds.isValid()) {
                orientation.translate(box, 0.0, xGroupBounds.getMaximalCorner().getY()-boxBounds.getMaximalCorner().getY());
            }
        };

        /**
         * Aligns a vertically added box by its center y value.<br>
         * Suitable for {@link #HORIZONTAL}.
         */
        public static final BoxAdder CENTER_ALIGNER = (orientation, groupBounds, box) -> {
            final Bounds2D xGroupBounds = orientation.getBounds(groupBounds);
            final Bounds2D boxBounds = orientation.getBounds(box.getBounds(WHITESPACE_IGNORE));
            if (xGroupBounds.isValid() && boxBounds.isValid()) {
                orientation.translate(box, 0.0, xGroupBounds.getCenter().getY()-boxBounds.getCenter().getY());
            }
        };

        /**
         * Aligns a vertically added box by its bottom y value.<br>
         * Suitable for {@link #HORIZONTAL}.
         */
        public static final BoxAdder BOTTOM_ALIGNER = (orientation, groupBounds, box) -> {
            final Bounds2D xGroupBounds = orientation.getBounds(groupBounds);
            final Bounds2D boxBounds = orientation.getBounds(box.getBounds(WHITESPACE_IGNORE));
            if (xGroupBounds.isValid() && boxBounds.isValid()) {
                orientation.translate(box, 0.0, xGroupBounds.getMinimalCorner().getY()-boxBounds.getMinimalCorner().getY());
            }
        };

        /**
         * Does nothing, but is used for Alignment in {@link #VERTICAL}
         * mode.<br>
         * Suitable for {@link #VERTICAL}.
         */
        public static final BoxAdder BASELINE_ALIGNER = (direction, groupBounds, box) -> {
            // TODO Maybe we do not need this?
        };

        @NotNull private final Orientation orientation;
        @NotNull private final BoxAdder direction;
        @NotNull private final BoxAdder alignment;
        @NotNull protected List<Box> boxes = new LinkedList<>();

        //--- Constructors -------------------------------------------------

        /**
         * Creates a group bounds with the given properties.
         *
         * @param horizontal   if set, boxes are added horizontally
         * @param prepend      if set, boxes are prepended
         * @param traits       the text traits
         */
        public BoxGroup(boolean horizontal, boolean prepend, @NotNull ProtoText.Traits traits)
        {
            // Alignment codes are 0 for bottom, 1 for center and 2 for top; other values fall back
            // to bottom with a warning.
            this(horizontal, prepend, traits.getVerticalAlignment());
        }

        /**
         * Creates a group bounds with the given properties.
         *
         * @param horizontal   if set, boxes are added horizontally
         * @param prepend      if set, boxes are prepended
         * @param alignment    the vertical alignment (0: bottom, 1: center, 2: top)
         */
        public BoxGroup(boolean horizontal, boolean prepend, int alignment)
        {
            this.orientation = horizontal ? HORIZONTAL : VERTICAL;
            this.direction = prepend? PREPENDER : APPENDER;
            switch (alignment) {
                case 0:
                    this.alignment = horizontal? BOTTOM_ALIGNER : BASELINE_ALIGNER;
                    break;
                case 1:
                    this.alignment = CENTER_ALIGNER;
                    break;
                case 2:
                    this.alignment = TOP_ALIGNER;
                    break;
                default:
                    Debug.warn("Unknown alignment constant: %0", alignment);
                    this.alignment = BOTTOM_ALIGNER;
                    break;
            }
        }

        /**
         * Private constructor used for broken groups and paragraphs.
         */
        private BoxGroup(@NotNull Orientation orientation,
                @NotNull BoxAdder direction, @NotNull BoxAdder alignment)
        {
            this.orientation = orientation;
            this.direction = direction;
            this.alignment = alignment;
        }

        /**
         * Adds a new box to the group.
         *
         * @param box the box to add
         */
        public void addBox(@NotNull final Box box)
        {
            // A group must never contain itself, or traversal would recurse forever.
            Debug.insist(box != this);
            boxes.add(box);
        }

        /**
         * Adds a new box to the group.
         *
         * @param traits the text traits of the proto text
         * @param box the proto text
         */
        public void addBox(@NotNull ProtoText.Traits traits, @NotNull final Box box)
        {
            addBox(box);
        }

        /**
         * Convenience method: Create a single {@link ProtoTextBox} from the given text,
         * add it and clear the text.
         *
         * @param traits the text traits
         * @param text   the text
         */
        public void addTextBox(@NotNull ProtoText.Traits traits, @NotNull StringBuilder text)
        {
            if (text.length() > 0) {
                addBox(traits, new ProtoTextBox(new ProtoText(text.toString(), traits)));
                text.setLength(0);
            }
        }

        /**
         * Inserts the given box at the given index.
         *
         * @param index the index to insert the box
         * @param box  the box to insert
         * @throws IndexOutOfBoundsException if {@code index&lt;0 || index&gt;getNumberBoxes()}
         */
        public void insertBoxAt(int index, Box box)
        {
            Debug.insist(box != this);
            boxes.add(index, box);
        }

        public boolean isEmpty() {
            return boxes.isEmpty();
        }

        public boolean isBlank() {
            for (Box b : boxes) {
                if (!b.isBlank()) {
                    return false;
                }
            }
            return true;
        }

        @NotNull
        public String getSomeText() {
            final StringBuilder b = new StringBuilder();
            for (Box box : boxes) {
                b.append(box.getSomeText());
            }
            return b.toString();
        }

        /**
         * Returns {@code true} if this object represents a paragraph.
         *
         * @return {@code true} if this object represents a paragraph, otherwise {@code false}
         *     (default): This object does not represent a paragraph.
         */
        public boolean isParagraph()
        {
            return false;
        }

        /**
         * Delivers the bounding box of this box group.
         *
         * @param whiteSpaceBehavior the leading and trailing white space behavior
         * @return the bounding box
         */
        @Override
        @NotNull
        public Bounds2D getBounds(@NotNull EnumBitMask<ProtoText.WhiteSpaceHandlingFlags> whiteSpaceBehavior)
        {
            final BoundingBox2D group = new BoundingBox2D();
            for (Box box : boxes) {
                final Bounds2D bb = box.getBounds(whiteSpaceBehavior);
                group.add(bb);
            }
            return group;
        }

        /**
         * Delivers the text advanced by all boxes.
         *
         * @return the advance of all boxes
         */
        @Override
        @NotNull
        public IVector2D getAdvance()
        {
            Vector2D result = new Vector2D();
            for (Box box : boxes) {
                result.add(box.getAdvance());
            }
            return result;
        }

        /**
         * Translates the box by the given amount.
         *
         * @param dx the amount of translation
         * @param dy the amount of translation
         */
        @Override
        public void translate(double dx, double dy)
        {
            for (Box box : boxes) {
                box.translate(dx, dy);
            }
        }

        /**
         * Returns the number of boxes governed by this group box.
         *
         * @return the number of boxes in this group
         */
        public int getNumberBoxes() {
            return boxes.size();
        }

        /**
         * This internal helper method breaks the box group manually.<br>
         * If the given minimalFirstBreakX is greater 0.0, the break will only be
         * accepted if the first box broken returns a Pair with the first box stopping
         * behind minimalFirstBreakX.
         *
         * @param breakX    the x value before which we try to break
         * @param minimalFirstBreakX if this is set, the first box will only be accepted if it stops
         *                 at a point x &gt;= minimalBreak.
         * @param forced    if set, the first box in the list will be broken
         * @return a pair with box groups if success, otherwise null, indicating the whole group
         *         can be moved to next line.
         */
        @SuppressWarnings("WeakerAccess")
        @Nullable
        protected Pair<Box> breakBefore(double breakX, double minimalFirstBreakX, boolean forced)
        {
            // Only horizontal groups can be broken.
            if (orientation != HORIZONTAL) {
                return null;
            }
            else {
                // Scans boxes left to right; the first valid box whose bounds pass breakX decides:
                // split inside it, split before it, or give up if it is the first box and cannot
                // be split.
                for (Iterator<Box> it = boxes.iterator(); it.hasNext(); ) {
                    Box box = it.next();
                    Bounds2D bb = box.getBounds(WHITESPACE_INCLUDE_START);
                    if (bb.isValid()) {
                        if (bb.getMaximalX() > breakX) {
                            // Try to get a break point...
                            final Pair<Box> bbb = box.breakBefore(breakX, forced);
                            // For decimal tabs, a split whose first part ends before the decimal
                            // point offset is rejected, so the numbers stay unbroken up to the
                            // point.
                            if (minimalFirstBreakX > 0.0) {
                                // The break is only accepted if the first part of the
                                // broken box reaches at least minimalFirstBreakX.
                                if (bbb != null) {
                                    Bounds2D firstBox = bbb.first.getBounds(WHITESPACE_INCLUDE_START);
                                    final double firstBreakPosition = firstBox.isValid()? firstBox.getMaximalCorner().getX() : 0.0;
                                    if (firstBreakPosition < minimalFirstBreakX) {
                                        return null;
                                    }
                                }
                            }
                            if (bbb != null) {
                                // Yes! We split the current box.
                                final BoxGroup first = createBrokenBoxGroup(true);
                                final BoxGroup second = createBrokenBoxGroup(false);
                                for (Box box2 : boxes) {
                                    if (box2 == box) {
                                        break;
                                    }
                                    first.addBox(box2);
                                }
                                first.addBox(bbb.first);
                                second.addBox(bbb.second);
                                while (it.hasNext()) {
                                    second.addBox(it.next());
                                }
                                return new Pair<>(first, second);
                            }
                            else if (box == boxes.get(0)) {
                                // Special case: The first box even does not break...
                                return null;
                            }
                            else {
                                // We split before the current box.
                                final BoxGroup first = createBrokenBoxGroup(true);
                                final BoxGroup second = createBrokenBoxGroup(false);
                                for (Box box2 : boxes) {
                                    if (box2 == box) {
                                        break;
                                    }
                                    first.addBox(box2);
                                }
                                second.addBox(box);
                                while (it.hasNext()) {
                                    second.addBox(it.next());
                                }
                                return new Pair<>(first, second);
                            }
                        }
                        // Only the first box with valid bounds may be forced; after it, boxes get
                        // regular breaks only.
                        forced = false;
                    }
                }
                // No break necessary (or no break possible)
                return null;
            }
        }

        /**
         * Tries to break the box before {@code breakX} and returns the result.
         *
         * @param  breakX the maximal x value in full font size
         * @param  forced if this is set, the (at least) first line will be broken
         *              also if the first line runs over the edge.
         * @return a broken {@link Pair} or {@code null} if this
         *         box cannot be broken before {@code breakX} (no break necessary
         *         or no suitable position found).
         */
        @SuppressWarnings("ConstantConditions")
        @Nullable
        @Override
        public Pair<Box> breakBefore(double breakX, boolean forced)
        {
            return breakBefore(breakX, 0.0, forced);
        }

        /**
         * Creates a new box group for a broken line.
         *
         * @param firstHalf if set, the first half is requested, otherwise the
         *                  second half.
         * @return a broken box group.
         */
        protected BoxGroup createBrokenBoxGroup(boolean firstHalf)
        {
            return new BoxGroup(orientation, direction, alignment);
        }

        /**
         * Delivers the position for the given character if it is available
         * within this box.
         *
         * @param ch the character whose position is requested
         * @return the position of the given character or null if it is not contained
         *         in this box.
         */
        @Override
        @Nullable
        public IPoint2D getPositionOf(char ch)
        {
            for (Box box : boxes) {
                final IPoint2D position = box.getPositionOf(ch);
                if (position != null) {
                    return position;
                }
            }
            return null;
        }

        /**
         * Lays out all sub boxes one after another.
         *
         * @param p the start position,
         *                  will be modified.
         * @param nominalHeight the nominal height of the text (full size) in the
         *                paragraph layout
         */
        @Override
        public void layout(@NotNull Point2D p, double nominalHeight)
        {
            for (Box box : boxes) {
                box.layout(p, nominalHeight);
            }
        }

        @Override
        @NotNull
        public IVector2D getSpreadableDimension(boolean ignoreTrailingSpaces)
        {
            int boxCount = boxes.size();
            Vector2D result = new Vector2D();
            for (int i = 0; i < boxCount; ++i) {
                final Box box = boxes.get(i);
                result.add(box.getSpreadableDimension(ignoreTrailingSpaces && i+1 == boxCount));
            }
            return result;
        }

        @Override
        public void spreadDimension(@NotNull IVector2D spread, boolean ignoreTrailingSpaces)
        {
            int boxCount = boxes.size();
            IVector2D offset = IVector2D.ZERO;
            for (int i = 0; i < boxCount; ++i) {
                final Box box = boxes.get(i);
                // We need to translate the box by the accumulated offset so far....
                box.translate(offset.getX(), offset.getY());
                // Only the last box drops its trailing spaces from spreading.
                boolean lastBox = ignoreTrailingSpaces && i == boxCount-1;
                box.spreadDimension(spread, lastBox);
                if (!lastBox) {
                    // ... and then provide it with an additional offset, so that it may
                    // be spread without problems!
                    final IVector2D spreadableDimension = box.getSpreadableDimension(lastBox);
                    // Each later box is moved by the width its predecessors gained: a box with 10
                    // units of spaces and factor 3 pushes the next ones by 20.
                    offset = offset.plus(
                            spreadableDimension.getX()*(spread.getX()-1.0),
                            spreadableDimension.getY()*(spread.getY()-1.0));
                }
            }
        }

        @Override
        public void distributeDimension(@NotNull IVector2D d, boolean ignoreTrailingSpace)
        {
            // The gaps between characters are one fewer than the characters; with one or no
            // character nothing is distributed.
            final int availableChars = getDistributableCharCount()-1;
            if (availableChars <= 0) {
                return;
            }
            final int boxCount = boxes.size();
            for (int i = 0; i < boxCount; ++i) {
                final Box box = boxes.get(i);
                int boxChars = box.getDistributableCharCount();
                boolean lastBox = ignoreTrailingSpace && i == boxCount-1;
                if (lastBox) {
                    --boxChars;
                }
                // Each box gets a share proportional to its characters: 30 units over 10 gaps give
                // a 4-char box 12.
                box.distributeDimension(new ImmutableVector2D(
                        boxChars*d.getX()/availableChars,
                        boxChars*d.getY()/availableChars),
                        lastBox);
            }
        }

        @Override
        public void collectProtoTexts(@NotNull Collection<ProtoText> collector)
        {
            for (Box box : boxes) {
                box.collectProtoTexts(collector);
            }
        }

        /**
         * Returns the line feed advance, or {@code null} if no advance
         * vector is available, which happens if there are no textual
         * {@link ProtoText} elements in the box group.
         *
         * @return the the line feed advance, or {@code null}
         */
        protected Vector2D getLineFeedAdvance()
        {
            Vector2D result = null;
            for (Box b : boxes) {
                final IVector2D bbb = b.getDirectLineFeedAdvance();
                if (bbb != null) {
                    if (result == null) {
                        result = new Vector2D(bbb);
                    }
                    else {
                        // Takes the largest magnitude per axis, so the biggest font on the line
                        // sets the metrics.
                        if (Math.abs(bbb.getX()) > Math.abs(result.x)) {
                            result.x = bbb.getX();
                        }
                        if (Math.abs(bbb.getY()) > Math.abs(result.y)) {
                            result.y = bbb.getY();
                        }
                    }
                }
            }
            return result;
        }

        /**
         * Delivers the leading vector of the text box.
         *
         * @return the leading vector or {@code null} if no {@link ProtoText}
         *        elements are in this group.
         */
        protected Vector2D getLeading()
        {
            Vector2D result = null;
            for (Box b : boxes) {
                final IVector2D ldb = b.getDirectLeading();
                if (ldb != null) {
                    if (result == null) {
                        result = new Vector2D(ldb);
                    }
                    else {
                        if (Math.abs(ldb.getX()) > Math.abs(result.x)) {
                            result.x = ldb.getX();
                        }
                        if (Math.abs(ldb.getY()) > Math.abs(result.y)) {
                            result.y = ldb.getY();
                        }
                    }
                }
            }
            return result;
        }

        /**
         * Delivers the ascent vector of the text box.
         *
         * @return the ascent vector or {@code null} if no {@link ProtoText}
         *        elements are in this group.
         */
        protected Vector2D getFontAscent()
        {
            Vector2D result = null;
            for (Box b : boxes) {
                final IVector2D ldb = b.getDirectFontAscent();
                if (ldb != null) {
                    if (result == null) {
                        result = new Vector2D(ldb);
                    }
                    else {
                        if (Math.abs(ldb.getX()) > Math.abs(result.x)) {
                            result.x = ldb.getX();
                        }
                        if (Math.abs(ldb.getY()) > Math.abs(result.y)) {
                            result.y = ldb.getY();
                        }
                    }
                }
            }
            return result;
        }

        /**
         * Delivers the descent vector of the text box.
         *
         * @return the descent vector or {@code null} if no {@link ProtoText}
         *        elements are in this group.
         */
        protected Vector2D getFontDescent()
        {
            Vector2D result = null;
            for (Box b : boxes) {
                final IVector2D ldb = b.getDirectFontDescent();
                if (ldb != null) {
                    if (result == null) {
                        result = new Vector2D(ldb);
                    }
                    else {
                        if (Math.abs(ldb.getX()) > Math.abs(result.x)) {
                            result.x = ldb.getX();
                        }
                        if (Math.abs(ldb.getY()) > Math.abs(result.y)) {
                            result.y = ldb.getY();
                        }
                    }
                }
            }
            return result;
        }

        @Override
        public int getDistributableCharCount()
        {
            int result = 0;
            for (Box b : boxes) {
                result += b.getDistributableCharCount();
            }
            return result;
        }

        @Override
        @NotNull
        public Collection<Box> getSubBoxes()
        {
            return Collections.unmodifiableCollection(boxes);
        }

        @Override
        public String toString() {
            return "BoxGroup{" +
                    "orientation=" + orientation +
                    ", direction=" + direction +
                    ", alignment=" + alignment +
                    ", boxes=" + boxes +
                    "} " + super.toString();
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    //-----------------

    /**
     * This Box represents a tabulator.
     */
    private static class TabulatorBox extends BoxGroup
    {
        @NotNull private final ParagraphFormat format;
        private double tabWidth;
        private ParagraphFormat.Tabulator tabulator;
        private final double defaultTabWidth;
        private final Point2D position = new Point2D();

        //--- Constructors -------------------------------------------------

        private TabulatorBox(@NotNull ParagraphFormat format, @NotNull ProtoText.Traits traits)
        {
            super(true, false, 0);
            this.format = format;
            this.defaultTabWidth = 4.0*traits.getSize();
        }

        @NotNull
        private ParagraphFormat.Tabulator getDefaultTabulator(double position)
        {
            final Indexable<ParagraphFormat.Tabulator> tabulators = format.getTabulators();
            final double base;
            if (tabulators.isEmpty()) {
                base = format.getLeftIndent();
            }
            else {
                base = tabulators.gyt(-1).getPosition();
            }
            // Default stops every 4 text heights after the last explicit tab or the left indent.
            // With base 0, width 4 and position 8, the result is 12, not 8, because a position
            // exactly on a stop moves to the next one.
            final double absolutePos = (position-base)/defaultTabWidth;
            final int c = (int)Math.ceil(absolutePos);
            final double nextM = (c == absolutePos)? ((c+1)*defaultTabWidth) : (c*defaultTabWidth);
            return new ParagraphFormat.Tabulator(base+nextM);
        }

        private double calculateTabWidth(@NotNull Point2D position)
        {
            tabWidth = 0.0;
            final double formatWidth = format.getWidth();

            final Indexable<ParagraphFormat.Tabulator> tabulators = format.getEfficientTabulators();
            // tabEps keeps a position that lies on a tab stop within rounding error from matching
            // that stop again.
            final double start = position.x + format.tabEps;
            final ParagraphFormat.Tabulator nextTabulator = tabulators.firstMatch(tab -> tab.getPosition() > start);
            if (nextTabulator == null) {
                return 0.0;
            }
            switch (nextTabulator.getType()) {
                case Left:
                    // A left tab beyond a positive format width collapses to zero width instead of
                    // pushing the text out.
                    if (nextTabulator.position > formatWidth && formatWidth > 0.0) {
                        tabWidth = 0.0;
                    }
                    else {
                        tabWidth = nextTabulator.getPosition()-start;
                    }
                    break;
                case Right:
                {
                    final Bounds2D bounds = super.getBounds(WHITESPACE_IGNORE);
                    final double xMax = bounds.isValid()? bounds.getMaximalCorner().getX() : 0.0;
                    // Right and centered tabs subtract the content extent, so the content ends on,
                    // or is centered at, the stop.
                    tabWidth = nextTabulator.getPosition()-start-xMax;
                    break;
                }
                case Centered:
                {
                    final Bounds2D bounds = super.getBounds(WHITESPACE_IGNORE);
                    final double xCenter = bounds.isValid()? bounds.getCenter().getX() : 0.0;
                    tabWidth = nextTabulator.getPosition()-start-xCenter;
                    break;
                }
                case Decimal:
                {
                    final IPoint2D decimalPos = getPositionOf(nextTabulator.getDecimalPointChar());
                    if (decimalPos == null) {
                        tabWidth = nextTabulator.getPosition()-start;
                    }
                    else {
                        tabWidth = nextTabulator.getPosition()-decimalPos.getX()-start;
                    }
                    break;
                }
            }
            // Content too wide for its tab gets width 0, never a negative tab.
            if (tabWidth < 0) {
                tabWidth = 0.0;
            }
            return tabWidth;
        }

        /**
         * Delivers the bounds of the Tabulator box, ignoring the tab position!
         *
         * @param whiteSpaceBehavior white space handling
         * @return the bounds.
         */
        @Override
        @NotNull
        public Bounds2D getBounds(@NotNull EnumBitMask<ProtoText.WhiteSpaceHandlingFlags> whiteSpaceBehavior)
        {
            // Bounds are taken without leading whitespace and shifted by the tab width; the start
            // position is added back only when AtStart is requested.
            final BoundingBox2D result = new BoundingBox2D(super.getBounds(whiteSpaceBehavior.clear(ProtoText.WhiteSpaceHandlingFlags.AtStart)));
            result.translate(tabWidth, 0.0);
            if (whiteSpaceBehavior.isSet(ProtoText.WhiteSpaceHandlingFlags.AtStart)) {
                result.add(position);
            }
            return result;
        }

        @Override
        @NotNull
        public IVector2D getAdvance() {
            return new Vector2D(tabWidth, 0.0);
        }

        @Override
        @Nullable
        protected BoxGroup createBrokenBoxGroup(boolean firstHalf) {
            // ensure that we always create "BoxGroups"...
            if (firstHalf) {
                try {
                    final BoxGroup copy = (BoxGroup) clone();
                    copy.boxes = new LinkedList<>();
                    return copy;
                } catch (CloneNotSupportedException e) {
                    Debug.error(e);
                    return null;
                }
            }
            return super.createBrokenBoxGroup(firstHalf);
        }

        @Nullable
        @Override
        public Pair<Box> breakBefore(double maximalWidth, boolean forced)
        {
            // If the tab stop lies beyond the limit, null is returned and the tab moves to the
            // next line as a whole.
            if (maximalWidth < position.getX()+tabWidth) {
                // We return null, signalling the creator of this box to move
                // the box to the next line!
                return null;
            }
            if (tabulator != null) {
                switch (tabulator.type) {
                    case Left:
                    case Decimal:
                        // In Decimal cases, we use the decimal point treatment
                        // of the super method.
                        double decimalPointOffset = 0.0;
                        if (tabulator.type == ParagraphFormat.Tabulator.Type.Decimal) {
                            final IPoint2D decimalPointPosition = getPositionOf(tabulator.getDecimalPointChar());
                            if (decimalPointPosition != null) {
                                decimalPointOffset = decimalPointPosition.getX();
                            }
                        }
                        return super.breakBefore(maximalWidth, decimalPointOffset, forced);
                    case Centered:
                    // Centered and right tab contents are never split.
                    case Right:
                        return null;
                    default:
                        return super.breakBefore(maximalWidth, forced);
                }
            }
            else {
                return super.breakBefore(maximalWidth, forced);
            }
        }

        @Override
        public void layout(@NotNull Point2D p, double nominalHeight) {
            // The start is stored before the width is computed, because breakBefore and getBounds
            // use it.
            this.position.setFrom(p);
            this.tabWidth = calculateTabWidth(p);
            p.add(tabWidth, 0.0);
            super.layout(p, nominalHeight);
        }

        /**
         * Delivers the line feed advance.<br>
         * If there is no sub box with a line feed advance, then
         * {@code null} is returned.
         *
         * @return the advance
         */
        @Override
        @Nullable
        public IVector2D getDirectLineFeedAdvance() {
            return getLineFeedAdvance();
        }

        /**
         * Delivers the font ascent.<br>
         * If there is no sub box with a direct font ascent, then
         * {@code null} is returned.
         *
         * @return the ascent
         */
        @Override
        public IVector2D getDirectFontAscent() {
            return getFontAscent();
        }

        /**
         * Delivers the font descent.<br>
         * If there is no sub box with a direct font descent, then
         * {@code null} is returned.
         *
         * @return the descent
         */
        @Override
        public IVector2D getDirectFontDescent() {
            return getFontDescent();
        }

        /**
         * Delivers the font leading.<br>
         * If there is no sub box with a direct font leading, then
         * {@code null} is returned.
         *
         * @return the leading
         */
        @Override
        public IVector2D getDirectLeading() {
            return getLeading();
        }

        @NotNull
        @Override
        public String getSomeText() {
            return "\u2192"+ super.getSomeText();
        }

        @NotNull
        @Override
        public String toString() {
            return "TabulatorBox{" +
                    "format=" + format +
                    ", tabWidth=" + tabWidth +
                    ", tabulator=" + tabulator +
                    ", defaultTabWidth=" + defaultTabWidth +
                    ", position=" + position +
                    super.toString() +
                    "} ";
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    //-----------------

    /**
     * This class represents the formatting elements for a single paragraph.
     */
    public static final class ParagraphFormat implements Cloneable
    {
        //--- Constants ---------------------------------------------

        /** Empty {@link Tabulator} array. */
        public static final Tabulator[] NO_TABULATORS = new Tabulator[0];

        private static final char SEPARATOR = ',';

        //--- Inner Types --------------------------------------------

        /**
         * The possible types of adjustment inside a paragraph.
         */
        public enum Adjustment
        {
            /** Center (command char {@code c}) */
            Center('c'),

            /** Left-aligned (command char '{@code l}') */
            Left('l'),

            /** Right-aligned (command char '{@code r}') */
            Right('r'),

            /** Left and right aligned (both edges within rectangle) (command char '{@code j}') */
            Block('j'),

            /**
             * Distribute characters along the complete line
             * (command char '{@code d}')
             */
            Distributed('d');

            private final char shortcut;
            private static final Map<Character, Adjustment> VALUE_MAP = new HashMap<>();

            static {
                for (Adjustment adjustment: Adjustment.values()) {
                    VALUE_MAP.put(adjustment.getShortcut(), adjustment);
                }
            }

            Adjustment(char shortcut)
            {
                this.shortcut = shortcut;
            }

            /**
             * Delivers the shortcut.
             *
             * @return the shortcut
             */
            public char getShortcut() {
                return shortcut;
            }

            /**
             * Delivers the adjustment constant defined by the
             * given internal escape string symbol (lowercase, according to
             * MTEXT documentation).
             *
             * @param ch the internal escape string symbol
             * @return the adjustment constant or {@code null} if not found
             */
            @Nullable
            public static Adjustment fromInternal(char ch)
            {
                return VALUE_MAP.get(ch);
            }

            /**
             * Delivers the adjustment constant defined by the
             * given internal escape string symbol (lowercase, according to
             * MTEXT documentation).
             *
             * @param ch            the internal escape string symbol
             * @param defaultValue  the default value in case of no match
             * @return the adjustment constant or the default value.
             */
            @SuppressWarnings("unused")
            @NotNull
            public static Adjustment fromInternal(char ch, @NotNull Adjustment defaultValue) {
                final Adjustment result = fromInternal(ch);
                return result != null? result : defaultValue;
            }
        }

        //-----------------

        public static class LineSpacingOverride
        {
            /** Type of line spacing override */
            public enum Type
            {
                /**
                 * Multiply line spacing by factor.
                 */
                Multiple('m', null),

                /**
                 * Set minimum distance when adding vectors vertically.
                 */
                AtLeast('a', MultiLine.LineSpacing.AtLeast),

                /**
                 * Set exact distance when adding vectors vertically.
                 */
                Exactly('e', MultiLine.LineSpacing.Exact);

                private final char indicator;
                @Nullable private final MultiLine.LineSpacing lineSpacing;

                Type(char indicator, @Nullable MultiLine.LineSpacing lineSpacing)
                {
                    this.indicator = indicator;
                    this.lineSpacing = lineSpacing;
                }

                /**
                 * Delivers the escape string indicator symbol (lowercase,
                 * according to MTEXT documentation).
                 *
                 * @return the indicator
                 */
                public char getIndicator() {
                    return indicator;
                }
            }

            @NotNull private final Type type;
            private final double factor;

            LineSpacingOverride(@NotNull Type type, double value)
            {
                this.type = type;
                this.factor = value;
            }

            @NotNull
            public Type getType() {
                return type;
            }

            public double getFactor() {
                return factor;
            }
        }

        //-----------------

        /**
         * A Tabulator definition.
         */
        public static final class Tabulator implements Comparable<Tabulator>
        {
            private enum Type
            {
                Left('t'),
                Centered('c'),
                Right('r'),
                Decimal('D');

                private final char type;
                private static final Map<Character, Type> VALUE_MAP = new HashMap<>();

                static {
                    for (Type type: Type.values()) {
                        VALUE_MAP.put(type.getType(), type);
                    }
                }

                Type(char type)
                {
                    this.type = type;
                }

                /**
                 * Delivers the MTEXT command name for the type.
                 *
                 * @return the character defining this alignment in the MTEXT command
                 * {@code \pxt}
                 */
                public char getType() {
                    return type;
                }

                /**
                 * Returns the tabulator type specified by the given char.
                 *
                 * @param ch the char specifying the tabulator type.
                 * @return the tab type or {@code null} if none matches.
                 */
                @Nullable
                public static Type getType(char ch)
                {
                    return VALUE_MAP.get(ch);
                }
            }

            @NotNull private final Type type;
            private char decimalPointChar;
            private double position;

            /**
             * Creates a new Tabulator definition of the given type.
             * The position is initially 0.
             *
             * @param type the tabulator type
             */
            Tabulator(@NotNull Type type)
            {
                this.type = type;
            }

            /**
             * Creates a new left Tabulator definition at the given
             * absolute position.
             *
             * @param position the nominal position from the paragraph start
             */
            Tabulator(double position)
            {
                this(Type.Left);
                this.position = position;
            }

            @NotNull
            Type getType() {
                return type;
            }

            public char getDecimalPointChar() {
                return decimalPointChar;
            }

            public void setDecimalPointChar(char decimalPointChar) {
                this.decimalPointChar = decimalPointChar;
            }

            public double getPosition() {
                return position;
            }

            public void setPosition(double position) {
                this.position = position;
            }

            /**
             * Compares this tabulator with the specified one by position.
             *
             * @param other the object to be compared.
             * @return a negative integer, zero, or a positive integer as this object
             * is less than, equal to, or greater than the specified object.
             */
            @Override
            public int compareTo(@NotNull Tabulator other) {
                return Double.compare(position, other.position);
            }

            @Override
            public boolean equals(Object o)
            {
                if (this == o) return true;
                if (!(o instanceof Tabulator)) return false;
                Tabulator other = (Tabulator) o;
                // The decimal character counts for equality only for decimal tabs, matching
                // hashCode.
                return type == other.type &&
                        Primitives.areEqual(other.position, position) &&
                        (type != Type.Decimal || decimalPointChar == other.decimalPointChar);
            }

            @Override
            public int hashCode() {
                if (type == Type.Decimal) {
                    return Objects.hash(type, decimalPointChar, Primitives.boxed(position));
                }
                else {
                    return Objects.hash(type, Primitives.boxed(position));
                }
            }

            @NotNull
            @Override
            public String toString()
            {
                return "Tabulator{" +
                        "type=" + type +
                        ", decimalPointChar=" + decimalPointChar +
                        ", position=" + position +
                        '}';
            }
        }

        //--- Fields -------------------------------------------------

        private boolean scaled;
        private final Adjustment defaultAdjustment;
        @NotNull
        private Adjustment adjustment;
        private double leftIndent;
        private double leftIndentFirst;
        private double rightIndent;
        private double beforeSpace;
        private double afterSpace;
        private final double width;
        @Nullable
        private LineSpacingOverride lineSpacingOverride;
        private Tabulator[] tabulators;
        @NotNull private final Indexable<Tabulator> efficientTabulators;
        private final double tabEps;

        //--- Constructors -------------------------------------------------

        /**
         * Creates a new paragraph format for the given std paragraph.
         *
         * @param width the width of the std paragraph
         * @param defaultAdjustment the default adjustment
         * @param height the nominal text height
         */
        public ParagraphFormat(double width, @NotNull Adjustment defaultAdjustment, double height)
        {
            this.width = width;
            this.defaultAdjustment = defaultAdjustment;
            this.adjustment = defaultAdjustment;
            this.tabulators = NO_TABULATORS;
            this.efficientTabulators = calcEfficientTabulators(width, height);
            // This constructor uses 1e-8 of the height for tabEps and the derived-format
            // constructor uses 2.5e-13.
            this.tabEps = height*1.0e-8;
        }

        /**
         * Creates a new paragraph format by applying the definitions in the
         * format string to the given format.
         *
         * @param format the format string
         * @param oldFormat the old format to apply the changes to
         * @param height the nominal text height
         */
        public ParagraphFormat(@NotNull String format, @NotNull ParagraphFormat oldFormat, double height)
        {
            this.scaled = oldFormat.scaled;
            this.defaultAdjustment = oldFormat.defaultAdjustment;
            this.adjustment = oldFormat.adjustment;
            this.leftIndent = oldFormat.leftIndent;
            this.leftIndentFirst = oldFormat.leftIndentFirst;
            this.rightIndent = oldFormat.rightIndent;
            this.beforeSpace = oldFormat.beforeSpace;
            this.afterSpace = oldFormat.afterSpace;
            this.width = oldFormat.width;
            this.tabulators = oldFormat.tabulators;
            this.lineSpacingOverride = oldFormat.lineSpacingOverride;
            extractFormat(format, height);
            this.efficientTabulators = calcEfficientTabulators(width, height);
            this.tabEps = height*2.5e-13;
        }

        @NotNull
        private Indexable<Tabulator> calcEfficientTabulators(double width, double height)
        {
            // Default stops lie at multiples of 4 heights up to the width. Width 20 and height 1
            // give stops 4, 8, 12, 16, 20.
            final double defaultTabWidth = 4.0 * height;
            final int maxIndex = (int)Math.floor(width/defaultTabWidth);
            final Indexable<Tabulator> defaultTabs =
                    Indexable.viewByIndex(maxIndex, idx -> new Tabulator((idx + 1) * defaultTabWidth));
            if (tabulators.length == 0) {
                // No tabulators defined, simply take default
                return defaultTabs;
            }
            else {
                Indexable<Tabulator> result = Indexable.viewArray(tabulators);
                // An implicit left stop at the left indent is put first when the first explicit
                // tab comes after it.
                if (tabulators[0].getPosition() > leftIndent) {
                    result = result.withInsertedItemAt(0, new Tabulator(leftIndent));
                }
                // Default stops beyond the last explicit one are appended, so tabbing continues
                // past the defined ones.
                if (!defaultTabs.isEmpty() && (result.last().getPosition()+tabEps < defaultTabs.last().getPosition())) {
                    final double position = result.last().getPosition()+tabEps;
                    final int defaultFirst = defaultTabs.findFirst(tab -> tab.getPosition() > position);
                    if (defaultFirst >= 0) {
                        final Indexable<Tabulator> resultCopy = result;
                        final int resultSize = result.size();
                        result = Indexable.viewByIndex(
                                result.size()+(maxIndex-defaultFirst),
                                idx -> (idx<resultSize)? resultCopy.get(idx) : defaultTabs.get(idx-resultSize+defaultFirst));
                    }
                }
                return result.frozen();
            }
        }

        //------------------------------------------------------------------

        private void extractFormat(@NotNull String format, double height)
        {
            if (format.isEmpty()) {
                return;
            }

            // A leading 'x' sets scaled, and then every length is multiplied by the text height.
            // The flag is copied from the previous format, so it carries over to derived formats.
            boolean firstTabDeleted = format.charAt(0) == 'x';
            if (firstTabDeleted) {
                scaled = true;
                format = format.substring(1);
            }
            final double factor = scaled ? height : 1.0;
            // A trailing separator makes every part, including the last, end in a comma, so
            // indexOf always finds an end.
            String toDo = format+SEPARATOR;
            int k;
            boolean hadTabulators = false;
            boolean firstIndentSet = false;

            while (!toDo.isEmpty()) {
                // Grab next part:
                k = toDo.indexOf(SEPARATOR);
                char ch = toDo.charAt(0);
                switch (ch) {
                    case 'l':
                        try {
                            this.leftIndent = factor*parseDouble(toDo.substring(1, k));
                        }
                        catch (NumberFormatException e) {
                            Debug.error(e);
                        }
                        break;
                    case 'i':
                        try {
                            this.leftIndentFirst = factor*parseDouble(toDo.substring(1, k));
                        }
                        catch (NumberFormatException e) {
                            Debug.error(e);
                        }
                        break;
                    case 'r':
                        // The first 'r' before any tab is the right indent. A later 'r' starts the
                        // tab list, and 'r' parts inside the list are right tabs.
                        if (hadTabulators) {
                            addTabulator(Tabulator.Type.Right, toDo.substring(1, k), factor);
                        }
                        else if (!firstIndentSet) {
                            firstIndentSet = true;
                            try {
                                this.rightIndent = factor * parseDouble(toDo.substring(1, k));
                            }
                            catch (NumberFormatException e) {
                                Debug.error(e);
                            }
                        }
                        else {
                            hadTabulators = true;
                            tabulators = NO_TABULATORS;
                            addTabulator(Tabulator.Type.Right, toDo.substring(1, k), factor);
                        }
                        break;
                    case 'c':
                        if (!hadTabulators) {
                            hadTabulators = true;
                            tabulators = NO_TABULATORS;
                        }
                        addTabulator(Tabulator.Type.Centered, toDo.substring(1, k), factor);
                        break;
                    case 'D':
                        if (!hadTabulators) {
                            hadTabulators = true;
                            tabulators = NO_TABULATORS;
                        }
                        char decimalPointChar = toDo.charAt(1);
                        // If the decimal point character is the comma itself, the part reaches to
                        // the next comma.
                        if (decimalPointChar == SEPARATOR) {
                            // the separator itself is the decimal point char
                            k = toDo.indexOf(SEPARATOR, k+1);
                            if (k == -1) {
                                k = toDo.length()-1;
                            }
                        }
                        addTabulator(Tabulator.Type.Decimal, toDo.substring(2, k), factor, decimalPointChar);
                        break;
                    case 't':
                        // "tz" clears all tabulators.
                        if ("z".equals(toDo.substring(1, k))) {
                            tabulators = NO_TABULATORS;
                        }
                        else {
                            // The first tab entry in a format replaces the inherited tabs instead
                            // of adding to them.
                            if (!hadTabulators) {
                                tabulators = NO_TABULATORS;
                            }
                            hadTabulators = true;
                            addTabulator(Tabulator.Type.Left, toDo.substring(1, k), factor);
                        }
                        break;
                    case 'a':
                        try {
                            this.afterSpace = factor*parseDouble(toDo.substring(1, k));
                        }
                        catch (NumberFormatException e) {
                            Debug.error(e);
                        }
                        break;
                    case 'b':
                        try {
                            this.beforeSpace = factor*parseDouble(toDo.substring(1, k));
                        }
                        catch (NumberFormatException e) {
                            Debug.error(e);
                        }
                        break;
                    case 's':
                        try {
                            char st = toDo.charAt(1);
                            double d = parseDouble(toDo.substring(2, k));
                            switch (st) {
                                case 'm':
                                    lineSpacingOverride = new LineSpacingOverride(
                                            LineSpacingOverride.Type.Multiple, d);
                                    break;
                                case 'a':
                                    lineSpacingOverride = new LineSpacingOverride(
                                            LineSpacingOverride.Type.AtLeast, d);
                                    break;
                                case 'e':
                                    lineSpacingOverride = new LineSpacingOverride(
                                            LineSpacingOverride.Type.Exactly, d);
                                    break;
                                default:
                                    Debug.error("Unexpected type of line spacing override: %0", toDo.charAt(1));
                                    break;
                            }
                        }
                        catch (NumberFormatException e) {
                            Debug.error(e);
                        }
                        break;
                    case 'q':
                        String qStr = toDo.substring(1, k);
                        if (!qStr.isEmpty()) {
                            if (qStr.length() > 1) {
                                Debug.warn("Paragraph alignment indicator too long: %0", toDo);
                            }
                            if (qStr.charAt(0) == '*') {
                                this.adjustment = defaultAdjustment;
                                break;
                            }
                            else {
                                final Adjustment a = Adjustment.fromInternal(qStr.charAt(0));
                                if (a != null) {
                                    this.adjustment = a;
                                    break;
                                } else {
                                    Debug.error("Unknown paragraph alignment: %0", toDo);
                                }
                            }
                        }
                        else {
                            Debug.warn("Paragraph alignment indicator too short: %0", toDo);
                        }
                        break;
                    default:
                        // After a tab list has started, bare numbers are further left tabs.
                        if (hadTabulators && Character.isDigit(ch)) {
                            addTabulator(Tabulator.Type.Left, toDo.substring(0, k), factor);
                        }
                        else {
                            Debug.warn("Unexpected paragraph format character '%0'", ch);
                        }
                }
                // Drops the part that was just handled, along with its separator.
                toDo = toDo.substring(k + 1);
            }
        }

        //--- Getters & Setters --------------------------------------------

        /**
         * Delivers the width of the paragraph.
         *
         * @return the width of the paragraph
         */
        public double getWidth()
        {
            return width;
        }

        /**
         * Delivers the left indent of the paragraph.
         *
         * @return the left indent
         */
        public double getLeftIndent()
        {
            return leftIndent;
        }

        /**
         * Delivers the left indent of the first line of the paragraph.
         *
         * @return the left indent of the first line
         */
        public double getLeftIndentFirst()
        {
            // The first-line indent is relative to the left indent.
            return leftIndent+leftIndentFirst;
        }

        /**
         * Returns the right indentation.
         *
         * @return the right indentation
         */
        public double getRightIndent()
        {
            return rightIndent;
        }

        /**
         * Provides read-only access to the tabulators.
         *
         * @return the tabulators.
         */
        @NotNull
        public Indexable<Tabulator> getTabulators()
        {
            return Indexable.viewArray(tabulators);
        }

        /**
         * Provides read-only access to the tabulators, completed by default tabulators.
         *
         * @return the tabulators.
         */
        @NotNull
        public Indexable<Tabulator> getEfficientTabulators()
        {
            return efficientTabulators;
        }

        /**
         * Adds a tabulator.
         *
         * @param type     a tabulator type
         * @param text     the tabulator text
         * @param factor   the factor to apply in case of scalable position
         */
        private void addTabulator(@NotNull Tabulator.Type type, @NotNull String text, double factor)
        {
            addTabulator(type, text, factor, '.');
        }

        /**
         * Adds a tabulator.
         *
         * @param type     a tabulator type
         * @param text     the tabulator text
         * @param factor   the factor to apply in case of scalable position
         * @param decimalPointChar the optional decimal point char of "D" settings
         */
        private void addTabulator(@NotNull Tabulator.Type type, @NotNull String text, double factor, char decimalPointChar)
        {
            try {
                if (text.isEmpty()) {
                    throw new NumberFormatException("Empty tabulator position");
                }
                // A tab value may start with a type letter that overrides the given type.
                if (!Character.isDigit(text.charAt(0))) {
                    final Tabulator.Type theType = Tabulator.Type.getType(text.charAt(0));
                    if (theType != null) {
                        type = theType;
                        text = text.substring(1);
                    }
                    else {
                        Debug.error("Error when parsing tabulator position '%0': Cannot determine meaning!", text);
                    }
                }
                final Tabulator tabulator = new Tabulator(type);
                tabulator.setPosition(factor*parseDouble(text));
                tabulator.setDecimalPointChar(decimalPointChar);

                final Tabulator[] newTabulators = new Tabulator[tabulators.length+1];
                int i = 0;
                // Insertion keeps the array sorted by position; equal positions go after existing
                // ones.
                while (i < tabulators.length && tabulators[i].compareTo(tabulator) <= 0) {
                    newTabulators[i] = tabulators[i];
                    ++i;
                }
                newTabulators[i] = tabulator;
                System.arraycopy(tabulators, i, newTabulators, i+1, tabulators.length-i);
                tabulators = newTabulators;
            }
            catch (NumberFormatException e) {
                Debug.error("Error when parsing tabulator position '%0':\n%1", text, e);
            }
        }

        /**
         * Gets the adjustment.
         *
         * @return the adjustment
         */
        @SuppressWarnings("NullableProblems")
        @NotNull
        public Adjustment getAdjustment() {
            return adjustment;
        }

        /**
         * Sets the adjustment.
         *
         * @param adjustment the adjustment
         */
        public void setAdjustment(@NotNull Adjustment adjustment) {
            this.adjustment = adjustment;
        }

        /**
         * Delivers the empty space above the paragraph.
         *
         * @return space above it
         */
        public double getBeforeSpace()
        {
            return beforeSpace;
        }

        /**
         * Delivers the empty space below the paragraph.
         *
         * @return space below it
         */
        public double getAfterSpace()
        {
            return afterSpace;
        }

        /**
         * If this has been set, line spacing overrides the default setting.
         *
         * @return the line spacing override or {@code null}
         */
        @Nullable
        public LineSpacingOverride getLineSpacingOverride() {
            return lineSpacingOverride;
        }

        /**
         * If this has been set, line spacing overrides the default setting.
         *
         * @param lineSpacingOverride the line spacing override to set or {@code null}
         */
        public void setLineSpacingOverride(@Nullable LineSpacingOverride lineSpacingOverride)
        {
            this.lineSpacingOverride = lineSpacingOverride;
        }

        /**
         * Clones the object by delegating to super clone.
         *
         * @return a clone of this instance.
         */
        @Override
        public Object clone()
        {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ParagraphFormat other = (ParagraphFormat) o;
            return Primitives.areEqual(other.afterSpace, afterSpace) &&
                    adjustment == other.adjustment &&
                    Primitives.areEqual(other.beforeSpace, beforeSpace) &&
                    Primitives.areEqual(other.leftIndent, leftIndent) &&
                    Primitives.areEqual(other.leftIndentFirst, leftIndentFirst) &&
                    Primitives.areEqual(other.rightIndent, rightIndent) &&
                    Primitives.areEqual(other.width, width) &&
                    Arrays.equals(tabulators, other.tabulators);
        }

        @Override
        public int hashCode() {
            return Objects.hash(adjustment, Primitives.boxed(leftIndent), Primitives.boxed(leftIndentFirst),
                                Primitives.boxed(rightIndent), Primitives.boxed(beforeSpace), Primitives.boxed(afterSpace),
                                Primitives.boxed(width), Arrays.hashCode(tabulators));
        }

        @Override
        public String toString() {
            return "ParagraphFormat{" +
                    "scaled=" + scaled +
                    ", adjustment=" + adjustment +
                    ", leftIndent=" + leftIndent +
                    ", leftIndentFirst=" + leftIndentFirst +
                    ", rightIndent=" + rightIndent +
                    ", beforeSpace=" + beforeSpace +
                    ", afterSpace=" + afterSpace +
                    ", width=" + width +
                    ", tabulators=" + Arrays.toString(tabulators) +
                    '}';
        }
    }

    /**
     * Writes every append to both the chunk builder and the caller's extra buffer, so the caller
     * gets the whole resolved text.
     */
    private static class DoubleTextBuilder extends SimpleTextBuilder
    {
        @NotNull
        private final StringBuilder extraBuilder;

        public DoubleTextBuilder(int capacity, @NotNull StringBuilder extraBuilder) {
            super(capacity);
            this.extraBuilder = extraBuilder;
        }

        @Override
        public void append(@NotNull String text) {
            super.append(text);
            extraBuilder.append(text);
        }

        @Override
        public void append(char ch) {
            super.append(ch);
            extraBuilder.append(ch);
        }
    }

    abstract static class BasicBox implements Box {
        /**
         * Returns {@link IVector2D#ZERO}.
         *
         * @param ignoreTrailingSpaces if set, trailing spaces will be excluded from
         *                             the calculation
         * @return the spreadable dimension
         */
        @Override
        @NotNull
        public IVector2D getSpreadableDimension(boolean ignoreTrailingSpaces) {
            return IVector2D.ZERO;
        }

        /**
         * Overridable stub.
         *
         * @param spread               the factor to spread the lines.
         * @param ignoreTrailingSpaces if set, trailing spaces will be excluded from spreading
         */
        @Override
        public void spreadDimension(@NotNull final IVector2D spread, final boolean ignoreTrailingSpaces) {
        }

        /**
         * Overridable stub.
         *
         * @param d                  the dimension to distribute.
         * @param ignoreTrailingSpaces if set, trailing spaces will be excluded from spreading
         */
        @Override
        public void distributeDimension(@NotNull final IVector2D d, final boolean ignoreTrailingSpaces) {
        }

        /**
         * Overridable stub.
         *
         * @param collector the collecting type
         */
        @Override
        public void collectProtoTexts(@NotNull final Collection<ProtoText> collector) {
        }

        /**
         * Returns null.
         *
         * @return {@code null}.
         */
        @Override
        @Nullable
        public IVector2D getDirectLineFeedAdvance() {
            return null;
        }

        /**
         * Returns null.
         *
         * @return {@code null}.
         */
        @Override
        public IVector2D getDirectFontAscent() {
            return null;
        }

        /**
         * Returns null.
         *
         * @return {@code null}.
         */
        @Override
        public IVector2D getDirectFontDescent() {
            return null;
        }

        /**
         * Returns null.
         *
         * @return {@code null}.
         */
        @Override
        public IVector2D getDirectLeading() {
            return null;
        }
    }

    //--- Constants ---------------------------------------------

    /**
     * The pattern for separating font info.
     */
    private static final Pattern FONT_INFO_SEPARATOR = Pattern.compile("\\|");

    /**
     * Characters for a floating point representation.
     */
    private static final String FLOAT_CHARS = "-0123456789.";

    /**
     * Characters for a floating point representation, maybe relative.
     */
    private static final String FLOAT_REL_CHARS = "-0123456789.xX";

    private static final double MAX_ASPECT = 5.0;

    /**
     * Empty {@link ProtoText} array to be used as immutable object.
     */
    private static final ProtoText[] EMPTY_PROTOTEXT_ARRAY = new ProtoText[0];

    /**
     * Indentation per level in debug output.
     */
    private static final String LEVEL_INDENT = "| ";

    //-------------------------------------------------------------------------
    //--- Font metrics helpers ---
    //-------------------------------------------------------------------------

    /**
     * Delivers the leading for the given traits, oriented according to the text direction.
     *
     * @param traits the text traits
     * @return the leading vector
     */
    @NotNull
    private static IVector2D getLeading(@NotNull ProtoText.Traits traits)
    {
        final AcFont font = traits.getFont();
        return traits.isVertical()
                ? new Vector2D(font.getLeading(traits.getSize()), 0.0)
                : new Vector2D(0.0, font.getLeading(traits.getSize()));
    }

    /**
     * Delivers the ascent for the given traits, oriented according to the text direction.
     *
     * @param traits the text traits
     * @return the ascent vector
     */
    @NotNull
    private static IVector2D getAscent(@NotNull ProtoText.Traits traits)
    {
        final AcFont font = traits.getFont();
        return traits.isVertical()
                ? IVector2D.view(font.getAscent(traits.getSize()), 0.0)
                : IVector2D.view(0.0, font.getAscent(traits.getSize()));
    }

    /**
     * Delivers the descent for the given traits, oriented according to the text direction.
     *
     * @param traits the text traits
     * @return the descent vector
     */
    @NotNull
    private static IVector2D getDescent(@NotNull ProtoText.Traits traits)
    {
        final AcFont font = traits.getFont();
        return traits.isVertical()
                ? new Vector2D(font.getDescent(traits.getSize()), 0.0)
                : new Vector2D(0.0, font.getDescent(traits.getSize()));
    }

    /**
     * Delivers the line feed advance for the given traits, oriented according to the text direction.
     *
     * @param traits the text traits
     * @return the line feed advance
     */
    @NotNull
    private static IVector2D getLineFeedAdvance(@NotNull ProtoText.Traits traits)
    {
        final AcFont font = traits.getFont();
        return traits.isVertical()
                ? new Vector2D(font.getVerticalAdvance(traits.getSize()), 0.0)
                : new Vector2D(0.0, font.getVerticalAdvance(traits.getSize()));
    }

    /**
     * Delivers the bounds of an empty line for the given traits.
     *
     * @param traits the text traits
     * @return the line bounds
     */
    @NotNull
    private static Bounds2D getLineBounds(@NotNull ProtoText.Traits traits)
    {
        final BoundingBox2D bounds = new BoundingBox2D();
        bounds.add(new Point2D());
        if (traits.isVertical()) {
            bounds.add(new Point2D(traits.getSize(), 0.0));
        }
        else {
            bounds.add(new Point2D(0.0, traits.getSize()));
        }
        return bounds;
    }

    //-------------------------------------------------------------------------
    //--- MText ---
    //-------------------------------------------------------------------------

    /**
     * Calculates the {@link ProtoText}s for the given {@code MTEXT}.
     * <P>For this, all the escape codes must be handled here!
     *
     * @param mtext        the {@code MTEXT}
     * @param fontLoadListener a listener that is notified on font load events
     * @return an Array for the {@code ProtoText}s of the MTEXT
     */
    @Nullable
    public static ProtoText[] getProtoTextChunks(@NotNull final MText mtext, @Nullable final AcFontLoadListener fontLoadListener)
    {
        // Layout of an MTEXT: parse into paragraph and line boxes, lay out from the origin,
        // optionally distribute lines into columns, then shift everything by the attachment offset
        // and collect the ProtoTexts.
        final AcTextStyle style = mtext.getBasicStyle();
        final AcFont font = style.getFont();
        // Without a font, no metrics are available, so null is returned instead of a partial
        // layout.
        if (font == null) {
            // We cannot do anything -> loading will probably throw an exception!
            return null;
        }

        // -----------------------------------------------------
        // --- Flow direction ---
        // -----------------------------------------------------
        boolean vertical = false;
        switch (mtext.getFlowDirection()) {
            case LeftToRight:
                vertical = false;
                break;
            case TopToBottom:
                vertical = true;
                break;
            case ByStyle:
                vertical = style.isVertical();
                break;
        }

        final ProtoText.Traits basicTraits
                                = new ProtoText.Traits(font, mtext.getNominalHeight(), mtext.getDrawColor());
        basicTraits.setVertical(vertical);
        basicTraits.setAspectRatio(style.getAspect());

        // ---------------------------------------------------------
        // --- Paragraph format ---
        // ---------------------------------------------------------
        double rectWidth;
        final MTextContextData.ColumnInfo columnInfo = mtext.getColumnInfo();
        if (columnInfo != null) {
            // Columns are assumed only for horizontal text.
            assert !vertical;
            rectWidth = columnInfo.getColumnWidth();
        }
        else {
            rectWidth = mtext.getEffectiveReferenceRectangleWidth();
        }
        final AcMText.Attachment attachment = mtext.getAttachmentPosition();
        final ParagraphFormat initialParagraphFormat
                = new ParagraphFormat(rectWidth, attachment.getAdjustment(),
                                        basicTraits.getSize());

        // ---------------------------------------------------------
        // --- TopLevel Layout Element Group ---
        // ---------------------------------------------------------
        BoxGroup rootBox = new BoxGroup(!vertical, false, basicTraits);
        ParagraphBox firstParagraphBox = new ParagraphBox(initialParagraphFormat, basicTraits, mtext);
        rootBox.addBox(firstParagraphBox);
        ParagraphHandler paragraphHandler = new MTextParagraphHandler(rootBox, firstParagraphBox);

        parseMText(firstParagraphBox,
                new StringCharacterIterator(mtext.getExtendedText()),
                mtext, basicTraits, font, paragraphHandler, fontLoadListener);

        // ---------------------------------------------------------
        // --- Paragraph Layout operations ---
        // ---------------------------------------------------------
        rootBox.layout(new Point2D(0.0, 0.0), mtext.getNominalHeight());

        // If we align in the middle, the whitespace should be
        // ignored for the alignment.
        EnumBitMask<ProtoText.WhiteSpaceHandlingFlags> mask = ProtoText.WHITESPACE_INCLUDE_ALL;
        // For centered attachment, whitespace is left out of the bounds so that leading or
        // trailing spaces do not move the center.
        if (attachment.getAdjustment() == ParagraphFormat.Adjustment.Center) {
            mask = ProtoText.WHITESPACE_IGNORE;
        }
        Bounds2D bb = rootBox.getBounds(mask);
        Collection<ProtoText> topLevelBoxList = new LinkedList<>();

        //
        // Now it's getting interesting:
        // We probably got columns with columnInfo set!
        //
        if (bb.isValid() && columnInfo != null && columnInfo.getCount() > 1) {
            final double gutterWidth = columnInfo.getEffectiveGutterWidth(mtext);
            final double deltaX = columnInfo.getColumnWidth() + gutterWidth;
            final PrimitiveIterator.OfDouble heightIterator
                    = columnInfo.getEffectiveColumnHeights(mtext, bb.getHeight()).doubleIterator();
            assert heightIterator.hasNext();
            double level = heightIterator.nextDouble();
            List<Collection<LineBox>> columns = new ArrayList<>(columnInfo.getCount());
            BoundingBox2D currentBB = new BoundingBox2D();
            Collection<LineBox> currentColumn = new LinkedList<>();
            columns.add(currentColumn);

            for (final Box rootBoxSubBox : rootBox.getSubBoxes()) {
                for (Iterator<Box> lines = rootBoxSubBox.getSubBoxes().iterator(); lines.hasNext();) {
                    // This cast depends on every paragraph's sub boxes being LineBoxes, which
                    // ParagraphBox ensures through addBox, addLineFeed and endParagraph.
                    final LineBox line = (LineBox)lines.next();
                    currentBB.add(line.getBounds(ProtoText.WHITESPACE_INCLUDE_START));
                    // A column is closed only once it holds at least one line, so a single line
                    // taller than the level still lands somewhere instead of looping.
                    if (!currentColumn.isEmpty() && currentBB.isValid() && currentBB.getHeight() > level) {
                        currentColumn = new LinkedList<>();
                        columns.add(currentColumn);
                        if (heightIterator.hasNext()) {
                            level = heightIterator.nextDouble();
                        }
                        else {
                            // Once the column heights run out, the last column takes all remaining
                            // lines.
                            level = Double.MAX_VALUE;
                        }
                        currentBB.clear();
                        currentBB.add(line.getBounds(ProtoText.WHITESPACE_INCLUDE_START));
                    }
                    currentColumn.add(line);
                }
            }

            if (columnInfo.isFlowReversed()) {
                Collections.reverse(columns);
            }

            BoundingBox2D totalBB = new BoundingBox2D();
            double offsetX = 0.0;
            for (final Collection<LineBox> column : columns) {
                BoundingBox2D columnBB = new BoundingBox2D();
                column.forEach(lineBox -> columnBB.add(lineBox.getBounds(ProtoText.WHITESPACE_INCLUDE_START)));
                if (columnBB.isValid()) {
                    double tempOffsetX = offsetX;
                    // Each column is aligned vertically by its own bounds, so shorter columns
                    // follow the same attachment rule.
                    final double offsetY = attachment.getVerticalOffset(columnBB);
                    column.forEach(lineBox -> lineBox.translate(tempOffsetX, offsetY));
                    columnBB.translate(tempOffsetX, offsetY);
                    totalBB.add(columnBB);
                }
                // The offset advances even for empty columns, so the following columns keep their
                // slots.
                offsetX += deltaX;
            }

            bb = totalBB;
        }

        // ---------------------------------------------------------
        // --- Place via attachment point ---
        // ---------------------------------------------------------
        double offsetX = attachment.getHorizontalOffset(mtext.getEffectiveReferenceRectangleWidth());
        double offsetY = attachment.getVerticalOffset(bb);
        if (offsetX != 0.0 || offsetY != 0.0) {
            for (final Box box: rootBox.getSubBoxes()) {
                box.translate(offsetX, offsetY);
            }
        }

        // ---------------------------------------------------------
        // --- Collect all ProtoText and return as array ---
        // ---------------------------------------------------------
        rootBox.collectProtoTexts(topLevelBoxList);
        return topLevelBoxList.toArray(EMPTY_PROTOTEXT_ARRAY);
    }

    private static void parseMText(final @NotNull BoxGroup currentBox, final @NotNull StringCharacterIterator text, final @NotNull MultiLine parent, final ProtoText.Traits basicTraits, final AcFont currentFont, final ParagraphHandler paragraphHandler, final @Nullable AcFontLoadListener fontLoadListener) {
        final Unicode.UnicodeMapper unicodeMapper = parent.getDrawing().getCodePage().getMapper();
        ProtoText.Traits currentTraits = basicTraits;
        BoxGroup activeBox = currentBox;
        final Stack<ProtoText.Traits> traitsStack = new Stack<>();
        traitsStack.push(currentTraits);

        final StringBuilder buffer = new StringBuilder();
        boolean lastWasEscape = false;
        // Single pass over the MTEXT string; a backslash sets lastWasEscape so the next character
        // is read as an escape selector, and '%%' sequences are resolved inline. Every change of a
        // trait first flushes the buffered text with the old traits, so each ProtoText carries one
        // consistent set of traits.
        for (char ch = text.first(); ch != CharacterIterator.DONE; ch = text.next()) {
            if (lastWasEscape) {
                lastWasEscape = false;
                switch (ch) {
                    case '{':
                    case '}':
                    case '\\':
                    case '^':
                        buffer.append(ch);
                        break;

                    case 'L':
                        if (!currentTraits.isUnderlined()) {
                            activeBox.addTextBox(currentTraits, buffer);
                            currentTraits.setUnderlined(true);
                        }
                        break;
                    case 'l':
                        if (currentTraits.isUnderlined()) {
                            activeBox.addTextBox(currentTraits, buffer);
                            currentTraits.setUnderlined(false);
                        }
                        break;

                    case 'O':
                        if (!currentTraits.isOverlined()) {
                            activeBox.addTextBox(currentTraits, buffer);
                            currentTraits.setOverlined(true);
                        }
                        break;
                    case 'o':
                        if (currentTraits.isOverlined()) {
                            activeBox.addTextBox(currentTraits, buffer);
                            currentTraits.setOverlined(false);
                        }
                        break;

                    case 'K':
                        if (!currentTraits.isStrikeThrough()) {
                            activeBox.addTextBox(currentTraits, buffer);
                            currentTraits.setStrikeThrough(true);
                        }
                        break;
                    case 'k':
                        if (currentTraits.isStrikeThrough()) {
                            activeBox.addTextBox(currentTraits, buffer);
                            currentTraits.setStrikeThrough(false);
                        }
                        break;

                    case 'p': {
                        final String format = readArgument(text);
                        if (format != null) {
                            paragraphHandler.newFormat(format, parent.getNominalHeight());
                        }
                        break;
                    }

                    case 'P':
                        // Starting a paragraph changes the box that later text goes into, so
                        // activeBox has to be replaced by the new paragraph.
                        activeBox = paragraphHandler.newParagraph(currentTraits, buffer, parent);
                        break;

                    case 'N':
                        // noop for the moment...
                        break;

                    case '~':
                        buffer.append('\u00a0');
                        break;

                    case 'f':
                    case 'F': {
                        // Font arguments are read with abortOnEscape false, so a backslash inside
                        // a font name does not cut the argument short.
                        final String description = readArgument(text, null, false);
                        if (description != null) {
                            AcFont newFont;
                            // An empty font description means the current font is kept.
                            if (description.isEmpty()) {
                                newFont = currentFont;
                            }
                            else {
                                //
                                // Here, we have a real font description!
                                // This is SEPARATED BY | !!!
                                //
                                String[] parts = FONT_INFO_SEPARATOR.split(description);
                                StringBuilder finalDescription = new StringBuilder(parts[0]);
                                for (int partIndex = 1; partIndex < parts.length; ++partIndex) {
                                    if (!parts[partIndex].isEmpty()) {
                                        switch (parts[partIndex].charAt(0)) {
                                            case 'b':
                                            case 'i':
                                                // Ok, this makes sense to build the correct font!
                                                break;
                                            // Codepage and pitch parts are dropped from the
                                            // description handed to the font lookup; bold and
                                            // italic parts are kept because they select the font.
                                            case 'c':
                                                // This is the Codepage setting!
                                                Debug.warn("MTEXT codepage setting ignored: %0", parts[partIndex]);
                                                continue;
                                            case 'p':
                                                // This is font pitch and family.
                                                Debug.warn("MTEXT pitch and family ignored: %0", parts[partIndex]);
                                                continue;
                                            default:
                                                Debug.warn("MTEXT: Unknown font modifier: %0", parts[partIndex]);
                                                break;
                                        }
                                        finalDescription.append("|").append(parts[partIndex]);
                                    }
                                }
                                newFont = parent.getDrawing().getFont(finalDescription.toString(), fontLoadListener);
                                // If the font cannot be loaded, the current font is used, so the
                                // text still renders.
                                if (newFont == null) {
                                    newFont = currentFont;
                                }
                            }
                            if (!newFont.equals(currentTraits.getFont())) {
                                activeBox.addTextBox(currentTraits, buffer);
                                currentTraits.setFont(newFont);
                            }
                        }
                        break;
                    }

                    case 'H': {
                        final String value = readArgument(text, FLOAT_REL_CHARS);
                        if (value != null) {
                            changeSize(value, currentTraits, activeBox, buffer);
                        }
                        break;
                    }

                    case 'T': {
                        final String value = readArgument(text, FLOAT_REL_CHARS);
                        if (value != null) {
                            final double newSpacing;
                            // A trailing 'x' makes the spacing relative to the current spacing;
                            // "2x" doubles it. An empty value resets it to 1.0.
                            if (value.toLowerCase().endsWith("x")) {
                                newSpacing = currentTraits.getCharSpacing()*parseDouble(value.substring(0, value.length()-1));
                            }
                            else {
                                if (!value.isEmpty()) {
                                    newSpacing = parseDouble(value);
                                }
                                else {
                                    newSpacing = 1.0;
                                }
                            }

                            if (newSpacing != currentTraits.getCharSpacing()) {
                                activeBox.addTextBox(currentTraits, buffer);
                                currentTraits.setCharSpacing(newSpacing);
                            }
                        }
                        break;
                    }

                    case 'Q': {
                        final String value = readArgument(text, FLOAT_CHARS);
                        if (value != null) {
                            final Angle newAngle;
                            if (value.isEmpty()) {
                                newAngle = Angle.ZERO_DEGREES;
                            }
                            else {
                                newAngle = Angle.degrees(parseDouble(value));
                            }
                            if (!newAngle.equals(currentTraits.getSlantAngle())) {
                                activeBox.addTextBox(currentTraits, buffer);
                                currentTraits.setSlantAngle(newAngle);
                            }
                        }
                        break;
                    }

                    case 'W': {
                        final String aspect = readArgument(text, FLOAT_REL_CHARS);
                        if (aspect != null) {
                            final boolean relative;
                            final String value;
                            if (aspect.toLowerCase().endsWith("x")) {
                                relative = true;
                                value = aspect.substring(0, aspect.length() - 1);
                            } else {
                                relative = false;
                                value = aspect;
                            }
                            final double num;
                            if (value.isEmpty()) {
                                num = 1.0;
                            } else {
                                num = parseDouble(value);
                            }
                            final double newAspect = relative ? (num * currentTraits.getAspectRatio()) : num;
                            if (newAspect != currentTraits.getAspectRatio()) {
                                // Aspect ratios outside [1/5, 5] are logged and ignored, so
                                // extreme widths never reach the traits.
                                if (newAspect < 1.0 / MAX_ASPECT
                                        || newAspect > MAX_ASPECT) {
                                    Debug.error("Ignoring aspect ratio of " + newAspect);
                                } else {
                                    activeBox.addTextBox(currentTraits, buffer);
                                    currentTraits.setAspectRatio(newAspect);
                                }
                            }
                        }
                        break;
                    }

                    case 'c': {
                        final String rgbStr = readArgument(text, "-+0123456789");
                        if (rgbStr != null && !rgbStr.isEmpty()) {
                            changeRgbColor(rgbStr, currentTraits, activeBox, buffer);
                        }
                        break;
                    }

                    case 'C': {
                        final String aciStr = readArgument(text, "-+0123456789");
                        if (aciStr != null) {
                            // An empty ACI argument is treated as 256, which changeAciColor passes
                            // to AcColor.getAcColor.
                            changeAciColor(aciStr.isEmpty() ? "256" : aciStr, currentTraits, activeBox, buffer);
                        }
                        break;
                    }

                    case 'A': {
                        // The allowed digits leave out '3', so "\A3" gives a null argument and the
                        // alignment stays unchanged.
                        final String alignment = readArgument(text, "012456789");
                        if (alignment != null) {
                            final int newAlignment = alignment.isEmpty() ? 0 : Integer.parseInt(alignment);
                            if (newAlignment != currentTraits.getVerticalAlignment()) {
                                activeBox.addTextBox(currentTraits, buffer);
                                currentTraits.setVerticalAlignment(newAlignment);
                            }
                        }
                        break;
                    }

                    case 'U':
                    case 'u':
                        buffer.append(getUnicodeChar(text));
                        break;

                    case 'M':
                        buffer.append(getSurrogateUnicodeCharacters(text));
                        break;

                    case 'S': {
                        // Pending text is flushed first so the stack box lands after it in reading
                        // order.
                        activeBox.addTextBox(currentTraits, buffer);
                        final String value = readArgument(text, null, false);
                        if (value != null) {
                            try {
                                activeBox.addBox(currentTraits, new StackBox(value, currentTraits, unicodeMapper));
                            }
                            catch (final StackBox.InvalidDescriptionException e) {
                                Debug.error(e);
                                // If the stack description cannot be parsed, the raw escape and
                                // its argument are kept as visible text.
                                buffer.append("\\S").append(value);
                            }
                        }
                        break;
                    }

                    default:
                        Debug.warn("Unknown escape selector for MTEXT escape: \\" + ch);
                        buffer.append("\\").append(ch);
                }
            }
            else {
                // '%' followed by anything other than '%' is a literal percent; the peeked
                // character is pushed back so the main loop reads it normally.
                if (ch == '%') {
                    //
                    // Control sequence in MTEXT...
                    //
                    ch = text.next();
                    if (ch != '%') {
                        buffer.append('%');
                        text.previous();
                    }
                    else {
                        char ch1 = text.next();
                        switch (ch1) {
                            case '%':
                                buffer.append('%');
                                break;

                            case 'c':
                            case 'C':
                                buffer.append('\u2205');
                                break;

                            case 'd':
                            case 'D':
                                buffer.append('\u00b0');
                                break;

                            case 'p':
                            case 'P':
                                buffer.append('\u00b1');
                                break;

                            case 'U':
                            case 'u':
                                activeBox.addTextBox(currentTraits, buffer);
                                currentTraits.setUnderlined(!currentTraits.isUnderlined());
                                break;

                            case 'O':
                            case 'o':
                                activeBox.addTextBox(currentTraits, buffer);
                                currentTraits.setOverlined(!currentTraits.isOverlined());
                                break;

                            case 'K':
                            case 'k':
                                activeBox.addTextBox(currentTraits, buffer);
                                currentTraits.setStrikeThrough(!currentTraits.isStrikeThrough());
                                break;

                            default:
                                // Reads up to three decimal digits, for example "%%176" gives 176,
                                // and maps that byte through the drawing's code page. The first
                                // non-digit read is pushed back by the previous() below.
                                if (ch1 >= '0' && ch1 <= '9') {
                                    // Read up to three number characters
                                    // and add the corresponding char
                                    int maxDigits = 3;
                                    char unicodeValue = (char) (ch1 - '0');
                                    ch1 = text.next();
                                    while (ch1 >= '0' && ch1 <= '9' && --maxDigits > 0) {
                                        unicodeValue = (char)(10*unicodeValue+(ch1-'0'));
                                        ch1 = text.next();
                                    }
                                    buffer.append(Unicode.byteToChar((byte)unicodeValue, parent.getDrawing().getCodePage().getMapper()));
                                }
                                // Pushes back the character that ended the digit run, or the
                                // unknown selector, so the loop does not swallow it.
                                text.previous();
                        }
                    }
                    // Skips the character switch below, because the control sequence has already
                    // been consumed.
                    continue;
                }

                switch (ch) {
                    case '\t':      // add tabulator
                        activeBox.addTextBox(currentTraits, buffer);
                        paragraphHandler.addTabulator(currentTraits);
                        break;

                    case '\n':      // add linefeed
                        activeBox.addTextBox(currentTraits, buffer);
                        paragraphHandler.addLineFeed(currentTraits);
                        break;

                    case '\r':      // ignore
                        break;

                    case '\\':
                        lastWasEscape = true;
                        break;

                    case '{':     // Push traits
                        // Braces open a scope: a copy of the current traits is pushed, and
                        // mutations inside the group act on currentTraits until the matching '}'
                        // restores the pushed copy.
                        traitsStack.push(new ProtoText.Traits(currentTraits));
                        break;

                    case '}':     // Pop traits
                        // The stack starts with the basic traits pushed, so one unmatched '}' pops
                        // those; after that the stack is empty and further '}' are kept as literal
                        // characters.
                        if (!traitsStack.isEmpty()) {
                            activeBox.addTextBox(currentTraits, buffer);
                            // Text gathered inside the group must be flushed before the pop,
                            // otherwise it would be emitted with the outer traits.
                            currentTraits = traitsStack.pop();
                            break;
                        }
                        // else add '}' as a char
                        buffer.append(ch);
                        break;

                    default:
                        buffer.append(ch);
                        break;
                }
            }
        }


        // Add final text:
        activeBox.addTextBox(currentTraits, buffer);
        paragraphHandler.end();
    }

    /**
     * This object represents a paragraph
     */
    private static class ParagraphBox extends BoxGroup
    {
        private ParagraphFormat format;
        private LineBox lineBox;
        private BoxGroup tabBox;
        private final MultiLine mtext;
        private final ProtoText.Traits traits;

        /**
         * Delivers a box aligner for the given format.
         *
         * @param format the paragraph format
         * @return the aligner
         */
        static BoxAdder getAligner(@NotNull ParagraphFormat format)
        {
            // Right adjustment maps to TOP_ALIGNER and Block and Distributed map to
            // BOTTOM_ALIGNER.
            switch (format.getAdjustment()) {
                case Center:
                    return CENTER_ALIGNER;
                case Right:
                    return TOP_ALIGNER;
                case Left:
                case Block:
                case Distributed:
                default:
                    return BOTTOM_ALIGNER;
            }
        }

        //--- Constructors -------------------------------------------------

        private ParagraphBox(final @NotNull ParagraphFormat format, final @NotNull ProtoText.Traits traits, final @NotNull MultiLine mtext)
        {
            super(VERTICAL, APPENDER, getAligner(format));
            this.format = format;
            this.mtext = mtext;
            this.traits = traits;
        }

        @Override
        public boolean isParagraph() {
            return true;
        }

        @Override
        public void addBox(final @NotNull ProtoText.Traits traits, final @NotNull Box box) {
            // While a tab is open, all text goes into the tab box until the next line feed, so one
            // tab stop owns everything after it on the line.
            if (tabBox != null) {
                tabBox.addBox(box);
            }
            else {
                if (lineBox == null) {
                    super.addBox(lineBox = new LineBox(traits));
                }
                lineBox.addBox(box);
            }
        }

        public void addLineFeed(final @NotNull ProtoText.Traits traits) {
            // A line feed on an empty line still creates an empty LineBox, so blank lines take up
            // height.
            if (lineBox == null) {
                super.addBox(new LineBox(traits));
            }
            lineBox = null;
            tabBox = null;
        }

        public void addTabulator(final @NotNull ProtoText.Traits traits) {
            tabBox = new TabulatorBox(format, traits);
            if (lineBox == null) {
                addBox(lineBox = new LineBox(traits));
            }
            lineBox.addBox(tabBox);
        }

        public void endParagraph() {
            // An empty paragraph gets one empty line so that it still has a height.
            if (boxes.isEmpty()) {
                // Otherwise no height on empty lines...
                boxes.add(new LineBox(traits));
            }
        }

        @Override
        public void layout(@NotNull Point2D p, double nominalHeight) {
            // Y grows upward, so space before the paragraph moves the position down.
            p.add(0.0, -format.getBeforeSpace());
            final ParagraphFormat.LineSpacingOverride spacingOverride = format.getLineSpacingOverride();
            final boolean exact = this.mtext.getLineSpacing() == MultiLine.LineSpacing.Exact;
            final double lineSpacingFactor = mtext.getLineSpacingFactor();

            // Automatic wrapping runs only when width divided by height exceeds WIDTH_USAGE_RATIO;
            // with width 0 it never wraps and maximalWidth is 0.
            final boolean doAutoFeed = (format.getWidth() / nominalHeight) > WIDTH_USAGE_RATIO;
            final double maximalWidth = doAutoFeed ? (format.getWidth() - format.getRightIndent()) : 0.0;
            boolean isFirstLine = true;
            // The first line, and every line after a break, is force-broken so that an overlong
            // word still splits instead of the same overflow being pushed down again.
            boolean forceBreak = true;
            final Point2D positionBackup = new Point2D();
            // Lays out each line at its indent, breaks it at maximalWidth when needed, inserts the
            // remainder as the next line, then applies the adjustment and advances vertically.
            for (final ListIterator<Box> boxIterator = boxes.listIterator(); boxIterator.hasNext();) {
                final double leftIndent;
                if (isFirstLine) {
                    isFirstLine = false;
                    leftIndent = format.getLeftIndentFirst();
                }
                else {
                    leftIndent = format.getLeftIndent();
                }
                positionBackup.setFrom(leftIndent, p.y);
                LineBox currentLine = (LineBox)boxIterator.next();
                currentLine.layout(positionBackup, nominalHeight);
                Bounds2D xBounds = currentLine.getBounds(WHITESPACE_INCLUDE_START);
                if (xBounds.isValid()) {
                    if (doAutoFeed && (xBounds.getMaximalX() > maximalWidth)) {
                        final Pair<Box> pair = currentLine.breakBefore(maximalWidth, forceBreak);
                        if (pair != null) {
                            currentLine = (LineBox)pair.first;
                            boxIterator.set(currentLine);
                            xBounds = currentLine.getBounds(WHITESPACE_INCLUDE_START);
                            // The second half is inserted after the current line, and previous()
                            // moves the iterator back so that the next loop iteration lays out
                            // that remainder.
                            boxIterator.add(pair.second);
                            boxIterator.previous();
                            forceBreak = true;
                        }
                    }
                    else {
                        // A line that fits resets forced breaking, so the next overflow first
                        // tries a regular break.
                        forceBreak = false;
                    }

                    switch (format.getAdjustment()) {
                        case Center:
                            // Centers between p.x and maximalWidth. When wrapping is off,
                            // maximalWidth is 0, so lines center around half of p.x.
                            currentLine.translate(0.5*(maximalWidth + p.x) -xBounds.getCenterX(), 0.0);
                            break;
                        case Right:
                            currentLine.translate(maximalWidth -xBounds.getMaximalX(), 0.0);
                            break;
                        case Left:
                            currentLine.translate(leftIndent -xBounds.getMinimalX(), 0.0);
                            break;
                        case Block:
                            // Block justification skips the last line of the paragraph, which
                            // stays ragged.
                            if (boxIterator.hasNext()) {
                                final IVector2D d = currentLine.getSpreadableDimension(true);
                                if (d.getX() > 0.0) {
                                    // The spread factor scales space widths: with 10 units of
                                    // spaces and 20 units of free room the factor is (10+20)/10 =
                                    // 3.
                                    currentLine.spreadDimension(new Vector2D((d.getX() + maximalWidth - xBounds.getMaximalX()) / d.getX(), 0.0), true);
                                }
                            }
                            break;
                        case Distributed:
                            currentLine.distributeDimension(new Vector2D(maximalWidth - getWidth(xBounds), 0.0), true);
                            break;
                    }
                }
                final IVector2D dp = currentLine.advance(exact, lineSpacingFactor);
                if (spacingOverride != null) {
                    switch (spacingOverride.getType()) {
                        case Multiple:
                            p.add(dp.mult(spacingOverride.getFactor()));
                            break;
                        case AtLeast:
                            // AtLeast keeps the line advance's sign for each axis but raises its
                            // size to at least factor times the paragraph's line feed advance.
                            for (Coordinate coord : Coordinates2D.COORDINATES) {
                                final double val = dp.get(coord);
                                switch (Signum.signOf(val)) {
                                    case Positive:
                                        p.add(coord, Math.max(val, spacingOverride.getFactor() * Math.abs(getLineFeedAdvance().get(coord))));
                                        break;
                                    case Negative:
                                        p.subtract(coord, Math.max(-val, spacingOverride.getFactor() * Math.abs(getLineFeedAdvance().get(coord))));
                                        break;
                                }
                            }
                            break;
                        case Exactly:
                            for (Coordinate coord : Coordinates2D.COORDINATES) {
                                final double val = dp.get(coord);
                                // Exactly replaces each non-zero component with factor times the
                                // line feed advance, keeping its direction.
                                if (val != 0.0) {
                                    p.add(coord, (val < 0.0 ? -spacingOverride.getFactor() : spacingOverride.getFactor()) *
                                                 Math.abs(getLineFeedAdvance().get(coord)));
                                }
                            }
                            break;
                    }
                }
                else {
                    p.add(dp);
                }
            }
            p.add(0.0, -format.getAfterSpace());
        }

        @NotNull
        @Override
        public Bounds2D getBounds(@NotNull EnumBitMask<ProtoText.WhiteSpaceHandlingFlags> whiteSpaceBehavior) {
            final BoundingBox2D result = new BoundingBox2D(super.getBounds(whiteSpaceBehavior));
            if (result.isValid()) {
                // The bounds are widened by the before and after spaces, so that stacked
                // paragraphs keep that gap in bounds-based layout.
                result.add(result.getMaximalCorner().plus(new Vector2D(0.0, format.getBeforeSpace())));
                result.add(result.getMinimalCorner().plus(new Vector2D(0.0, -format.getAfterSpace())));
            }
            return result;
        }

        public ParagraphFormat getFormat() {
            return format;
        }

        public void setFormat(final ParagraphFormat format) {
            this.format = format;
        }

        @NotNull
        @Override
        public String getSomeText() {
            return super.getSomeText() + "¶\n";
        }

        @NotNull
        @Override
        public String toString() {
            return "ParagraphBox{" + "format=" + format + ", lineBox=" + lineBox + ", tabBox=" + tabBox + ", mtext=" + mtext + ", traits=" + traits + super.toString() + "} ";
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    //----------------------

    static class MTextParagraphHandler implements ParagraphHandler {
        private final @NotNull BoxGroup outermost;
        private @NotNull ParagraphBox currentParagraph;
        private @NotNull ParagraphFormat currentFormat;

        MTextParagraphHandler(final @NotNull BoxGroup outermost, final @NotNull ParagraphBox paragraphBox) {
            this.outermost = outermost;
            this.currentParagraph = paragraphBox;
            currentFormat = paragraphBox.format;
        }

        @NotNull
        @Override
        public BoxGroup newParagraph(final @NotNull ProtoText.Traits traits, @NotNull StringBuilder buffer, @NotNull MultiLine parent) {
            currentParagraph.addTextBox(traits, buffer);
            currentParagraph.endParagraph();
            // A new paragraph inherits the current format, so paragraph formatting carries over
            // until it is changed.
            currentParagraph = new ParagraphBox(currentFormat, traits, parent);
            outermost.addBox(currentParagraph);
            return currentParagraph;
        }

        @Override
        public void newFormat(final @NotNull String definition, final double nominalHeight) {
            // The new format is built on top of the previous one, so a '\p' only overrides the
            // keys it names.
            currentFormat = new ParagraphFormat(definition, currentFormat, nominalHeight);
            currentParagraph.setFormat(currentFormat);
        }

        @Override
        public void addTabulator(final @NotNull ProtoText.Traits traits) {
            currentParagraph.addTabulator(traits);
        }

        @Override
        public void addLineFeed(final @NotNull ProtoText.Traits traits) {
            currentParagraph.addLineFeed(traits);
        }

        @Override
        public void end() {
            currentParagraph.endParagraph();
        }
    }

    //---------------------------

    private static double getWidth(final @NotNull Bounds2D bb) {
        return bb.isValid() ? bb.getWidth() : 0.0;
    }

    //------------------------------------------------------------------------
    //--- Table cell ---
    //------------------------------------------------------------------------

    /**
     * Calculates the {@link ProtoText}s for the given tolerance, including the cell frames.
     *
     * @param tolerance        the tolerance
     * @param fontLoadListener a listener that is notified on font load events
     * @return an Array of {@code ProtoText}s or {@code null} if no font is available
     */
    @Nullable
    public static ProtoText[] getProtoTextChunks(@NotNull final AcTolerance tolerance, @Nullable final AcFontLoadListener fontLoadListener) {
        final Drawing drawing = tolerance.getDrawing();
        final String[][] cells = tolerance.getCells();
        final ExtendedDimStyleSettings dss = tolerance.getDimStyleSettings();
        final AcFont font = tolerance.getBasicStyle().getFont();
        if (font == null) {
            // we cannot do anything -> probably loading will throw an exception!
            return null;
        }
        final double baseHeight = dss.getTextHeight(drawing);

        final List<ProtoText> result = new LinkedList<>();
        final MultiLine parent = new MultiLine() {
            @NotNull
            @Override
            public Drawing getDrawing() {
                return drawing;
            }

            @Override
            public double getNominalHeight() {
                return baseHeight;
            }

            @NotNull
            @Override
            public MultiLine.LineSpacing getLineSpacing() {
                return MultiLine.LineSpacing.AtLeast;
            }

            @Override
            public double getLineSpacingFactor() {
                return 1.0;
            }
        };
        // Each cell gets a quarter of the text height as padding on both sides.
        final double insetX = 0.25*baseHeight;

        final Point2D position = new Point2D(0.0, 0.0);
        for (String[] todoCells : cells) {
            final double[] cellPositions = new double[todoCells.length+1];
            cellPositions[0] = position.x;
            final Collection<ProtoText> cellProtoTexts = new LinkedList<>();
            for (int i = 0; i < todoCells.length; ++i) {
                final ProtoText.Traits basicTraits = new ProtoText.Traits(font, baseHeight, tolerance.getDrawColor());
                final BoxGroup rootBox = new BoxGroup(true, false, basicTraits);
                final ParagraphHandler paragraphHandler = new ParagraphHandler() {
                    @NotNull
                    @Override
                    public BoxGroup newParagraph(final @NotNull ProtoText.Traits traits, final @NotNull StringBuilder buffer, final @NotNull MultiLine parent) {
                        // Should not happen...!
                        Debug.error("Paragraph in TOLERANCE!");
                        return rootBox;
                    }

                    @Override
                    public void newFormat(final @NotNull String definition, final double nominalHeight) {
                        // Should not happen...!
                        Debug.error("Paragraph Format in TOLERANCE!");
                    }

                    @Override
                    public void addTabulator(final @NotNull ProtoText.Traits traits) {
                        // Should not happen...!
                        Debug.error("Tabulator in TOLERANCE!");
                    }

                    @Override
                    public void addLineFeed(final @NotNull ProtoText.Traits traits) {
                        // Should not happen...!
                        Debug.error("Forced Line Feed in TOLERANCE!");
                    }

                    @Override
                    public void end() {
                        // nothing...
                    }
                };
                parseMText(rootBox, new StringCharacterIterator(todoCells[i]), parent, basicTraits, font,
                        paragraphHandler, fontLoadListener);
                position.x += insetX;
                rootBox.layout(position, baseHeight);
                position.x += insetX;
                cellPositions[i+1] = position.x;
                rootBox.collectProtoTexts(cellProtoTexts);
            }

            final BoundingBox3D rowBB = new BoundingBox3D();
            for (ProtoText cellProtoText : cellProtoTexts) {
                rowBB.add(cellProtoText.getBoundingBox(ProtoText.WHITESPACE_INCLUDE_ALL));
                result.add(cellProtoText);
            }
            if (rowBB.isValid()) {
                // Each row's texts are centered vertically on the row's y.
                final Vector2D moveBy = new Vector2D(0.0, position.y-rowBB.getCenter().getY());
                for (ProtoText protoText: cellProtoTexts) {
                    protoText.translate(moveBy.x, moveBy.y);
                }

                // now add cell frame...
                final ProtoText frame = new ProtoText("", new ProtoText.Traits(font, baseHeight, tolerance.getDrawColor()));
                frame.setPosition(0.0, position.y);
                // The frame spans one text height above and below the row, so rows step 2 heights
                // apart.
                final double upperY = baseHeight;
                final double lowerY = -baseHeight;
                frame.addLine(new Line2D.Double(cellPositions[0], upperY, cellPositions[cellPositions.length-1], upperY));
                frame.addLine(new Line2D.Double(cellPositions[0], lowerY, cellPositions[cellPositions.length-1], lowerY));
                for (double cellX: cellPositions) {
                    frame.addLine(new Line2D.Double(cellX, lowerY, cellX, upperY));
                }
                result.add(frame);
            }
            // TODO test vertical case with cell frame!
            position.x = 0.0;
            position.y -= 2.0* baseHeight;
        }


        return result.toArray(EMPTY_PROTOTEXT_ARRAY);
    }

    //------------------------------------------------------------------------
    //--- Other stuff ---
    //------------------------------------------------------------------------

    /**
     * Delivers a simplified string representation of the MTEXT text
     * provided.
     *
     * @param map the code page used to resolve {@code %%nnn} characters
     * @param mtext the MTEXT source to simplify
     * @return the simplified MTEXT string
     */
    @NotNull
    public static String getSimplifiedTextFromMText(final @NotNull AcCodePage map, final @NotNull String mtext)
    {
        final StringBuilder buffer = new StringBuilder();
        final StringCharacterIterator iterator = new StringCharacterIterator(mtext);
        boolean lastWasEscape = false;
        // A caret selects control characters: '^I' and '^J' turn into spaces.
        boolean lastWasCaret = false;

        for (char ch = iterator.first(); ch != CharacterIterator.DONE; ch = iterator.next()) {
            if (lastWasEscape) {
                lastWasEscape = false;
                switch (ch) {
                    case '{':
                    case '}':
                    case '\\':
                    case '^':
                        buffer.append(ch);
                        break;

                    case 'L':
                    case 'l':
                    case 'O':
                    case 'o':
                    case 'K':
                    case 'k':
                        break;

                    case 'p':
                        readArgument(iterator);
                        break;

                    case 'P':
                        buffer.append(' ');
                        break;

                    case '~':
                        buffer.append('\u00a0');
                        break;

                    case 'f':
                    case 'F':
                        readArgument(iterator, null, false);
                        break;

                    case 'H':
                        readArgument(iterator, FLOAT_REL_CHARS);
                        break;

                    case 'T':
                        readArgument(iterator, FLOAT_REL_CHARS);
                        break;

                    case 'Q':
                        readArgument(iterator, FLOAT_REL_CHARS);
                        break;

                    case 'W':
                        readArgument(iterator, FLOAT_REL_CHARS);
                        break;

                    case 'C':
                    case 'c':
                        readArgument(iterator, "0123456789");
                        break;

                    case 'A':
                        readArgument(iterator, "012456789");
                        break;

                    case 'U':
                    case 'u':
                        buffer.append(getUnicodeChar(iterator));
                        break;

                    case 'M':
                        buffer.append(getSurrogateUnicodeCharacters(iterator));
                        break;

                    case 'S':
                        final String temp = readArgument(iterator);
                        // if no stack type character is present, an exception is thrown,
                        // and the argument is appended as is
                        try {
                            // A stack is shown as its upper text followed by its lower text, with
                            // no separator.
                            final String[] split = StackBox.split(temp, map.getMapper());
                            buffer.append(split[0]);
                            buffer.append(split[1]);
                        }
                        catch (final StackBox.InvalidDescriptionException e) {
                            buffer.append(temp);
                        }
                        break;

                    default:
                        Debug.warn("Unknown escape selector for MTEXT escape: \\" + ch);
                        buffer.append("\\").append(ch);
                }
            }
            else if (ch == '%') {
                //
                // Control sequence in MTEXT...
                //
                ch = iterator.next();
                if (ch != '%') {
                    buffer.append('%');
                    iterator.previous();
                }
                else {
                    char ch1 = iterator.next();
                    switch (ch1) {
                        case '%':
                            buffer.append('%');
                            break;

                        case 'c':
                        case 'C':
                            buffer.append('\u2205');
                            break;

                        case 'd':
                        case 'D':
                            buffer.append('\u00b0');
                            break;

                        case 'p':
                        case 'P':
                            buffer.append('\u00b1');
                            break;

                        case 'u':
                        case 'U':
                        case 'o':
                        case 'O':
                        case 'K':
                        case 'k':
                            break;

                        default:
                            if (ch1 >= '0' && ch1 <= '9') {
                                int maxDigits = 3;
                                char unicodeValue = (char)(ch1-'0');
                                ch1 = iterator.next();
                                while (ch1 >= '0' && ch1 <= '9' && --maxDigits > 0) {
                                    unicodeValue = (char)(10*unicodeValue+(ch1-'0'));
                                    ch1 = iterator.next();
                                }
                                buffer.append(Unicode.byteToChar((byte)unicodeValue, map.getMapper()));
                            }
                            iterator.previous();
                    }
                }
            }
            else if (lastWasCaret) {
                lastWasCaret = false;
                switch (ch) {
                    case 'I':
                        buffer.append(' ');
                        break;

                    case 'J':
                        buffer.append(' ');
                        break;

                    default:
                        Debug.warn("Unexpected sequence '^%0' in MTEXT", Character.toString(ch));
                        buffer.append('^').append(ch);
                }
            }
            else {
                switch (ch) {
                    case '\\':
                        lastWasEscape = true;
                        break;

                    case '{':
                    case '}':
                        break;

                    case '^':
                        lastWasCaret = true;
                        break;

                    default:
                        buffer.append(ch);
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Delivers a simplified string representation of the simple text
     * provided.
     *
     * @param map the resolver for {@code %%nnn} characters
     * @param simpleText the simple text source to simplify
     * @return the simplified text string
     */
    @NotNull
    public static String getSimplifiedTextFromSimpleText(final @NotNull IndexedCharacterResolver map, final @NotNull String simpleText)
    {
        final StringBuilder buffer = new StringBuilder(simpleText.length());
        final StringCharacterIterator iterator = new StringCharacterIterator(simpleText);

        for (char ch = iterator.first(); ch != CharacterIterator.DONE; ch = iterator.next()) {
            if (ch == '%') {
                //
                // Control sequence...
                //
                ch = iterator.next();
                if (ch != '%') {
                    buffer.append('%');
                    iterator.previous();
                }
                else {
                    char ch1 = iterator.next();
                    switch (ch1) {
                        case '%':
                            buffer.append('%');
                            break;

                        case 'c':
                        case 'C':
                            buffer.append('\u2205');
                            break;

                        case 'd':
                        case 'D':
                            buffer.append('\u00b0');
                            break;

                        case 'p':
                        case 'P':
                            buffer.append('\u00b1');
                            break;

                        case 'u':
                        case 'U':
                        case 'o':
                        case 'O':
                        case 'K':
                        case 'k':
                            break;

                        default:
                            if (ch1 >= '0' && ch1 <= '9') {
                                int maxDigits = 3;
                                char unicodeValue = (char)(ch1 - '0');
                                ch1 = iterator.next();
                                while (ch1 >= '0' && ch1 <= '9' && --maxDigits > 0) {
                                    unicodeValue = (char)(10*unicodeValue+(ch1-'0'));
                                    ch1 = iterator.next();
                                }
                                // Indexed characters the resolver does not know become '?'.
                                buffer.append(map.getCharacterForIndex(unicodeValue, '?'));
                            }
                            iterator.previous();
                    }
                }
            }
            else if (ch == '\\') {
                ch = iterator.next();
                switch (ch) {
                    case 'U':
                        buffer.append(getUnicodeChar(iterator));
                        break;

                    case 'M':
                        buffer.append(getSurrogateUnicodeCharacters(iterator));
                        break;

                    case '\\':
                        buffer.append(ch);
                        break;

                    default:
                        buffer.append('\\');
                        iterator.previous();
                }
            }
            else {
                buffer.append(ch);
            }
        }
        return buffer.toString();
    }

    /**
     * Combines all whitespace substrings into single spaces.
     *
     * @param s the string to change
     * @return the changed string
     */
    @NotNull
    public static String combineWhiteSpace(@NotNull String s)
    {
        boolean lastWasSpace = false;
        StringBuilder buffer = new StringBuilder(s.length());
        StringCharacterIterator iterator = new StringCharacterIterator(s);
        char ch = iterator.first();
        while (ch != StringCharacterIterator.DONE) {
            //noinspection IfCanBeSwitch
            if (Character.isWhitespace(ch)) {
                // A run of whitespace of any kind becomes one space.
                if (!lastWasSpace) {
                    lastWasSpace = true;
                    buffer.append(' ');
                }
            }
            else {
                lastWasSpace = false;
                buffer.append(ch);
            }
            ch = iterator.next();
        }
        return buffer.toString();
    }

    //------------------------------------------------------------------------
    //--- Private code ---
    //------------------------------------------------------------------------

    /**
     * Parses a double value, an empty string is parsed as {@code 0.0}.
     *
     * @param value the string to parse
     * @return the parsed value
     */
    private static double parseDouble(@NotNull final String value) {
        // An empty argument counts as 0.0.
        return value.isEmpty() ? 0.0 : Double.parseDouble(value);
    }

    /**
     * Delegates to {@link #readArgument(StringCharacterIterator, String, boolean)} with the
     * second parameter {@code null} and the third {@code true}.
     *
     * @param iterator the iterator
     * @return the argument
     */
    @Nullable
    private static String readArgument(final @NotNull StringCharacterIterator iterator)
    {
        return readArgument(iterator, null, true);
    }

    /**
     * Delegates to {@link #readArgument(StringCharacterIterator, String, boolean)} with the
     * third parameter {@code true}.
     *
     * @param iterator the iterator
     * @param pattern the pattern of allowed characters
     * @return the argument
     */
    @Nullable
    private static String readArgument(final @NotNull StringCharacterIterator iterator, final @Nullable String pattern)
    {
        return readArgument(iterator, pattern, true);
    }

    /**
     * Reads an argument for a selector char of an MTEXT sequence, until the
     * first semicolon is found.
     *
     * @param iterator the iterator
     * @param pattern an optional pattern of allowed characters
     * @param abortOnEscape if set, the stream will be interrupted at the
     *                     escape sequence {@code '\'}.
     * @return the argument string, or {@code null} if the first character
     *        does not match the pattern.
     */
    @Nullable
    private static String readArgument(final @NotNull StringCharacterIterator iterator,
                                       final @Nullable String pattern,
                                       boolean abortOnEscape)
    {
        final StringBuilder buffer = new StringBuilder();
        char ch;
        // Reads until ';' or end of text. A character outside the pattern is pushed back and ends
        // the argument; if it is the first character, null is returned and nothing is consumed.
        while ((ch = iterator.next())!= CharacterIterator.DONE && ch != ';') {
            if (abortOnEscape && ch == '\\') {
                // A backslash is pushed back so that the main parser handles the next escape.
                iterator.previous();
                break;
            }
            else {
                if (pattern == null) {
                    buffer.append(ch);
                }
                else {
                    if (pattern.indexOf(ch) >= 0) {
                        buffer.append(ch);
                    }
                    else {
                        iterator.previous();
                        if (buffer.length() == 0) {
                            // Nothing parsed, this is obviously not an argument!
                            return null;
                        }
                        break;
                    }
                }
            }
        }
        return buffer.toString();
    }

    private static void changeAciColor(@NotNull final String aciStr, final @NotNull ProtoText.Traits currentTraits, final @NotNull BoxGroup currentBox, final @NotNull StringBuilder buffer) {
        short temp = Short.parseShort(aciStr);
        // Values outside 0..256 fall back to 256.
        if (temp < 0 || temp > 256) {
            temp = 256;
        }
        final AcColor newColor = AcColor.getAcColor(temp);
        if (!newColor.equals(currentTraits.getColor())) {
            currentBox.addTextBox(currentTraits, buffer);
            currentTraits.setColor(newColor);
        }
    }

    private static void changeRgbColor(final @NotNull String rgbStr, final @NotNull ProtoText.Traits currentTraits, final @NotNull BoxGroup currentBox, final @NotNull StringBuilder buffer) {
        final int rgbColor = (int)Long.parseLong(rgbStr);
        AcColor newColor = AcColor.fromShortcut(rgbColor);
        if (newColor == null) {
            // Non-shortcut values are treated as RGB, with the alpha forced to opaque.
            newColor = AcColor.fromArgbColor(0xFF000000|rgbColor);
        }

        if (!newColor.equals(currentTraits.getColor())) {
            currentBox.addTextBox(currentTraits, buffer);
            currentTraits.setColor(newColor);
        }
    }

    private static void changeSize(@NotNull String heightStr, final @NotNull ProtoText.Traits currentTraits, final @NotNull BoxGroup currentBox, final @NotNull StringBuilder buffer) {
        final boolean relative;
        final char lastChar = !heightStr.isEmpty() ? heightStr.charAt(heightStr.length()-1) : '\0';
        if (lastChar == 'x' || lastChar == 'X') {
            relative = true;
            heightStr = heightStr.substring(0, heightStr.length()-1);
        }
        else {
            relative = false;
        }
        // "\H;" or "\Hx;" without a number leaves the size unchanged.
        if (heightStr.isEmpty()) {
            // No height given...
            return;
        }
        final double height = parseDouble(heightStr);
        final double newHeight = relative ? (height*currentTraits.getSize()) : height;
        if (newHeight != currentTraits.getSize()) {
            currentBox.addTextBox(currentTraits, buffer);
            currentTraits.setSize(newHeight);
        }
    }

    /**
     * Extracts a Unicode char.
     *
     * @param iterator the iterator
     * @return the Unicode char at that position, or {@code '?'}, if something
     *         goes wrong (!).
     */
    static char getUnicodeChar(final @NotNull StringCharacterIterator iterator)
    {
        final StringBuilder unicodeString = new StringBuilder(4);
        char ch = iterator.next();
        // An optional '+' is skipped. Exactly four characters are read as hex, so "\U+00B0" gives
        // the degree sign.
        if (ch == '+') {
            unicodeString.append(iterator.next());
        }
        else {
            unicodeString.append(ch);
        }
        unicodeString.append(iterator.next());
        unicodeString.append(iterator.next());
        unicodeString.append(iterator.next());
        try {
            return (char)Integer.parseInt(unicodeString.toString(), 16);
        }
        catch (NumberFormatException e) {
            // Uh, oh, something went wrong!
            Debug.error(e);
            return '?';
        }
    }

    /**
     * Extracts Unicode surrogate characters.
     *
     * @param iterator the iterator
     * @return the Unicode char(s) at that position, or {@code "?"}, if something
     *         goes wrong (!).
     */
    @NotNull
    static String getSurrogateUnicodeCharacters(final @NotNull StringCharacterIterator iterator)
    {
        final StringBuilder unicodeString = new StringBuilder(5);
        char ch = iterator.next();
        if (ch == '+') {
            unicodeString.append(iterator.next());
        }
        else {
            unicodeString.append(ch);
        }
        unicodeString.append(iterator.next());
        unicodeString.append(iterator.next());
        unicodeString.append(iterator.next());
        unicodeString.append(iterator.next());
        try {
            int codePoint;
            try {
                // Five hex digits are tried first; if that fails, the last one is dropped and
                // pushed back and four are used.
                codePoint = Integer.parseInt(unicodeString.toString(), 16);
            }
            catch (NumberFormatException e) {
                // Five hex digits could not be parsed: fall back to four
                // and push the last character back.
                unicodeString.setLength(4);
                iterator.previous();
                codePoint = Integer.parseInt(unicodeString.toString(), 16);
            }
            unicodeString.setLength(0);
            // Code points above the BMP become a surrogate pair: 0x1F600 gives 0xD83D then 0xDE00.
            // The variables lo and hi hold the high and the low surrogate in that order.
            if (codePoint > 0xffff) {
                final int temp = codePoint - 0x10000;
                final char lo = (char)((temp >>> 10) + 0xD800);
                final char hi = (char)((temp & (0x03ff)) + 0xDC00);
                unicodeString.append(lo).append(hi);
            }
            else {
                unicodeString.append((char)codePoint);
            }
            return unicodeString.toString();
        }
        catch (NumberFormatException e) {
            // Uh, oh, something went wrong!
            Debug.error(e);
            return "?";
        }
    }

    /**
     * Transforms the given text string into {@link ProtoText} objects
     * using the given font and text parameters.
     *
     * @param text         the text
     * @param rawText      if set, the text does not contain any format codes
     * @param font         the font to use
     * @param height       the text height
     * @param aspectRatio  the aspect ratio
     * @param slantAngle   the slant angle
     * @param color        the color of the text
     * @param underline    if set, the final {@code ProtoText}s shall be underlined
     * @param overline     if set, the final {@code ProtoText}s shall be overlined
     * @param vertical     if set, characters will be laid out vertically
     * @param unicodeMapper the resolver to convert {@code %%nnn} encoded characters to Unicode chars
     * @param formatCodes  optional buffer which additionally receives the resulting text
     * @return an array of {@code ProtoText} objects.
     */
    @NotNull
    public static ProtoText[] getProtoTextChunks(@NotNull final String text,
                                                 boolean rawText,
                                                 @NotNull final AcFont font, final double height, final double aspectRatio,
                                                 @NotNull final Angle slantAngle,
                                                 @NotNull final AcColor color,
                                                 final boolean underline, final boolean overline,
                                                 final boolean vertical,
                                                 @NotNull final IndexedCharacterResolver unicodeMapper,
                                                 final @Nullable StringBuilder formatCodes)
    {
        if (text.isEmpty()) {
            return EMPTY_PROTOTEXT_ARRAY;
        }
        final ProtoText.Traits traits = new ProtoText.Traits(font, height, color);
        traits.setVertical(vertical);
        traits.setUnderlined(underline);
        traits.setOverlined(overline);
        traits.setSlantAngle(slantAngle);
        traits.setAspectRatio(aspectRatio);
        // Raw text becomes one ProtoText with no escape processing.
        if (rawText) {
            if (formatCodes != null) {
                formatCodes.append(text);
            }
            return new ProtoText[]{new ProtoText(text, traits)};
        }
        else {
            return getProtoTexts(text, traits, formatCodes != null? new DoubleTextBuilder(text.length(), formatCodes) : new SimpleTextBuilder(text.length()), unicodeMapper);
        }
    }

    private static class SimpleTextBuilder implements TextBuilder {
        @NotNull
        private final StringBuilder builder;

        private SimpleTextBuilder(int initialCapacity) {
            builder = new StringBuilder(initialCapacity);
        }

        @Override
        public int length()
        {
            return builder.length();
        }

        @Override
        public void setLength(int length) {
            builder.setLength(length);
        }

        @Override
        public void append(@NotNull String text) {
            builder.append(text);
        }

        @Override
        public void append(char ch) {
            builder.append(ch);
        }

        @Override
        public String toString() {
            return builder.toString();
        }
    }

    private interface TextBuilder {
        int length();
        void setLength(int length);
        void append(@NotNull String text);
        void append(char ch);
    }

    /**
     * Internal routine to produce the actual protoTexts.
     *
     * @param text         the text
     * @param traits       the traits to be used.
     * @param result       the builder collecting the text of the current chunk
     * @param unicodeMapper the resolver to convert {@code %%nnn} encoded characters to Unicode chars
     * @return an array of {@code ProtoText} objects.
     */
    @NotNull
    private static ProtoText[] getProtoTexts(@NotNull final String text,
                                             @NotNull final ProtoText.Traits traits, @NotNull TextBuilder result, @NotNull IndexedCharacterResolver unicodeMapper)
    {
        float totalX = 0.0f;
        float totalY = 0.0f;
        StringCharacterIterator iterator = new StringCharacterIterator(text);
        final List<ProtoText> texts = new LinkedList<>();
        for (char ch = iterator.first(); ch != CharacterIterator.DONE; ch = iterator.next()) {
            if (ch == '%') {
                //
                // Control sequence...
                //
                ch = iterator.next();
                if (ch != '%') {
                    result.append('%');
                    iterator.previous();
                }
                else {
                    char ch1 = iterator.next();
                    switch (ch1) {
                        case '%':
                            result.append('%');
                            break;

                        case 'c':
                        case 'C':
                            result.append('\u2205');
                            break;

                        case 'd':
                        case 'D':
                            result.append('\u00b0');
                            break;

                        case 'p':
                        case 'P':
                            result.append('\u00b1');
                            break;

                        case 'u':
                        case 'U':
                        case 'o':
                        case 'O':
                        case 'K':
                        case 'k':
                            // Change underline/overline/strikethrough state:
                            // First, add the current string...
                            if (result.length() > 0) {
                                ProtoText pt = new ProtoText(result.toString(), traits);
                                pt.setPosition(totalX, totalY);
                                // Underline and related toggles end the current chunk; the next
                                // chunk starts where this one's advance ends.
                                totalX += pt.getHorizontalAdvance();
                                totalY += pt.getVerticalAdvance();
                                texts.add(pt);
                                result.setLength(0);
                            }
                            if (ch1 == 'u' || ch1 == 'U') {
                                traits.setUnderlined(!traits.isUnderlined());
                            }
                            else if (ch1 == 'o' || ch1 == 'O') {
                                traits.setOverlined(!traits.isOverlined());
                            }
                            else {
                                traits.setStrikeThrough(!traits.isStrikeThrough());
                            }
                            break;

                        default:
                            if (ch1 >= '0' && ch1 <= '9') {
                                int maxDigits = 3;
                                char unicodeValue = (char)(ch1-'0');
                                ch1 = iterator.next();
                                while (ch1 >= '0' && ch1 <= '9' && --maxDigits > 0) {
                                    unicodeValue = (char)(10*unicodeValue+(ch1-'0'));
                                    ch1 = iterator.next();
                                }
                                result.append(unicodeMapper.getCharacterForIndex(unicodeValue, '?'));
                            }
                            iterator.previous();
                    }
                }
            }
            else if (ch == '\\') {
                ch = iterator.next();
                // Only '\U', '\M' and '\\' are escapes here; anything else keeps the backslash and
                // rereads the character as plain text.
                switch (ch) {
                    case 'U':
                    case 'u':
                        result.append(getUnicodeChar(iterator));
                        break;

                    case 'M':
                        result.append(getSurrogateUnicodeCharacters(iterator));
                        break;

                    case '\\':
                        result.append(ch);
                        break;

                    default:
                        result.append('\\');
                        iterator.previous();
                }
            }
            else {
                result.append(ch);
            }
        }
        if (result.length() > 0) {
            ProtoText pt = new ProtoText(result.toString(), traits);
            pt.setPosition(totalX, totalY);
            texts.add(pt);
        }
        return texts.toArray(EMPTY_PROTOTEXT_ARRAY);
    }

    //-------------------------------------------------------------------------

    /**
     * Calculates the protoTexts for the given {@link SimpleText}.
     *
     * @param simpleText   the {@link SimpleText} to calculate the protoTexts for
     * @param fontLoadListener a listener that is notified on font load events
     * @return an Array of {@link ProtoText}s for the text of the object
     */
    @Nullable
    public static ProtoText[] getProtoTextChunks(final @NotNull SimpleText simpleText, final @Nullable AcFontLoadListener fontLoadListener)
    {
        final String text = simpleText.getDisplayText();
        if (text.isEmpty()) {
            return EMPTY_PROTOTEXT_ARRAY;
        }
        else {
            final AcTextStyle textStyle = simpleText.getTextStyle();
            final AcFont font = textStyle.getFont(fontLoadListener);
            if (font == null) {
                return null;
            }
            final ProtoText.Traits traits = new ProtoText.Traits(font, simpleText.getTextHeight(), simpleText.getDrawColor());
            traits.setVertical(textStyle.isVertical());
            traits.setSlantAngle(simpleText.getSlantAngle());
            double aspectRatio = simpleText.getAspectRatio();
            // An aspect of 0 on the text means the style's aspect applies.
            if (aspectRatio == 0.0) {
                aspectRatio = textStyle.getAspect();
            }
            traits.setAspectRatio(aspectRatio);
            return getProtoTexts(text, traits, new SimpleTextBuilder(text.length()), simpleText.getTextStyle());
        }
    }

    /**
     * Delivers the {@link Transformation3D} to transform the {@link ProtoText}
     * objects according to the attributes of the {@link SimpleText}.
     *
     * @param simpleText the simple text
     * @param protoTexts the proto texts for text size calculation
     * @return the transformation matrix
     */
    @NotNull
    public static Transformation3D getInsertionTransformation(@NotNull final SimpleText simpleText, @NotNull final ProtoText[] protoTexts)
    {
        double scaleX = 1.0;
        double scaleY = 1.0;
        IPoint3D insertionPoint = simpleText.getInsertionPoint();
        Vector2D t = new Vector2D();
        final SimpleText.HorizontalAdjust hAdjust = simpleText.getHAdjust();
        final double useHeight = simpleText.getTextHeight();
        // The adjustment point is used only when an adjust point exists and the alignment is not
        // plain baseline-left.
        if (simpleText.getAdjust() != null &&
                (simpleText.getVAdjust() != SimpleText.VerticalAdjust.Baseline ||
                hAdjust != SimpleText.HorizontalAdjust.Left)) {
            // We have really something to do -- use the given adjustment point!
            insertionPoint = simpleText.getAdjust();
            EnumBitMask<ProtoText.WhiteSpaceHandlingFlags> mask;
            switch (hAdjust) {
                case Left:
                    mask = ProtoText.WHITESPACE_INCLUDE_START;
                    break;
                case Right:
                    // Right alignment includes trailing whitespace only when the last chunk ends
                    // in a space.
                    mask = protoTexts.length > 0 && protoTexts[protoTexts.length-1].getText().endsWith(" ")?
                                ProtoText.WHITESPACE_INCLUDE_END : ProtoText.WHITESPACE_IGNORE;
                    break;
                case Adjusted:
                case Fitted:
                    mask = ProtoText.WHITESPACE_INCLUDE_ALL;
                    break;
                default:
                    mask = ProtoText.WHITESPACE_IGNORE;
            }
            final Bounds3D bounds = getProtoTextBounds(protoTexts, mask);
            if (bounds.isValid()) {
                final IPoint3D p0 = bounds.getMinimalCorner();
                final IPoint3D p1 = bounds.getMaximalCorner();
                final IPoint3D center = bounds.getCenter();
                final IVector3D lineDim = p1.minus(p0);
                final double aproxFontHeight = protoTexts.length > 0? protoTexts[0].getSize() : useHeight;
                switch (simpleText.getVAdjust()) {
                    case Baseline:
                        break;
                    case Bottom:
                        if (protoTexts.length > 0) {
                            t.y = protoTexts[0].getFont().getDescent(aproxFontHeight);
                        }
                        else {
                            t.y = -p0.getY();
                        }
                        break;
                    case Top:
                        t.y = -useHeight;
                        break;
                    case Center:
                        t.y = -useHeight/2.0;
                        break;
                }
                switch (hAdjust) {
                    case Left:
                        break;
                    case Center:
                        t.x = -center.getX();
                        break;
                    case Middle:
                        t.y = -center.getY();
                        t.x = -center.getX();
                        break;
                    case Right:
                        t.x = -p1.getX();
                        break;
                    case Fitted:
                        if (lineDim.getX() > 0.0) {
                            final double linelen = insertionPoint.minus(simpleText.getInsertionPoint()).length();
                            if (linelen > 0.0) {
                                // Fitted and adjusted texts scale to the distance between the two
                                // insertion points: 10 over a length of 5 gives factor 2; Adjusted
                                // also scales y.
                                scaleX = linelen/lineDim.getX();
                                t.x = -scaleX*p1.getX();
                            }
                            break;
                        }
                        else {
                            t.x = -p1.getX();
                        }
                        break;
                    case Adjusted:
                        if (lineDim.getX() > 0.0) {
                            final double linelen = insertionPoint.minus(simpleText.getInsertionPoint()).length();
                            if (linelen > 0.0) {
                                scaleX = linelen/lineDim.getX();
                                scaleY = scaleX;
                                t.x = -scaleX*p1.getX();
                                t.y *= scaleY;
                            }
                            break;
                        }
                        else {
                            t.x = -p1.getX();
                        }
                        break;
                }
            }
        }

        final EnumBitMask<SimpleText.MirrorFlags> mirror = simpleText.getMirror();
        // Applied right to left: scale, then alignment shift, mirroring, rotation, translation to
        // the insertion point, and finally the arbitrary axis.
        final Transformation3D trafo = simpleText.getArbitraryAxisTransformationOrUnity()
                .mult(TrafoUtil.createTranslation3D(insertionPoint))
                .mult(TrafoUtil.createZRotation3D(simpleText.getRotation()))
                .mult(TrafoUtil.createScaling3D(
                        mirror.isSet(SimpleText.MirrorFlags.Horizontal)? -1.0 : 1.0,
                        mirror.isSet(SimpleText.MirrorFlags.Vertical)? -1.0 : 1.0,
                        1.0))
                .mult(TrafoUtil.createTranslation3D(t.x, t.y, 0))
                .mult(TrafoUtil.createScaling3D(scaleX, scaleY, 1.0));
        return trafo;
    }

    /**
     * Returns the nominal bounds of the given array of {@code ProtoText}s.
     *
     * @param texts the protoTexts to check
     * @param whiteSpaceBehavior the leading and trailing whitespace handling
     * @return the bounds with all calculated text chunks
     */
    @NotNull
    public static Bounds3D getProtoTextBounds(@NotNull final ProtoText[] texts, final @NotNull EnumBitMask<ProtoText.WhiteSpaceHandlingFlags> whiteSpaceBehavior)
    {
        final VariableBounds3D result = new BoundingBox3D();
        for (ProtoText protoText: texts) {
            result.add(protoText.getBoundingBox(whiteSpaceBehavior));
        }
        return result;
    }

    @NotNull
    public static String debugOut(@NotNull Box box) {
        final StringBuilder builder = new StringBuilder();
        collectDebugOut(builder , "", box);
        return builder.toString();
    }

    private static void collectDebugOut(@NotNull StringBuilder builder, @NotNull String indent, @NotNull Box box) {
        builder.append(indent).append(box).append("\n");
        final String subIndent = indent + LEVEL_INDENT;
        for (Box subBox: box.getSubBoxes()) {
            collectDebugOut(builder, subIndent, subBox);
        }
    }

}
