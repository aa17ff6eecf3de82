/*
 * Turns drawing text entities into positioned ProtoText chunks: single-line text with percent and
 * backslash codes, MTEXT with its inline formatting codes and paragraphs, and tolerance tables
 * whose cells are MTEXT fragments. parseMText reads MTEXT character by character. It keeps one
 * mutable Traits object plus a stack of saved copies for braces, and flushes the pending string
 * into a box whenever a trait changes. The resulting tree is an outer BoxGroup holding
 * ParagraphBoxes, which hold LineBoxes, TabulatorBoxes, StackBoxes and ProtoTextBoxes. The tree is
 * laid out with a moving cursor, broken into lines, aligned, and finally flattened by
 * collectProtoTexts. Static helpers also strip the codes to plain strings, compute the insertion
 * transformation for simple text, and parse paragraph format descriptions.
 */
package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.ac.fonts.AcFont;
import de.torrino.ac.fonts.AcFontLoadListener;
import de.torrino.ac.fonts.Unicode;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Pair;
import de.torrino.geom.Angle;
import de.torrino.geom.BoundingBox2D;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds2D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.VariableBounds3D;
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
import java.text.StringCharacterIterator;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Pattern;

/**
 * Layout of texts into proto texts.
 */
public class TextLayouter {
    /**
     * Ratio of paragraph width to text height above which lines of a paragraph are broken.
     * Can be overridden by the parameter {@code mtext.width.ratio}.
     */
    private static final double WIDTH_USAGE_RATIO = Utility.getDoubleParameter("mtext.width.ratio", 0.1);

    /**
     * Splits a \F or \f font argument into the font name and its modifiers, so "Name|b1|i0" gives
     * three parts.
     */
    private static final Pattern FONT_INFO_SEPARATOR = Pattern.compile("\\|");
    /**
     * Characters accepted in a plain numeric argument such as the \Q angle; readArgument stops at
     * the first character outside this set.
     */
    private static final String FLOAT_CHARS = "-0123456789.";
    /**
     * Numeric characters plus a trailing x or X, which marks a value relative to the current one,
     * as used by \H, \T and \W.
     */
    private static final String FLOAT_REL_CHARS = FLOAT_CHARS + "xX";

    /**
     * Limit for \W: aspect ratios below 1 / MAX_ASPECT or above MAX_ASPECT are logged and not
     * applied.
     */
    private static final double MAX_ASPECT = 5.0;

    /**
     * Shared zero-length array returned for empty input and used as the toArray template, so
     * callers receive an array even when nothing was produced.
     */
    private static final ProtoText[] EMPTY_PROTOTEXT_ARRAY = new ProtoText[0];

    /**
     * Minimal string-builder contract used by getProtoTexts, so the same decoding loop can write
     * into one buffer or two.
     */
    private interface TextBuilder {
        int length();

        void setLength(int length);

        void append(@NotNull String s);

        void append(char c);
    }

    /**
     * Plain wrapper around one StringBuilder, sized to the length of the source text.
     */
    private static class SimpleTextBuilder implements TextBuilder {
        @NotNull
        private final StringBuilder builder;

        private SimpleTextBuilder(int capacity) {
            builder = new StringBuilder(capacity);
        }

        @Override
        public int length() {
            return builder.length();
        }

        @Override
        public void setLength(int newLength) {
            builder.setLength(newLength);
        }

        @Override
        public void append(@NotNull String s) {
            builder.append(s);
        }

        @Override
        public void append(char c) {
            builder.append(c);
        }

        @Override
        public String toString() {
            return builder.toString();
        }
    }

    /**
     * Writes every appended string or character into its own buffer and into a caller-supplied
     * one. setLength is inherited, so clearing the chunk buffer after each ProtoText leaves the
     * extra buffer holding the whole decoded text across all chunks.
     */
    private static class DoubleTextBuilder extends SimpleTextBuilder {
        @NotNull
        private final StringBuilder extraBuilder;

        public DoubleTextBuilder(int capacity, @NotNull StringBuilder extraBuilder) {
            super(capacity);
            this.extraBuilder = extraBuilder;
        }

        @Override
        public void append(@NotNull String s) {
            super.append(s);
            extraBuilder.append(s);
        }

        @Override
        public void append(char c) {
            super.append(c);
            extraBuilder.append(c);
        }
    }

    /**
     * Layout element.
     */
    interface Box {
        /**
         * Short aliases for the ProtoText whitespace masks, so box implementations can use them
         * without qualification.
         */
        EnumBitMask<ProtoText.WhiteSpaceHandlingFlags> WHITESPACE_IGNORE = ProtoText.WHITESPACE_IGNORE;
        EnumBitMask<ProtoText.WhiteSpaceHandlingFlags> WHITESPACE_INCLUDE_START = ProtoText.WHITESPACE_INCLUDE_START;
        EnumBitMask<ProtoText.WhiteSpaceHandlingFlags> WHITESPACE_INCLUDE_END = ProtoText.WHITESPACE_INCLUDE_END;
        EnumBitMask<ProtoText.WhiteSpaceHandlingFlags> WHITESPACE_INCLUDE_ALL = ProtoText.WHITESPACE_INCLUDE_ALL;

        /**
         * Determine the bounding box.
         * <p>
         * Since the object cannot know if the whitespace it contains is at beginning or end,
         * this has to be told via flags.
         *
         * @param whiteSpaceHandlingFlags how to handle leading and trailing whitespace.
         * @return the bounding box
         */
        @NotNull
        Bounds2D getBounds(@NotNull EnumBitMask<ProtoText.WhiteSpaceHandlingFlags> whiteSpaceHandlingFlags);

        /**
         * Returns the amount the position of a following object should be increased, if this object is present.
         * This is typically the {@link #getBounds(EnumBitMask) bounds width} plus surrounding spaces.
         *
         * @return the advance
         */
        @NotNull
        IVector2D getAdvance();

        /**
         * Moves the referenced object by <code>(dx, dy)</code>.
         *
         * @param dx the x offset to move
         * @param dy the y offset to move
         */
        void translate(double dx, double dy);

        /**
         * Break the element.
         * If the element can be layouted with a width of <code>maxWidth</code>, no break occurs.
         *
         * @param maxWidth the desired maximum width, after which the element breaks.
         * @param isFirst  {@code true} if it is the first element in a paragraph.
         * @return the two parts, or {@code null} in case of a non-break.
         */
        @Nullable
        Pair<Box> breakBefore(double maxWidth, boolean isFirst);

        /**
         * Returns the position of a character in a text object.
         * This might be used to align objects containing text.
         *
         * @param chr the character to find
         * @return the position of the character or {@code null} if not found.
         */
        @Nullable
        IPoint2D getPositionOf(char chr);

        /**
         * Places the box with its origin at cursor and advances cursor past it; implementations
         * change cursor in place. groupBoxHeight is the height of the enclosing text: ParagraphBox
         * uses it in its line-break decision, and LineBox passes its own height on to its children
         * instead.
         */
        void layout(@NotNull Point2D cursor, double groupBoxHeight);

        /**
         * How much the box could widen through its spaces: the summed advance of its space
         * characters, or zero for boxes without spreadable content.
         */
        @NotNull IVector2D getSpreadableDimension();

        /**
         * Stores or forwards a per-axis factor for space widths, computed by block adjustment; a
         * factor of (1,1) leaves spacing unchanged.
         */
        void spreadDimension(@NotNull IVector2D spread);

        /**
         * Shares extra length among the characters; lastPart marks the part that ends the line,
         * whose final character gets no extra space after it.
         */
        void distributeDimension(@NotNull IVector2D extra, boolean lastPart);

        /**
         * Appends the ProtoTexts this box finally produces to result, in drawing order.
         */
        void collectProtoTexts(@NotNull Collection<ProtoText> result);

        /**
         * Returns the direct line feed advance of this object.
         * A non-{@code null} return for this means that the object insists on a special
         * line feed.
         *
         * @return the advance or {@code null} if it does not want a specific advance.
         */
        @Nullable IVector2D getDirectLineFeedAdvance();

        /**
         * Returns the ascent.
         *
         * @return the size from the baseline to the upper bound.
         */
        @Nullable IVector2D getDirectFontAscent();

        /**
         * Returns the descent.
         *
         * @return the size from the baseline to the lower bound.
         */
        @Nullable IVector2D getDirectFontDescent();

        /**
         * Returns the leading.
         *
         * @return the leading
         */
        @Nullable IVector2D getDirectLeading();

        /**
         * Number of characters over which distributeDimension shares extra space; BoxGroup sums
         * its children and a StackBox counts as one.
         */
        int getDistributableCharCount();
    }

    /**
     * Default for leaf boxes without spreading, distribution or font metrics. Every metric getter
     * returns null, so the largest-of-children searches in BoxGroup skip such boxes.
     */
    abstract static class BasicBox implements Box {
        @Override
        @NotNull
        public IVector2D getSpreadableDimension() {
            return IVector2D.ZERO;
        }

        @Override
        public void spreadDimension(@NotNull IVector2D spread) {
        }

        @Override
        public void distributeDimension(@NotNull IVector2D extra, boolean lastPart) {
        }

        @Override
        public void collectProtoTexts(@NotNull Collection<ProtoText> result) {
        }

        @Override
        public @Nullable IVector2D getDirectLineFeedAdvance() {
            return null;
        }

        @Override
        public IVector2D getDirectFontAscent() {
            return null;
        }

        @Override
        public IVector2D getDirectFontDescent() {
            return null;
        }

        @Override
        public IVector2D getDirectLeading() {
            return null;
        }
    }

    /**
     * Decodes the simple-text codes in textValue and cuts the text into ProtoTexts at every
     * underline or overline toggle. Chunks are placed one after another from (0,0): each starts
     * where the previous chunks' horizontal and vertical advances end. The toggles change traits,
     * and the builder is cleared after every flushed chunk.
     */
    private static @NotNull ProtoText[] getProtoTexts(@NotNull String textValue, @NotNull ProtoText.Traits traits, @NotNull TextBuilder builder, @NotNull Drawing drawing) {
        // Start of the next chunk, advanced by the advances of each flushed chunk.
        float xPos = 0.0f;
        float yPos = 0.0f;

        StringCharacterIterator i = new StringCharacterIterator(textValue);
        List<ProtoText> result = new LinkedList<ProtoText>();
        for (char c = i.first(); c != StringCharacterIterator.DONE; c = i.next()) {
            // Only a doubled percent sign starts a code; a single '%' is kept as text, and
            // stepping back lets the following character be processed normally.
            if (c == '%') {
                char next = i.next();
                if (next != '%') {
                    builder.append('%');
                    i.previous();
                    continue;
                }
                // The third character selects the code: %%% gives '%', %%c the empty-set sign, %%d
                // the degree sign, %%p the plus-minus sign, %%o and %%u toggle lining, and digits
                // give a code-page character.
                next = i.next();
                switch (next) {
                    case '%':
                        builder.append('%');
                        break;
                    case 'C':
                    case 'c':
                        builder.append('\u2205');
                        break;
                    case 'D':
                    case 'd':
                        builder.append('\u00b0');
                        break;
                    case 'P':
                    case 'p':
                        builder.append('\u00b1');
                        break;
                    case 'O':
                    case 'o':
                    case 'U':
                    case 'u':
                        // A lining toggle ends the current chunk; with an empty builder, for
                        // example a toggle at the very start, only the flag changes and no chunk
                        // is made.
                        if (builder.length() > 0) {
                            ProtoText pt = new ProtoText(builder.toString(), traits);
                            pt.setPosition(xPos, yPos);
                            xPos += pt.getHorizontalAdvance();
                            yPos += pt.getVerticalAdvance();
                            result.add(pt);
                            builder.setLength(0);
                        }
                        if (next == 'u' || next == 'U') {
                            traits.setUnderlined(!traits.isUnderlined());
                        } else {
                            traits.setOverlined(!traits.isOverlined());
                        }
                        break;
                    default:
                        // Up to three digits form a code-page index. For %%1234 the loop reads 1,
                        // 12, 123; then the pre-decrement of digits reaches zero before '4' is
                        // taken, so '4' stays for the main loop. A third character that is neither
                        // a digit nor a known letter produces nothing, and the step back makes it
                        // be read again as ordinary text.
                        if ((next >= '0') && (next <= '9')) {
                            int digits = 3;
                            char value = (char) (next - '0');
                            next = i.next();
                            while ((next >= '0') && (next <= '9') && (--digits > 0)) {
                                value = (char) (10 * value + (next - '0'));
                                next = i.next();
                            }
                            // The value is narrowed to a byte before the drawing's code page maps
                            // it to a character.
                            builder.append(Unicode.byteToChar((byte) value, drawing.getDrawingCodePage().getMapper()));
                        }
                        // Move back!
                        i.previous();
                }
            } else if (c == '\\') {
                char next = i.next();
                switch (next) {
                    case '\\':
                        builder.append(next);
                        break;
                    case 'U':
                    case 'u':
                        builder.append(getUnicodeChar(i));
                        break;
                    case 'M':
                        builder.append(getSurrogateUnicodeCharacters(i));
                        break;
                    default:
                        builder.append('\\');
                        i.previous();
                }
            } else {
                builder.append(c);
            }
        }
        // The remaining text becomes the last chunk, at the position after all earlier chunks; its
        // own advance is not added because nothing follows.
        if (builder.length() > 0) {
            ProtoText pt = new ProtoText(builder.toString(), traits);
            pt.setPosition(xPos, yPos);
            result.add(pt);
        }
        return result.toArray(EMPTY_PROTOTEXT_ARRAY);
    }

    /**
     * Returns the proto texts for a simple text with the given font, height, aspect ratio, color and orientation (vertical / horizontal).
     *
     * @param text          the text
     * @param singleChunk   {@code true} if the text is turned into a single ProtoText without escape handling
     * @param font          the font
     * @param textHeight    the text height
     * @param aspect        the aspect ratio
     * @param angle         the slant angle
     * @param drawColor     the draw color
     * @param underlined    underline setting
     * @param overlined     overline setting
     * @param vertical      {@code true} if the text is vertical
     * @param drawing       the drawing
     * @param simpleTextDst destination {@code StringBuilder} for a simplified variant of the text
     * @return the chunks as ProtoText.
     */
    @NotNull
    public static ProtoText[] getProtoTextChunks(
            @NotNull String text, boolean singleChunk,
            @NotNull AcFont font, double textHeight, double aspect,
            @NotNull Angle angle, @NotNull AcColor drawColor,
            boolean underlined, boolean overlined, boolean vertical,
            @NotNull Drawing drawing, @Nullable StringBuilder simpleTextDst) {

        // Empty text yields the shared empty array and leaves simpleTextDst untouched.
        if (text.isEmpty()) {
            return EMPTY_PROTOTEXT_ARRAY;
        }

        // Fresh traits for each call, because getProtoTexts may toggle their lining flags while
        // decoding.
        ProtoText.Traits traits = new ProtoText.Traits(font, textHeight, drawColor);
        traits.setVertical(vertical);
        traits.setUnderlined(underlined);
        traits.setOverlined(overlined);
        traits.setSlantAngle(angle);
        traits.setAspectRatio(aspect);
        // With escape handling, the decoded text is also copied into simpleTextDst through a
        // DoubleTextBuilder; without a destination, a plain builder is used.
        if (!singleChunk) {
            return getProtoTexts(text, traits, (simpleTextDst != null) ? new DoubleTextBuilder(text.length(), simpleTextDst) : new SimpleTextBuilder(text.length()), drawing);
        }
        // Single-chunk mode keeps the raw text with its codes, both in the result and in
        // simpleTextDst.
        if (simpleTextDst != null) {
            simpleTextDst.append(text);
        }
        return new ProtoText[]{new ProtoText(text, traits)};
    }


    /**
     * Returns the unicode character found in a \U+abcd or \Uabcd sequence.
     * The first character of the iterator when calling this is the character after \U.
     *
     * @param iterator the iterator holding the \U command
     * @return the single character
     */
    static char getUnicodeChar(@NotNull StringCharacterIterator iterator) {
        // Collects four hex digits after an optional '+'. The iterator ends on the last digit, so
        // the caller's next() continues after the sequence. For \U+0041 the digits are 0041 and
        // the result is 'A'.
        StringBuilder value = new StringBuilder(4);
        char next = iterator.next();
        if (next == '+') {
            value.append(iterator.next());
        } else {
            value.append(next);
        }
        value.append(iterator.next());
        value.append(iterator.next());
        value.append(iterator.next());
        // Digits that do not parse as hex, including the DONE marker when the text ends early, are
        // logged and replaced by '?'.
        try {
            return (char) Integer.parseInt(value.toString(), 16);
        } catch (NumberFormatException e) {
            Debug.error(e);
            return '?';
        }
    }

    /**
     * Returns the characters (possibly a surrogate pair) found in a \M+abcde or \Mabcde sequence.
     * The first character of the iterator when calling this is the character after \M.
     * If the five characters are no valid hex number, only four characters are used.
     *
     * @param iterator the iterator holding the \M command
     * @return the character or surrogate pair
     */
    @NotNull
    static String getSurrogateUnicodeCharacters(@NotNull StringCharacterIterator iterator) {
        // Reads five hex digits after an optional '+'. If they do not parse, the fifth is dropped
        // and the iterator steps back so that character is read again as text.
        StringBuilder value = new StringBuilder(5);
        char next = iterator.next();
        if (next == '+') {
            value.append(iterator.next());
        } else {
            value.append(next);
        }
        value.append(iterator.next());
        value.append(iterator.next());
        value.append(iterator.next());
        value.append(iterator.next());
        int unicode;
        try {
            try {
                unicode = Integer.parseInt(value.toString(), 16);
            } catch (NumberFormatException e) {
                value.setLength(4); // Lieber nur 4 lassen, sonst wird da schon irgendwas gebrochen sein...
                iterator.previous();
                unicode = Integer.parseInt(value.toString(), 16);
            }
            value.setLength(0);
            // Code points above the Basic Multilingual Plane become a UTF-16 surrogate pair: for
            // 1F600, temp is F600, high is 3D and low is 200, giving D83D followed by DE00.
            if (unicode > 65535) {
                int temp = unicode - 0x10000;
                int high = temp >>> 10;
                int low = temp & 0x03FF;
                value.append((char) (0xD800 + high));
                value.append((char) (0xDC00 + low));
            } else {
                value.append((char) unicode);
            }
            return value.toString();
        } catch (NumberFormatException e) {
            Debug.error(e);
            return "?";
        }
    }

