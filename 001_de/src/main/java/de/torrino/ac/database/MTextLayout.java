/*
 * Turns drawing text into arrays of positioned Glyph runs, strips or decodes its inline codes into
 * plain strings, and builds the transform that places laid-out text. The core is processEscapes, a
 * single pass over the characters. It keeps one current CharacterFormat, a stack of saved formats
 * for braces, and a buffer of pending text. Before each format change it flushes the pending text
 * into the current TextSequence, so buffered text keeps the format it was typed under. layoutMText
 * and layoutTableCells drive that parser through a LayoutVisitor. layoutString and layoutText use
 * the smaller layoutRuns, which only handles %% codes and a few backslash escapes.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.ac.fonts.FontFormatType;
import de.torrino.ac.fonts.FontSource;
import de.torrino.ac.fonts.TextFont;
import de.torrino.util.debug.Debug;

import java.awt.geom.Line2D;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.regex.Pattern;

import unnamed.Angle;
import unnamed.Point2;
import unnamed.Vec3;
import unnamed.Transform3D;
import unnamed.BoundingBox;
import unnamed.BoundingBox2D;
import unnamed.BoundingBoxImpl;
import unnamed.Clip;
import unnamed.Box2D;
import unnamed.EnumFlags;
import unnamed.AwtPoint2D;
import unnamed.Vector2D;
import unnamed.Point3;
import unnamed.Settings;
import unnamed.Transforms;
import unnamed.Vector3;

/**
 * Holds only static members; all state lives in the arguments and locals of each call, so nothing
 * is shared between layouts.
 */
public class MTextLayout {

    /**
     * Read once when the class loads, from the "mtext.width.ratio" setting, with 0.1 as the
     * fallback.
     */
    static final double widthRatio = Settings.getDouble("mtext.width.ratio", 0.1);
    /**
     * Splits a font escape argument into the face name and its '|'-separated modifiers.
     */
    private static final Pattern barPattern = Pattern.compile("\\|");

    /**
     * Returns the font's line spacing at the format's height, along x when the format uses fixed
     * spacing and along y otherwise.
     */
    static Vector2D ascentOffset(CharacterFormat ts) {
        TextFont        font = ts.getFont();

        return ts.isFixedSpacing() ? new Vector2D( font.getLineSpacing(ts.getHeight()), 0)
                                   : new Vector2D(0,  font.getLineSpacing(ts.getHeight()));
    }

    /**
     * Returns the font's character spacing at the format's height, along x for fixed spacing and
     * along y otherwise.
     */
    static Vector2D descentOffset(CharacterFormat ts) {
        TextFont        font = ts.getFont();

        return ts.isFixedSpacing() ? new Vector2D( font.getCharSpacing(ts.getHeight()), 0)
                                   : new Vector2D(0,  font.getCharSpacing(ts.getHeight()));
    }

    /**
     * Returns the font's descent at the format's height, along x for fixed spacing and along y
     * otherwise.
     */
    static Vector2D widthOffset( final CharacterFormat ts) {
        TextFont font = ts.getFont();
        return ts.isFixedSpacing()                                ?
                new Vector2D(font.getDescent(ts.getHeight()), 0) :
                new Vector2D(0, font.getDescent(ts.getHeight()));
    }

    /**
     * Returns the font's ascent at the format's height, along x for fixed spacing and along y
     * otherwise.
     */
    static Vector2D heightOffset( final CharacterFormat ts) {
        TextFont font = ts.getFont();
        return ts.isFixedSpacing()                              ?
                new Vector2D(font.getAscent(ts.getHeight()), 0) :
                new Vector2D(0, font.getAscent(ts.getHeight()));
    }

    /**
     * Builds a box from the origin to one text height, along x for fixed spacing and along y
     * otherwise, e.g. height 2.5 gives (0,0)-(0,2.5) for normal spacing.
     */
    static Box2D buildLineSegment(CharacterFormat ts) {
        BoundingBox2D       bb = new BoundingBox2D();

        bb.addPoint(new AwtPoint2D());
        if (ts.isFixedSpacing()) {
            bb.addPoint(new AwtPoint2D(ts.getHeight(), 0));
        } else {
            bb.addPoint(new AwtPoint2D(0, ts.getHeight()));
        }

        return bb;
    }

    /**
     * An open box counts as zero width rather than using its min and max corners.
     */
    private static double extentOf( final Box2D r) {
        return r.isClosed() ? r.getMax().getX() - r.getMin().getX() : 0.0;
    }

    /**
     * Returned for empty input, so callers get a zero-length array instead of null; null is kept
     * to mean "no font".
     */
    private static final Glyph[] emptyLines = new Glyph[0];

    /**
     * Parses the text's escapes into a root sequence, scales it to the text height, and measures
     * it. It then shifts every glyph by the attachment point's offsets. Returns null when the
     * style has no font.
     */
    public static Glyph[] layoutMText(MTextSource mText, FontSource fc) {
        final TextStyle         ts = mText.getTextMetrics();
        final TextFont          font = ts.getFont();
        // Null and an empty array mean different things to callers: null means the font could not
        // be resolved.
        if (font == null) {
            return null;
        }

        boolean                 trueVertical = false;
        // The drawing direction picks vertical layout; ByStyle defers to the text style, and any
        // other value leaves it horizontal.
        switch (mText.getDrawingDirection()) {
            case LeftToRight:
                trueVertical = false;
                break;
            case TopToBottom:
                trueVertical = true;
                break;
            case ByStyle:
                trueVertical = ts.isVertical();
                break;
            default:
                break;
        }
        // This format object is mutated in place by the escape parser, so it is created fresh for
        // each call.
        CharacterFormat              textStyle = new CharacterFormat(font, mText.getTextHeight(), mText.getColor());
        textStyle.setFixedSpacing(trueVertical);
        textStyle.setAspectRatio(ts.getAspectRatio());

        // The reference rectangle width becomes the paragraph width, which the horizontal
        // alignment is applied within.
        final ParagraphFormat   paragraphFormat = new ParagraphFormat(mText.getReferenceRectangleWidth());
        final AttachmentPoint   alignment = mText.getAttachmentPosition();
        paragraphFormat.setAlignment(alignment.getHorizontalAlignment());

        // The first flag is the inverse of trueVertical. The root paragraph is added before
        // parsing so that text flushed before any \P lands in it.
        final TextSequence      rootSequence = new TextSequence(!trueVertical, false, textStyle);
        final TextParagraph     rootLine = new TextParagraph(paragraphFormat, textStyle, mText);
        rootSequence.addSegment(rootLine);
        // The ShapeBuilder receives the paragraph, tab, line-end and bullet events from
        // processEscapes.
        final ShapeBuilder      sb = new ShapeBuilder(rootSequence, rootLine);

        // Uses the field-aware text, so field values are parsed for codes like the rest of the
        // contents.
        processEscapes(rootLine, new StringCharacterIterator(mText.getFieldAwareText()), mText, textStyle, font, sb, fc);
        // Scaling happens after parsing so that every segment, including ones added by \P or \S,
        // is scaled to the text height.
        rootSequence.applyScale(new AwtPoint2D(0, 0), mText.getTextHeight());

        // Centered text is measured with the default break options; every other alignment measures
        // both ends of each run.
        final EnumFlags<BreakRule> flags = alignment.getHorizontalAlignment() == ParagraphAlignment.Center ? Glyph.defaultOptions : Glyph.bothEnds;
        final Box2D  rootShape = rootSequence.getLayout(flags);
        final Collection<Glyph> glyphs = new LinkedList<Glyph>();
        rootSequence.collectGlyphs(glyphs);

        // An open shape (nothing measured) leaves glyphs where the layout put them.
        if (rootShape.isClosed()) {
            // The horizontal offset depends only on the reference width, while the vertical one
            // depends on the measured shape's extent.
            final double    dx = alignment.horizontalOffset(mText.getReferenceRectangleWidth());
            final double    dy = alignment.verticalOffset(rootShape);
            // Skips the pass over all glyphs when there is nothing to shift.
            if (dx != 0 || dy != 0) {
                for (Glyph w : glyphs) {
                    w.addOffset(dx, dy);
                }
            }
        }


        return glyphs.toArray(new Glyph[glyphs.size()]);
    }

