/*
 * Loads a shape font from a stream and keeps its glyphs in maps keyed by shape code, by Unicode
 * code-point and, on demand, by name. loadWithProgress picks a parser by matching the stream's
 * leading bytes against each parser's signature, then hands this object to that parser to fill.
 * Afterwards it derives the height, baseline offset and unit scale, the last two from shape 10.
 * Glyph names and the header description are decoded with whatever charset is set at the time they
 * are added, so setCharset must come before them. toFont lays every glyph out as a labelled table
 * in a new drawing, and the static read helpers decode little-endian integers and zero-terminated
 * strings.
 */
package unnamed;

import de.torrino.autocad.DefaultOptions;
import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;
import de.torrino.autocad.Messages;
import de.torrino.autocad.ReferenceLoadMode;
import de.torrino.ac.database.Block;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.MultiInsert;
import de.torrino.ac.database.SolidEntity;
import de.torrino.ac.database.Text;
import de.torrino.ac.database.ViewportTableRecord;
import de.torrino.ac.database.Line;
import de.torrino.ac.fonts.FontBase;
import de.torrino.ac.fonts.FontFormat;
import de.torrino.ac.fonts.FontFormatType;
import de.torrino.ac.fonts.Glyph;
import de.torrino.ac.fonts.ScaledGlyph;
import de.torrino.util.debug.Debug;