    /**
     * Determine the bounding box of proto texts.
     * <p>
     * Since this objects can not know if the whitespace it contains is at beginning or end,
     * this has to be told via flags.
     *
     * @param protoTexts              the proto texts
     * @param whiteSpaceHandlingFlags how to handle leading and trailing whitespace.
     * @return the bounding box
     */
    @NotNull
    public static Bounds3D getProtoTextBounds(@NotNull ProtoText[] protoTexts, @NotNull EnumBitMask<ProtoText.WhiteSpaceHandlingFlags> whiteSpaceHandlingFlags) {
        // Union of each chunk's 3D box under the given whitespace rules; callers check isValid
        // before they use the corners.
        VariableBounds3D protoTextBounds = new BoundingBox3D();
        for (ProtoText protoText : protoTexts) {
            protoTextBounds.add(protoText.getBoundingBox(whiteSpaceHandlingFlags));
        }
        return protoTextBounds;
    }

    /**
     * Splits a simple text entity into chunks, using its display text, its style and its own
     * height, colour, slant and aspect. Empty text gives the empty array. Null is returned when
     * the style yields no font for the given listener.
     */
    public static @Nullable ProtoText[] getProtoTextChunks(@NotNull SimpleText text, @Nullable AcFontLoadListener listener) {

        String textString = text.getDisplayText();
        if (textString.isEmpty()) {
            return EMPTY_PROTOTEXT_ARRAY;
        }
        final AcTextStyle basicStyle = text.getTextStyle();
        final Drawing drawing = text.getDrawing();
        final AcFont font = basicStyle.getFont(listener);
        if (font == null) {
            return null;
        }
        ProtoText.Traits traits = new ProtoText.Traits(font, text.getTextHeight(), text.getDrawColor());
        traits.setVertical(basicStyle.isVertical());
        traits.setSlantAngle(text.getSlantAngle());
        double textAspect = text.getAspectRatio();
        // An entity aspect of exactly zero falls back to the style's aspect.
        traits.setAspectRatio((textAspect == 0.0) ? basicStyle.getAspect() : textAspect);

        return getProtoTexts(textString, traits, new SimpleTextBuilder(textString.length()), drawing);
    }

    /**
     * Builds the matrix that places a simple text's chunks in the drawing. Read from right to
     * left, the product first scales the chunks (Adjusted and Fitted only) and shifts them by
     * textOffset so the chosen reference point of the text lies at the origin. It then mirrors,
     * rotates, moves to the insertion or alignment point, and finally applies the entity's
     * arbitrary axis.
     */
    public static Transformation3D getInsertionTransformation(@NotNull SimpleText text, @NotNull ProtoText[] protoTexts) {
        // Horizontal and vertical stretch: only Adjusted changes both, and only Fitted changes
        // just the first.
        double scaling1 = 1.0;
        double scaling2 = 1.0;
        IPoint3D protoTextPoint = text.getInsertionPoint();
        Vector2D textOffset = new Vector2D();
        SimpleText.HorizontalAdjust hAdjust = text.getHAdjust();
        final double textHeight = text.getTextHeight();
        // The alignment point replaces the insertion point only when it exists and the text is not
        // plain baseline-left.
        if ((text.getAdjust() != null) &&
                (
                        (text.getVAdjust() != SimpleText.VerticalAdjust.Baseline) ||
                                (hAdjust != SimpleText.HorizontalAdjust.Left)
                )
                ) {
            protoTextPoint = text.getAdjust();
            EnumBitMask<ProtoText.WhiteSpaceHandlingFlags> protoTextWhiteSpaces;
            // Which whitespace counts in the measured extent depends on the alignment. Right
            // alignment keeps a trailing blank only when the last chunk ends with one, Left keeps
            // leading blanks, and Adjusted and Fitted keep all because they stretch the full
            // string.
            switch (hAdjust) {
                case Right:
                    protoTextWhiteSpaces = (protoTexts.length > 0) && (protoTexts[protoTexts.length - 1].getText().endsWith(" ")) ? ProtoText.WHITESPACE_INCLUDE_END : ProtoText.WHITESPACE_IGNORE;
                    break;
                case Left:
                    protoTextWhiteSpaces = ProtoText.WHITESPACE_INCLUDE_START;
                    break;
                case Adjusted:
                case Fitted:
                    protoTextWhiteSpaces = ProtoText.WHITESPACE_INCLUDE_ALL;
                    break;
                default:
                    protoTextWhiteSpaces = ProtoText.WHITESPACE_IGNORE;
            }
            Bounds3D bounds3D = getProtoTextBounds(protoTexts, protoTextWhiteSpaces);
            if (bounds3D.isValid()) {
                IPoint3D minCorner = bounds3D.getMinimalCorner();
                IPoint3D maxCorner = bounds3D.getMaximalCorner();
                IPoint3D center = bounds3D.getCenter();
                IVector3D extent = maxCorner.minus(minCorner);
                // Reference size for Bottom: the first chunk's size, or the text height when there
                // are no chunks.
                double geHeight = protoTexts.length > 0 ? protoTexts[0].getSize() : textHeight;
                // Vertical placement relative to the baseline: Top and Center use the nominal text
                // height, not the measured extent, and Baseline leaves y at zero.
                switch (text.getVAdjust()) {
                    case Bottom:
                        if (protoTexts.length > 0) {
                            textOffset.y = protoTexts[0].getFont().getDescent(geHeight);
                        } else {
                            textOffset.y = -minCorner.getY();
                        }
                        break;
                    case Top:
                        textOffset.y = -textHeight;
                        break;
                    case Center:
                        textOffset.y = -textHeight / 2.0;
                        break;
                    default:
                }
                // The horizontal shift puts the chosen point of the measured box on the origin:
                // the middle for Center, the right edge for Right, and both middles for Middle.
                switch (hAdjust) {
                    case Left:
                        break;
                    case Center:
                        textOffset.x = -center.getX();
                        break;
                    case Right:
                        textOffset.x = -maxCorner.getX();
                        break;
                    case Adjusted:
                        // Adjusted stretches both axes by the requested length over the measured
                        // width. With a width of 10 and alignment and insertion points 20 apart,
                        // the scale is 2 and the x offset -20, so the right edge of the scaled
                        // text lands on the alignment point. The shift is applied after the
                        // scaling, so the y offset is scaled as well.
                        if (extent.getX() > 0) {
                            double requestedExtent = protoTextPoint.minus(text.getInsertionPoint()).length();
                            if (requestedExtent > 0.0) {
                                scaling1 = scaling2 = requestedExtent / extent.getX();
                                textOffset.x = -(scaling1 * maxCorner.getX());
                                textOffset.y *= scaling2;
                            }
                        } else {
                            // Text with no measured width is not scaled, only right-aligned.
                            textOffset.x = -maxCorner.getX();
                        }
                        break;
                    case Fitted:
                        // Fitted stretches x only; scaling2 stays 1 and the vertical offset is
                        // left as computed.
                        if (extent.getX() > 0) {
                            double requestedExtent = protoTextPoint.minus(text.getInsertionPoint()).length();
                            if (requestedExtent > 0.0) {
                                scaling1 = requestedExtent / extent.getX();
                                textOffset.x = -(scaling1 * maxCorner.getX());
                            }
                        } else {
                            textOffset.x = -maxCorner.getX();
                        }
                        break;
                    case Middle:
                        textOffset.y = -center.getY();
                        textOffset.x = -center.getX();
                }
            }


        }
        // Mirror flags become -1 scale factors on x or y. They are applied after the offset, so
        // the text flips about its reference point.
        EnumBitMask<SimpleText.MirrorFlags> mirrorFlags = text.getMirror();
        Transformation3D result = text.getArbitraryAxisTransformationOrUnity()
                .mult(TrafoUtil.createTranslation3D(protoTextPoint))
                .mult(TrafoUtil.createZRotation3D(text.getRotation()))
                .mult(TrafoUtil.createScaling3D(mirrorFlags.isSet(SimpleText.MirrorFlags.Horizontal) ? -1.0 : 1.0, mirrorFlags.isSet(SimpleText.MirrorFlags.Vertical) ? -1.0 : 1.0, 1.0))
                .mult(TrafoUtil.createTranslation3D(textOffset))
                .mult(TrafoUtil.createScaling3D(scaling1, scaling2, 1.0));
        return result;
    }

    /**
     * Parses MTEXT source into boxes. Characters collect in currentString, and every trait change,
     * line feed, tab, stack or group end first flushes it via addTextBox into the current box, so
     * each chunk carries one set of traits. traits is the mutable current state and traitsStack
     * holds snapshots to restore at '}'. A \P switches protoTextBox to the group the handler
     * returns, and end() is called once after the last character.
     */
    private static void parseMText(@NotNull BoxGroup protoTextBox, @NotNull StringCharacterIterator source, @NotNull MultiLine mtext, @NotNull ProtoText.Traits traits, @NotNull AcFont font, @NotNull ParagraphHandler paragraphHandler, @Nullable AcFontLoadListener loadListener) {
        // Starts with the initial traits, so one unmatched '}' restores them; only after this
        // entry has been popped is a further '}' kept as text.
        Stack<ProtoText.Traits> traitsStack = new Stack<ProtoText.Traits>();
        traitsStack.push(traits);
        // Set by a backslash: the next character is then read as an escape selector, not as text.
        // A backslash at the very end of the source is dropped.
        boolean escape = false;
        StringBuilder currentString = new StringBuilder();
        for (char c = source.first(); c != StringCharacterIterator.DONE; c = source.next()) {
            if (escape) {
                escape = false;
                switch (c) {
                    // \~ is a non-breaking space, and \{ \} \\ \^ yield the character itself.
                    case '~':
                        currentString.append('\u00a0');
                        break;
                    case '{':
                    case '}':
                    case '\\':
                    case '^':
                        currentString.append(c);
                        break;
                    case 'K':
                    case 'k':
                        // Specials nicht verwendet
                        break;
                    case 'L':
                        // Bit 1: underlined
                        if ((traits.getLining() & 1) == 0) {
                            // The text is flushed only when the flag actually changes, so repeated
                            // \L codes do not split the text.
                            protoTextBox.addTextBox(traits, currentString);
                            traits.setUnderlined(true);
                        }
                        break;
                    case 'l':
                        if ((traits.getLining() & 1) != 0) {
                            protoTextBox.addTextBox(traits, currentString);
                            traits.setUnderlined(false);
                        }
                        break;
                    case 'O':
                        // Bit 2: overlined
                        if ((traits.getLining() & 2) == 0) {
                            protoTextBox.addTextBox(traits, currentString);
                            traits.setOverlined(true);
                        }
                        break;
                    case 'o':
                        if ((traits.getLining() & 2) != 0) {
                            protoTextBox.addTextBox(traits, currentString);
                            traits.setOverlined(false);
                        }
                        break;
                    // The pending text is handed to the handler, which closes the current
                    // paragraph; later boxes go into the group it returns.
                    case 'P':
                        protoTextBox = paragraphHandler.newParagraph(traits, currentString, mtext);
                        break;
                    case 'S':
                        // Stack chunk
                        protoTextBox.addTextBox(traits, currentString);
                        // The stack description runs to ';' or to the next backslash. A
                        // description without a stack separator is logged and appended as plain
                        // text with the current traits.
                        String stackDescription = readArgument(source);
                        if (stackDescription != null) {
                            try {
                                protoTextBox.addBox(traits, new StackBox(stackDescription, traits));
                            } catch (StackBox.InvalidDescriptionException e) {
                                Debug.error(e);
                                currentString.append(stackDescription);
                            }
                        }
                        break;
                    // \H takes an absolute height or an x-relative factor; a missing numeric
                    // argument (null) leaves the size unchanged.
                    case 'H':
                        {
                        // Height change
                        String newHeight = readArgument(source, FLOAT_REL_CHARS);
                        if (newHeight != null) {
                            changeSize(newHeight, traits, protoTextBox, currentString);
                        }
                        break;
                    }
                    case 'Q':
                        { // Slant angle
                            final String newAngle = readArgument(source, FLOAT_CHARS);
                            if (newAngle != null) {
                                // \Q; means zero degrees; only a real change of angle starts a new
                                // chunk.
                                Angle angle = (newAngle.isEmpty()) ? Angle.ZERO_DEGREES : Angle.degrees(parseDouble(newAngle));
                                if (!angle.equals(traits.getSlantAngle())) {
                                    protoTextBox.addTextBox(traits, currentString);
                                    traits.setSlantAngle(angle);
                                }
                            }
                            break;
                        }
                    case 'T':
                        { // Character spacing
                            // \T with a trailing x scales the current spacing, so spacing 1.5 with
                            // \T2x; becomes 3; a bare \T; resets it to 1.
                            final String thisStep = readArgument(source, FLOAT_REL_CHARS);
                            if (thisStep != null) {
                                double spaceFactor;
                                if (thisStep.toLowerCase().endsWith("x")) {
                                    spaceFactor = traits.getCharSpacing() * parseDouble(thisStep.substring(0, thisStep.length() - 1));
                                } else if (!thisStep.isEmpty()) {
                                    spaceFactor = parseDouble(thisStep);
                                } else {
                                    spaceFactor = 1.0;
                                }
                                if (spaceFactor != traits.getCharSpacing()) {
                                    protoTextBox.addTextBox(traits, currentString);
                                    traits.setCharSpacing(spaceFactor);
                                }
                            }
                            break;
                        }
                    case 'W':
                        {
                            // Aspect ratio change
                            final String newAspectRatio = readArgument(source, FLOAT_REL_CHARS);
                            if (newAspectRatio != null) {
                                String aspectRatioString = newAspectRatio;
                                boolean isRelative = false;
                                if (aspectRatioString.toLowerCase().endsWith("x")) {
                                    aspectRatioString = aspectRatioString.substring(0, aspectRatioString.length() - 1);
                                    isRelative = true;
                                }
                                // A trailing x or X multiplies the current ratio, e.g. 0.8
                                // with \W2x; gives 1.6. Results outside 1 / MAX_ASPECT to
                                // MAX_ASPECT, i.e. 0.2 to 5, are logged and ignored.
                                double aspectRatio = aspectRatioString.isEmpty() ? 1.0 : parseDouble(aspectRatioString);
                                if (isRelative) {
                                    aspectRatio *= traits.getAspectRatio();
                                }
                                if (aspectRatio != traits.getAspectRatio()) {
                                    if ((aspectRatio >= ((1 / MAX_ASPECT))) && (aspectRatio <= MAX_ASPECT)) {
                                        protoTextBox.addTextBox(traits, currentString);
                                        traits.setAspectRatio(aspectRatio);
                                    } else {
                                        Debug.error("Ignoring aspect ratio of " + aspectRatio);
                                    }
                                }
                            }
                            break;
                        }
                    case 'F':
                    case 'f':
                        {
                            AcFont newFont;
                            // Font arguments may contain any character, backslashes included,
                            // because escapes are disabled here; only ';' or the end of the text
                            // ends them.
                            final String fontSpec = readArgument(source, null, false);
                            if (fontSpec != null) {
                                // \F; returns to the MTEXT's base font.
                                if (fontSpec.isEmpty()) {
                                    newFont = font;
                                } else {
                                    // Rebuilds the spec from the name, the b and i modifiers, and
                                    // unknown modifiers (after a warning); code page and pitch
                                    // entries are dropped. "Name|b1|i0|c0|p34" becomes
                                    // "Name|b1|i0". Empty segments from doubled separators are
                                    // skipped.
                                    String[] fontParams = FONT_INFO_SEPARATOR.split(fontSpec);
                                    StringBuilder fontSpecAdjusted = new StringBuilder(fontParams[0]);
                                    for (int i = 1; i < fontParams.length; i++) {
                                        if (!fontParams[i].isEmpty()) {
                                            switch (fontParams[i].charAt(0)) {
                                                case 'b':
                                                case 'i':
                                                    // Bold and italic are passed on to the font lookup
                                                    break;
                                                case 'c':
                                                    Debug.warn("MTEXT codepage setting ignored: %0", fontParams[i]);
                                                    continue;
                                                case 'p':
                                                    Debug.warn("MTEXT pitch and family ignored: %0", fontParams[i]);
                                                    continue;
                                                default:
                                                    Debug.warn("MTEXT: Unknown font modifier: %0", fontParams[i]);
                                            }
                                            fontSpecAdjusted.append("|").append(fontParams[i]);
                                        }
                                    }
                                    // A font the drawing cannot supply falls back to the base
                                    // font, so an unknown font still yields text.
                                    newFont = mtext.getDrawing().getFont(fontSpecAdjusted.toString(), loadListener);
                                    if (newFont == null) {
                                        newFont = font;
                                    }
                                }
                                if (!newFont.equals(traits.getFont())) {
                                    protoTextBox.addTextBox(traits, currentString);
                                    traits.setFont(newFont);
                                }
                            }
                            break;
                        }
                    case 'C':
                        { // Set One of the 256 ACI colors
                            // \C takes a signed ACI number and \C; means 256; changeAciColor
                            // replaces values outside 0 to 256 by 256.
                            String aciColorString = readArgument(source, "-+0123456789");
                            if (aciColorString != null) {
                                changeAciColor(aciColorString.isEmpty() ? "256" : aciColorString, traits, protoTextBox, currentString);
                            }
                            break;
                        }
                    case 'c':
                        { // Set color using full RGB
                            // \c takes the colour as a decimal number; a missing or empty argument
                            // gives 0.
                            String rgbColorSpec = readArgument(source, "-+0123456789");
                            if ((rgbColorSpec == null) || rgbColorSpec.isEmpty()) {
                                rgbColorSpec = "0";
                            }
                            changeRgbColor(rgbColorSpec, traits, protoTextBox, currentString);
                            break;
                        }
                    // \U and \M insert hex-coded characters, as in simple text.
                    case 'U':
                    case 'u':
                        currentString.append(getUnicodeChar(source));
                        break;
                    case 'M':
                        currentString.append(getSurrogateUnicodeCharacters(source));
                        break;
                    case 'A':
                        // Alignment Vertical
                        String alignmentString = readArgument(source, "012456789");
                        if (alignmentString != null) {
                            int alignment = alignmentString.isEmpty() ? 0 : Integer.parseInt(alignmentString);
                            if (alignment != traits.getVerticalAlignment()) {
                                protoTextBox.addTextBox(traits, currentString);
                                traits.setVerticalAlignment(alignment);
                            }
                        }
                        break;
                    case 'p':
                        // Absatzformat
                        String formatDescription = readArgument(source);
                        if (formatDescription != null) {
                            paragraphHandler.newFormat(formatDescription, mtext.getNominalHeight());
                        }
                        break;
                    // Unknown selectors are logged and kept literally, backslash included.
                    default:
                        Debug.warn("Unknown escape selector for MTEXT escape: \\" + c);
                        currentString.append("\\").append(c);
                }
            } else if (c == '%') {
                // Special feature: %%[codesetEntry] where codesetEntry has up to 3 digits
                // %% denotes the % symbol
                char next = source.next();
                if (next != '%') {
                    currentString.append('%');
                    source.previous();
                } else {
                    // Same codes as in simple text. Here a lining toggle always flushes first;
                    // with an empty string addTextBox adds nothing.
                    next = source.next();
                    switch (next) {
                        case 'C':
                        case 'c':
                            currentString.append('\u2205');
                            break;
                        case 'D':
                        case 'd':
                            currentString.append('\u00b0');
                            break;
                        case 'P':
                        case 'p':
                            currentString.append('\u00b1');
                            break;
                        case 'O':
                        case 'o':
                            // Overline on/off
                            protoTextBox.addTextBox(traits, currentString);
                            traits.setOverlined(!traits.isOverlined());
                            break;
                        case 'U':
                        case 'u':
                            // Underline on/off
                            protoTextBox.addTextBox(traits, currentString);
                            traits.setUnderlined(!traits.isUnderlined());
                            break;
                        case '%':
                            currentString.append('%');
                            break;
                        default:
                            // Digit codes are mapped through the code page from the MTEXT
                            // drawing's getCodePage; %%1234 gives the character for 123 followed
                            // by the text '4'.
                            if ((next >= '0') && (next <= '9')) {
                                // Max 3 digits
                                int digits = 3;
                                char value = (char) (next - '0');
                                next = source.next();
                                while ((next >= '0') && (next <= '9') && (--digits > 0)) {
                                    value = (char) (10 * value + (next - '0'));
                                    next = source.next();
                                }
                                currentString.append(Unicode.byteToChar((byte) value, mtext.getDrawing().getCodePage().getMapper()));
                            }
                            // Move back!
                            source.previous();
                    }
                }

            } else {
                // Outside escapes, a backslash arms escape mode, braces save and restore traits,
                // and '\n' and '\t' end the current chunk and insert a line break or a tab group.
                switch (c) {
                    case '\\':
                        escape = true;
                        break;
                    case '{':
                        // Start a new protoText font setting level
                        traitsStack.push(new ProtoText.Traits(traits));
                        break;
                    case '}':
                        // Flushes the text written with the inner traits, then restores the
                        // snapshot taken at the matching '{'.
                        if (!traitsStack.isEmpty()) {
                            protoTextBox.addTextBox(traits, currentString);
                            traits = traitsStack.pop();
                        } else {
                            currentString.append(c);
                        }
                        break;
                    case '\n':
                        protoTextBox.addTextBox(traits, currentString);
                        paragraphHandler.addLineFeed(traits);
                        break;
                    case '\r':
                        // Carriage return - Ignorieren!
                        break;
                    case '\t':
                        protoTextBox.addTextBox(traits, currentString);
                        paragraphHandler.addTabulator(traits);
                        break;
                    default:
                        currentString.append(c);
                }
            }
        }
        // Flushes the trailing text and lets the handler close the last paragraph.
        protoTextBox.addTextBox(traits, currentString);
        paragraphHandler.end();
    }