    /**
     * Walks the string once. Escape selectors mutate the current format after flushing pending
     * text, and plain characters go to sb2. It ends by flushing and calling sb.finish(). Both lb
     * and ts are reassigned during the walk: \P switches to the sequence returned by the visitor,
     * and '}' restores a saved format. Any argument reader used below advances sci past its
     * argument, so the loop's next() resumes after it.
     */
    private  static void processEscapes(TextSequence lb, final StringCharacterIterator sci,
                                                final TextLayoutSettings mText, CharacterFormat ts, TextFont f, final LayoutVisitor sb,
                                                final FontSource fontSource) {
        // Each '{' pushes a copy of the current format. The stack starts holding the root format
        // object itself, so once all copies are popped, one further unmatched '}' still pops it.
        // Only braces after that become literal text.
        final Stack<CharacterFormat>    styleStack = new Stack<CharacterFormat>();
        boolean isEscaped = false;
        styleStack.push(ts);
        StringBuilder     sb2 = new StringBuilder();


        // Escape state carries across iterations: a backslash sets isEscaped, and the following
        // character is read as the selector.
        for (char c = sci.first(); c != CharacterIterator.DONE; c = sci.next()) {
            if (isEscaped) {
                isEscaped = false;
                String  arg;
                switch (c) {
                    // Escaped control characters become literal text without any format change.
                    case '\\':
                    case '^':
                    case '{':
                    case '}':
                        sb2.append(c);
                        break;

                    // Hands the pending text to the visitor, which ends the paragraph; the
                    // sequence it returns receives all later text.
                    case 'P':
                        lb = sb.layoutText(ts, sb2, mText);
                        break;

                    // An empty argument resets to 0. A null argument, when the first character is
                    // not allowed, leaves the alignment unchanged and the character is read as
                    // normal text.
                    case 'A':
                        arg = readUntilAny(sci, "012456789");
                        if (arg != null) {
                            final int   a = arg.isEmpty() ? 0 : Integer.parseInt(arg);
                            if (a != ts.getVerticalAlignment()) {
                                lb.flushText(ts, sb2);
                                ts.setVerticalAlignment(a);
                            }
                        }
                        break;

                    // An empty argument maps to index 256. setColorIndex then clamps anything
                    // outside 0..256 to 256, e.g. "\C-5;" also gives 256.
                    case 'C': {
                        final String  sa = readUntilAny(sci, "-+0123456789");
                        if (sa != null) {
                            setColorIndex(sa.isEmpty() ? "256" : sa, ts, lb, sb2);
                        }
                        break;
                    }
                    // Unlike \C, a missing or empty argument still applies a colour, built from
                    // the raw value 0.
                    case 'c': {
                        final String  sa = readUntilAny(sci, "-+0123456789");
                        setTrueColor(sa == null || sa.isEmpty() ? "0" : sa, ts, lb, sb2);
                        break;
                    }
                    // Reads everything up to ';' or the end, backslashes included. An empty name
                    // reverts to the base font f.
                    case 'F':
                    case 'f': {
                        final String  sa = readToken(sci, null, false);
                        if (sa != null) {
                            TextFont favorite;

                            if (sa.isEmpty()) {
                                favorite = f;
                            } else {
                                // E.g. "Name|b1|i0|c0|p34" keeps "Name|b1|i0". The c and p
                                // modifiers are logged and dropped. Unknown modifiers are logged
                                // but still appended, and empty pieces from "||" are skipped.
                                final String[]          tokens = barPattern.split(sa);
                                final StringBuilder     sa2 = new StringBuilder(tokens[0]);
                                for (int i = 1; i < tokens.length; ++i) {
                                    if (!tokens[i].isEmpty()) {
                                        switch (tokens[i].charAt(0)) {
                                            case 'b':
                                            case 'i':
                                                break;
                                            case 'c':
                                                Debug.warn("MTEXT codepage setting ignored: %0", tokens[i]);
                                                continue;
                                            case 'p':
                                                Debug.warn("MTEXT pitch and family ignored: %0", tokens[i]);
                                                continue;
                                            default:
                                                Debug.warn("MTEXT: Unknown font modifier: %0", tokens[i]);
                                        }

                                        sa2.append("|").append(tokens[i]);
                                    }
                                }
                                // A name the drawing cannot resolve falls back to the base font
                                // instead of leaving the font unset.
                                favorite = mText.getDrawing().getFont(sa2.toString(), fontSource);
                                if (favorite == null) {
                                    favorite = f;
                                }
                            }
                            // Flushing only on a real change avoids splitting runs when the same
                            // font is selected again.
                            if (!favorite.equals(ts.getFont())) {
                                lb.flushText(ts, sb2);
                                ts.setFont(favorite);
                            }
                        }
                        break;
                    }

                    // A trailing x scales the current height, e.g. "\H0.5x;" at height 4 gives 2.
                    // An empty argument leaves the height alone.
                    case 'H': { // \H0.9x;   Text Height
                        final String  sa = readUntilAny(sci, "-0123456789.xX");
                        if (sa != null) {
                            setTextHeight(sa, ts, lb, sb2);
                        }
                        break;
                    }

                    // Only the selector character is consumed; no format change or flush happens.
                    case 'K': // start strike-through mode
                    case 'k': // end strike-through mode
                        break; // ... don't have strike-through mode

                    // Acts only when bit 0 of the format flags is clear: it flushes, then calls
                    // setItalic(true). The \l case below reverses it under the opposite test.
                    case 'L': // start underline mode
                        if ((ts.getFlags() & 1) == 0) {
                            lb.flushText(ts, sb2);
                            ts.setItalic(true);
                        }
                        break;

                    // Five hex characters are tried first, then four; a value above 0xFFFF is
                    // appended as a surrogate pair.
                    case 'M': // \M+1234;      hex code point
                        sb2.append(readHexCodePoint(sci));
                        break;

                    // Acts only when bit 1 of the format flags is clear: it flushes, then calls
                    // setUnderline(true). The \o case below reverses it.
                    case 'O': // start overline mode
                        if ((ts.getFlags() & 2) == 0) {
                            lb.flushText(ts, sb2);
                            ts.setUnderline(true);
                        }
                        break;

                    // The argument is in degrees; an empty one resets the slant to zero.
                    case 'Q': {  // \Q45;           Slant angle
                        final String  sa = readUntilAny(sci, "-0123456789.");
                        if (sa != null) {
                            final Angle  angle = sa.isEmpty() ? Angle.ZERO_DEGREES : Angle.fromDegrees(parseLength(sa));
                            if (!angle.equals(ts.getSlantAngle())) {
                                lb.flushText(ts, sb2);
                                ts.setSlantAngle(angle);
                            }
                        }
                        break;
                    }

                    // Pending text is flushed before the stacked pair so it keeps its place before
                    // the pair. The argument runs up to ';' or the next backslash.
                    case 'S': // \SH#TOL;        stacked
                        lb.flushText(ts, sb2);
                        arg = readUntilTerminator(sci);
                        if (arg != null) {
                            // If the description cannot be parsed, the error is logged and the raw
                            // argument is kept as ordinary text instead of being lost.
                            try {
                                lb.addSegmentWithLayout(ts, new MarkedPairElement(arg, ts));
                            } catch (DescriptionParseException e) {
                                Debug.error(e);
                                sb2.append(arg);
                            }
                        }
                        break;

                    // With a trailing x the value multiplies the current spacing, e.g. "\T2x;" at
                    // spacing 1.5 gives 3. A bare "x" parses as 0 and gives 0. An empty argument
                    // without x means 1.0.
                    case 'T': { // \T0.9x;         Increases or decreases the space between characters
                        final String  sa = readUntilAny(sci, "-0123456789.xX");
                        if (sa != null) {
                            final double  dx;
                            // Lower-casing lets both x and X mark a relative value.
                            if (sa.toLowerCase().endsWith("x")) {
                                dx = ts.getCharSpacing() * parseLength(sa.substring(0, sa.length() - 1));
                            } else {
                                dx = sa.isEmpty() ? 1.0 : parseLength(sa);
                            }
                            if (dx != ts.getCharSpacing()) {
                                lb.flushText(ts, sb2);
                                ts.setCharSpacing(dx);
                            }
                        }
                        break;
                    }

                    // Both cases read four hex characters after an optional '+', with no
                    // terminator, e.g. "\U+00B0" appends one character.
                    case 'u':
                    case 'U': // \U+03A9;        Unicode character
                        sb2.append(readHexChar(sci));
                        break;

                    // Sets the width factor (aspect ratio). "\W0.5x;" at ratio 1.2 gives 0.6, and
                    // "\W2;" sets 2.
                    case 'W': {
                        final String  sa = readUntilAny(sci, "-0123456789.xX");
                        if (sa != null) {
                            final double        d;
                            final boolean       rel;
                            String    sb3 = sa;

                            // A trailing x or X marks a relative value. An empty number
                            // means 1.0.
                            if (sb3.endsWith("x") || sb3.endsWith("X")) {
                                sb3 = sb3.substring(0, sb3.length() - 1);
                                rel = true;
                            } else {
                                rel = false;
                            }

                            d = sb3.isEmpty() ? 1.0 : parseLength(sb3);

                            // Relative values are taken against the current ratio, so a bare "x"
                            // gives 1.0 times the ratio and changes nothing.
                            final double        value = rel ? d * ts.getAspectRatio() : d;
                            if (value != ts.getAspectRatio()) {
                                // Only ratios within 0.2 to 5.0 inclusive are applied; others are
                                // logged and the format keeps its ratio.
                                if (value < 0.2 || value > 5.0) {
                                    Debug.error("Ignoring aspect ratio of " + value);
                                } else {
                                    lb.flushText(ts, sb2);
                                    ts.setAspectRatio(value);
                                }
                            }
                        }
                        break;
                    }

                    // Mirrors \L: clears italic only when bit 0 is set, so a \l without a
                    // preceding \L does not split the run.
                    case 'l': // end underline mode
                        if ((ts.getFlags() & 1) != 0) {
                            lb.flushText(ts, sb2);
                            ts.setItalic(false);
                        }
                        break;

                    // Mirrors \O: clears underline only when bit 1 is set.
                    case 'o': // end overline mode
                        if ((ts.getFlags() & 2) != 0) {
                            lb.flushText(ts, sb2);
                            ts.setUnderline(false);
                        }
                        break;

                    // The raw argument up to ';' or a backslash is passed unparsed to the visitor,
                    // together with the text height.
                    case 'p': // \pi21,q4,t8;    Paragraph / Paragraph Indenting
                        final String bulletInfo = readUntilTerminator(sci);
                        if (bulletInfo != null) {
                            sb.setOption(bulletInfo, mText.getTextHeight());
                        }
                        break;

                    // Kept as a character in the text rather than a break, so the run is not split
                    // here.
                    case '~': // Non-wrapping space
                        sb2.append('\u00A0'); // No break space
                        break;

                    // Unknown selectors are logged and kept verbatim, backslash included, so no
                    // input character is lost.
                    default:
                        Debug.warn("Unknown escape selector for MTEXT escape: \\" + c);
                        sb2.append("\\").append(c);
                        break;
                }
            } else if (c == '%') {
                // Stepping back makes the loop re-read the character after a lone '%', including
                // when the string ends.
                if (sci.next() != '%') {
                    sb2.append('%');
                    sci.previous();
                } else {
                    // The code character is consumed here; the loop's next() then moves past it.
                    c = sci.next();
                    switch (c) {
                        case 'o':
                        case 'O':
                            lb.flushText(ts, sb2);
                            ts.setUnderline(!ts.isUnderline());
                            break;
                        case 'p':
                        case 'P':
                            sb2.append('\u00B1');  // ±
                            break;
                        case 'u':
                        case 'U':
                            lb.flushText(ts, sb2);
                            ts.setItalic(!ts.isItalic());
                            break;
                        case 'd':
                        case 'D':
                            sb2.append('\u00B0'); // °
                            break;
                        case 'c':
                        case 'C':
                            sb2.append('\u2205'); // ∅
                            break;
                        case '%':
                            sb2.append('%');
                            break;
                        default:
                            // Up to three digits give a character number that is decoded with the
                            // drawing's code page. A non-digit after "%%" appends nothing, so
                            // "%%x" leaves only the x.
                            if ((c >= '0') && (c <= '9')) {
                                int count = 3;
                                // The byte cast wraps values above 127, e.g. "%%200" is passed as
                                // -56.
                                byte value = (byte) (c - '0');
                                c = sci.next();
                                // The digit test comes before the counter, so a fourth digit is
                                // never consumed: "%%0657" reads 65, and the 7 is read again as
                                // text.
                                while ((c >= '0') && (c <= '9') && (--count > 0)) {
                                    value = (byte) (value * 10 + c - '0');
                                    c = sci.next();
                                }
                                sb2.append(FontFormatType.decodeCodePage(value, FontFormatType.of(mText.getDrawing().getCodePage().getDecoder())));
                            }
                            // Steps back onto the first unconsumed character so the loop's next()
                            // reads it as normal text.
                            sci.previous();
                    }
                }
            } else switch (c) {
                //  Check special entities
                case '\\':
                    // The next character is handled in the escape branch on the following
                    // iteration; a trailing lone backslash is dropped.
                    isEscaped = true;
                    break;
                // A copy is saved, and edits go on changing ts, so the matching '}' can restore
                // the earlier state.
                case '{': //New block, store settings
                    styleStack.push(new CharacterFormat(ts));
                    break;
                case '}': //End block, pop settings
                    // Pending text is flushed with the inner format before the saved one replaces
                    // it.
                    if (!styleStack.isEmpty()) {
                        lb.flushText(ts, sb2);
                        ts = styleStack.pop();
                        break;
                    }
                    // Reached only once the stack is empty, so extra closing braces show up as
                    // text.
                    sb2.append(c);
                    break;
                case '\r': // Ignored
                    break;
                // Each tab flushes the text before it and tells the visitor to begin a new column.
                case '\t': // Column adjust
                    lb.flushText(ts, sb2);
                    sb.begin(ts);
                    break;
                // The visitor ends the current line after the text before the newline is flushed.
                case '\n': // Ends the line
                    lb.flushText(ts, sb2);
                    sb.end(ts);
                    break;
                default:
                    sb2.append(c);
                    break;
            }
        }
        // Text after the last format change is still buffered here, so this flush must come before
        // finish().
        lb.flushText(ts, sb2);
        sb.finish();
    }