import java.awt.geom.Point2D;
import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FontContext
    extends FontBase
    implements CadFileHeaders
{
    /** Standard, Version 1.0 */
    public static final ShapeFileParser STANDARD_V10 = new ShxStandardV10Encoding(shapes10Header, "SHX Standard, Version 1.0", FontFormatType.SHX_STANDARD);
    /** Standard, Version 1.1 */
    public static final ShapeFileParser STANDARD_V11 = new ShxStandardV11Encoding(shapes11Header, "SHX Standard, Version 1.1", FontFormatType.LATIN_1);
    /** Bigfonts */
    public static final ShapeFileParser BIGFONT_V10 = new BigFontParser(bigFontHeader, "SHX Bigfont, Version 1.0", FontFormatType.CHINESE_SIMPLIFIED);
    /**
     * Mapping from font name to character set.
     */
    private final static Map<String, FontFormat> charsetByFontName = new HashMap<String, FontFormat>();
    static {
        // Keys are upper-case base names without path or extension, the same form fontBaseName
        // produces, so lookups through charsetFor ignore the case, directory and extension of the
        // file name; the map is written only in this static block.
        charsetByFontName.put("BIGFONT", FontFormatType.JAPANESE);
        charsetByFontName.put("EXTFONT", FontFormatType.JAPANESE);
        charsetByFontName.put("@EXTFONT2", FontFormatType.JAPANESE);
        charsetByFontName.put("EXTFONT2", FontFormatType.JAPANESE);
        charsetByFontName.put("KANJI", FontFormatType.JAPANESE);
        charsetByFontName.put("KANJIBIG", FontFormatType.JAPANESE);
        charsetByFontName.put("SPEC_BAR", FontFormatType.JAPANESE);
        charsetByFontName.put("SPEC_SL", FontFormatType.JAPANESE);
        charsetByFontName.put("SPECIAL", FontFormatType.JAPANESE);
        charsetByFontName.put("GBCBIG", FontFormatType.CHINESE_SIMPLIFIED);
        charsetByFontName.put("HZTXT", FontFormatType.CHINESE_SIMPLIFIED);
        charsetByFontName.put("HZJD", FontFormatType.CHINESE_SIMPLIFIED);
        charsetByFontName.put("TSSDCHN", FontFormatType.CHINESE_SIMPLIFIED);
        charsetByFontName.put("GOTHIC_OUTLINEBIG", FontFormatType.KOREAN);
        charsetByFontName.put("GOTHIC_FILLBIG", FontFormatType.KOREAN);
        charsetByFontName.put("GOTHIC_SINGLEBIG", FontFormatType.KOREAN);
        charsetByFontName.put("KOR", FontFormatType.KOREAN);
        charsetByFontName.put("KORBIG", FontFormatType.KOREAN);
        charsetByFontName.put("MYONGJO_OUTLINEBIG", FontFormatType.KOREAN);
        charsetByFontName.put("MYONGJO_FILLBIG", FontFormatType.KOREAN);
        charsetByFontName.put("MYONGJO_SINGLEBIG", FontFormatType.KOREAN);
        charsetByFontName.put("WHGDTXT", FontFormatType.KOREAN);
        charsetByFontName.put("WHTGTXT", FontFormatType.KOREAN);
        charsetByFontName.put("WHTMTXT", FontFormatType.KOREAN);
        charsetByFontName.put("WHGTXT", FontFormatType.KOREAN);
        charsetByFontName.put("CHINESE_TRADITIONALBIG", FontFormatType.CHINESE_TRADITIONAL);
        charsetByFontName.put("CHINESET", FontFormatType.CHINESE_TRADITIONAL);
        charsetByFontName.put("TRADCH", FontFormatType.CHINESE_TRADITIONAL);
        charsetByFontName.put("TRADCHBIG", FontFormatType.CHINESE_TRADITIONAL);
        charsetByFontName.put("P131", FontFormatType.CYRILLIC);
        charsetByFontName.put("RUSS", FontFormatType.CYRILLIC);
        charsetByFontName.put("ATIR", FontFormatType.LATIN_1);
        charsetByFontName.put("HEBTXT", FontFormatType.HEBREW);
        charsetByFontName.put("HEBTXTN", FontFormatType.HEBREW);
        charsetByFontName.put("MICHAL", FontFormatType.HEBREW);
        charsetByFontName.put("SIVAN", FontFormatType.HEBREW);
        charsetByFontName.put("ANCSTRNL", FontFormatType.LATIN_1);
        charsetByFontName.put("G12F13", FontFormatType.LATIN_1);
        charsetByFontName.put("G13F12D", FontFormatType.LATIN_1);
        charsetByFontName.put("G13F12W", FontFormatType.LATIN_1);
        charsetByFontName.put("GBENOR", FontFormatType.LATIN_1);
        charsetByFontName.put("GOTHICE9", FontFormatType.LATIN_1);
        charsetByFontName.put("GOTHICG9", FontFormatType.LATIN_1);
        charsetByFontName.put("GOTHICI9", FontFormatType.LATIN_1);
        charsetByFontName.put("HVL1", FontFormatType.LATIN_1);
        charsetByFontName.put("HVMSOLID", FontFormatType.LATIN_1);
        charsetByFontName.put("INTL_ENGINEERING", FontFormatType.LATIN_1);
        charsetByFontName.put("ISO9", FontFormatType.LATIN_1);
        charsetByFontName.put("ITALIC9", FontFormatType.LATIN_1);
        charsetByFontName.put("ITALICC9", FontFormatType.LATIN_1);
        charsetByFontName.put("ITALICT9", FontFormatType.LATIN_1);
        charsetByFontName.put("MONOTXT9", FontFormatType.LATIN_1);
        charsetByFontName.put("MULTPLIL", FontFormatType.LATIN_1);
        charsetByFontName.put("MULTPLNH", FontFormatType.LATIN_1);
        charsetByFontName.put("MULTPLNL", FontFormatType.LATIN_1);
        charsetByFontName.put("ROMANC9", FontFormatType.LATIN_1);
        charsetByFontName.put("ROMAND9", FontFormatType.LATIN_1);
        charsetByFontName.put("ROMANS9", FontFormatType.LATIN_1);
        charsetByFontName.put("ROMANT9", FontFormatType.LATIN_1);
        charsetByFontName.put("SASB____", FontFormatType.LATIN_1);
        charsetByFontName.put("SCRIPTC9", FontFormatType.LATIN_1);
        charsetByFontName.put("SCRIPTS9", FontFormatType.LATIN_1);
        charsetByFontName.put("SIMPLEX9", FontFormatType.LATIN_1);
        charsetByFontName.put("TXT9", FontFormatType.LATIN_1);
        charsetByFontName.put("ZORBAGNL", FontFormatType.LATIN_1);
    }
    /** Unicode Fonts */
    public static final ShapeFileParser UNICODE_V10 = new UnicodeFontParser(unicodeFontHeader, "SHX Unicode, Version 1.0", FontFormatType.CHINESE_SIMPLIFIED);

    /**
     * Retrieve the character set that should be used for decoding strings of the given font.
     * Falls back to the given original character set if no special one is known.
     */
    static FontFormat resolveCharset(FontContext fc, FontFormat originalCharset) {
        // Name lookup comes first: a font file "fonts/romans9.shx" becomes ROMANS9, which the
        // table maps to LATIN_1.
        FontFormat charset = charsetFor(fc.getFontName());
        if (charset == null) {
            String fontName = fontBaseName(fc.getFontName());
            // For an unlisted name ending in "9", such as "custom9.shx", the header description
            // decides: if it contains "8858-1" in any case the font is treated as LATIN_1, and a
            // null description skips this test.
            if (fontName.endsWith("9")) {
                String s = fc.getHeaderDescription();
                if (s != null && s.toUpperCase().contains("8858-1")) {
                    charset = FontFormatType.LATIN_1;
                }
            }
        }
        // Falls back to the caller's charset when neither the table nor the description test gave
        // one.
        if (charset == null) charset = originalCharset;
        return charset;
    }

    /**
     * Header description decoded by setDescription; it stays null until that is called.
     */
    private String description2;
    /**
     * Parser chosen by detectVersion; null until loadWithProgress has run, which also makes
     * toString print "null".
     */
    private ShapeFileParser version;
    /**
     * Units above and below the baseline; loadWithProgress uses their sum as the height when no
     * height was set.
     */
    private int above;
    private int below;
    private int mode;
    private int height;
    private int width;
    private int encoding;
    private int type;
    /**
     * Set from the end point of shape 10 after loading; it stays 0 when that shape is missing, and
     * getCharWidth then returns 0 for any size.
     */
    private float unitScale;
    /**
     * Y value of the end point of shape 10, set in the same step as unitScale.
     */
    private float baseOffset;

    /** Codepage for decoding strings of shape definitions. */
    private FontFormat charset = FontFormatType.DEFAULT;

    /** Map to hold the glyphs as per SHX file. */
    private final Map<Integer, ShxShape> glyphsByCode = new HashMap<Integer, ShxShape>();
    /** Unicode map to retrieve glyphs. */
    private final Map<Integer, ShxShape> glyphsByUnicode = new HashMap<Integer, ShxShape>();
    /** Table to hold assignments from code-points (SHX) to unicode. */
    private final Map<Integer, Integer> unicodeByCode = new HashMap<Integer, Integer>();
    /** Table to hold assignments from unicode to code-points (SHX). */
    private final Map<Integer, Integer> codeByUnicode = new HashMap<Integer, Integer>();
    /**
     * A map that holds all the shapes by name - for shape lookups.
     */
    private Map<String, ShxShape> glyphsByName;

    public FontContext(String fontName, String description) {
        super(fontName, description);
    }

    /**
     * Affects only later decode calls; names and descriptions already decoded keep the old
     * charset.
     */
    void setCharset(FontFormat charset) {
        this.charset = charset;
    }

    final FontFormat getCharset() {
        return charset;
    }

    /**
     * Add a glyph to the previous ones.
     * @param code SHX code of the shape
     * @param unicode Unicode code-point to use with this shape, or -1
     * @param data Binary name data of the shape as per font file.
     * @param extra Additional binary data of the shape
     */
    final void addGlyph(Integer code, Integer unicode, byte[] data, byte[] extra) {
        // The shape name is decoded with the current charset; a later glyph with the same code
        // replaces the earlier one in glyphsByCode, but Unicode entries of the replaced glyph
        // remain.
        ShxShape glyph = new ShxShape(this, code, unicode, getCharset().decode(data, 0, data.length), extra);
        glyphsByCode.put(code, glyph);
        // The Integer is unboxed here, so a null unicode throws NullPointerException; -1 keeps the
        // glyph reachable only by code and by name.
        if (unicode != -1) {
            glyphsByUnicode.put(unicode, glyph);
            unicodeByCode.put(code, unicode);
            codeByUnicode.put(unicode, code);
        }
        // The name index is updated only when getGlyphByName has already built it; otherwise it is
        // built later from glyphsByCode and sees this glyph then.
        if (glyphsByName != null) {
            if (!Settings.isBlank(glyph.getName())) glyphsByName.put(glyph.getName(), glyph);
        }
    }

    void setDescription(byte[] data) {
        this.description2 = getCharset().decode(data, 0, data.length);
    }

    public String getHeaderDescription() {
        return description2;
    }

    public void setAbove(int above) {
        // Each setter writes a trace line only while debugging is enabled, then stores the raw
        // value without checks.
        if (Debug.isEnabled()) Debug.trace("above=" + above);
        this.above = above;
    }

    public void setBelow(int below) {
        if (Debug.isEnabled()) Debug.trace("below=" + below);
        this.below = below;
    }

    public void setMode(int mode) {
        if (Debug.isEnabled()) Debug.trace("mode=" + mode);
        this.mode = mode;
    }

    public void setHeight(int height) {
        if (Debug.isEnabled()) Debug.trace("height=" + height);
        this.height = height;
    }

    public void setWidth(int width) {
        if (Debug.isEnabled()) Debug.trace("width=" + width);
        this.width = width;
    }

    public void setEncoding(int encoding) {
        if (Debug.isEnabled()) Debug.trace("encoding=" + encoding);
        this.encoding = encoding;
    }

    public void setType(int type) {
        if (Debug.isEnabled()) Debug.trace("type=" + type);
        this.type = type;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getAbove() {
        return above;
    }

    /**
     * Returns the live key view of the code map, so it changes as glyphs are added.
     */
    public Set<Integer> getGlyphCodes() {
        return glyphsByCode.keySet();
    }

    @Override
    public Set<Integer> getDefinedCodes() {
        return glyphsByUnicode.keySet();
    }

    @Override
    public boolean hasGlyph(int code) {
        // Checks Unicode keys only; for a standard font a code may give false here while findGlyph
        // still finds it by shape code.
        return glyphsByUnicode.containsKey(code);
    }

    public ShxShape getGlyph(Integer code) {
        return glyphsByCode.get(code);
    }

    public ShxShape getGlyphByUnicode(Integer unicode) {
        return glyphsByUnicode.get(unicode);
    }

    public ShxShape findGlyph(Integer code) {
        // For code 65, the Unicode map is tried first; only if that misses and the parser is one
        // of the two standard singletons is shape code 65 tried, while bigfont and Unicode fonts
        // return null.
        ShxShape result = getGlyphByUnicode(code);
        if (result == null && (version == STANDARD_V10 || version == STANDARD_V11))
            // standard fonts fall back to the plain shape code
            result = getGlyph(code);
        return result;
    }

    public ShxShape getGlyphByName(String name) {
        // The index is built once, with upper-case keys and blank names skipped; when names clash,
        // the glyph visited last in the HashMap's iteration order wins, and a null name argument
        // throws NullPointerException.
        if (glyphsByName == null) {
            glyphsByName = new HashMap<String, ShxShape>();
            for (ShxShape shxShape : glyphsByCode.values()) {
                String shapeName = shxShape.getName();
                if (!Settings.isBlank(shapeName)) {
                    glyphsByName.put(shapeName.toUpperCase(), shxShape);
                }
            }
        }
        return glyphsByName.get(name.toUpperCase());
    }

    @Override
    public Glyph getGlyph(int code, double fontSize) {
        // Lookup goes through findGlyph, so the standard-font code fallback also applies here;
        // null is returned when nothing matches.
        ShxShape glyph = findGlyph(code);
        return glyph != null ? new ScaledGlyph(glyph.getGlyph(), fontSize) : null;
    }

    @Override
    public Glyph getGlyphOrDefault(int code, double size, Glyph defaultGlyph) {
        final Glyph result = getGlyph(code, size);
        return result != null ? result : defaultGlyph;
    }

    @Override
    public double getAscent(double size) {
        // Negative so that the offset points upwards; for size 3 the result is -5.
        return -5.0 / 3.0 * size;   // ascent is always negative to go upwards
    }

    /**
     * Determine the width of a character for the given font size.
     * @param size Font size to use
     * @return Width to be taken up by a single character for this font
     */
    @Override
    public double getCharWidth(double size) {
        // Uses the units above the baseline, or the full height when that is 0; with unitScale 6,
        // size 2 and above 6 the width is 2, and with both 0 the double division yields infinity
        // or NaN instead of throwing.
        double units = getAbove();
        if (units == 0d) units = getHeight();
        return unitScale * size / units;
    }

    /**
     * All available shape file parsers.
     */
    private static final ShapeFileParser[] VERSIONS = {
        STANDARD_V10, STANDARD_V11,
        BIGFONT_V10,
        UNICODE_V10
    };

    private static int state = 0;

    /**
     * Tries parsers in the order of VERSIONS, so if one signature began with another, the earlier
     * entry would win; on a match the stream is left just after the signature, ready for that
     * parser.
     */
    private static ShapeFileParser detectVersion(InputStream in) throws IOException {
        for (ShapeFileParser parser : VERSIONS) {
            final byte[] data = parser.getData();
            // The mark limit equals the signature length, exactly enough for the reset below; a
            // stream shorter than any signature ends in EOFException from readFully rather than a
            // null result.
            in.mark(data.length);
            byte[] scratch = new byte[data.length];
            readFully(in, scratch);
            if (Settings.regionMatches(data, 0, scratch, 0, data.length)) return parser;
            in.reset();
        }
        return null;
    }

    public void loadFrom(InputStream in) throws IOException {
        loadWithProgress(in, null, -1);
    }

    public void loadWithProgress(InputStream in, Messages messages, int fileLength) throws IOException {
        // detectVersion needs mark and reset, so streams without them are wrapped.
        if (!in.markSupported()) in = new BufferedInputStream(in);
        version = detectVersion(in);
        if (version == null) throw new IOException("Cannot determine SHX file version");
        if (messages != null) messages.print("msgReadingSHX", getFontName() + " (" + version.toString() + ')');
        if (Debug.isEnabled()) Debug.trace("format=" + version);
        // The parser receives this context together with the progress sink and the length, which
        // may be -1 when loadFrom is used.
        version.parse(this, in, messages, fileLength);
        // A height of 0 after parsing means none was given, so the sum of the units above and
        // below the baseline is used.
        if (height == 0) height = below + above;
        // Shape 10 is looked up like any character, Unicode first; its end point with false gives
        // the baseline offset (y) and with true gives the unit scale (x), and one Point2D is
        // reused for both calls.
        ShxShape shape = findGlyph(10);
        if (shape != null) {
            Point2D p = new Point2D.Double();
            shape.getPathWithEnd(false, p);
            baseOffset = (float) p.getY();
            shape.getPathWithEnd(true, p);
            unitScale = (float) p.getX();
        }
        if (messages != null) messages.onStep(1);
    }

    static void reportProgress(Messages messages, int current, int limit) {
        // The else belongs to the inner if, so with a non-null sink a positive limit reports
        // progress and zero or less reports completion; a null sink does nothing.
        if (messages != null) if (limit > 0) messages.onProgress(current, limit); else messages.done();
    }

    static int readUInt16(InputStream in) throws IOException {
        // Java evaluates operands left to right and shifts bind tighter than |, so the first byte
        // is the low one: bytes 0x34 then 0x12 give 0x1234.
        return readByte(in) | readByte(in) << 8;
    }

    static long readUInt32(InputStream in) throws IOException {
        // Each high byte is widened to long before shifting, so a top byte of 0xFF gives
        // 4278190080 rather than a negative int.
        return readByte(in) | (long) readByte(in) << 8 | (long) readByte(in) << 16 | (long) readByte(in) << 24;
    }

    private static int readByte(InputStream in) throws IOException {
        return ByteUtils.toUnsignedInt((byte) readUnsignedByte(in));
    }

    private static int readUnsignedByte(InputStream in) throws IOException {
        int result = in.read();
        // Turns the -1 end marker into an exception, so callers never see a partial value.
        if (result == -1) throw new EOFException("Unexpected EOF!");
        return result;
    }

    static void readFully(InputStream in, byte[] data) throws IOException {
        // A single read may return fewer bytes than asked, so the loop continues until the array
        // is full; an empty array reads nothing.
        for (int count = 0; count < data.length;) {
            int result = in.read(data, count, data.length - count);
            if (result == -1) throw new EOFException("Unexpected EOF!");
            count += result;
        }
    }

    /**
     * Reads up to and including a zero byte but returns the bytes before it; a zero first byte
     * gives an empty array, and EOF before the terminator throws.
     */
    static byte[] readCString(InputStream in) throws IOException {
        byte[] buffer = new byte[128];
        int count = 0;
        int data;
        do {
            data = readUnsignedByte(in);
            // The capacity check comes before the store, so the terminator always fits; 128 bytes
            // grow to 256, then 512.
            if (count == buffer.length) {
                byte[] copy = new byte[2 * buffer.length];
                System.arraycopy(buffer, 0, copy, 0, buffer.length);
                buffer = copy;
            }
            buffer[count++] = (byte) data;
        } while (data != 0);
        // count includes the terminator, hence the minus one.
        byte[] result = new byte[count - 1];
        System.arraycopy(buffer, 0, result, 0, count-1);
        return result;
    }

    /**
     * Transform a byte array to a readable hexadecimal representation.
     */
    static String toHex(byte[] buffer) {
        // Each byte is written in lower-case hex without zero padding and separated by single
        // spaces, with no trailing space.
        final StringBuilder result = new StringBuilder(3 * buffer.length);
        for (int i = 0; i < buffer.length; i++) {
            if (i > 0) result.append(' ');
            result.append(Integer.toString(ByteUtils.toUnsignedInt(buffer[i]), 16));
        }
        return result.toString();
    }

    public ShapeFileParser getVersion() {
        return version;
    }

    public Document toFont(Messages messages) {
        // Sorting makes rows appear in ascending order in the second loop below.
        final List<Integer> glyphCodes = new ArrayList<Integer>(getGlyphCodes());
        Collections.sort(glyphCodes);
        // More than 4096 glyphs give 256 columns, otherwise 16; with 16 columns, code 0x41 lands
        // in column 1 of row 4.
        final int fontWidth = glyphCodes.size() > 0x1000 ? 0x100 : 0x10;
        final Document result = Document.createVersion(DrawingVersion.STANDARD, true, messages, DefaultOptions.defaultOptions);
        String description = getDescription();
        // Keeps a non-null source location when the font has no description.
        if (description == null) description = ".";
        result.setSourceFile(new FallbackLocation(description));
        final de.torrino.ac.database.EntitiesSection document = result.getEntities();
        final LayerRecord shapesLayer = result.getDefaultLayer();
        // Each layer is fetched or created by name, styled, then registered with the drawing; the
        // advance and bounding-box layers start hidden and their effective visibility is synced
        // right away.
        final LayerRecord numberLayer = result.findLayerEntry("NUMBERS");
        numberLayer.setColorIndex((short) 2);   // color yellow
        result.addTableEntry(numberLayer);
        final LayerRecord horizontalAdvanceLayer = result.findLayerEntry("HADVANCE");
        horizontalAdvanceLayer.setColorIndex((short) 3);   // color green
        horizontalAdvanceLayer.setVisible(false);   // off
        horizontalAdvanceLayer.syncEffectiveVisibility();
        result.addTableEntry(horizontalAdvanceLayer);
        final LayerRecord bboxLayer = result.findLayerEntry("BBOX");
        bboxLayer.setColorIndex((short) 6);   // color magenta
        bboxLayer.setVisible(false);    // off
        bboxLayer.syncEffectiveVisibility();
        result.addTableEntry(bboxLayer);
        // our local parameters...
        final double[] fontColumnOffsets = new double[fontWidth];
        // Negative infinity marks columns that have no glyph with valid bounds yet, so any real
        // width replaces it.
        Arrays.fill(fontColumnOffsets, Double.NEGATIVE_INFINITY);
        final Point2D advance = new Point2D.Double();
        final Map<Integer,Point32> fontGlyphBounds = new HashMap<Integer, Point32>();
        int count = 0;
        // Progress is reported once per glyph in each of the two loops, hence twice the glyph
        // count.
        final int countMax = 2 * glyphCodes.size();
        // setup blocks...
        for (Integer code : glyphCodes) {
            int column = code % fontWidth;
            ShxShape glyph = getGlyph(code);
            BoundingBoxImpl bounds = new BoundingBoxImpl();
            // Codes come from the code map's keys, so the glyph is never null; its block is drawn
            // into bounds, and advance is read right after, so each HADV_ line uses what
            // addGlyphTo left in it for this glyph.
            glyph.addGlyphTo("SHAPE_", shapesLayer, false, advance).drawWithMode(bounds, Transform3D.IDENTITY, ReferenceLoadMode.Ignore);
            Point32 size = bounds.isValid() ? bounds.getSize() : null;
            fontGlyphBounds.put(code, size);
            // A column's width is the widest glyph in it across all rows.
            if (size != null && size.x > fontColumnOffsets[column]) fontColumnOffsets[column] = size.x;
            // advance
            Block advanceBlock = result.createBlock("HADV_" + code);
            Line advanceLine = new Line(result);
            advanceLine.setLayer(horizontalAdvanceLayer);
            advanceLine.setStartPoint(new Vector3());
            advanceLine.setEndPoint(new Vector3(advance.getX(), advance.getY(), 0));
            advanceBlock.add(advanceLine);
            // Glyphs with no valid bounds, such as empty shapes, get no BBOX_ block, and the
            // placement loop checks for that.
            if (bounds.isValid()) {
                Point2 min = bounds.getMin();
                Point2 max = bounds.getMax();
                // bounding box
                Block blockBounds = result.createBlock("BBOX_" + code);
                SolidEntity bboxEntity = new SolidEntity(result);
                bboxEntity.setLayer(bboxLayer);
                // Corners are set as min, (maxX, minY), (minX, maxY), max, so the last two are the
                // top corners in left-to-right order.
                bboxEntity.setCorner(0, new Point22(min));
                bboxEntity.setCorner(1, new Point22(max.getX(), min.getY()));
                bboxEntity.setCorner(2, new Point22(min.getX(), max.getY()));
                bboxEntity.setCorner(3, new Point22(max));
                blockBounds.add(bboxEntity);
            }
            if (messages != null) messages.onProgress(++count, countMax);
        }
        // Empty columns become 0, while columns whose glyphs are all zero-wide become
        // Double.MIN_VALUE, so they still count as occupied (> 0) but are kept out of minGoodWidth
        // below.
        for (int i = 0; i < fontColumnOffsets.length; i++) {
            if (fontColumnOffsets[i] < 0d) fontColumnOffsets[i] = 0d;
            else if (fontColumnOffsets[i] == 0d) fontColumnOffsets[i] = Double.MIN_VALUE;
        }
        // With column widths 4 and 6 and all others 0, maxWidth is 6, minGoodWidth is 4 and
        // padding is 3.
        double maxWidth = 0d, minGoodWidth = Double.MAX_VALUE;
        for (double width : fontColumnOffsets) {
            if (width > maxWidth) maxWidth = width;
            if (width > Double.MIN_VALUE && width < minGoodWidth) minGoodWidth = width;
        }
        // set them to 1 if nothing was found
        if (minGoodWidth == Double.MAX_VALUE) minGoodWidth = maxWidth = 1d;
        double padding = maxWidth / 2;
        double[] columnOffsets = new double[fontWidth];
        // Each offset is the previous offset plus the previous width, plus padding if that column
        // is occupied; widths [4, 0, 6] with padding 3 give offsets [0, 7, 7].
        for (int i = 1; i < fontColumnOffsets.length; i++) {
            columnOffsets[i] = columnOffsets[i - 1] + fontColumnOffsets[i - 1] + (fontColumnOffsets[i - 1] > 0 ? padding : 0);
        }
        // Labels are scaled from the narrowest occupied column: 1.5 letters per column for 16
        // columns, 3 for 256, so minGoodWidth 4 with 16 columns gives about 2.67.
        double letterSize = minGoodWidth / (fontWidth == 0x10 ? 3d / 2 : 3);
        // titles
        Text text = new Text(result);
        text.setText(String.format("SHX-Version: %s", getVersion()));
        text.setLayer(result.getDefaultLayer());
        // The two titles sit above the column header, at minGoodWidth plus 6 and plus 4 letter
        // heights; the header itself is at minGoodWidth plus one letter height.
        text.setPositionFrom(new Vector3(0, minGoodWidth + letterSize + 5 * letterSize, 0));
        text.setHeight(letterSize);
        result.addEntity(text);
        String description5 = getHeaderDescription();
        if (description5 == null) description5 = "";
        text = new Text(result);
        text.setText(String.format("Description: %s", description5));
        text.setLayer(result.getDefaultLayer());
        text.setPositionFrom(new Vector3(0, minGoodWidth + letterSize + 3 * letterSize, 0));
        text.setHeight(letterSize);
        result.addEntity(text);
        // place characters
        double rowOffset = 0;
        double rowHeight = letterSize;
        int lastRowNumber = -1;
        // column header... numbers
        String labelFormat = fontWidth == 0x10 ? "%X" : "%02X";
        for (int i = 0; i < fontWidth; i++) {
            // Only occupied columns get a header, including zero-width ones raised to MIN_VALUE.
            if (fontColumnOffsets[i] > 0) {
                Text textEntity = new Text(result);
                textEntity.setLayer(numberLayer);
                textEntity.setText(String.format(labelFormat, i));
                textEntity.setPositionFrom(new Vector3(columnOffsets[i], minGoodWidth + letterSize, 0));
                textEntity.setHeight(letterSize);
                result.addEntity(textEntity);
            }
        }
        // rows
        labelFormat = fontWidth == 0x10 ? "%03X" : "%02X";
        double xLabel = fontWidth == 0x10 ? -3 * letterSize - padding : -2 * letterSize - padding;
        for (Integer code : glyphCodes) {
            double xOffset = columnOffsets[code % fontWidth];
            // label and row header
            int rowNumber = code / fontWidth;
            // Because the codes are sorted, a larger row number means a new row; rows without
            // glyphs add no gap, and each new row moves down by the current rowHeight plus
            // padding.
            if (rowNumber > lastRowNumber) {
                rowOffset -= rowHeight + padding;   // (vertical) offset of next row
                lastRowNumber = rowNumber;
                // row header
                Text textEntity = new Text(result);
                textEntity.setLayer(numberLayer);
                textEntity.setText(String.format(labelFormat, rowNumber));
                textEntity.setPositionFrom(new Vector3(xLabel, rowOffset, 0));
                textEntity.setHeight(letterSize);
                result.addEntity(textEntity);
            }
            Vector3 position = new Vector3(xOffset, rowOffset, 0);
            // advance
            MultiInsert advanceInsert = new MultiInsert(result);
            advanceInsert.setLayer(horizontalAdvanceLayer);
            advanceInsert.setReferencedBlock(result.getBlock("HADV_" + code));
            advanceInsert.setInsertPoint(position);
            document.add(advanceInsert);
            // bounding box
            if (result.getBlock("BBOX_" + code) != null) {
                MultiInsert boundsInsert = new MultiInsert(result);
                boundsInsert.setLayer(bboxLayer);
                boundsInsert.setReferencedBlock(result.getBlock("BBOX_" + code));
                boundsInsert.setInsertPoint(position);
                document.add(boundsInsert);
            }
            // place shape
            MultiInsert insert = new MultiInsert(result);
            insert.setLayer(shapesLayer);
            // Looks up the block by the same "SHAPE_" prefix passed to addGlyphTo above.
            insert.setReferencedBlock(result.getBlock("SHAPE_" + code));
            insert.setInsertPoint(position);
            document.add(insert);
            // update height
            Point32 size = fontGlyphBounds.get(code);
            // rowHeight is never reset, so each row is spaced by the tallest glyph placed so far,
            // including earlier rows, and never by less than letterSize.
            if (size != null && size.y > rowHeight) rowHeight = size.y;
            if (messages != null) messages.onProgress(++count, countMax);
        }
        // get viewport parameters...
        BoundingBoxImpl entitiesBounds = result.getEntities().getBounds();
        // The active view is fitted only when there are valid bounds; a zero-height extent would
        // give an infinite aspect ratio.
        if (entitiesBounds.isValid()) {
            ViewportTableRecord viewport = result.findViewportByName("*Active");
            Point32 size = entitiesBounds.getSize();
            viewport.setAspectRatio(size.x / size.y);
            viewport.setViewHeight(size.y);
            viewport.setCenterPoint(new Point22(entitiesBounds.getCenter()));
        }
        if (messages != null) messages.onStep(1);
        return result;
    }

    @Override
    public String toString() {
        return String.format("%s font %s", getVersion(), getFontName());
    }

    /**
     * Retrieve the upper case base name of a font file, without path and file type.
     */
    public static String fontBaseName(String fontName) {
        // Removes everything up to the last forward or back slash, then cuts at the first dot:
        // "C:\fonts\romans.shx" gives "ROMANS" and "a.b.shx" gives "A", while a leading dot
        // (dotPos 0) is kept; a null name throws NullPointerException.
        String baseName = fontName.substring(Math.max(fontName.lastIndexOf('/'), fontName.lastIndexOf('\\')) + 1);
        int dotPos = baseName.indexOf('.');
        if (dotPos > 0) baseName = baseName.substring(0, dotPos);   // remove .shx or similar...
        return baseName.toUpperCase();
    }
    /**
     * Find matching character set for a font resource.
     * @param fontName Font name
     * @return Character set to use for this font, or <em>null</em> if no mapping was found.
     */
    public static FontFormat charsetFor(String fontName) {
        String baseName = fontBaseName(fontName);
        FontFormat charset;
        // Reads under the map's lock; the map is only written during class initialisation.
        synchronized (charsetByFontName) {
            charset = charsetByFontName.get(baseName);
        }
        return charset;
    }
}