    /**
     * Lays out a tolerance frame. Each row of cells becomes a line of MTEXT-formatted cells with a
     * quarter text height of padding on both sides of each cell. Rows are stacked two text heights
     * apart, and each row with visible content gets a frame outline. Null is returned when the
     * style font is missing.
     */
    public static @Nullable ProtoText[] getProtoTextChunks(@NotNull AcTolerance tol, @Nullable AcFontLoadListener loadListener) {

        final Drawing drawing = tol.getDrawing();
        final String[][] cells = tol.getCells();
        // Tolerance Settings from the DIMSTYLE
        final ExtendedDimStyleSettings style = tol.getDimStyleSettings();
        final AcTextStyle textStyle = tol.getBasicStyle();
        final AcFont font = textStyle.getFont();
        if (font == null) {
            return null;
        }
        final double basicTextHeight = style.getTextHeight(drawing);

        List<ProtoText> protoTextCollection = new LinkedList<ProtoText>();
        // Minimal MultiLine that gives the parser the drawing, the dimension style's text height,
        // and fixed line spacing settings.
        MultiLine fakeMultiline = new MultiLine() {

            @Override
            public @NotNull
            Drawing getDrawing() {
                return drawing;
            }

            @Override
            public double getNominalHeight() {
                return basicTextHeight;
            }

            @Override
            public @NotNull
            LineSpacing getLineSpacing() {
                return LineSpacing.AtLeast;
            }

            @Override
            public double getLineSpacingFactor() {
                return 1.0;
            }

        };
        // Padding before and after each cell's text: with a text height of 2, each cell gets 0.5
        // on either side.
        double textSpace = 0.25*basicTextHeight;
        Point2D nextPosition = new Point2D(0.0, 0.0);
        for (String[] row : cells) {
            // Column boundaries: x[0] is the row start and x[column + 1] the position after that
            // cell's trailing padding, so the frame gets row.length + 1 vertical lines.
            double[] x = new double[row.length + 1];
            x[0] = nextPosition.x;
            Collection<ProtoText> rowProtoTexts = new LinkedList<ProtoText>();
            for (int column = 0; column < row.length; column++) {
                // Each cell starts from the base traits, so formatting does not carry over from
                // one cell to the next.
                ProtoText.Traits traits = new ProtoText.Traits(font, basicTextHeight, tol.getDrawColor());
                // Editing Box
                BoxGroup protoTextBox = new BoxGroup(true, false, traits);

                // Tolerance cells hold a single line: paragraph, format, tab and line-feed codes
                // are only logged, and a \P keeps the text flowing into the same cell group.
                ParagraphHandler insider = new ParagraphHandler() {
                    @Override
                    public @NotNull
                    BoxGroup newParagraph(@NotNull ProtoText.Traits traits, @NotNull StringBuilder currentString, @NotNull MultiLine mtext) {
                        Debug.error("Paragraph in TOLERANCE!");
                        return protoTextBox;
                    }

                    @Override
                    public void newFormat(@NotNull String formatDescription, double mTextNominalHeight) {
                        Debug.error("Paragraph Format in TOLERANCE!");
                    }

                    @Override
                    public void addTabulator(@NotNull ProtoText.Traits traits) {
                        Debug.error("Tabulator in TOLERANCE!");
                        // Fehler ignorieren!
                    }

                    @Override
                    public void addLineFeed(@NotNull ProtoText.Traits traits) {
                        Debug.error("Forced Line Feed in TOLERANCE!");
                        // Fehler ignorieren!
                    }

                    @Override
                    public void end() {
                        // Ignorieren
                    }

                };
                final StringCharacterIterator cellIterator = new StringCharacterIterator(row[column]);
                // The cell's group is both the target for text and the group the handler returns
                // for \P.
                parseMText(protoTextBox, cellIterator, fakeMultiline, traits, font, insider, loadListener);
                nextPosition.x += textSpace;
                // Lays the cell out from the running position, which the layout advances past the
                // cell's text.
                protoTextBox.layout(nextPosition, basicTextHeight);
                nextPosition.x += textSpace;
                x[column + 1] = nextPosition.x;
                protoTextBox.collectProtoTexts(rowProtoTexts);
            }
            BoundingBox3D rowBounds = new BoundingBox3D();
            for (ProtoText protoText : rowProtoTexts) {
                rowBounds.add(protoText.getBoundingBox(ProtoText.WHITESPACE_INCLUDE_ALL));
                protoTextCollection.add(protoText);
            }
            // Zeile zentrieren
            if (rowBounds.isValid()) {
                IPoint3D rowCenter = rowBounds.getCenter();
                Vector2D offset = new Vector2D(0.0, nextPosition.y - rowCenter.getY());
                for (ProtoText protoText : rowProtoTexts) {
                    protoText.translate(offset.x, offset.y);
                }

                // Outlines hinzufügen
                ProtoText outline = new ProtoText("", new ProtoText.Traits(font, basicTextHeight, tol.getDrawColor()));
                outline.setPosition(0.0, nextPosition.y);
                double lineTop = basicTextHeight;
                double lineBottom = -basicTextHeight;
                outline.addLine(new Line2D.Double(x[0], lineTop, x[x.length - 1], lineTop));
                outline.addLine(new Line2D.Double(x[0], lineBottom, x[x.length - 1], lineBottom));
                // One vertical separator for each recorded column boundary, spanning the full
                // frame height.
                for (double value : x) {
                    outline.addLine(new Line2D.Double(value, lineBottom, value, lineTop));
                }
                protoTextCollection.add(outline);
            }
            // Rows restart at x 0 and move down by two text heights, the same as the frame's
            // height from -basicTextHeight to +basicTextHeight. A row without visible content gets
            // no frame but still uses its vertical step.
            nextPosition.x = 0.0;
            nextPosition.y -= 2 * basicTextHeight;
        }
        return protoTextCollection.toArray(EMPTY_PROTOTEXT_ARRAY);
    }

    /**
     * Ordered container of boxes. Layout passes one cursor through the children in order, and
     * bounds and advances are the unions and sums of theirs. Only horizontal groups can be split
     * in two at a width. Subclasses add line metrics, tabulators and paragraphs.
     */
    static class BoxGroup extends BasicBox implements Cloneable {

        /**
         * Lets the same code treat a vertical group as if it were horizontal: after getBounds, x
         * is always the running axis, and translate maps the shift back.
         */
        private interface Orientation {
            /**
             * The bounds heed the orientation.
             *
             * @param b the bounds
             * @return the oriented bounds
             */
            @NotNull
            Bounds2D getBounds(@NotNull Bounds2D b);

            void translate(@NotNull Box box, double dx, double dy);
        }


        public static final Orientation HORIZONTAL = new Orientation() {
            @Override
            public @NotNull
            Bounds2D getBounds(@NotNull Bounds2D b) {
                return b;
            }

            @Override
            public void translate(@NotNull Box box, double dx, double dy) {
                box.translate(dx, dy);
            }
        };
        /**
         * Swaps the axes both ways, so a shift computed along x moves the box along y.
         */
        public static final Orientation VERTICAL = new Orientation() {
            @Override
            public @NotNull
            Bounds2D getBounds(@NotNull Bounds2D b) {
                return new SwappedBounds2D(b);
            }

            @Override
            public void translate(@NotNull Box box, double dx, double dy) {
                box.translate(dy, dx);
            }
        };

        /**
         * Positions a box relative to a reference box, either along the running axis or across it.
         */
        interface BoxAdder {
            void add(@NotNull Orientation orientation, @NotNull Bounds2D firstBox, @NotNull Box nextBox);
        }

        /**
         * Places nextBox directly before the reference by moving its right edge onto the
         * reference's left edge; nothing moves if either box has no valid bounds.
         */
        public static final BoxAdder PREPENDER = new BoxAdder() {
            @Override
            public void add(@NotNull Orientation o, @NotNull Bounds2D firstBox, @NotNull Box nextBox) {
                Bounds2D oFirstBox = o.getBounds(firstBox);
                Bounds2D oNextBox = o.getBounds(nextBox.getBounds(WHITESPACE_IGNORE));
                if (oFirstBox.isValid() && oNextBox.isValid()) {
                    o.translate(nextBox, oFirstBox.getMinimalCorner().getX() - oNextBox.getMaximalCorner().getX(), 0);
                }
            }
        };

        /**
         * Places nextBox directly after the reference: a reference spanning 0 to 5 and a box
         * spanning 2 to 4 give a shift of 3, so the box then spans 5 to 7.
         */
        public static final BoxAdder APPENDER = new BoxAdder() {
            @Override
            public void add(@NotNull Orientation o, @NotNull Bounds2D firstBox, @NotNull Box nextBox) {
                Bounds2D oFirstBox = o.getBounds(firstBox);
                Bounds2D oNextBox = o.getBounds(nextBox.getBounds(WHITESPACE_IGNORE));
                if (oFirstBox.isValid() && oNextBox.isValid()) {
                    o.translate(nextBox, oFirstBox.getMaximalCorner().getX() - oNextBox.getMinimalCorner().getX(), 0);
                }
            }
        };

        /**
         * Aligns the upper edges across the running axis.
         */
        public static final BoxAdder TOP_ALIGNER = new BoxAdder() {
            @Override
            public void add(@NotNull Orientation o, @NotNull Bounds2D reference, @NotNull Box box) {
                Bounds2D oReference = o.getBounds(reference);
                Bounds2D oBox = o.getBounds(box.getBounds(WHITESPACE_IGNORE));
                if (oReference.isValid() && oBox.isValid()) {
                    o.translate(box, 0, oReference.getMaximalCorner().getY() - oBox.getMaximalCorner().getY());
                }
            }
        };

        /**
         * Aligns the centers across the running axis.
         */
        public static final BoxAdder CENTER_ALIGNER = new BoxAdder() {
            @Override
            public void add(@NotNull Orientation o, @NotNull Bounds2D reference, @NotNull Box box) {
                Bounds2D oReference = o.getBounds(reference);
                Bounds2D oBox = o.getBounds(box.getBounds(WHITESPACE_IGNORE));
                if (oReference.isValid() && oBox.isValid()) {
                    o.translate(box, 0, oReference.getCenter().getY() - oBox.getCenter().getY());
                }
            }
        };

        /**
         * Aligns the lower edges across the running axis.
         */
        public static final BoxAdder BOTTOM_ALIGNER = new BoxAdder() {
            @Override
            public void add(@NotNull Orientation o, @NotNull Bounds2D reference, @NotNull Box box) {
                Bounds2D oReference = o.getBounds(reference);
                Bounds2D oBox = o.getBounds(box.getBounds(WHITESPACE_IGNORE));
                if (oReference.isValid() && oBox.isValid()) {
                    o.translate(box, 0, oReference.getMinimalCorner().getY() - oBox.getMinimalCorner().getY());
                }
            }
        };

        /**
         * Leaves the box where its layout put it, so baselines stay as laid out.
         */
        public static final BoxAdder BASELINE_ALIGNER = new BoxAdder() {
            @Override
            public void add(@NotNull Orientation o, @NotNull Bounds2D firstBox, @NotNull Box nextBox) {
                // Nothing to align
            }
        };

        /**
         * Only horizontal groups take part in breakBefore.
         */
        @NotNull
        private final Orientation orientation;
        /**
         * The two adders are copied unchanged into the halves that createBrokenBoxGroup makes.
         */
        @NotNull
        private final BoxAdder direction;
        @NotNull
        private final BoxAdder alignment;
        /**
         * Children in layout order; not final, so clone-based subclasses can give each copy its
         * own list.
         */
        @NotNull
        protected List<Box> boxes = new LinkedList<Box>();

        public BoxGroup(boolean horizontal, boolean prepend, @NotNull ProtoText.Traits traits) {
            this(horizontal, prepend, traits.getVerticalAlignment());
        }

        /**
         * Alignment code 0 means bottom for horizontal groups and baseline (no shift) for vertical
         * ones, 1 means center and 2 means top; any other code is logged and treated as bottom.
         */
        public BoxGroup(boolean horizontal, boolean prepend, int alignmentType) {
            this.orientation = (horizontal) ? HORIZONTAL : VERTICAL;
            this.direction = prepend ? PREPENDER : APPENDER;
            switch (alignmentType) {
                case 0:
                    this.alignment = (horizontal) ? BOTTOM_ALIGNER : BASELINE_ALIGNER;
                    break;
                case 1:
                    this.alignment = CENTER_ALIGNER;
                    break;
                case 2:
                    this.alignment = TOP_ALIGNER;
                    break;
                default:
                    Debug.warn("Unknown alignment constant: %0", alignmentType);
                    this.alignment = BOTTOM_ALIGNER;
                    break;

            }
        }

        /**
         * Used for broken halves, copying the settings of the group being split.
         */
        private BoxGroup(@NotNull Orientation orientation, @NotNull BoxAdder direction, @NotNull BoxAdder alignment) {
            this.orientation = orientation;
            this.direction = direction;
            this.alignment = alignment;
        }