    /**
     * Lays out a tolerance entity as rows of framed cells. Each cell string runs through
     * processEscapes with a fresh format, and its glyphs are centered vertically on the row. Each
     * row that has any measurable glyph gets a frame of two horizontal lines and one vertical line
     * per cell border. Rows step down by twice the text height. Returns null when the text style
     * has no font.
     */
    public static Glyph[] layoutTableCells(final ToleranceEntity t, FontSource fontSource) {
        final Document          doc = t.getDocument();
        final String[][]        lines = t.splitLines();
        final DimStyleContext        layout = t.createLayout();
        final TextFont          font = t.getTextMetrics().getFont();
        if (font == null) {
            return null;
        }

        final double height = layout.getTextHeight(doc);
        final List<Glyph>       glyphs = new LinkedList<Glyph>();
        final ScaleSpec         scaleSpec = new ScaleSpec(doc, height);
        // The margin on each side of a cell is a quarter of the text height, e.g. height 2 gives
        // 0.5.
        final double            dx = height * 0.25;
        final AwtPoint2D p = new AwtPoint2D(0, 0);

        for (String[] line : lines) {
            // A row of n cells has n+1 vertical borders; limits[0] is the row's left edge.
            final double[] limits = new double[line.length + 1];
            limits[0] = p.x;
            final Collection<Glyph> cellGlyphs = new LinkedList<Glyph>();
            for (int j = 0; j < line.length; ++j) {
                // A new format per cell keeps font or colour changes in one cell from leaking into
                // the next.
                final CharacterFormat        ts = new CharacterFormat(font, height, t.getResolvedColor());
                final TextSequence      lb = new TextSequence(true, false, ts);
                final LoggingTabHandler sb = new LoggingTabHandler(lb);
                // The scale spec takes the settings role for the parser, and the LoggingTabHandler
                // receives the visitor events.
                processEscapes(lb, new StringCharacterIterator(line[j]), scaleSpec, ts, font, sb, fontSource);

                // The left margin is added to the shared point before the cell is placed at it.
                p.x += dx; // left margin
                lb.applyScale(p, height);
                p.x += dx; // right margin
                // The border after cell j is recorded once its right margin has been added.
                limits[j + 1] = p.x;

                lb.collectGlyphs(cellGlyphs);
            }

            // The box covers all glyphs of the row, measured with both ends of each run.
            final BoundingBoxImpl bb = new BoundingBoxImpl();
            for (Glyph g : cellGlyphs) {
                bb.addSegments(g.getPathWith(Glyph.bothEnds));
                glyphs.add(g);
            }

            // Align vertically
            if (bb.isValid()) {
                // Shifts the row so the center of its glyph box lies on the row's y, e.g. a box
                // center at 0.8 on row y 0 gives a shift of -0.8.
                Vector2D d = new Vector2D(0, p.y - bb.getCenter().getY());
                for (Glyph g : cellGlyphs) {
                    g.addOffset(d.x, d.y);
                }

                // The frame is drawn as underline segments on an empty glyph placed at the row's
                // y.
                final Glyph g = new Glyph("", new CharacterFormat(font, height, t.getResolvedColor()));
                g.setOffset(0, p.y);
                // The frame spans one text height above and below the row's y. Rows are 2*height
                // apart, so one row's bottom line and the next row's top line coincide.
                final double top = height;
                final double bottom = -height;
                g.addUnderline(new Line2D.Double(limits[0], top, limits[limits.length - 1], top));
                g.addUnderline(new Line2D.Double(limits[0], bottom, limits[limits.length - 1], bottom));

                // One vertical line per recorded border, including the outer left and right edges.
                for (double limit : limits) {
                    g.addUnderline(new Line2D.Double(limit, bottom, limit, top));
                }

                glyphs.add(g);
            }

            // Every row starts again at x 0, one frame height lower; rows without measurable
            // glyphs still take up their space.
            p.x = 0.0;
            p.y -= 2 * height;
        }
        return glyphs.toArray(new Glyph[glyphs.size()]);
    }

    public static String stripFormatting(CodePage ts, String text) {
        StringBuilder       sb = new StringBuilder();
        StringCharacterIterator st = new StringCharacterIterator(text);
        boolean         isEscaped = false;
        boolean         isCircumflexed = false;

        for (char c = st.first(); c != CharacterIterator.DONE; c = st.next()) {
            if (isEscaped) {
                isEscaped = false;
                String  arg;
                switch (c) {
                    case '\\':
                    case '^':
                    case '{':
                    case '}':
                        sb.append(c);
                        break;

                    // A paragraph break becomes a single space, so words on each side stay apart
                    // in one line.
                    case 'P':
                        sb.append(' ');
                        break;

                    // The readers are called only to move past the argument; the returned value is
                    // not used.
                    case 'A':
                        arg = readUntilAny(st, "012456789");
                        break;

                    case 'C': {
                        arg = readUntilAny(st, "0123456789");
                        break;
                    }
                    case 'F':
                    case 'f': {
                        arg = readToken(st, null, false);
                        break;
                    }

                    case 'H': { // \H0.9x;   Text Height
                        arg = readUntilAny(st, "-0123456789.xX");
                        break;
                    }

                    // These selectors take no argument, so only the selector character is
                    // consumed.
                    case 'K':
                    case 'L':
                    case 'O':
                    case 'k':
                    case 'l':
                    case 'o':
                        break; // strike-through, underline and overline modes are dropped

                    case 'M': // \M+1234;      hex code point
                        sb.append(readHexCodePoint(st));
                        break;

                    case 'Q': {  // \Q45;           Slant angle
                        arg = readUntilAny(st, "-0123456789.xX");
                        break;
                    }

                    // The top and bottom parts of a stacked pair are written one after the other
                    // with no separator; an unparsable description is kept as-is.
                    case 'S': // \SH#TOL;        stacked
                        arg = readUntilTerminator(st);
                        try {
                            String[]    sa = MarkedPairElement.splitDescription(arg);
                            sb.append(sa[0]);
                            sb.append(sa[1]);
                        } catch (DescriptionParseException e) {
                            sb.append(arg);
                        }
                        break;

                    case 'T': { // \T0.9x;         Increases or decreases the space between characters
                        arg = readUntilAny(st, "-0123456789.xX");
                        break;
                    }

                    case 'U':
                    case 'u': // \U+03A9;        Unicode character
                        sb.append(readHexChar(st));
                        break;

                    case 'W': {
                        arg = readUntilAny(st, "-0123456789.xX");
                        break;
                    }

                    case 'p': // \pi21,q4,t8;    Paragraph / Paragraph Indenting
                        arg = readUntilTerminator(st);
                        break;

                    case '~': // Non-wrapping space
                        sb.append('\u00A0'); // No break space
                        break;

                    // Any selector without a case above, for example lowercase c here, is logged
                    // and kept verbatim after a backslash, and its argument stays as text.
                    default:
                        Debug.warn("Unknown escape selector for MTEXT escape: \\" + c);
                        sb.append("\\").append(c);
                        break;
                }
            } else if (c == '%') {
                if (st.next() != '%') {
                    sb.append('%');
                    st.previous();
                } else {
                    c = st.next();
                    switch (c) {
                        case 'o':
                        case 'O':
                        case 'u':
                        case 'U':
                            break;
                        case 'p':
                        case 'P':
                            sb.append('\u00B1');  // ±
                            break;
                        case 'd':
                        case 'D':
                            sb.append('\u00B0'); // °
                            break;
                        case 'c':
                        case 'C':
                            sb.append('\u2205'); // ∅
                            break;
                        case '%':
                            sb.append('%');
                            break;
                        default:
                            if ((c >= '0') && (c <= '9')) {
                                int count = 3;
                                byte value = (byte) (c - '0');
                                c = st.next();
                                while ((c >= '0') && (c <= '9') && (--count > 0)) {
                                    value = (byte) (value * 10 + c - '0');
                                    c = st.next();
                                }
                                sb.append(FontFormatType.decodeCodePage(value, FontFormatType.of(ts.getDecoder())));
                            }
                            st.previous();
                            break;
                    }
                }
            } else if (isCircumflexed) {
                isCircumflexed = false;
                switch (c) {
                    case 'I': // tab
                    case 'J': // line feed
                        sb.append(' ');
                        break;
                    default:
                        Debug.warn("Unexpected sequence '^%0' in MTEXT", Character.toString(c));
                        sb.append('^').append(c);
                        break;
                }
            } else {
                //  Check special entities
                switch (c) {
                    case '\\':
                        isEscaped = true;
                        break;
                    case '^':
                        isCircumflexed = true;
                        break;
                    // Braces only group formatting, so unescaped ones are dropped; escaped ones
                    // were kept earlier.
                    case '{':
                    case '}':
                        break;
                    default:
                        sb.append(c);
                        break;
                }
            }
        }
        return sb.toString();
    }