        /**
         * Rejects adding a group to itself, which would make every recursive walk over the
         * children endless.
         */
        public void addBox(@NotNull Box box) {
            Debug.insist(box != this);
            boxes.add(box);
        }

        /**
         * ParagraphBox overrides this to route boxes into its current line or tab group, and
         * parseMText always calls this variant.
         */
        public void addBox(@NotNull ProtoText.Traits traits, @NotNull Box box) {
            addBox(box); // Traits ignorieren
        }

        /**
         * Turns pending text into one ProtoTextBox with the current traits and clears the builder;
         * empty text adds nothing, so extra flushes have no effect.
         */
        public void addTextBox(@NotNull ProtoText.Traits traits, @NotNull StringBuilder builder) {
            if (builder.length() > 0) {
                addBox(traits, new ProtoTextBox(new ProtoText(builder.toString(), traits)));
                builder.setLength(0);
            }
        }

        public void insertBoxAt(int pos, Box box) {
            Debug.insist(box != this);
            boxes.add(pos, box);
        }

        /**
         * Union of the children's bounds; an empty group gives an invalid box.
         */
        @NotNull
        public Bounds2D getBounds(@NotNull EnumBitMask<ProtoText.WhiteSpaceHandlingFlags> whiteSpaceHandlingFlags) {
            BoundingBox2D result = new BoundingBox2D();
            for (Box box : boxes) {
                result.add(box.getBounds(whiteSpaceHandlingFlags));
            }
            return result;
        }

        @Override
        @NotNull
        public IVector2D getAdvance() {
            Vector2D advance = new Vector2D();
            for (Box box : boxes) {
                advance.add(box.getAdvance());
            }
            return advance;
        }

        public void translate(double dx, double dy) {
            for (Box box : boxes) {
                box.translate(dx, dy);
            }
        }

        public int getNumberBoxes() {
            return boxes.size();
        }

        /**
         * No threshold: any break the overflowing child offers is accepted.
         */
        @Override
        @Nullable
        public Pair<Box> breakBefore(double width, boolean isFirst) {
            return breakBefore(width, 0, isFirst);
        }

        /**
         * Finds the first child at which the accumulated width, leading whitespace included,
         * exceeds width. If that child can break itself, the first group gets the earlier children
         * plus its first part, and the second gets the rest. Otherwise, unless it is the very
         * first child, the break goes in front of it. A threshold above zero refuses a child break
         * whose first part is narrower than threshold. Null means no split: the group is vertical,
         * nothing overflows, or nothing can break.
         */
        protected Pair<Box> breakBefore(double width, double threshold, boolean isFirst) {
            if (orientation == HORIZONTAL) {
                double w = width;
                BoundingBox2D bb = new BoundingBox2D();
                for (Iterator<Box> i = boxes.iterator(); i.hasNext(); ) {
                    Box box = i.next();
                    bb.add(box.getBounds(Box.WHITESPACE_INCLUDE_START));
                    // Children without valid bounds, such as empty ones, neither cause a break nor
                    // end the first-element state.
                    if (bb.isValid()) {
                        double bbWidth = bb.getExtent().getX();
                        if (bbWidth > w) {
                            // The child receives the same width as the group, not the width left
                            // after the earlier children.
                            Pair<Box> firstSecondBoxes = box.breakBefore(w, isFirst);
                            if (threshold > 0.0) {
                                double bbWidth2 = bbWidth;
                                if (firstSecondBoxes != null) {
                                    Bounds2D bb2 = firstSecondBoxes.first.getBounds(Box.WHITESPACE_INCLUDE_START);
                                    bbWidth2 = bb2.isValid() ? (bb2.getMaximalCorner().getX() - bb2.getMinimalCorner().getX()) : 0;
                                    if (bbWidth2 < threshold) {
                                        return null;
                                    }
                                }
                            }
                            if (firstSecondBoxes != null) {
                                BoxGroup first = createBrokenBoxGroup(true);
                                BoxGroup second = createBrokenBoxGroup(false);
                                for (Box box2 : boxes) {
                                    if (box2 == box) {
                                        break;
                                    }
                                    first.addBox(box2);
                                }
                                first.addBox(firstSecondBoxes.first);
                                second.addBox(firstSecondBoxes.second);
                                while (i.hasNext()) {
                                    second.addBox(i.next());
                                }
                                return new Pair<Box>(first, second);
                            }
                            // Fallback for a child that cannot break: with children A, B, C and C
                            // overflowing, the result is [A, B] and [C].
                            if (box != boxes.get(0)) {
                                BoxGroup first = createBrokenBoxGroup(true);
                                BoxGroup second = createBrokenBoxGroup(false);
                                for (Box box2 : boxes) {
                                    if (box2 == box) {
                                        break;
                                    }
                                    first.addBox(box2);
                                }
                                second.addBox(box);
                                while (i.hasNext()) {
                                    second.addBox(i.next());
                                }
                                return new Pair<Box>(first, second);
                            }
                            // Wenn gar nichts breakBefores konnte: Abbruch!
                            return null;
                        }
                        // Following boxes are no longer the first ones
                        isFirst = false;
                    }
                }
            }
            return null;
        }

        /**
         * Empty group with the same orientation and adders; subclasses return copies that keep
         * their own state.
         */
        protected BoxGroup createBrokenBoxGroup(boolean isFirst) {
            return new BoxGroup(orientation, direction, alignment);
        }

        /**
         * Position of the first occurrence of chr, searching the children in order.
         */
        @Nullable
        public IPoint2D getPositionOf(char chr) {
            for (Box box : boxes) {
                IPoint2D position = box.getPositionOf(chr);
                if (position != null) {
                    return position;
                }
            }
            return null;
        }

        @Override
        public void layout(@NotNull Point2D cursor, double groupBoxHeight) {
            for (Box box : boxes) {
                box.layout(cursor, groupBoxHeight);
            }
        }

        @Override
        public @NotNull IVector2D getSpreadableDimension() {
            // Sum of the children's space widths.
            Vector2D result = new Vector2D();
            for (Box box : boxes) {
                result.add(box.getSpreadableDimension());
            }
            return result;
        }

        /**
         * Each child is first shifted by the accumulated space widths of the earlier children
         * times the factor, then receives the factor itself. With a factor of 2 and an earlier
         * child holding 1.5 units of spaces, the next child moves by 3.
         */
        @Override
        public void spreadDimension(@NotNull IVector2D spread) {
            IVector2D offset = IVector2D.ZERO;
            for (Box box : boxes) {
                box.translate(offset.getX(), offset.getY());
                box.spreadDimension(spread);
                IVector2D childSpreadDimension = box.getSpreadableDimension();
                offset = offset.plus(new ImmutableVector2D(childSpreadDimension.getX() * spread.getX(), childSpreadDimension.getY() * spread.getY()));
            }
        }

        @Override
        public void distributeDimension(@NotNull IVector2D extra, boolean lastPart) {
            // The count of shares is one less than the number of characters. Each child gets a
            // share in proportion to its character count, and the last child of the line's last
            // part counts one less. With children of 3 and 5 characters and 14 extra, the count is
            // 7: the first child gets 6 and the last gets 8 for 4 characters, which is 2 per step
            // in both. A single character or none receives nothing.
            int distributableStringLength = getDistributableCharCount() - 1;
            if (distributableStringLength <= 0) {
                return;
            }
            int boxesSize = boxes.size();
            for (int index = 0; index < boxesSize; index++) {
                Box box = boxes.get(index);
                int stringLength = box.getDistributableCharCount();
                boolean isLast = lastPart && (index == boxesSize - 1);
                if (isLast) {
                    stringLength--; // Ignore trailing whitespace
                }
                box.distributeDimension(new ImmutableVector2D(stringLength * extra.getX() / distributableStringLength, stringLength * extra.getY() / distributableStringLength), isLast);
            }
        }

        @Override
        public void collectProtoTexts(@NotNull Collection<ProtoText> result) {
            for (Box box : boxes) {
                box.collectProtoTexts(result);
            }
        }


        /**
         * Largest line-feed advance among the children, chosen per axis by magnitude with its sign
         * kept, so (0,-3) and (0,-5) give (0,-5); null when no child reports one.
         */
        protected Vector2D getLineFeedAdvance() {
            Vector2D result = null;
            for (Box box : boxes) {
                IVector2D childLineFeedAdvance = box.getDirectLineFeedAdvance();
                if (childLineFeedAdvance != null) {
                    if (result == null) {
                        result = new Vector2D(childLineFeedAdvance);
                    } else {
                        if (Math.abs(childLineFeedAdvance.getX()) > Math.abs(result.x)) {
                            result.x = childLineFeedAdvance.getX();
                        }
                        if (Math.abs(childLineFeedAdvance.getY()) > Math.abs(result.y)) {
                            result.y = childLineFeedAdvance.getY();
                        }
                    }
                }
            }
            return result;
        }

        /**
         * Same per-axis largest-magnitude rule, applied to the leading.
         */
        protected Vector2D getLeading() {
            Vector2D result = null;
            for (Box box : boxes) {
                IVector2D childLeading = box.getDirectLeading();
                if (childLeading != null) {
                    if (result == null) {
                        result = new Vector2D(childLeading);
                    } else {
                        if (Math.abs(childLeading.getX()) > Math.abs(result.x)) {
                            result.x = childLeading.getX();
                        }
                        if (Math.abs(childLeading.getY()) > Math.abs(result.y)) {
                            result.y = childLeading.getY();
                        }
                    }
                }
            }
            return result;
        }

        /**
         * Same per-axis largest-magnitude rule, applied to the ascent.
         */
        protected Vector2D getFontAscent() {
            Vector2D result = null;
            for (Box box : boxes) {
                IVector2D childAscent = box.getDirectFontAscent();
                if (childAscent != null) {
                    if (result == null) {
                        result = new Vector2D(childAscent);
                    } else {
                        if (Math.abs(childAscent.getX()) > Math.abs(result.x)) {
                            result.x = childAscent.getX();
                        }
                        if (Math.abs(childAscent.getY()) > Math.abs(result.y)) {
                            result.y = childAscent.getY();
                        }
                    }
                }
            }
            return result;
        }

        /**
         * Same per-axis largest-magnitude rule, applied to the descent.
         */
        protected Vector2D getFontDescent() {
            Vector2D result = null;
            for (Box box : boxes) {
                IVector2D childDescent = box.getDirectFontDescent();
                if (childDescent != null) {
                    if (result == null) {
                        result = new Vector2D(childDescent);
                    } else {
                        if (Math.abs(childDescent.getX()) > Math.abs(result.x)) {
                            result.x = childDescent.getX();
                        }
                        if (Math.abs(childDescent.getY()) > Math.abs(result.y)) {
                            result.y = childDescent.getY();
                        }
                    }
                }
            }
            return result;
        }

        @Override
        public int getDistributableCharCount() {
            int result = 0;
            for (Box box : boxes) {
                result += box.getDistributableCharCount();
            }
            return result;
        }

        /**
         * Object.clone makes a shallow copy that shares the boxes list; the subclasses that clone
         * replace the list right after cloning.
         */
        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * Bounds view with x and y exchanged on every point and vector; radius and validity are
         * passed through unchanged.
         */
        private static class SwappedBounds2D implements Bounds2D {
            @NotNull
            private final Bounds2D bounds;

            private SwappedBounds2D(@NotNull Bounds2D bounds) {
                this.bounds = bounds;
            }

            @NotNull
            private static IPoint2D swapXY(@NotNull IPoint2D point) {
                return new ImmutablePoint2D(point.getY(), point.getX());
            }

            @NotNull
            private static IVector2D swapXY(@NotNull IVector2D vector) {
                return new ImmutableVector2D(vector.getY(), vector.getX());
            }

            public @NotNull IPoint2D getMinimalCorner() {
                return swapXY(bounds.getMinimalCorner());
            }

            public @NotNull IPoint2D getMaximalCorner() {
                return swapXY(bounds.getMaximalCorner());
            }

            public @NotNull IPoint2D getCenter() {
                return swapXY(bounds.getCenter());
            }

            public double getRadius() {
                return bounds.getRadius();
            }

            public @NotNull IVector2D getExtent() {
                return swapXY(bounds.getExtent());
            }

            public boolean isValid() {
                return bounds.isValid();
            }
        }
    }

    /**
     * Paragraph format for MTEXT.
     * <p>
     * A format description consists of comma-separated entries. A leading 'x' makes the following
     * values scaled by the nominal text height.
     * </p>
     * <ul>
     * <li>'i': additional indent of the first line, added to the 'l' value.</li>
     * <li>'l': left indent.</li>
     * <li>'r': right indent on first occurrence, further 'r' entries are right tabulators.</li>
     * <li>'b': space before the paragraph, 'a': space after the paragraph.</li>
     * <li>'q': adjustment, given by its {@link Adjustment#getShortcut() shortcut}.</li>
     * <li>'t': left tabulator, 'tz' removes all tabulators. Plain numbers following a tabulator
     * entry are further left tabulators.</li>
     * <li>'c': centered tabulator.</li>
     * <li>'D': decimal tabulator, followed by the decimal point character and the position.</li>
     * </ul>
     * A tabulator position may be preceded by a tabulator type character which overrides the type.
     */
    public static final class ParagraphFormat implements Cloneable {
        /**
         * Shared empty array. addTabulator always builds a new array and never writes into an
         * existing one, so formats may share arrays.
         */
        public static final Tabulator[] NO_TABULATORS = new Tabulator[0];

        /**
         * Set by a leading 'x' and inherited by derived formats, so later descriptions stay scaled
         * even without their own 'x'.
         */
        private boolean scaled;
        /**
         * Adjustment for the paragraph: Left, Right, Center...
         */
        @NotNull
        private Adjustment adjustment = Adjustment.Left;
        /**
         * Indent of every line; leftIndentFirst is added to it only for the first line.
         */
        private double leftIndent;
        private double leftIndentFirst;
        private double rightIndent;
        private double beforeSpace;
        private double afterSpace;
        /**
         * Paragraph width; it serves as the line-break limit and derived formats keep it.
         */
        private final double width;
        /**
         * addTabulator keeps this array sorted by position.
         */
        private Tabulator[] tabulators;

        private static final char SEPARATOR = ',';

        /**
         * One tab stop, with its type, its position and, for decimal stops, the character to align
         * on.
         */
        public static final class Tabulator implements Comparable<Tabulator> {
            /**
             * Type letters as written in format descriptions: t, c, r and D.
             */
            private enum Type {
                Left('t'),
                Centered('c'),
                Right('r'),
                Decimal('D');

                private final char type;

                private static final Map<Character, Type> VALUE_MAP = new HashMap<>();

                static {
                    for (Type value : values()) {
                        VALUE_MAP.put(value.getType(), value);
                    }
                }

                Type(char type) {
                    this.type = type;
                }

                public char getType() {
                    return type;
                }

                public static @Nullable Type getType(char charType) {
                    return VALUE_MAP.get(charType);
                }
            }

            private final @NotNull Type type;

            private char decimalPointChar;

            private double position;

            Tabulator(@NotNull Type type) {
                this.type = type;
            }

            /**
             * Left stop at the given position, as used for the default stops in TabulatorBox.
             */
            Tabulator(double position) {
                this(Type.Left);
                this.position = position;
            }

            @NotNull Type getType() {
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
             * Orders by position only; type and decimal character do not affect sorting.
             */
            @Override
            public int compareTo(@NotNull Tabulator tabulator) {
                return Double.compare(this.position, tabulator.position);
            }

            /**
             * Position and type must match; the decimal character is compared only for decimal
             * stops, which matches hashCode.
             */
            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                if (o instanceof Tabulator) {
                    Tabulator otherTabulator = (Tabulator) o;
                    return (Double.compare(otherTabulator.position, this.position) == 0)
                            && ((this.type != Type.Decimal) || (this.decimalPointChar == otherTabulator.decimalPointChar))
                            && (this.type == otherTabulator.type);
                }
                return false;
            }

            @Override
            public int hashCode() {
                int result;
                long temp;
                result = type.hashCode();
                if (type == Type.Decimal) {
                    result = 31 * result + (int) decimalPointChar;
                }
                // Both zero values hash to 0, and the decimal character enters the hash only for
                // decimal stops, so equal stops always hash alike.
                temp = (position != 0.0d) ? Double.doubleToLongBits(position) : 0L;
                result = 31 * result + (int) (temp ^ (temp >>> 32));
                return result;
            }
        }

        /**
         * Paragraph adjustment, with the letter that follows 'q' in a format description.
         */
        public enum Adjustment {
            Center('c'),
            Left('l'),
            Right('r'),
            Block('j'),
            Distributed('d');

            private final char shortcut;

            private static final Map<Character, Adjustment> VALUE_MAP = new HashMap<>();

            static {
                for (Adjustment adjustment : values()) {
                    VALUE_MAP.put(adjustment.getShortcut(), adjustment);
                }
            }

            Adjustment(char shortcut) {
                this.shortcut = shortcut;
            }

            public char getShortcut() {
                return shortcut;
            }

            public static @Nullable Adjustment fromInternal(char type) {
                return VALUE_MAP.get(type);
            }

            /**
             * Falls back to defaultAdjust for unknown letters.
             */
            public static @NotNull Adjustment fromInternal(char type, @NotNull Adjustment defaultAdjust) {
                Adjustment result = fromInternal(type);
                return result != null ? result : defaultAdjust;
            }
        }

        /**
         * Base format: width only, left adjustment, no indents, no spaces and no tab stops.
         */
        public ParagraphFormat(double width) {
            this.width = width;
            this.tabulators = NO_TABULATORS;
        }