    /**
     * Replaces %% symbol codes and the \\, \M and \U escapes with characters and leaves every
     * other backslash sequence untouched. No formatting is interpreted. The underline and italic
     * toggles (%%o, %%u) are removed.
     */
    public static String decodeEscapes(CodePage ts, String text) {
        StringBuilder       sb = new StringBuilder(text.length());
        StringCharacterIterator st = new StringCharacterIterator(text);

        for (char c = st.first(); c != CharacterIterator.DONE; c = st.next()) {
            if (c == '%') {
                if (st.next() != '%') {
                    sb.append('%');
                    st.previous();
                } else {
                    c = st.next();
                    switch (c) {
                        case 'o':
                        case 'O':
                        case 'u':
                        case 'U':
                            break;
                        case 'p':
                        case 'P':
                            sb.append('\u00B1');  // ±
                            break;
                        case 'd':
                        case 'D':
                            sb.append('\u00B0'); // °
                            break;
                        case 'c':
                        case 'C':
                            sb.append('\u2205'); // ∅
                            break;
                        case '%':
                            sb.append('%');
                            break;
                        default:
                            if ((c >= '0') && (c <= '9')) {
                                int count = 3;
                                byte value = (byte) (c - '0');
                                c = st.next();
                                while ((c >= '0') && (c <= '9') && (--count > 0)) {
                                    value = (byte) (value * 10 + c - '0');
                                    c = st.next();
                                }
                                sb.append(FontFormatType.decodeCodePage(value, FontFormatType.of(ts.getDecoder())));
                            }
                            st.previous();
                    }
                }
            } else if (c == '\\') {
                c = st.next();
                switch (c) {
                    case '\\':
                        sb.append(c);
                        break;

                    case 'M': // \M+1234;      hex code point
                        sb.append(readHexCodePoint(st));
                        break;

                    case 'U': // \U+03A9;        Unicode character
                        sb.append(readHexChar(st));
                        break;

                    // The backslash is kept, and the character after it is read again as ordinary
                    // text, so "\P" stays "\P".
                    default:
                        sb.append('\\');
                        st.previous();
                        break;
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * An empty string counts as 0. Any other text goes to Double.parseDouble, which throws
     * NumberFormatException for text such as "-" or "1.2.3".
     */
    static double parseLength(String sa2) {
        if (sa2.isEmpty()) {
            return 0;
        } else {
            return Double.parseDouble(sa2);
        }
    }

    /**
     * Reads any characters up to ';', which is consumed, or up to a backslash, which is left for
     * the caller. The result is never null, but may be empty.
     */
    private static String readUntilTerminator(StringCharacterIterator sci) {
        return readToken(sci, null, true);
    }

    /**
     * Reads only the given characters, stopping at ';', at a backslash, or at the first other
     * character.
     */
    private static String readUntilAny(StringCharacterIterator sci, String allowedChars) {
        return readToken(sci, allowedChars, true);
    }

    /**
     * Collects characters after the iterator's current position. A ';' ends the token and is
     * consumed. A backslash ends it unconsumed when stopOnBackslash is set. A character outside
     * allowedChars is pushed back. If that happens before anything was read, the result is null.
     * Otherwise, and at the end of the input, the text so far is returned, possibly empty. For
     * example, "12;" gives "12", ";" gives "", and "ab" with digits only gives null.
     */
    private static String readToken(StringCharacterIterator sci, String allowedChars, boolean stopOnBackslash) {
        final StringBuilder sb = new StringBuilder();
        char c;
        while ((c = sci.next()) != CharacterIterator.DONE) {
            if (c == ';') {
                break;
            } else if (stopOnBackslash && (c == '\\')) {
                sci.previous();
                break;
            } else if (allowedChars == null) {
                sb.append(c);
            } else if (allowedChars.indexOf(c) >= 0) {
                sb.append(c);
            } else {
                // The disallowed character is pushed back so it is read as ordinary text after the
                // escape.
                sci.previous();
                if (sb.length() == 0) {
                    return null;
                }
                break;
            }
        }

        return sb.toString();
    }

    /**
     * Parses the index as a short, and any value below 0 or above 256 becomes 256. The format is
     * changed, after a flush, only if the resulting colour differs.
     */
    private static void setColorIndex(final String sa, final CharacterFormat ts, TextSequence lb, StringBuilder sb2) {
        short       s = Short.parseShort(sa);
        if ((s < 0) || (s > 256)) {
            s = 256;
        }
        final Colour    c = Colour.indexed(s);
        if (!c.equals(ts.getColor())) {
            lb.flushText(ts, sb2);
            ts.setColor(c);
        }
    }

    /**
     * The value is parsed as a long and cast to int, so the low 32 bits are kept. If no colour is
     * known for that raw value, a true colour is built with the top byte forced on, e.g. 255 gives
     * 0xFF0000FF.
     */
    private static void setTrueColor(final String sa, final CharacterFormat ts, final TextSequence lb, final StringBuilder sb2) {
        final int   i = (int)Long.parseLong(sa);
        Colour      c;
        c = Colour.fromRaw(i);
        if (c == null) {
            c = Colour.trueColorRaw(0xFF000000 | i);
        }

        if (!c.equals(ts.getColor())) {
            lb.flushText(ts, sb2);
            ts.setColor(c);
        }
    }

    /**
     * Accepts an absolute height or a multiple of the current one, marked by a trailing x or X. A
     * bare "x" or an empty argument changes nothing.
     */
    private static void setTextHeight(String sa, final CharacterFormat ts, final TextSequence lb, final StringBuilder sb2) {
        final char      c = sa.isEmpty() ? 0 : sa.charAt(sa.length() - 1);
        final boolean   rel;
        if ((c == 'x') || (c == 'X')) {
            sa = sa.substring(0, sa.length() - 1);
            rel = true;
        } else {
            rel = false;
        }
        if (sa.isEmpty()) {
            return;
        }
        final double  d = parseLength(sa);

        // E.g. "1.5x" at height 2 gives 3, while "1.5" gives 1.5 regardless of the current height.
        final double  h = rel ? d * ts.getHeight() : d;
        if (h != ts.getHeight()) {
            lb.flushText(ts, sb2);
            ts.setHeight(h);
        }
    }

    /**
     * Reads an optional '+' and then exactly four characters. This happens even past the end of
     * the string, where the iterator returns DONE. The characters are parsed as hex into one char,
     * or '?' is returned after logging.
     */
    static char readHexChar(StringCharacterIterator sci) {
        StringBuilder       sb = new StringBuilder(4);
        char            c;

        c = sci.next();
        if (c == '+') {
            sb.append(sci.next());
        } else {
            sb.append(c);
        }
        // Four characters are taken unconditionally, so an escape with fewer hex digits also
        // consumes the text that follows it.
        sb.append(sci.next()).append(sci.next()).append(sci.next());

        try {
            return (char) Integer.parseInt(sb.toString(), 16);
        } catch (NumberFormatException e) {
            Debug.error(e);
            return '?';
        }
    }

    /**
     * Reads an optional '+' and then five characters as hex. If those do not parse, it falls back
     * to the first four and pushes the fifth back. The result is one char, or a surrogate pair
     * above 0xFFFF, or "?" when even four fail.
     */
    static String readHexCodePoint(StringCharacterIterator sci) {
        StringBuilder       sb = new StringBuilder(5);
        char            c;

        c = sci.next();
        if (c == '+') {
            sb.append(sci.next());
        } else {
            sb.append(c);
        }
        // Five characters are tried first, so "\M+8140A" is read as 0x8140A, not as 0x8140
        // followed by A.
        sb.append(sci.next()).append(sci.next()).append(sci.next()).append(sci.next());

        int codePoint;
        try {
            try {
                codePoint = Integer.parseInt(sb.toString(), 16);
            } catch (NumberFormatException e) {
                // only four hex digits
                sb.setLength(4);
                // Only the fifth character is pushed back, since the first four were used in the
                // retry.
                sci.previous();
                codePoint = Integer.parseInt(sb.toString(), 16);
            }
            sb.setLength(0);
            // E.g. 0x1F600 becomes 0xF600 after subtracting 0x10000. The top ten bits give 0xD83D
            // and the low ten give 0xDE00.
            if (codePoint > 0xFFFF) {
                // encode as surrogate pair
                codePoint -= 0x10000;
                sb.append((char) ((codePoint >>> 10) + 0xD800)).append((char) ((codePoint & 0x3FF) + 0xDC00));
            } else {
                sb.append((char) codePoint);
            }

            return sb.toString();
        } catch (NumberFormatException e) {
            Debug.error(e);
            return "?";
        }
    }

    /**
     * Builds one format from the explicit parameters. When multiLine is false, the text's %% codes
     * and backslash escapes are processed into runs by layoutRuns. When multiLine is true, the
     * text becomes a single unprocessed Glyph. When sb is given, the text also reaches it: decoded
     * through the writer buffer, or raw in the multiLine case.
     */
    public static Glyph[] layoutString(String text, boolean multiLine, TextFont font, double height,
            double aspectRatio, Angle slantAngle, Colour colour, boolean italic, boolean underlined, boolean vertical, Document document,
            StringBuilder sb) {
        // Empty text returns the shared zero-length array before any format is built.
        if (text.isEmpty()) {
            return emptyLines;
        }

        final CharacterFormat textStyle = new CharacterFormat(font, height, colour);
        textStyle.setFixedSpacing(vertical);
        textStyle.setItalic(italic);
        textStyle.setUnderline(underlined);
        textStyle.setSlantAngle(slantAngle);
        textStyle.setAspectRatio(aspectRatio);

        if (!multiLine) {
            TextBuffer      buffer;
            // With a caller-supplied builder, the writer buffer is used; otherwise a plain buffer
            // collects the decoded text.
            if (sb != null) {
                buffer = new StringBuilderWriter(text.length(), sb);
            } else {
                buffer = new StringBuilderBuffer(text.length());
            }
            return layoutRuns(text, textStyle, buffer, document);
        } else {
            // The raw text, not a decoded one, is appended here because no escapes are processed
            // on this path.
            if (sb != null) {
                sb.append(text);
            }
            return new Glyph[]{new Glyph(text, textStyle)};
        }
    }

    private static Glyph[] layoutRuns(String text, CharacterFormat textStyle, TextBuffer sb, Document document) {
        float xOffset = 0;
        float yOffset = 0;
        Glyph lastRun;
        final StringCharacterIterator sci = new StringCharacterIterator(text);
        final List<Glyph>             lines = new LinkedList<Glyph>();

        // Modelled after processEscapes(), but stripped down
        for (char c = sci.first(); c != CharacterIterator.DONE; c = sci.next()) {
            if (c == '%') {
                if (sci.next() != '%') {
                    sb.appendChar('%');
                    sci.previous();
                } else {
                    c = sci.next();
                    switch (c) {
                        case '%':
                            sb.appendChar('%');
                            break;
                        case 'o':
                        case 'O':
                        case 'u':
                        case 'U':
                            // A toggle with nothing pending starts no empty run; it only flips the
                            // format.
                            if (sb.length() > 0) {
                                lastRun = new Glyph(sb.toString(), textStyle);
                                lastRun.setOffset(xOffset, yOffset);

                                // Each run moves both the x and the y offset by its own width and
                                // height before the next run is placed.
                                xOffset += lastRun.getWidth();
                                yOffset += lastRun.getHeight();

                                lines.add(lastRun);

                                sb.appendInt(0);
                            }
                            // Per the code, %%u flips italic and %%o flips underline.
                            if ((c == 'u') || (c == 'U')) {
                                textStyle.setItalic(!textStyle.isItalic());
                            } else {
                                textStyle.setUnderline(!textStyle.isUnderline());
                            }

                            break;

                        case 'p':
                        case 'P':
                            sb.appendChar('\u00B1');  // ±
                            break;
                        case 'd':
                        case 'D':
                            sb.appendChar('\u00B0'); // °
                            break;
                        case 'c':
                        case 'C':
                            sb.appendChar('\u2205'); // ∅
                            break;
                        default:
                            if ((c >= '0') && (c <= '9')) {
                                int count = 3;
                                byte value = (byte) (c - '0');
                                c = sci.next();
                                while ((c >= '0') && (c <= '9') && (--count > 0)) {
                                    value = (byte) (value * 10 + c - '0');
                                    c = sci.next();
                                }
                                // Character numbers are decoded with the document's declared code
                                // page, not a drawing code page.
                                sb.appendChar(FontFormatType.decodeCodePage(value, FontFormatType.of(document.getDeclaredCodePage().getDecoder())));
                            }
                            sci.previous();
                    }
                }
            } else if (c == '\\') {
                c = sci.next();
                switch (c) {
                    case '\\':
                        sb.appendChar(c);
                        break;

                    case 'M': // \M+1234;      hex code point
                        sb.appendString(readHexCodePoint(sci));
                        break;

                    case 'u': // \U+03A9;        Unicode character
                    case 'U':
                        sb.appendChar(readHexChar(sci));
                        break;

                    default:
                        sb.appendChar('\\');
                        sci.previous();
                        break;
                }
            } else {
                sb.appendChar(c);
            }
        }

        // Text after the last toggle is still in the buffer and becomes the final run, with no
        // further offset change.
        if (sb.length() > 0) {
            lastRun = new Glyph(sb.toString(), textStyle);
            lastRun.setOffset(xOffset, yOffset);

            lines.add(lastRun);
        }

        return lines.toArray(new Glyph[lines.size()]);
    }

    /**
     * Lays out single-line text from its appearance. Height, colour, slant and vertical spacing
     * come from the appearance and its style, and the font comes from the style through
     * fontSource. Returns the shared empty array for empty contents and null when no font
     * resolves.
     */
    public static Glyph[] layoutText(TextAppearance ap, FontSource fontSource) {
        final String        src = ap.getContents();
        if (src.isEmpty()) {
            return emptyLines;
        }

        final TextStyle     ts = ap.getStyle();
        final Document      doc = ap.getDocument();

        final TextFont          font = ts.resolveFont(fontSource);
        if (font == null) {
            return null;
        }

        final CharacterFormat    textStyle = new CharacterFormat(font, ap.getHeight(), ap.getResolvedColor());
        textStyle.setFixedSpacing(ts.isVertical());
        textStyle.setSlantAngle(ap.getSlant());
        final double        apRatio = ap.getAspectRatio();
        // An appearance ratio of 0 means "not set", so the style's ratio is used instead.
        textStyle.setAspectRatio(apRatio == 0 ? ts.getAspectRatio() : apRatio);
        float xOffset = 0.0f;
        float yOffset = xOffset;

        // The document is passed so %% character numbers use its declared code page.
        return layoutRuns(src, textStyle, new StringBuilderBuffer(src.length()), doc);
    }

    /**
     * Places laid-out text. It starts from the insertion position and uses the adjust point
     * instead when one is set and the alignment is not baseline-left. It measures the glyphs and
     * derives a baseline shift and, for Fitted and Adjusted text, scale factors. Last, it composes
     * the appearance transform, translation, rotation, mirroring, shift and scale.
     */
    public static  Transform3D computeTransform(TextAppearance ap, Glyph[] lines) {

        double      xScale = 1.0;
        double      yScale = 1.0;
        Point2      translation = ap.getPosition();
        Vector2D     baseline = new Vector2D();
        HAlign hAlign = ap.getHAdjust();
        double      textHeight = ap.getHeight();

        // Only adjust if an alignment point is set and the alignment is not baseline/left
        if ((ap.getAdjustPoint() != null) && ((ap.getVAdjust() != TextVerticalAlign.Baseline) || (hAlign != HAlign.Left))) {

            // From here the adjust point is the anchor. The original position is still used below
            // as the far end of the width for fitted and adjusted text.
            translation = ap.getAdjustPoint();

            // -------------------------
            //
            // Build the bounding box of the text lines
            //

            final EnumFlags<BreakRule>   points;
            // Which run ends are measured depends on alignment: left text measures its start only,
            // and fitted and adjusted text measure both ends.
            switch (hAlign) {
                case Left:
                    points = Glyph.startOnly;
                    break;
                case Adjusted:
                case Fitted:
                    points = Glyph.bothEnds;
                    break;
                case Right:
                    // For right-aligned text whose last line ends in a space, only the end point
                    // is measured, so the trailing space counts toward the width.
                    if ((lines.length > 0) && lines[lines.length - 1].getText().endsWith(" ")) {
                        points = Glyph.endOnly;
                    } else {
                        points = Glyph.defaultOptions;
                    }
                    break;
                case Center:
                case Middle:
                default:
                    points = Glyph.defaultOptions;
                    break;
            }

            // An empty glyph array gives an invalid box, and then no shift or scale is applied.
            final Clip      bb2 = measureLines(lines, points);

            // Without a valid box the translation still moves to the adjust point, but baseline
            // stays zero and both scales stay 1.
            if (bb2.isValid()) {
                Point3      origin = bb2.getMin();
                Point3      corner = bb2.getMax();
                Point3 center = bb2.getCenter();
                Vec3 bounds = corner.vectorTo(origin);
                // Taken from the first line's font size when there are lines, otherwise from the
                // appearance height.
                double          capHeight = ((lines.length > 0) ? lines[0].getFontSize() : textHeight);

                // Bottom uses the first line's font descent at that size, Center shifts down half
                // the text height, and Top shifts down a full height; Baseline leaves y at 0.
                switch (ap.getVAdjust()) {
                    case Bottom:
                        if (lines.length > 0) {
                            baseline.y = lines[0].getFont().getDescent(capHeight);
                        } else {
                            baseline.y = -origin.getY();
                        }
                        break;
                    case Baseline:
                        // baseline = 0
                        break;

                    case Center:
                        baseline.y = -textHeight / 2;
                        break;

                    case Top:
                        baseline.y = -textHeight;
                        break;
                }

                // Horizontal alignment sets the x shift; Middle also replaces the vertical shift
                // with the box center.
                switch (hAlign) {
                    case Fitted:
                        if (bounds.getX() > 0) {

                            // The width available is the distance between the adjust point and the
                            // insertion position.
                            double      expectedWidth = translation.vectorTo(ap.getPosition()).length();
                            if (expectedWidth > 0) {
                                // E.g. a distance of 10 over bounds.getX() of 4 gives xScale 2.5.
                                // The x shift is multiplied by the same factor because the scale
                                // is the last factor in the product.
                                xScale = expectedWidth / bounds.getX();
                                baseline.x = -xScale * corner.getX();
                            }
                        } else {
                            baseline.x = -corner.getX();
                        }
                        break;

                    case Adjusted:
                        if (bounds.getX() > 0) {
                            double      expectedWidth = translation.vectorTo(ap.getPosition()).length();
                            if (expectedWidth > 0) {
                                xScale = expectedWidth / bounds.getX();
                                // Unlike Fitted, the height scales too, and the vertical shift
                                // found above is scaled to match.
                                yScale = xScale;   // keep the same aspect ratio
                                baseline.x = -xScale * corner.getX();
                                baseline.y *= yScale;
                            }
                        } else {
                            baseline.x = -corner.getX();
                        }
                        break;

                    case Right:
                        baseline.x = -corner.getX();
                        break;
                    // Middle centers both axes: it sets y from the box center, then falls into
                    // Center for x.
                    case Middle:
                        baseline.y = -center.getY();
                        //  Intentionally fall-through
                        // $FALL-THROUGH$
                    case Center:
                        baseline.x = -center.getX();
                        break;

                    case Left:
                    default:
                        // baseline = 0
                }
            }
        }


        // Each mirror flag flips one axis through a -1 scale factor in the product below.
        final EnumFlags<Mirror> formatFlags = ap.getMirror();

        // The factors are multiplied in this order, with the baseline shift and the fit scale
        // rightmost, next to the glyph coordinates.
        return  ap.getTransformOrIdentity()
                .multiply(Transforms.translation3DOf(translation))
                .multiply(Transforms.fromQuaternion(ap.getRotation()))
                .multiply(Transforms.scale3D(formatFlags.contains(Mirror.Horizontal) ? -1 : 1, formatFlags.contains(Mirror.Vertical) ? -1 : 1, 1))
                .multiply(Transforms.translation3DFrom2D(baseline))
                .multiply(Transforms.scale3D(xScale, yScale, 1));
    }

    /**
     * Returns one box enclosing every glyph's path, measured with the given break-rule points.
     * With no glyphs nothing is added, so callers test isValid before using it.
     */
    public static Clip measureLines(Glyph[] lines, EnumFlags<BreakRule> points) {
        final BoundingBox b = new BoundingBoxImpl();

        for (Glyph w : lines) {
            b.addSegments(w.getPathWith(points));
        }

        return b;
    }
}