        /**
         * Derived format: copies every setting of basicFormat, then applies the entries of
         * formatDescription on top. The tab array stays shared until an entry replaces it.
         */
        public ParagraphFormat(@NotNull String formatDescription, @NotNull ParagraphFormat basicFormat, double mTextNominalHeight) {
            this.scaled = basicFormat.scaled;
            this.adjustment = basicFormat.adjustment;
            this.leftIndent = basicFormat.leftIndent;
            this.leftIndentFirst = basicFormat.leftIndentFirst;
            this.rightIndent = basicFormat.rightIndent;
            this.beforeSpace = basicFormat.beforeSpace;
            this.afterSpace = basicFormat.afterSpace;
            this.width = basicFormat.width;
            this.tabulators = basicFormat.tabulators;
            extractFormat(formatDescription, mTextNominalHeight);
        }

        /**
         * Parses comma-separated entries, each selected by its first letter. With a nominal height
         * of 2.5, "xi-1,l2,t4,8,qc" gives a first-line offset of -2.5, a left indent of 5, left
         * stops at 10 and 20 and centered adjustment, so the first line starts at 2.5.
         */
        private void extractFormat(@NotNull String formatDescription, double mTextNominalHeight) {
            if (formatDescription.isEmpty()) {
                return;
            }
            char c = formatDescription.charAt(0);
            if (c == 'x') {
                scaled = true;
                formatDescription = formatDescription.substring(1);
            }
            final double scaleFactor = scaled ? mTextNominalHeight : 1.0;
            // A trailing separator makes every entry end at a comma, so the indexOf inside the
            // loop always finds one; only the 'D' branch searches beyond it.
            formatDescription = formatDescription + SEPARATOR;
            // Inherited tab stops are dropped at the first tabulator entry of a description, so a
            // new list replaces the old one; further entries in the same description add to it.
            boolean tabulatorsAreInitialized = false;
            boolean rightIndentIsSet = false;
            while (!formatDescription.isEmpty()) {
                int endIndex = formatDescription.indexOf(SEPARATOR);
                c = formatDescription.charAt(0);
                switch (c) {
                    case 't':
                        // 'tz' clears all stops.
                        if ("z".equals(formatDescription.substring(1, endIndex))) {
                            tabulators = NO_TABULATORS;
                        } else {
                            if (!tabulatorsAreInitialized) {
                                tabulators = NO_TABULATORS;
                            }
                            tabulatorsAreInitialized = true;
                            addTabulator(Tabulator.Type.Left, formatDescription.substring(1, endIndex), scaleFactor);
                        }
                        break;
                    case 'l':
                        try {
                            leftIndent = scaleFactor * parseDouble(formatDescription.substring(1, endIndex));
                        } catch (NumberFormatException e) {
                            Debug.error(e);
                        }
                        break;
                    case 'i':
                        try {
                            leftIndentFirst = scaleFactor * parseDouble(formatDescription.substring(1, endIndex));
                        } catch (NumberFormatException e) {
                            Debug.error(e);
                        }
                        break;
                    case 'r':
                        // The first 'r' in a description is the right indent; any later 'r' is a
                        // right tab stop.
                        if (!rightIndentIsSet) {
                            rightIndentIsSet = true;
                            try {
                                rightIndent = scaleFactor * parseDouble(formatDescription.substring(1, endIndex));
                            } catch (NumberFormatException e) {
                                Debug.error(e);
                            }
                        } else {
                            if (!tabulatorsAreInitialized) {
                                tabulators = NO_TABULATORS;
                                tabulatorsAreInitialized = true;
                            }
                            addTabulator(Tabulator.Type.Right, formatDescription.substring(1, endIndex), scaleFactor);
                        }
                        break;
                    case 'c':
                        if (!tabulatorsAreInitialized) {
                            tabulators = NO_TABULATORS;
                            tabulatorsAreInitialized = true;
                        }
                        addTabulator(Tabulator.Type.Centered, formatDescription.substring(1, endIndex), scaleFactor);
                        break;
                    case 'D':
                        if (!tabulatorsAreInitialized) {
                            tabulators = NO_TABULATORS;
                            tabulatorsAreInitialized = true;
                        }
                        // The character after 'D' is the decimal point. When it is the comma
                        // itself, the entry ends at the next comma, so "D,,5" gives a decimal stop
                        // at 5 aligned on ','.
                        char decimalPointChar = formatDescription.charAt(1);
                        if (decimalPointChar == SEPARATOR) {
                            // The separator is the decimal point character, so the entry ends at the next one
                            endIndex = formatDescription.indexOf(SEPARATOR, endIndex + 1);
                            if (endIndex == -1) {
                                endIndex = formatDescription.length() - 1;
                            }
                        }
                        addTabulator(Tabulator.Type.Decimal, formatDescription.substring(2, endIndex), scaleFactor, decimalPointChar);
                        break;
                    case 'b':
                        try {
                            beforeSpace = scaleFactor * parseDouble(formatDescription.substring(1, endIndex));
                        } catch (NumberFormatException e) {
                            Debug.error(e);
                        }
                        break;
                    case 'a':
                        try {
                            afterSpace = scaleFactor * parseDouble(formatDescription.substring(1, endIndex));
                        } catch (NumberFormatException e) {
                            Debug.error(e);
                        }
                        break;
                    case 'q':
                        final String adjust = formatDescription.substring(1, endIndex);
                        // An empty letter is only logged; a longer one is logged and then, by
                        // falling through, its first letter is used.
                        switch (adjust.length()) {
                            case 0:
                                Debug.warn("Paragraph alignment indicator too short: %0", formatDescription);
                                break;
                            default:
                                Debug.warn("Paragraph alignment indicator too long: %0", formatDescription);
                            case 1:
                                Adjustment newAdjustment = Adjustment.fromInternal(adjust.charAt(0));
                                if (newAdjustment != null) {
                                    adjustment = newAdjustment;
                                } else {
                                    Debug.error("Unknown paragraph alignment: %0", formatDescription);
                                }
                                break;
                        }
                        break;
                    default:
                        // Further tabulator positions after a tabulator entry
                        if (tabulatorsAreInitialized && Character.isDigit(c)) {
                            addTabulator(Tabulator.Type.Left, formatDescription.substring(0, endIndex), scaleFactor);
                        } else {
                            Debug.warn("Unexpected paragraph format character '%0'", c);
                        }
                }

                // Drops the parsed entry together with its comma.
                formatDescription = formatDescription.substring(endIndex + 1);
            }
        }

        public double getWidth() {
            return width;
        }

        public double getLeftIndent() {
            return leftIndent;
        }

        /**
         * Returns the indent of the first line of a paragraph.
         *
         * @return the left indent plus the additional indent for the first line of a paragraph.
         */
        public double getLeftIndentFirst() {
            return leftIndent + leftIndentFirst;
        }

        public double getRightIndent() {
            return rightIndent;
        }

        public @NotNull Tabulator[] getTabulators() {
            return tabulators;
        }

        private void addTabulator(@NotNull Tabulator.Type type, @NotNull String positionString, double scaleFactor) {
            addTabulator(type, positionString, scaleFactor, '.');
        }

        /**
         * A leading t, c, r or D overrides the type given by the entry letter, so "c5" inside a
         * 't' entry gives a centered stop at 5. The new stop goes after all stops with an equal or
         * smaller position: [2, 6] plus 4 gives [2, 4, 6]. A position that does not parse is
         * logged and nothing is added.
         */
        private void addTabulator(@NotNull Tabulator.Type type, @NotNull String positionString, double scaleFactor, char decimalPointChar) {
            try {
                // An unknown letter is logged and left in the string, so the number parse then
                // fails and the stop is skipped.
                if (!Character.isDigit(positionString.charAt(0))) {
                    Tabulator.Type myType = Tabulator.Type.getType(positionString.charAt(0));
                    if (myType != null) {
                        type = myType;
                        positionString = positionString.substring(1);
                    } else {
                        Debug.error("Error when parsing tabulator position '%0': Cannot determine meaning!", positionString);
                    }
                }
                Tabulator add = new Tabulator(type);
                add.setPosition(scaleFactor * parseDouble(positionString));
                add.setDecimalPointChar(decimalPointChar);
                Tabulator[] newTabulators = new Tabulator[tabulators.length + 1];
                int pos = 0;
                while ((pos < tabulators.length) && (tabulators[pos].compareTo(add) <= 0)) {
                    newTabulators[pos] = tabulators[pos];
                    pos++;
                }
                newTabulators[pos] = add;
                System.arraycopy(tabulators, pos, newTabulators, pos + 1, tabulators.length - pos);
                tabulators = newTabulators;
            } catch (NumberFormatException e) {
                Debug.error("Error when parsing tabulator position '%0':\n%1", positionString, e);
            }
        }

        public @NotNull Adjustment getAdjustment() {
            return adjustment;
        }

        public void setAdjustment(@NotNull Adjustment adjustment) {
            this.adjustment = adjustment;
        }

        public double getBeforeSpace() {
            return beforeSpace;
        }

        public double getAfterSpace() {
            return afterSpace;
        }

        /**
         * Shallow copy: the tab array is shared, and addTabulator never changes an array in place.
         */
        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }

        /**
         * The scaled flag is not compared, so formats with equal values compare equal whether or
         * not they are scaled.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if ((o == null) || (getClass() != o.getClass())) {
                return false;
            }

            ParagraphFormat that = (ParagraphFormat) o;

            if (Double.compare(that.afterSpace, afterSpace) != 0) {
                return false;
            }
            if (adjustment != that.adjustment) {
                return false;
            }
            if (Double.compare(that.beforeSpace, beforeSpace) != 0) {
                return false;
            }
            if (Double.compare(that.leftIndent, leftIndent) != 0) {
                return false;
            }
            if (Double.compare(that.leftIndentFirst, leftIndentFirst) != 0) {
                return false;
            }
            if (Double.compare(that.rightIndent, rightIndent) != 0) {
                return false;
            }
            if (Double.compare(that.width, width) != 0) {
                return false;
            }
            if (!Arrays.equals(tabulators, that.tabulators)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result;
            long temp;
            result = adjustment.hashCode();
            temp = (leftIndent != 0.0d) ? Double.doubleToLongBits(leftIndent) : 0L;
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = (leftIndentFirst != 0.0d) ? Double.doubleToLongBits(leftIndentFirst) : 0L;
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = (rightIndent != 0.0d) ? Double.doubleToLongBits(rightIndent) : 0L;
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = (beforeSpace != 0.0d) ? Double.doubleToLongBits(beforeSpace) : 0L;
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = (afterSpace != 0.0d) ? Double.doubleToLongBits(afterSpace) : 0L;
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = (width != 0.0d) ? Double.doubleToLongBits(width) : 0L;
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            result = 31 * result + Arrays.hashCode(tabulators);
            return result;
        }
    }

    /**
     * An empty numeric argument counts as 0; anything else must parse with Double.parseDouble, or
     * its NumberFormatException reaches the caller.
     */
    private static double parseDouble(@NotNull String value) {
        if (value.isEmpty()) {
            return 0.0;
        }
        return Double.parseDouble(value);
    }

    /**
     * One line of a paragraph. It captures the metrics of the traits it was created with, as
     * fallbacks for lines without text, and records where it was laid out. In layout it moves the
     * cursor down by the line feed; unless spacing is Exact, it also makes room for content taller
     * than the font's ascent or lower than its descent.
     */
    private static class LineBox extends BoxGroup {
        private final boolean normalDistance;
        private final double lineSpacingFactor;
        private final double basicHeight;
        private final Vector2D basicAdvance;
        private final Bounds2D basicBounds;
        private final Vector2D basicAscent;
        private final Vector2D basicDescent;
        private final Vector2D basicLeading;

        private final Point2D position = new Point2D();

        /**
         * Metrics are computed once, from the traits at creation.
         */
        private LineBox(@NotNull ProtoText.Traits traits, @NotNull MultiLine mtext) {
            super(true, false, traits);
            // Effektives Line Spacing berechnen
            normalDistance = (mtext.getLineSpacing() == MultiLine.LineSpacing.Exact);
            lineSpacingFactor = mtext.getLineSpacingFactor();
            basicHeight = traits.getSize();
            basicAdvance = TextLayouter.getLineFeedAdvance(traits);
            basicBounds = TextLayouter.getLineBounds(traits);
            basicAscent = TextLayouter.getAscent(traits);
            basicDescent = TextLayouter.getDescent(traits);
            basicLeading = TextLayouter.getLeading(traits);
        }

        @Override
        public void layout(@NotNull Point2D cursor, double groupBoxHeight) {
            // Children are laid out on a copy, so they do not move the caller's cursor; this
            // method advances the cursor by the line feed itself. The line's own height replaces
            // the group height.
            super.layout(new Point2D(cursor), basicHeight);
            // position merken für spätere Zeichnung
            position.setFrom(cursor);
            // leading Check
            if (!normalDistance && !boxes.isEmpty()) {
                // Content that rises above the line position by more than the font ascent moves
                // the whole line down. With position y 0, content top at 3 and ascent 2, the
                // offset is -1, and both the line and the cursor move by -1.
                Bounds2D bounds = super.getBounds(WHITESPACE_IGNORE);
                if (bounds.isValid()) {
                    IVector2D directFontAscent = getDirectFontAscent();
                    if (directFontAscent != null) {
                        double thisAscent = bounds.getMaximalCorner().getY() - position.y;
                        double desiredAscent = directFontAscent.getY();
                        if (thisAscent > desiredAscent) {
                            double offset = desiredAscent - bounds.getMaximalCorner().getY() + position.y;
                            translate(0.0, offset);
                            cursor.add(0.0, offset);
                        }
                    }
                }
            }
            IVector2D fontLineFeedAdvance = getDirectLineFeedAdvance();
            if (fontLineFeedAdvance == null) {
                return;
            }
            // followingLeading Check
            if (!normalDistance && !boxes.isEmpty()) {
                // Content that reaches below the descent moves the cursor, not the line, so the
                // next line starts lower: with position y 0, bottom at -1.5 and descent 1, the
                // extra step is -0.5.
                Bounds2D bounds = super.getBounds(WHITESPACE_IGNORE);
                if (bounds.isValid()) {
                    IVector2D directFontDescent = getDirectFontDescent();
                    if (directFontDescent != null) {
                        double thisDescent = position.y - bounds.getMinimalCorner().getY();
                        //noinspection UnnecessaryLocalVariable
                        double desiredDescent = directFontDescent.getY();
                        if (thisDescent > desiredDescent) {
                            // Adjust by following leading
                            cursor.add(0.0, desiredDescent - position.y + bounds.getMinimalCorner().getY());
                        }
                    }
                }
            }
            // Line feed scaled by the MTEXT line spacing factor: with factor 1.5, an advance of 4
            // along y becomes 6.
            cursor.add(lineSpacingFactor * fontLineFeedAdvance.getX(), lineSpacingFactor * fontLineFeedAdvance.getY());
        }

        /**
         * An empty line still takes space: its bounds are the base line box from the origin to the
         * text size plus the line-feed advance point, moved to the recorded position.
         */
        @NotNull
        @Override
        public Bounds2D getBounds(@NotNull EnumBitMask<ProtoText.WhiteSpaceHandlingFlags> whiteSpaceHandlingFlags) {
            Bounds2D result = super.getBounds(whiteSpaceHandlingFlags);
            if (!result.isValid()) {
                BoundingBox2D bounds = new BoundingBox2D(basicBounds);
                // Advance auch mitnehmen!
                bounds.add(new Point2D(basicAdvance));
                // Position reinrechnen
                bounds.translate(position.x, position.y);
                result = bounds;
            }
            return result;
        }

        /**
         * Keeps the recorded position in step with the content.
         */
        @Override
        public void translate(double dx, double dy) {
            super.translate(dx, dy);
            position.add(dx, dy);
        }

        @Nullable
        @Override
        public IVector2D getDirectLineFeedAdvance() {
            // The children's largest line feed, or the one from the creation traits for lines
            // without text.
            Vector2D fontLineFeedAdvance = getLineFeedAdvance();
            IVector2D effectiveAdvance = (fontLineFeedAdvance == null) ? basicAdvance : fontLineFeedAdvance;
            return effectiveAdvance;
        }

        @Override
        public IVector2D getDirectFontAscent() {
            IVector2D fontAscent = getFontAscent();
            return (fontAscent != null) ? fontAscent : basicAscent;
        }

        @Override
        public IVector2D getDirectFontDescent() {
            IVector2D fontDescent = getFontDescent();
            return (fontDescent != null) ? fontDescent : basicDescent;
        }

        @Override
        public IVector2D getDirectLeading() {
            IVector2D fontLeading = getLeading();
            return (fontLeading != null) ? fontLeading : basicLeading;
        }

        /**
         * The copy keeps the line metrics and spacing settings but gets its own empty child list.
         */
        @Override
        protected BoxGroup createBrokenBoxGroup(boolean isFirst) {
            BoxGroup result = null;
            try {
                result = (BoxGroup) clone();
                result.boxes = new LinkedList<Box>();
            } catch (CloneNotSupportedException e) {
                Debug.error(e);
            }
            return result;
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    /**
     * Leaf box around one ProtoText. It is the only box whose text can be broken inside, split
     * into words for block spacing, or stretched per character.
     */
    static class ProtoTextBox extends BasicBox {

        private static final String SPACE = " ";
        @NotNull
        private final ProtoText protoText;

        /**
         * Space width factor from block adjustment; null until spreadDimension is called, and
         * (1,1) means unchanged.
         */
        private IVector2D spread;

        ProtoTextBox(@NotNull ProtoText protoText) {
            this.protoText = protoText;
        }

        @NotNull
        public Bounds2D getBounds(@NotNull EnumBitMask<ProtoText.WhiteSpaceHandlingFlags> whiteSpaceHandlingFlags) {
            return protoText.getBounds(whiteSpaceHandlingFlags);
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

        /**
         * Lets ProtoText.breakLine choose the split; a null first part means the text cannot be
         * broken within newWidth.
         */
        @Override
        @Nullable
        public Pair<Box> breakBefore(double newWidth, boolean isFirst) {
            ProtoText[] splits = protoText.breakLine(newWidth, isFirst);
            return (splits[0] != null) ? new Pair<Box>(new ProtoTextBox(splits[0]), new ProtoTextBox(splits[1])) : null;
        }

        @Nullable
        @Override
        public IPoint2D getPositionOf(char chr) {
            // Finds the x midpoint of the character by measuring, from the chunk's start, the text
            // up to it without it and with it. A prefix ending at 4 and text with the character
            // ending at 6 give 5. When the text runs towards smaller x, the minimum edges are used
            // instead. The y coordinate is always 0.
            int position = protoText.getText().indexOf(chr);
            if (position >= 0) {
                // Boxes of the text before and including the character
                IPoint2D startPos = protoText.getStartPosition();
                ProtoText beforeChar = new ProtoText(protoText.getText().substring(0, position), protoText.getTraits());
                beforeChar.translate(startPos.getX(), startPos.getY());
                ProtoText charIncluded = new ProtoText(protoText.getText().substring(0, position + 1), protoText.getTraits());
                charIncluded.translate(startPos.getX(), startPos.getY());
                BoundingBox3D bb3DBefore = beforeChar.getBoundingBox(WHITESPACE_INCLUDE_ALL);
                BoundingBox3D bb3D = charIncluded.getBoundingBox(WHITESPACE_INCLUDE_ALL);

                if (bb3DBefore.isValid() && bb3D.isValid()) {
                    boolean evenLeftFill = (bb3DBefore.getCenter().getX() < bb3D.getCenter().getX());
                    return new Point2D(evenLeftFill ? 0.5 * (bb3D.getMaximalCorner().getX() + bb3DBefore.getMaximalCorner().getX()) : 0.5 * (bb3D.getMinimalCorner().getX() + bb3DBefore.getMinimalCorner().getX()), 0.0);
                }
            }
            return null;
        }

        /**
         * Moves the text so its start lies on the cursor, then advances the cursor by the text's
         * advance.
         */
        @Override
        public void layout(@NotNull Point2D cursor, double mtextHeight) {
            IPoint2D startPos = protoText.getStartPosition();
            protoText.translate(cursor.x - startPos.getX(), cursor.y - startPos.getY());
            cursor.add(protoText.getAdvance());
        }

        /**
         * Total advance of the spaces: "a b c" with a space advance of 0.5 gives 1.0.
         */
        @Override
        public @NotNull IVector2D getSpreadableDimension() {
            int count = 0;
            String s = protoText.getText();
            for (int i = s.length() - 1; i >= 0; i--) {
                if (s.charAt(i) == ' ') {
                    count++;
                }
            }
            return (count > 0) ? new Vector2D(ProtoText.getAdvance(SPACE, protoText.getTraits()).mult(count)) : IVector2D.ZERO;
        }

        @Override
        public void spreadDimension(@NotNull IVector2D spread) {
            this.spread = spread;
        }

        /**
         * Adds extra as extra space per character in the traits, along y for vertical text. On the
         * last part the trailing character is left out of the count, so 8 extra over 5 characters
         * gives 2 each.
         */
        @Override
        public void distributeDimension(@NotNull IVector2D extra, boolean lastPart) {
            ProtoText.Traits traits = protoText.getTraits();
            int noOfIntermediateChars = protoText.getText().length();
            if (lastPart) {
                noOfIntermediateChars--; // Never append last character, which is trailing whitespace
            }
            if (noOfIntermediateChars > 0) {
                traits.setExtraSpace(traits.isVertical() ? extra.getY() / noOfIntermediateChars : extra.getX() / noOfIntermediateChars);
            }
        }

        @Override
        public int getDistributableCharCount() {
            return protoText.getText().length();
        }

        /**
         * With a spread other than (1,1), the text is emitted again as separate words, and each
         * space moves the next word by the space advance times the factor. "ab cd" with a space
         * advance of (0.5,0) and a factor of (2,1) places "cd" 1.0 after the end of "ab". Runs of
         * spaces add one step each.
         */
        @Override
        public void collectProtoTexts(@NotNull Collection<ProtoText> protoTexts) {
            if ((spread != null) && ((spread.getX() != 1.0) || (spread.getY() != 1.0))) {
                IVector2D spacePitch = ProtoText.getAdvance(SPACE, protoText.getTraits());
                ImmutableVector2D spreadOffset = new ImmutableVector2D(spacePitch.getX() * spread.getX(), spacePitch.getY() * spread.getY());
                Point2D wordOrigin = new Point2D(protoText.getStartPosition());
                String s = protoText.getText();
                int length = s.length();
                StringBuilder accumulator = new StringBuilder();
                char chr;
                for (int i = 0; i < length; i++) {
                    chr = s.charAt(i);
                    if (chr == ' ') {
                        if (accumulator.length() > 0) {
                            ProtoText myProtoText = new ProtoText(accumulator.toString(), protoText.getTraits());
                            accumulator.setLength(0);
                            myProtoText.setPosition(wordOrigin.x, wordOrigin.y);
                            protoTexts.add(myProtoText);
                            wordOrigin.add(myProtoText.getAdvance());
                        }
                        wordOrigin.add(spreadOffset);
                    } else {
                        accumulator.append(chr);
                    }
                }
                if (accumulator.length() > 0) {
                    ProtoText myProtoText = new ProtoText(accumulator.toString(), protoText.getTraits());
                    myProtoText.setPosition(wordOrigin.x, wordOrigin.y);
                    protoTexts.add(myProtoText);
                }
            } else {
                protoTexts.add(protoText);
            }
        }

        @Nullable
        @Override
        public IVector2D getDirectLineFeedAdvance() {
            // Metrics come from this text's traits, so a larger size within a line raises the
            // line's maximum.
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

        public @NotNull ProtoText getProtoText() {
            return protoText;
        }
    }

    /**
     * Stacked text from \S: numerator and denominator placed one above the other or diagonally,
     * with an optional fraction bar. The stack moves as one unit and is never broken.
     */
    private static class StackBox extends BasicBox {

        private static class InvalidDescriptionException extends Exception {
            private static final long serialVersionUID = -6724328888471780764L;

            private InvalidDescriptionException(String message) {
                super(message);
            }
        }

        /**
         * Marks that no stack separator was found; it is also the alignment character of stacks
         * other than decimal ones.
         */
        private static final char NO_STACK_TYPE = 0;
        /**
         * '/' is a horizontal fraction with a bar, '#' a diagonal fraction, '^' a tolerance stack
         * without a bar, and '~' a decimal-aligned stack without a bar.
         */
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
        private final Vector2D advance;
        private final char alignmentChar;

        // Factors relative to the text size
        private final static double FRACTION_MINIFICATION_FACTOR = 0.7;
        // Gradient for fraction bars, 90° is vertical, 45° is a gradient of 1.0
        private final static double DIAGONAL_FRACTION_BAR_GRADIENT = 1.5;
        /**
         * Multiples of the text size giving the bar height and the baseline offsets for horizontal
         * stacks.
         */
        private final static double HORIZONTAL_FRACTION_BAR_POSITION = 0.7142857142857143;
        private final static double HORIZONTAL_FRACTION_GAP = 0.16666666666666666;
        private final static double HORIZONTAL_NUMERATOR_BASE = 0.8809523809523809;
        private final static double HORIZONTAL_DENOMINATOR_BASE = -0.45238095238095233;

        /**
         * Baseline offsets for diagonal fractions; the diagonal bar also rises twice the numerator
         * offset.
         */
        private final static double DIAGONAL_NUMERATOR_BASE = 0.7142857142857143;
        private final static double DIAGONAL_DENOMINATOR_BASE = -0.2857142857142857;


        /**
         * Both parts use the caller's traits; a separate Traits object built from them is kept for
         * drawing the bar.
         */
        private StackBox(@NotNull String stackText, @NotNull ProtoText.Traits traits) throws InvalidDescriptionException {
            this.verticalAlignment = traits.getVerticalAlignment();
            this.size = traits.getSize();
            this.advance = TextLayouter.getLineFeedAdvance(traits);
            String[] split = split(stackText);
            this.type = split[2].charAt(0);
            numerator = new ProtoTextBox(new ProtoText(split[0], traits));
            denominator = new ProtoTextBox(new ProtoText(split[1], traits));
            if (split.length == 4) {
                alignmentChar = split[3].charAt(0);
            } else {
                alignmentChar = NO_STACK_TYPE;
            }
            // Traits kopieren
            this.traits = new ProtoText.Traits(traits);
        }

        /**
         * Splits at the first separator character: "1/2" gives ["1", "2", "/"]. For '~' the next
         * character is the alignment character and the rest is the denominator, so "12.5~.3.75"
         * gives ["12.5", "3.75", "~", "."]. Throws when there is no separator or '~' is the last
         * character.
         */
        @NotNull
        private static String[] split(@NotNull String stackText) throws InvalidDescriptionException {

            int i = 0;
            char type = NO_STACK_TYPE;
            while ((i < stackText.length()) && (type == NO_STACK_TYPE)) {
                switch (stackText.charAt(i)) {
                    case '#':
                    case '/':
                    case '^':
                    case '~':
                        type = stackText.charAt(i);
                        break;
                }
                i++;
            }
            // The loop increments past the separator, so this steps back to its index.
            i--;
            if (type == NO_STACK_TYPE) {
                throw new InvalidDescriptionException("Not a valid description: " + stackText);
            }
            String numerator = stackText.substring(0, i);
           // Decimal stack must have the alignment
            if (type == STACK_TYPE_DECIMAL) {
                if (i == stackText.length() - 1) {
                    throw new InvalidDescriptionException("Not a valid description: " + stackText);
                }
                String denominator = stackText.substring(i + 2);
                final char alignmentChar = stackText.charAt(i + 1);
                return new String[]{numerator, denominator, Character.toString(type), Character.toString(alignmentChar)};
            } else {
                String denominator = stackText.substring(i + 1);
                return new String[]{numerator, denominator, Character.toString(type)};
            }
        }

        @Override
        public @NotNull Bounds2D getBounds(@NotNull EnumBitMask<ProtoText.WhiteSpaceHandlingFlags> whiteSpaceHandlingFlags) {
            // Empty parts are left out. With only one part present, the result is a zero-height
            // line across its width, at the denominator's top or the numerator's bottom, the side
            // that faces the missing part.
            final EnumBitMask<ProtoText.WhiteSpaceHandlingFlags> whiteSpaceStuff = whiteSpaceHandlingFlags.set(ProtoText.WhiteSpaceHandlingFlags.IgnoreEmpty);
            Bounds2D denominatorBounds = denominator.getBounds(whiteSpaceStuff);
            Bounds2D numeratorBounds = numerator.getBounds(whiteSpaceStuff);
            if (denominatorBounds.isValid() && numeratorBounds.isValid()) {
                BoundingBox2D bounds = new BoundingBox2D();
                bounds.add(denominatorBounds);
                bounds.add(numeratorBounds);
                return bounds;
            } else if (denominatorBounds.isValid() || numeratorBounds.isValid()) {
                double y;
                Bounds2D validBounds;
                if (denominatorBounds.isValid()) {
                    y = denominatorBounds.getMaximalCorner().getY();
                    validBounds = denominatorBounds;
                } else {
                    y = numeratorBounds.getMinimalCorner().getY();
                    validBounds = numeratorBounds;
                }
                BoundingBox2D bounds = new BoundingBox2D();
                bounds.add(validBounds.getMinimalCorner().getX(), y);
                bounds.add(validBounds.getMaximalCorner().getX(), y);
                return bounds;
            }
            return Bounds2D.INVALID;
        }

        /**
         * Width of the wider part, whitespace ignored; an empty part counts as 0.
         */
        @Override
        public @NotNull IVector2D getAdvance() {
            Bounds2D numeratorBounds = numerator.getBounds(WHITESPACE_IGNORE);
            Bounds2D denominatorBounds = denominator.getBounds(WHITESPACE_IGNORE);
            double advance = Math.max(numeratorBounds.isValid() ? (numeratorBounds.getMaximalCorner().getX() - numeratorBounds.getMinimalCorner().getX()) : 0, denominatorBounds.isValid() ? (denominatorBounds.getMaximalCorner().getX() - denominatorBounds.getMinimalCorner().getX()) : 0);
            return new Vector2D(advance, 0.0);
        }

        @Override
        public void translate(double dx, double dy) {
            numerator.translate(dx, dy);
            denominator.translate(dx, dy);
            if (fractionBar != null) {
                fractionBar.translate(dx, dy);
            }
        }

        @Nullable
        @Override
        public Pair<Box> breakBefore(double newWidth, boolean isFirst) {
            return null;
        }

        @Nullable
        @Override
        public IPoint2D getPositionOf(char chr) {
            return null;
        }

        /**
         * Lays each part out from its own origin to measure it, so each offset ends at that part's
         * advance. It then shifts the parts into stack position, adds the bar, moves the whole
         * stack to the cursor and advances the cursor.
         */
        @Override
        public void layout(@NotNull Point2D cursor, double groupBoxHeight) {
            Point2D denominatorOffset = new Point2D();
            Point2D numeratorOffset = new Point2D();
            denominator.layout(denominatorOffset, size);
            numerator.layout(numeratorOffset, size);
            TextLayouter.getLineFeedAdvance(numerator.getProtoText().getTraits());
            switch (type) {
                case STACK_TYPE_DIAGONAL_FRACTION:
                    // Diagonal: the denominator starts where the numerator's advance ends and is
                    // lowered, and the numerator is raised.
                    denominator.translate(numeratorOffset.x, DIAGONAL_DENOMINATOR_BASE * size);
                    numerator.translate(0, DIAGONAL_NUMERATOR_BASE * size);
                    break;
                case STACK_TYPE_TOLERANCE:
                case STACK_TYPE_DECIMAL:
                case STACK_TYPE_HORIZONTAL_FRACTION:
                    numerator.translate(0, HORIZONTAL_NUMERATOR_BASE * size);
                    denominator.translate(0, HORIZONTAL_DENOMINATOR_BASE * size);
                    // Decimal stacks move both parts by half the distance between their alignment
                    // characters: at x 3 and 1 the difference is 2, so both characters end at 2.
                    if (type == STACK_TYPE_DECIMAL) {
                        IPoint2D denominatorAlignmentPos = denominator.getPositionOf(alignmentChar);
                        IPoint2D numeratorAlignmentPos = numerator.getPositionOf(alignmentChar);
                        if ((denominatorAlignmentPos != null) && (numeratorAlignmentPos != null)) {
                            double xDiff = numeratorAlignmentPos.getX() - denominatorAlignmentPos.getX();
                            denominator.translate(xDiff / 2, 0);
                            numerator.translate(-xDiff / 2, 0);
                        }

                    }
                    break;
            }

            VariableBounds3D numeratorBounds = new BoundingBox3D(numerator.getBounds(Box.WHITESPACE_IGNORE));
            VariableBounds3D denominatorBounds = new BoundingBox3D(denominator.getBounds(Box.WHITESPACE_IGNORE));
            switch (type) {
                case STACK_TYPE_DIAGONAL_FRACTION:
                    {
                        // The bar is centered at half the sum of the numerator's right edge and
                        // its advance. It rises 2 × barHalfHeight while covering 2 × barHalfHeight
                        // / DIAGONAL_FRACTION_BAR_GRADIENT in x.
                        double barCenterX = numeratorBounds.isValid() ? 0.5 * (numeratorBounds.getMaximalCorner().getX() + numeratorOffset.getX()) : 0.0;
                        double barHalfHeight = DIAGONAL_NUMERATOR_BASE * size;
                        double extraX = barHalfHeight / DIAGONAL_FRACTION_BAR_GRADIENT;
                        fractionBar = new ProtoText("", traits);
                        fractionBar.addLine(new Line2D.Double(barCenterX - extraX, 0.0, barCenterX + extraX, 2.0 * barHalfHeight));
                        break;
                    }
                case STACK_TYPE_HORIZONTAL_FRACTION:
                    // Try to center numerator and denominator
                    if (denominatorBounds.isValid() && numeratorBounds.isValid()) {
                        // The part with the smaller center is shifted so both centers match, and
                        // the bounds copies move with it for the bar calculation.
                        double numeratorCenterX = numeratorBounds.getCenter().getX();
                        double denominatorCenterX = denominatorBounds.getCenter().getX();
                        if (denominatorCenterX > numeratorCenterX) {
                            // Move numerator
                            numerator.translate(denominatorCenterX - numeratorCenterX, 0);
                            numeratorBounds.translate(denominatorCenterX - numeratorCenterX, 0, 0);
                        } else {
                            // Move denominator
                            denominator.translate(numeratorCenterX - denominatorCenterX, 0);
                            denominatorBounds.translate(numeratorCenterX - denominatorCenterX, 0, 0);
                        }
                    }
                    // The bar runs from x 0 to the right edge of whichever part reaches further,
                    // at HORIZONTAL_FRACTION_BAR_POSITION times the size.
                    if (numeratorBounds.isValid() || denominatorBounds.isValid()) {
                        double fractionBarEndX = numeratorBounds.isValid() ? numeratorBounds.getMaximalCorner().getX() : 0;
                        if (denominatorBounds.isValid()) {
                            fractionBarEndX = Math.max(fractionBarEndX, denominatorBounds.getMaximalCorner().getX());
                        }
                        this.fractionBar = new ProtoText("", traits);
                        double posy = HORIZONTAL_FRACTION_BAR_POSITION * size;
                        fractionBar.addLine(new Line2D.Double(0.0, posy, fractionBarEndX, posy));
                    }
                    break;
                default:
                    this.fractionBar = null;
            }
            // Cursor advance: the larger of each part's advance plus its left edge.
            Vector2D offset = new Vector2D(Math.max(numeratorOffset.getX() + (numeratorBounds.isValid() ? numeratorBounds.getMinimalCorner().getX() : 0),
                    denominatorOffset.getX() + (denominatorBounds.isValid() ? denominatorBounds.getMinimalCorner().getX() : 0)), 0.0);
            translate(cursor.x, cursor.y);
            cursor.add(offset);
        }

        @Override
        public void collectProtoTexts(@NotNull Collection<ProtoText> result) {
            numerator.collectProtoTexts(result);
            if (fractionBar != null) {
                result.add(fractionBar);
            }
            denominator.collectProtoTexts(result);
        }

        @Override
        public int getDistributableCharCount() {
            // Stacks can be spaced, but not in parts, so they are treated monolithic
            return 1;
        }
    }

    /**
     * Group for the content that follows a tab in a line. At layout it picks the next tab stop
     * beyond the cursor and sets tabWidth so the content lands at that stop according to the
     * stop's type. It then advances the cursor by tabWidth and lays out the content after it.
     */
    private static class TabulatorBox extends BoxGroup {
        private final ParagraphFormat format;
        private double tabWidth;
        private ParagraphFormat.Tabulator tabulator;
        /**
         * Step between the default stops used beyond the explicit ones.
         */
        private final double defaultTabWidth;

        private final Point2D position = new Point2D();

        /**
         * Alignment code 0 makes this a bottom-aligned horizontal group.
         */
        private TabulatorBox(ParagraphFormat format, ProtoText.Traits traits) {
            super(true, false, 0);
            this.format = format;
            // Default tab width: four times the text size
            defaultTabWidth = 4 * traits.getSize();
        }

        /**
         * Index i runs over the explicit stops and then over default stops at (i + 1) ×
         * defaultTabWidth, stopping at the first position beyond the cursor plus a tolerance. With
         * no explicit stops and a default step of 10, a cursor at 12 skips 10 and picks 20, giving
         * a left tab width of 8. Negative widths become 0.
         */
        private ParagraphFormat.Tabulator calculateTabWidth(Point2D cursor) {
            tabWidth = 0.0;
            double positionX = cursor.x;
            ParagraphFormat.Tabulator[] tabulators = format.getTabulators();
            try {
                int i = 0;
                // Small tolerance relative to the paragraph width
                final double epsilon = 1e-6 * format.getWidth();
                while (((i < tabulators.length) ? tabulators[i].getPosition() : (i + 1) * defaultTabWidth) <= (positionX + epsilon)) {
                    i++;
                }
                ParagraphFormat.Tabulator tabulator = (i < tabulators.length) ? tabulators[i] : new ParagraphFormat.Tabulator((i + 1) * defaultTabWidth);
                switch (tabulator.getType()) {
                    case Left:
                        tabWidth = tabulator.getPosition() - positionX;
                        break;
                    // Right and centered stops use the content's bounds as they are before this
                    // layout pass moves the children.
                    case Right:
                        // Contents up to the next tabulator align at the right at the tabulator position
                        Bounds2D bounds = super.getBounds(WHITESPACE_IGNORE);
                        double rightPos = bounds.isValid() ? bounds.getMaximalCorner().getX() : 0;
                        tabWidth = tabulator.getPosition() - positionX - rightPos;
                        break;
                    case Centered:
                        // All contents of the line up to and not including the next tabulator must be centered around the desired format position
                        Bounds2D betweenTabBounds = super.getBounds(WHITESPACE_IGNORE);
                        double centerPos = betweenTabBounds.isValid() ? betweenTabBounds.getCenter().getX() : 0;
                        tabWidth = tabulator.getPosition() - positionX - centerPos;
                        break;
                    // Decimal stops put the decimal character on the stop; without that character
                    // they act like left stops.
                    case Decimal:
                        IPoint2D decimalPointPosition = getPositionOf(tabulator.getDecimalPointChar());
                        if (decimalPointPosition == null) {
                            // If no decimal point character is there, proceed as with left alignment
                            tabWidth = tabulator.getPosition() - positionX;
                        } else {
                            tabWidth = tabulator.getPosition() - decimalPointPosition.getX() - positionX;
                        }
                }
                if (tabWidth < 0.0) {
                    tabWidth = 0.0;
                }
                return tabulator;
            } catch (ArrayIndexOutOfBoundsException e) {
                Debug.error(e);
            }
            return null;
        }

        /**
         * Content bounds moved by the tab width; with the AtStart flag the tab's start point is
         * added, so leading tab space counts.
         */
        @NotNull
        @Override
        public Bounds2D getBounds(@NotNull EnumBitMask<ProtoText.WhiteSpaceHandlingFlags> whiteSpaceHandlingFlags) {
            BoundingBox2D betweenTabBounds = new BoundingBox2D(super.getBounds(whiteSpaceHandlingFlags));
            betweenTabBounds.translate(tabWidth, 0.0);
            if (whiteSpaceHandlingFlags.isSet(ProtoText.WhiteSpaceHandlingFlags.AtStart)) {
                betweenTabBounds.add(position);
            }
            return betweenTabBounds;
        }

        /**
         * The advance is the tab gap alone, without the content.
         */
        @Override
        public @NotNull IVector2D getAdvance() {
            return new Vector2D(tabWidth, 0.0);
        }

        @Override
        protected BoxGroup createBrokenBoxGroup(boolean isFirst) {
            // The first part keeps the tabulator, the second part is a plain group
            BoxGroup result;
            // The first part keeps the format, the tab width and the chosen stop, with an empty
            // child list of its own.
            if (isFirst) {
                try {
                    result = (BoxGroup) clone();
                    result.boxes = new LinkedList<Box>();
                } catch (CloneNotSupportedException e) {
                    Debug.error(e);
                    result = null;
                }
            } else {
                result = super.createBrokenBoxGroup(false);
            }
            return result;
        }

        /**
         * A width below the tab gap cannot be met by breaking the content, and right or centered
         * stops keep their content together. Otherwise the content is broken with the width
         * reduced by the gap; for decimal stops, a break whose first part is narrower than the
         * decimal character's x is refused. Before the first layout no stop is chosen and the
         * plain group rule applies.
         */
        @Nullable
        @Override
        public Pair<Box> breakBefore(double newWidth, boolean isFirst) {
            if (newWidth < tabWidth) {
                // Would break in tabulator already
                return null;
            }
            if (tabulator != null) {
                ParagraphFormat.Tabulator.Type type = tabulator.type;
                if ((type == ParagraphFormat.Tabulator.Type.Right) || (type == ParagraphFormat.Tabulator.Type.Centered)) {
                    // Right or centered tabulators are not broken
                    return null;
                }
                newWidth -= tabWidth;
                double threshold = 0.0;
                if (type == ParagraphFormat.Tabulator.Type.Decimal) {
                    IPoint2D decimalPos = getPositionOf(tabulator.getDecimalPointChar());
                    if (decimalPos != null) {
                        threshold = decimalPos.getX();
                    }
                }
                return super.breakBefore(newWidth, threshold, isFirst);
            } else {
                return super.breakBefore(newWidth, isFirst);
            }
        }

        /**
         * The order matters: the start is recorded and the tab computed from the cursor before the
         * content is laid out after the gap.
         */
        @Override
        public void layout(@NotNull Point2D cursor, double groupBoxHeight) {
            position.setFrom(cursor);
            tabulator = calculateTabWidth(cursor);
            cursor.add(tabWidth, 0);
            super.layout(cursor, groupBoxHeight);
        }

        /**
         * Only the content's metrics are reported; unlike LineBox there is no fallback, so an
         * empty tab group reports null.
         */
        @Nullable
        @Override
        public IVector2D getDirectLineFeedAdvance() {
            return getLineFeedAdvance();
        }

        @Override
        public IVector2D getDirectFontAscent() {
            return getFontAscent();
        }

        @Override
        public IVector2D getDirectFontDescent() {
            return getFontDescent();
        }

        @Override
        public IVector2D getDirectLeading() {
            return getLeading();
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    /**
     * Vertical stack of a paragraph's lines. During parsing, boxes go into the current line or tab
     * group. Layout places each line at its indent, breaks lines wider than the paragraph width,
     * and applies the paragraph adjustment line by line.
     */
    private static class ParagraphBox extends BoxGroup {

        /**
         * Alignment adder from the adjustment: Center gives center alignment, Right gives top
         * alignment, and everything else gives bottom alignment.
         */
        static BoxAdder getAligner(ParagraphFormat format) {
            switch (format.getAdjustment()) {
                case Center:
                    return CENTER_ALIGNER;
                case Right:
                    return TOP_ALIGNER;
                default:
                    return BOTTOM_ALIGNER;
            }
        }

        /**
         * Replaced by setFormat when a \p code appears; layout reads the format held at that time
         * for every line of the paragraph.
         */
        private ParagraphFormat format;
        /**
         * Line that receives new boxes; null after a line feed until the next content arrives.
         */
        private LineBox lineBox;
        /**
         * Set by a tab: later boxes go into this group until the next line feed.
         */
        private BoxGroup tabBox;
        private final MultiLine mtext;
        private final ProtoText.Traits traits;

        /**
         * Constructs a new paragraph box, which stacks its lines vertically.
         *
         * @param format the paragraph format
         * @param traits the ProtoText traits
         * @param mtext  the MTEXT object, which contains the base parameters
         */
        private ParagraphBox(@NotNull ParagraphFormat format, @NotNull ProtoText.Traits traits, @NotNull MultiLine mtext) {
            super(VERTICAL, APPENDER, getAligner(format));
            this.format = format;
            this.mtext = mtext;
            this.traits = traits;
        }

        /**
         * Boxes go into the current tab group if there is one, else into the current line, which
         * is created with the first box's traits.
         */
        public void addBox(@NotNull ProtoText.Traits traits, @NotNull Box box) {
            if (tabBox != null) {
                tabBox.addBox(box);
            } else {
                if (lineBox == null) {
                    super.addBox(lineBox = createLineBox(traits));
                }
                lineBox.addBox(box);
            }
        }

        private LineBox createLineBox(@NotNull ProtoText.Traits traits) {
            return new LineBox(traits, mtext);
        }

        /**
         * A line feed on an empty line still adds a line, so blank lines take space; the next box
         * then starts a new line.
         */
        public void addLineFeed(@NotNull ProtoText.Traits traits) {
            if (lineBox == null) {
                super.addBox(createLineBox(traits));
            }
            lineBox = null;
            tabBox = null;
        }

        /**
         * The tab group is added to the current line and becomes the target for what follows; a
         * second tab starts a new group in the same line.
         */
        public void addTabulator(@NotNull ProtoText.Traits traits) {
            tabBox = new TabulatorBox(format, traits);
            if (lineBox == null) {
                addBox(lineBox = createLineBox(traits));
            }
            lineBox.addBox(tabBox);
        }


        /**
         * Guarantees at least one line, so an empty paragraph still has a height from its traits.
         */
        public void endParagraph() {
            if (boxes.isEmpty()) {
                boxes.add(createLineBox(traits));
            }
        }

        /**
         * Lays out the lines from top to bottom. With width 20, right indent 2 and cursor x 0, the
         * right limit is 18, and a first-line indent of 3 leaves 15 for the first line. Lines
         * break only when width divided by the group height exceeds WIDTH_USAGE_RATIO, so a width
         * of 0 never breaks.
         */
        @Override
        public void layout(@NotNull Point2D cursor, double groupBoxHeight) {
            // The space before moves the cursor down first; the space after is added at the end.
            cursor.add(0, -format.getBeforeSpace());
            boolean willBreak = (format.getWidth() / groupBoxHeight) > WIDTH_USAGE_RATIO;
            // Absolute x of the right limit shared by all lines; 0 when lines do not break.
            double firstBoxWidth = willBreak ? format.getWidth() - format.getRightIndent() + cursor.x : 0;
            boolean isFirst = true;
            // Tells the line breaker that it stands at the start of the paragraph or of a line
            // made by a break; cleared once a line fits unbroken.
            boolean accountForFirstLetters = true;
            Point2D tempPoint = new Point2D();
            double boxWidth;
            for (ListIterator<Box> i = boxes.listIterator(); i.hasNext(); ) {
                if (isFirst) {
                    isFirst = false;
                    // Only the paragraph's very first line uses the first-line indent; lines made
                    // by breaks use the normal indent.
                    boxWidth = cursor.x + format.getLeftIndentFirst();
                } else {
                    boxWidth = cursor.x + format.getLeftIndent();
                }
                tempPoint.setFrom(boxWidth, cursor.y);
                // Start of this line, kept to measure how far the layout moved the cursor and to
                // lay out again or align from it.
                Point2D firstLineOffset = new Point2D(tempPoint);
                Box box = i.next();
                box.layout(tempPoint, groupBoxHeight);
                Bounds2D bounds = box.getBounds(ParagraphBox.WHITESPACE_INCLUDE_START);
                if (bounds.isValid()) {
                    // Each box has the same start position, so the width here is the left-to-right extensions
                    if (willBreak && ((bounds.getMaximalCorner().getX() - bounds.getMinimalCorner().getX()) > (firstBoxWidth - boxWidth))) {
                        // The line is replaced by its first part, the rest is inserted after it,
                        // and the iterator steps back so the rest is laid out next as its own
                        // line.
                        Pair<Box> boxes = box.breakBefore(firstBoxWidth - boxWidth, accountForFirstLetters);
                        if (boxes != null) {
                            box = boxes.first;
                            i.set(box);
                            bounds = box.getBounds(ParagraphBox.WHITESPACE_INCLUDE_START);
                            i.add(boxes.second);
                            // Continue with the second part
                            i.previous();
                            accountForFirstLetters = true;
                        }
                    } else {
                        accountForFirstLetters = false;
                    }
                    // This box will not break any more. Align text
                    switch (format.getAdjustment()) {
                        case Block:
                            // All lines up to the last one are extended to the right
                            // The last line remains unchanged.
                            if (i.hasNext()) {
                                // Block adjustment widens the spaces so the line ends at the
                                // limit. With 3 units of space width, a line ending at 17 and a
                                // limit of 20, the factor is (3 + 20 - 17) / 3 = 2, and the line
                                // is then laid out again from its start.
                                IVector2D spreadableDimension = box.getSpreadableDimension();
                                double units = spreadableDimension.getX();
                                if (units > 0) {
                                    // Spread
                                    Vector2D offset = new Vector2D((units + firstBoxWidth - bounds.getMaximalCorner().getX()) / units, 0.0);
                                    box.spreadDimension(offset);
                                    tempPoint.setFrom(firstLineOffset);
                                    // Layout again with correct spread width
                                    box.layout(tempPoint, groupBoxHeight);
                                }
                            }
                            break;
                        case Distributed:
                            // Distribute the remaining width over the characters
                            box.distributeDimension(new Vector2D(firstBoxWidth - getWidth(bounds), 0), true);
                            break;
                        case Left:
                            // Left, Center and Right shift the line so its left edge sits at the
                            // line start, its middle halfway between start and limit, or its right
                            // edge at the limit; with start 2 and limit 18, a centered line's
                            // middle goes to 10.
                            box.translate(firstLineOffset.x - bounds.getMinimalCorner().getX(), 0);
                            break;
                        case Center:
                            box.translate(0.5 * (firstBoxWidth + firstLineOffset.x) - bounds.getCenter().getX(), 0);
                            break;
                        case Right:
                            box.translate(firstBoxWidth - bounds.getMaximalCorner().getX(), 0);
                            break;
                    }
                }
                // The cursor follows only the movement the line's layout made, its line feed,
                // because each line restarts at the indent.
                cursor.add(tempPoint.minus(firstLineOffset));
            }
            cursor.add(0, -format.getAfterSpace());
        }

        /**
         * Paragraph bounds extend by the space before above the lines and by the space after below
         * them.
         */
        @Override
        public @NotNull
        Bounds2D getBounds(@NotNull EnumBitMask<ProtoText.WhiteSpaceHandlingFlags> whiteSpaceHandlingFlags) {
            Bounds2D childBounds = super.getBounds(whiteSpaceHandlingFlags);
            BoundingBox2D bounds = new BoundingBox2D(childBounds);
            if (bounds.isValid()) {
                bounds.add(bounds.getMaximalCorner().plus(new Vector2D(0.0, format.getBeforeSpace())));
                bounds.add(bounds.getMinimalCorner().plus(new Vector2D(0.0, -format.getAfterSpace())));
            }
            return bounds;
        }

        public ParagraphFormat getFormat() {
            return format;
        }

        public void setFormat(ParagraphFormat format) {
            this.format = format;
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    /**
     * Callbacks from parseMText for the structure codes: \P, \p, tab, line feed and the end of the
     * text.
     */
    interface ParagraphHandler {
        @NotNull
        BoxGroup newParagraph(@NotNull ProtoText.Traits traits, @NotNull StringBuilder currentString, @NotNull MultiLine mtext);

        void newFormat(@NotNull String formatDescription, double mTextNominalHeight);

        void addTabulator(@NotNull ProtoText.Traits traits);

        void addLineFeed(@NotNull ProtoText.Traits traits);

        void end();
    }

    /**
     * Builds the sequence of paragraphs of one MTEXT inside the outermost group and keeps the
     * format that new paragraphs take over.
     */
    static class MTextParagraphHandler implements ParagraphHandler {
        @NotNull
        private final BoxGroup outermost;
        @NotNull
        private ParagraphBox currentParagraph;
        @NotNull
        private ParagraphFormat currentFormat;

        MTextParagraphHandler(@NotNull BoxGroup outermost, @NotNull ParagraphBox currentParagraph) {
            this.outermost = outermost;
            this.currentParagraph = currentParagraph;
            this.currentFormat = currentParagraph.getFormat();
        }

        /**
         * The pending text belongs to the paragraph being closed, so it is flushed there before
         * the new paragraph, with the current format, is added and returned.
         */
        @Override
        public @NotNull BoxGroup newParagraph(@NotNull ProtoText.Traits traits, @NotNull StringBuilder currentString, @NotNull MultiLine mtext) {
            currentParagraph.addTextBox(traits, currentString);
            currentParagraph.endParagraph();
            currentParagraph = new ParagraphBox(currentFormat, traits, mtext);
            outermost.addBox(currentParagraph);
            return currentParagraph;
        }

        /**
         * A format code derives a new format from the current one and applies it to the running
         * paragraph and to all that follow.
         */
        @Override
        public void newFormat(@NotNull String formatDescription, double mTextNominalHeight) {
            currentFormat = new ParagraphFormat(formatDescription, currentFormat, mTextNominalHeight);
            currentParagraph.setFormat(currentFormat);
        }

        @Override
        public void addTabulator(@NotNull ProtoText.Traits traits) {
            currentParagraph.addTabulator(traits);
        }

        @Override
        public void addLineFeed(@NotNull ProtoText.Traits traits) {
            currentParagraph.addLineFeed(traits);
        }

        @Override
        public void end() {
            currentParagraph.endParagraph();
        }
    }

    /**
     * Base line box from the origin to the text size, along x for vertical text and along y
     * otherwise.
     */
    private static Bounds2D getLineBounds(@NotNull ProtoText.Traits traits) {
        BoundingBox2D bb = new BoundingBox2D();
        bb.add(new Point2D());
        if (traits.isVertical()) {
            bb.add(new Point2D(traits.getSize(), 0.0));
        } else {
            bb.add(new Point2D(0.0, traits.getSize()));
        }
        return bb;
    }

    /**
     * The metric helpers put the font value on x for vertical text and on y for horizontal text,
     * at the trait size.
     */
    private static Vector2D getLeading(@NotNull ProtoText.Traits traits) {
        AcFont font = traits.getFont();
        return traits.isVertical() ? new Vector2D(font.getLeading(traits.getSize()), 0.0) : new Vector2D(0.0, font.getLeading(traits.getSize()));
    }

    private static Vector2D getAscent(@NotNull ProtoText.Traits traits) {
        AcFont font = traits.getFont();
        return traits.isVertical() ? new Vector2D(font.getAscent(traits.getSize()), 0.0) : new Vector2D(0.0, font.getAscent(traits.getSize()));
    }

    private static Vector2D getDescent(@NotNull ProtoText.Traits traits) {
        AcFont font = traits.getFont();
        return traits.isVertical() ? new Vector2D(font.getDescent(traits.getSize()), 0.0) : new Vector2D(0.0, font.getDescent(traits.getSize()));
    }

    /**
     * Line feed from the font's vertical advance at the trait size, oriented in the same way.
     */
    private static Vector2D getLineFeedAdvance(@NotNull ProtoText.Traits traits) {
        AcFont font = traits.getFont();
        return traits.isVertical() ? new Vector2D(font.getVerticalAdvance(traits.getSize()), 0.0) : new Vector2D(0.0, font.getVerticalAdvance(traits.getSize()));
    }

    /**
     * Width of valid bounds, otherwise 0.
     */
    private static double getWidth(@NotNull Bounds2D bounds) {
        return bounds.isValid() ? bounds.getMaximalCorner().getX() - bounds.getMinimalCorner().getX() : 0.0;
    }

    /**
     * Lays out an MTEXT entity. It chooses the flow direction, parses the extended text into
     * paragraphs inside an outer group, and lays everything out from the origin with the nominal
     * height. It then collects the chunks and moves them by the attachment offsets. Null is
     * returned when the style font is missing.
     */
    public static @Nullable ProtoText[] getProtoTextChunks(@NotNull MText mtext, @Nullable AcFontLoadListener loadListener) {

        final AcTextStyle mTextStyle = mtext.getBasicStyle();
        final AcFont font = mTextStyle.getFont();
        if (font == null) {
            return null;
        }
        boolean vertical = false;
        // ByStyle defers to the text style; LeftToRight keeps horizontal flow and TopToBottom
        // makes it vertical.
        switch (mtext.getFlowDirection()) {
            case LeftToRight:
                vertical = false;
                break;
            case TopToBottom:
                vertical = true;
                break;
            case ByStyle:
                vertical = mTextStyle.isVertical();
                break;
        }
        ProtoText.Traits traits = new ProtoText.Traits(font, mtext.getNominalHeight(), mtext.getDrawColor());
        traits.setVertical(vertical);
        traits.setAspectRatio(mTextStyle.getAspect());

        // Initial paragraph format from the reference rectangle width and the attachment
        ParagraphFormat initialFormat = new ParagraphFormat(mtext.getEffectiveReferenceRectangleWidth());
        // The attachment's adjustment becomes the starting adjustment of the paragraphs, until a
        // \p code overrides it.
        AcMText.Attachment attachment = mtext.getAttachmentPosition();
        initialFormat.setAdjustment(attachment.getAdjustment());
        // Paragraph internal BoxGroup ("paragraph box") is horizontal if this box is not vertical
        BoxGroup mostOuterGroup = new BoxGroup(!vertical, false, traits);
        ParagraphBox currentParagraph = new ParagraphBox(initialFormat, traits, mtext);
        mostOuterGroup.addBox(currentParagraph);
        MTextParagraphHandler paragraphHandler = new MTextParagraphHandler(mostOuterGroup, currentParagraph);
        parseMText(currentParagraph, new StringCharacterIterator(mtext.getExtendedText()), mtext, traits, font, paragraphHandler, loadListener);
        // Layout has to come before measuring bounds and collecting chunks, because it positions
        // every chunk.
        mostOuterGroup.layout(new Point2D(0.0, 0.0), mtext.getNominalHeight());
        EnumBitMask<ProtoText.WhiteSpaceHandlingFlags> whiteSpaceFlags = ProtoText.WHITESPACE_INCLUDE_ALL;
        // Center attachment measures without whitespace; the other attachments include it.
        if (attachment.getAdjustment() == ParagraphFormat.Adjustment.Center) {
            whiteSpaceFlags = ProtoText.WHITESPACE_IGNORE;
        }
        Bounds2D bounds = mostOuterGroup.getBounds(whiteSpaceFlags);
        Collection<ProtoText> results = new LinkedList<ProtoText>();
        mostOuterGroup.collectProtoTexts(results);
        // Translate mtext by its attachment point
        if (bounds.isValid()) {
            // The x offset comes from the reference width and the y offset from the measured
            // bounds; nothing moves when both are zero.
            double xOffset = attachment.getHorizontalOffset(mtext.getEffectiveReferenceRectangleWidth());
            double yOffset = attachment.getVerticalOffset(bounds);
            if ((xOffset != 0) || (yOffset != 0)) {
                for (ProtoText protoText : results) {
                    protoText.translate(xOffset, yOffset);
                }
            }
        }
        return results.toArray(EMPTY_PROTOTEXT_ARRAY);
    }

    public static @NotNull String getSimplifiedTextFromMText(@NotNull AcCodePage codePage, @NotNull String mtext) {
        StringBuilder result = new StringBuilder();

        StringCharacterIterator i = new StringCharacterIterator(mtext);
        boolean escape = false;
        boolean lastCaret = false;
        for (char c = i.first(); c != StringCharacterIterator.DONE; c = i.next()) {
            if (escape) {
                escape = false;
                switch (c) {
                    case '\\':
                    case '^':
                    case '{':
                    case '}':
                        // Escaped special characters
                        result.append(c);
                        break;
                    case 'L':
                    case 'l':
                    case 'O':
                    case 'o':
                    case 'K':
                    case 'k':
                        // Lining settings are ignored
                        break;
                    // Arguments are consumed with the same character sets as in parseMText, so the
                    // text after them is read from the same place; for \C and \c only unsigned
                    // digits are taken here.
                    case 'H':
                        // Height change
                        readArgument(i, FLOAT_REL_CHARS);
                        break;
                    case 'Q':
                        readArgument(i, FLOAT_REL_CHARS);
                        break;
                    case 'T':
                        // Character spacing
                        readArgument(i, FLOAT_REL_CHARS);
                        break;
                    case 'W':
                        // Aspect ratio change
                        readArgument(i, FLOAT_REL_CHARS);
                        break;
                    case 'F':
                    case 'f':
                        readArgument(i, null, false);
                        break;
                    case 'C':
                    case 'c':
                        readArgument(i, "0123456789");
                        break;
                    case 'U':
                    case 'u':
                        result.append(getUnicodeChar(i));
                        break;
                    case 'M':
                        result.append(getSurrogateUnicodeCharacters(i));
                        break;
                    case 'A':
                        // Alignment Vertical
                        readArgument(i, "012456789");
                        break;
                    case 'p':
                        // Absatzformat
                        readArgument(i);
                        break;
                    case 'P':
                        result.append(' ');
                        break;
                    case '~':
                        result.append('\u00a0');
                        break;
                    // \S1/2; yields "12"; a description without a separator is kept as it is.
                    case 'S':
                        // Stack chunk
                        String stackDescription = readArgument(i);
                        try {
                            String[] subStrings = StackBox.split(stackDescription);
                            result.append(subStrings[0]);
                            result.append(subStrings[1]);
                        } catch (StackBox.InvalidDescriptionException e) {
                            result.append(stackDescription);
                        }
                        break;
                    default:
                        Debug.warn("Unknown escape selector for MTEXT escape: \\" + c);
                        result.append("\\").append(c);
                }
            } else if (c == '%') {
                char next = i.next();
                if (next != '%') {
                    result.append('%');
                    i.previous();
                    continue;
                }
                next = i.next();
                switch (next) {
                    case 'C':
                    case 'c':
                        result.append('\u2205');
                        break;
                    case 'D':
                    case 'd':
                        result.append('\u00b0');
                        break;
                    case 'P':
                    case 'p':
                        result.append('\u00b1');
                        break;
                    case 'O':
                    case 'o':
                        // Overline on/off
                        break;
                    case 'U':
                    case 'u':
                        // Underline on/off
                        break;
                    case '%':
                        result.append('%');
                        break;
                    default:
                        if ((next >= '0') && (next <= '9')) {
                            // Max 3 digits
                            int digits = 3;
                            char value = (char) (next - '0');
                            next = i.next();
                            while ((next >= '0') && (next <= '9') && (--digits > 0)) {
                                value = (char) (10 * value + (next - '0'));
                                next = i.next();
                            }
                            result.append(Unicode.byteToChar((byte) value, codePage.getMapper()));
                        }
                        // Move back!
                        i.previous();
                }
            } else {
                if (lastCaret) {
                    lastCaret = false;
                    switch (c) {
                        case 'I':
                        case 'J':
                            result.append(' ');
                            break;
                        default:
                            Debug.warn("Unexpected sequence '^%0' in MTEXT", Character.toString(c));
                            result.append('^').append(c);
                            break;
                    }
                    continue;
                }
                if (c == '^') {
                    lastCaret = true;
                    continue;
                }
                switch (c) {
                    case '\\':
                        escape = true;
                        break;
                    // Unescaped braces only group formatting and are dropped.
                    case '{':
                    case '}':
                        // Grouping is ignored
                        break;
                    default:
                        result.append(c);
                }
            }
        }
        return result.toString();
    }

    /**
     * Strip escape sequences from a simple text.
     *
     * @param codePage   the code page from which the characters in the text should be taken
     * @param simpleText the simple text
     * @return a simplified string, containing UNICODE characters and special AutoCad characters without escape
     */
    public static @NotNull String getSimplifiedTextFromSimpleText(@NotNull AcCodePage codePage, @NotNull String simpleText) {
        // The backslash codes accepted here are \\, \U and \M; after any other character the
        // backslash and that character both stay in the output.
        StringBuilder result = new StringBuilder(simpleText.length());

        StringCharacterIterator i = new StringCharacterIterator(simpleText);
        for (char c = i.first(); c != StringCharacterIterator.DONE; c = i.next()) {
            // %% codes work as in getProtoTexts; lining toggles have no textual form and are
            // dropped.
            if (c == '%') {
                char next = i.next();
                if (next != '%') {
                    result.append('%');
                    i.previous();
                    continue;
                }
                next = i.next();
                switch (next) {
                    case 'C':
                    case 'c':
                        result.append('\u2205');
                        break;
                    case 'D':
                    case 'd':
                        result.append('\u00b0');
                        break;
                    case 'P':
                    case 'p':
                        result.append('\u00b1');
                        break;
                    case 'O':
                    case 'o':
                        // Overline on/off
                        break;
                    case 'U':
                    case 'u':
                        // Underline on/off
                        break;
                    case '%':
                        result.append('%');
                        break;
                    default:
                        if ((next >= '0') && (next <= '9')) {
                            // Max 3 digits
                            int digits = 3;
                            char value = (char) (next - '0');
                            next = i.next();
                            while ((next >= '0') && (next <= '9') && (--digits > 0)) {
                                value = (char) (10 * value + (next - '0'));
                                next = i.next();
                            }
                            result.append(Unicode.byteToChar((byte) value, codePage.getMapper()));
                        }
                        // Move back!
                        i.previous();
                }
            } else if (c == '\\') {
                char next = i.next();
                switch (next) {
                    case '\\':
                        result.append(next);
                        break;
                    case 'U':
                        result.append(getUnicodeChar(i));
                        break;
                    case 'M':
                        result.append(getSurrogateUnicodeCharacters(i));
                        break;
                    default:
                        result.append('\\');
                        i.previous();
                }
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Collapses each run of whitespace, as Character.isWhitespace defines it, into one space and
     * keeps a single one at the start or end: "a \t\n b" becomes "a b".
     */
    @NotNull
    public static String combineWhiteSpace(@NotNull String in) {
        StringBuilder result = new StringBuilder(in.length());
        StringCharacterIterator i = new StringCharacterIterator(in);
        boolean previousIsBlank = false;
        for (char c = i.first(); c != StringCharacterIterator.DONE; c = i.next()) {
            if (Character.isWhitespace(c)) {
                if (!previousIsBlank) {
                    // Collapse sequences of blanks
                    previousIsBlank = true;
                    result.append(' ');
                }
            } else {
                previousIsBlank = false;
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Reads an argument of any characters up to ';'; with no character set this variant never
     * returns null.
     */
    @Nullable
    private static String readArgument(@NotNull StringCharacterIterator iterator) {
        return readArgument(iterator, null);
    }

    @Nullable
    private static String readArgument(@NotNull StringCharacterIterator iterator, @Nullable String allowedChars) {
        return readArgument(iterator, allowedChars, true);
    }

    /**
     * Reads the argument after the current position up to ';', which is consumed, or to the end.
     * With allowEscapes a backslash ends it and is put back. With allowedChars, the first
     * character outside the set is put back and ends it, and null is returned if nothing was read.
     * "\H2.5x;" gives "2.5x" with the ';' consumed, "\H2abc" gives "2" and leaves 'a', and "\Habc"
     * gives null.
     */
    @Nullable
    private static String readArgument(@NotNull StringCharacterIterator iterator, @Nullable String allowedChars, boolean allowEscapes) {
        char c;
        StringBuilder result = new StringBuilder();
        while (((c = iterator.next()) != StringCharacterIterator.DONE) && (c != ';')) {
            if (allowEscapes && (c == '\\')) {
                iterator.previous();
                break;
            }
            if (allowedChars == null) {
                result.append(c);
            } else {
                if (allowedChars.indexOf(c) >= 0) {
                    result.append(c);
                } else {
                    iterator.previous(); // Put back wrong character
                    if (result.length() == 0) {
                        return null;
                    }
                    break;
                }
            }
        }
        return result.toString();
    }

    /**
     * Parses the ACI number and replaces values outside 0 to 256 by 256; the text is flushed only
     * when the colour actually changes.
     */
    private static void changeAciColor(@NotNull String c, @NotNull ProtoText.Traits traits, @NotNull BoxGroup protoTextBox, @NotNull StringBuilder currentString) {
        short colorValue = Short.parseShort(c);
        // 256 is the ACI value for "by layer"
        if ((colorValue < 0) || (colorValue > 256)) {
            colorValue = 256;
        }
        AcColor textColor = AcColor.getAcColor(colorValue);
        if (!textColor.equals(traits.getColor())) {
            protoTextBox.addTextBox(traits, currentString);
            traits.setColor(textColor);
        }
    }

    /**
     * Looks the number up as a colour shortcut first; otherwise it is taken as RGB with the alpha
     * byte forced to fully opaque.
     */
    private static void changeRgbColor(@NotNull String c, @NotNull ProtoText.Traits traits, @NotNull BoxGroup protoTextBox, @NotNull StringBuilder currentString) {
        long argb = Long.parseLong(c);
        AcColor textColor = AcColor.fromShortcut((int) argb);
        if (textColor == null) {
            textColor = AcColor.fromArgbColor((int) (0xFF000000L | argb));
        }
        if (!textColor.equals(traits.getColor())) {
            protoTextBox.addTextBox(traits, currentString);
            traits.setColor(textColor);
        }
    }

    /**
     * A trailing x makes the value a factor on the current size, so 2x with size 2.5 gives 5; an
     * empty value or a bare x changes nothing.
     */
    private static void changeSize(@NotNull String c, @NotNull ProtoText.Traits traits, @NotNull BoxGroup protoTextBox, @NotNull StringBuilder currentString) {
        boolean relative = false;
        char lastChar = c.isEmpty() ? 0 : c.charAt(c.length() - 1);
        if ((lastChar == 'x') || (lastChar == 'X')) {
            c = c.substring(0, c.length() - 1);
            relative = true;
        }
        if (c.isEmpty()) {
            return;
        }
        double newSize = parseDouble(c);
        if (relative) {
            newSize *= traits.getSize();
        }
        if (newSize != traits.getSize()) {
            protoTextBox.addTextBox(traits, currentString);
            traits.setSize(newSize);
        }
    }
}
