/*
 * Parses SHX shape-font files in the standard 1.0 and 1.1, bigfont and unicode layouts into
 * ShxShape objects, and serves them as characters for text rendering. read wraps the stream so it
 * can be rewound, matches the leading magic bytes against FORMAT_TYPES in order, and hands the
 * rest of the stream to that format's read method. That method calls back into addShape and the
 * header setters on this instance. Once read returns, shapes can be looked up by file index, by
 * Unicode character or by case-insensitive name. createDrawing lays every shape out as a labelled
 * grid in a new drawing, and main opens a zoomable preview window per file argument.
 */
package de.torrino.ac.io.shx;

import de.torrino.ac.AcReporter;
import de.torrino.ac.AcVersion;
import de.torrino.ac.DefaultAcSettings;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcBlock;
import de.torrino.ac.db.AcEntities;
import de.torrino.ac.db.AcInsert;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.AcLine;
import de.torrino.ac.db.AcSimpleTextBase;
import de.torrino.ac.db.AcSolid;
import de.torrino.ac.db.AcText;
import de.torrino.ac.db.IndexedCharacterResolver;
import de.torrino.ac.fonts.AbstractBasicAcFont;
import de.torrino.ac.fonts.CharShape;
import de.torrino.ac.fonts.ScaledCharShape;
import de.torrino.ac.fonts.Unicode;
import de.torrino.ac.io.dxf.MagicConstants;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Primitives;
import de.torrino.geom.BoundingBox3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.Point3D;
import de.torrino.util.Utility;
import de.torrino.util.debug.Debug;
import de.torrino.util.io.NameLocationInfo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * reads SHX files (both uni- and bigfont)
 */
public class ShxFile extends AbstractBasicAcFont implements MagicConstants, IndexedCharacterResolver
{


    /**
     * Standard 1.0 layout, using the base reader with DOS 437 as the fallback mapper. Indices 127,
     * 128 and 129 are the degree, plus-minus and diameter glyphs and map to those Unicode
     * characters. Every other index is kept as is while loading, or mapped through DOS 437 for 0
     * to 255 on lookup.
     */
    public static final ShxFormatEnum FORMAT_SHX_1_0 = new ShxFormatEnum(MAGIC_SHX_1_0, "SHX Standard, Version 1.0", Unicode.UC_DOS437)
    {
        // Used while loading to pick the character a shape is keyed under. Indices other than the
        // three symbols pass through unchanged, so index 65 is stored under character 65.
        char indexToUnicodeInternal(char index)
        {
            switch (index)
            {
                case 127: return '\u00B0';          // degree
                case 128: return '\u00B1';          // plusminus
                case 129: return '\u2205';          // diameter
            }
            return super.indexToUnicodeInternal(index);
        }

        public char indexToUnicode(int index)
        {
            switch (index)
            {
                case 127: return '\u00B0';          // degree
                case 128: return '\u00B1';          // plusminus
                case 129: return '\u2205';          // diameter
            }
            return super.indexToUnicode(index);
        }
    };

    /**
     * Standard 1.1 layout. Same reader as 1.0, but the three symbols sit at 256, 257 and 258, just
     * past the single-byte range.
     */
    public static final ShxFormatEnum FORMAT_SHX_1_1 = new ShxFormatEnum(MAGIC_SHX_1_1, "SHX Standard, Version 1.1", Unicode.UC_DOS437)
    {
        // Indices below 256 are mapped as one DOS 437 byte; for example index 0x41 becomes
        // whatever DOS 437 assigns to byte 0x41. Indices above 258 stay unchanged.
        char indexToUnicodeInternal(char index)
        {
            switch (index)
            {
                case 256: return '\u00B0';          // degree
                case 257: return '\u00B1';          // plusminus
                case 258: return '\u2205';          // diameter
            }
            if (index < 256) return Unicode.byteToChar((byte) index, Unicode.UC_DOS437);
            return super.indexToUnicodeInternal(index);
        }

        // Lookup form used by getCharacterForIndex. Only the three symbol indices differ from the
        // base mapping, because 0 to 255 already go through DOS 437 in the base method.
        public char indexToUnicode(int index)
        {
            switch (index)
            {
                case 256: return '\u00B0';          // degree
                case 257: return '\u00B1';          // plusminus
                case 258: return '\u2205';          // diameter
            }
            return super.indexToUnicode(index);
        }
    };

    /**
     * Bigfont layout, where shape ids are two-byte multi-byte codes. The mapper is guessed from
     * the font name and defaults to code page 936. Shapes are located through an offset table
     * rather than read in table order.
     */
    static final ShxFormatEnum FORMAT_SHX_BIGFONT_1_0 = new ShxFormatEnum(MAGIC_SHX_BIGFONT_1_0, "SHX Bigfont, Version 1.0", Unicode.UC_ANSI_936)
    {
        // Lives on the shared static format instance, so the encoding warning in mapToUnicode is
        // logged at most once across all bigfont files read by the program.
        private boolean encodingError = false;

        // Byte layout after the magic: shape count, range count, four bytes per range, then eight
        // bytes per shape entry (id, length, 32-bit offset), then the shape records. pos mirrors
        // the absolute file offset so each record can be matched against the offsets in the table.
        void read(@NotNull final ShxFile shxFile, @NotNull final InputStream input, final AcReporter status, int size) throws IOException
        {

            // we need bytes, but we read strings ...
            shxFile.setMapper(guessMapper(shxFile, defaultEncoding));

            // Starts counting after the magic, which getFormat has already consumed, so pos equals
            // the absolute file position from here on.
            int pos = MAGIC_SHX_BIGFONT_1_0.length;

            int numShapes = readUShort(input);
            pos += 2;
            Debug.message("numShapes=%0", numShapes);
            final int numberOfRanges = readUShort(input);
            pos += 2;
            Debug.trace("numberOfRanges=%0", numberOfRanges);
            // Each range holds a start and end code and is logged only. Reading the ranges is
            // still needed to advance the stream to the shape table.
            final int ranges[][] = new int[numberOfRanges][2];
            for (int i = 0; i < numberOfRanges; i++)
            {
                ranges[i][0] = readUShort(input);
                ranges[i][1] = readUShort(input);
                Debug.message("Range: %0 - %1", ranges[i][0], ranges[i][1]);
                pos += 4;
                showProgress(status, pos, size);
            }
            // One eight-byte entry of the shape table: two-byte id, two-byte record length and
            // four-byte unsigned offset, all little-endian.
            class BigShapeInfo {
                char id;
                int length;
                long offset;

                public BigShapeInfo(@NotNull final InputStream input) throws IOException {
                    id = (char) readUShort(input);
                    length = readUShort(input);
                    offset = readUInt(input);
                }
            }
            // Keyed by absolute file offset. The record loop below looks up the entry whose offset
            // equals the current stream position. If two entries share an offset, the later one
            // replaces the earlier.
            final Map<Long, BigShapeInfo> shapeInfoMap = new HashMap<Long, BigShapeInfo>();
            long minOffset = Long.MAX_VALUE;
            long maxOffset = 0;
            while (numShapes-- > 0)
            {
                final BigShapeInfo info = new BigShapeInfo(input);
                pos += 8;
                // Entries with offset 0 have no record and are left out entirely, so they never
                // become shapes.
                if (info.offset == 0)
                {
                    continue;
                }
                if (Debug.getTraceMode()) Debug.trace("addInfo: " + info.id + ", " + info.length + ", " + info.offset);
                minOffset = Math.min(minOffset, info.offset);
                maxOffset = Math.max(maxOffset, info.offset);
                shapeInfoMap.put(info.offset, info);
                showProgress(status, pos, size);
            }
            if (Debug.getTraceMode()) Debug.trace("pos=" + pos + "\nminOffset=" + minOffset + "\nmaxOffset=" + maxOffset);
            // Consumes records in file order, removing each matched entry until none remain. If
            // the current position matches no entry, for example because of a gap or an overlap
            // between records, reading stops with whatever shapes were added so far.
            while (! shapeInfoMap.isEmpty())
            {
                final BigShapeInfo info = shapeInfoMap.remove((long) pos);
                if (info == null)
                {
                    Debug.fatal("Bigfont format error!");
                    return;
                }
                final byte[] nameBytes = readCStringBytes(input);

                // info.length covers the name, its zero terminator and the data. With length 20
                // and a 6-byte name, 13 data bytes are read.
                final byte[] dataBytes = allocateShapeData(info.length, nameBytes);
                readNextBytes(input, dataBytes);

                // translate encoding-dependent entries
                if ((info.id == 0) && (info.length != 0))
                {
                    // header info
                    Debug.message("Bigfont char 0: %0", byteArrayToString(dataBytes));
                    // The header needs at least three bytes because index 2 (mode) is read in both
                    // layouts below.
                    if (dataBytes.length < 3)
                    {
                        throw new IOException("Invalid bigfont header length: " + dataBytes.length);
                    }
                    shxFile.setDescription(nameBytes);
                    Debug.message("Bigfont description: '%0'", shxFile.getDescription());
                    // A five-byte header holds height, mode and width at indices 0, 2 and 3. Any
                    // other length of at least three holds above, below and mode at 0, 1 and 2.
                    // Bytes are read unsigned, so 0xFF becomes 255.
                    if (dataBytes.length == 5) {
                        shxFile.setHeight(Primitives.unsigned(dataBytes[0]));
                        shxFile.setMode(Primitives.unsigned(dataBytes[2]));
                        shxFile.setWidth(Primitives.unsigned(dataBytes[3]));
                    } else {
                        shxFile.setAbove(Primitives.unsigned(dataBytes[0]));
                        shxFile.setBelow(Primitives.unsigned(dataBytes[1]));
                        shxFile.setMode(Primitives.unsigned(dataBytes[2]));
                    }
                }
                else
                {
                    // The bigfont id is converted to a Unicode character through the file's
                    // mapper. The raw id is kept as the shape index, so both lookups work.
                    final char translatedChar = mapToUnicode(info.id, shxFile.getMapper());
                    if (Debug.getTraceMode()) Debug.trace("%0 (was: %1) [ %2 ] = %3", translatedChar, info.id, byteArrayToString(nameBytes), byteArrayToString(dataBytes));
                    shxFile.addShape((int) info.id, (int) translatedChar, nameBytes, dataBytes);
                }

                // Advancing by the record length puts pos on the next record's offset when records
                // are stored back to back.
                pos += info.length;
                showProgress(status, pos, size);
            }
            // Drains and traces any trailing bytes up to end of stream. Nothing read here is
            // stored.
            int i;
            do {
                i = input.read();
                if (Debug.getTraceMode()) Debug.trace("eof? " + Integer.toString(i, 16));
            } while (i >= 0);
        }

        // Decodes the id as two bytes, high byte first. For example id 0x8140 is passed as bytes
        // 0x81, 0x40. A one-character result is used, unless it is '?', which the code treats as
        // unmappable and replaces with the raw id.
        private char mapToUnicode(final char id, @NotNull final Unicode.UnicodeMapper mapper)
        {
            final char result;
            final char low = (char) (id & 0xFF);
            final char high = (char) (id >> 8 & 0xFF);
            final String str = Unicode.bytesToUnicode(new byte[] {(byte) high, (byte) low}, mapper);
            if (str.length() > 1)
            {
                // A one-byte code such as 0x0041 is sent as bytes 0x00, 0x41. If the mapper
                // returns a leading NUL plus one character, that second character is the answer.
                if ((str.length() == 2) && (str.charAt(0) == '\0') && ((id & 0xFF00) == 0))
                {
                    return str.charAt(1);
                }
                // Any other multi-character result means the bytes did not form one character. The
                // raw id is used and the mapper is reported as suspect, once.
                if (! encodingError)
                {
                    Debug.error("Encoding %0 seems incorrect!", mapper);
                    encodingError = true;
                }
                result = id;
            }
            else
            {
                final char test = str.charAt(str.length() - 1);
                result = (test == '?') ? id : test;
            }
            return result;
        }

        // Lets ShxFile.isBigFont tell this layout apart from the others.
        public boolean isBigFont()
        {
            return true;
        }
    };

    /**
     * Maps a canonized font name (upper case, no folder, no extension) to the code page used to
     * decode its names and characters. It is filled by the static block and can be extended
     * through setMapping. guessMapper and getHeuristicMapper both read it.
     */
    private static final Map<String, Unicode.UnicodeMapper> MAPPINGS = new HashMap<String, Unicode.UnicodeMapper>();

    static
    {
        MAPPINGS.put("BIGFONT", Unicode.UC_ANSI_932);
        MAPPINGS.put("EXTFONT", Unicode.UC_ANSI_932);
        MAPPINGS.put("@EXTFONT2", Unicode.UC_ANSI_932);
        MAPPINGS.put("EXTFONT2", Unicode.UC_ANSI_932);
        MAPPINGS.put("KANJI", Unicode.UC_ANSI_932);
        MAPPINGS.put("KANJIBIG", Unicode.UC_ANSI_932);
        MAPPINGS.put("SPEC_BAR", Unicode.UC_ANSI_932);
        MAPPINGS.put("SPEC_SL", Unicode.UC_ANSI_932);
        MAPPINGS.put("SPECIAL", Unicode.UC_ANSI_932);
        // Chinese Simplified
        MAPPINGS.put("GBCBIG", Unicode.UC_ANSI_936);
        MAPPINGS.put("HZTXT", Unicode.UC_ANSI_936);
        MAPPINGS.put("HZJD", Unicode.UC_ANSI_936);
        MAPPINGS.put("TSSDCHN", Unicode.UC_ANSI_936);
        // Korean
        MAPPINGS.put("GOTHIC_OUTLINEBIG", Unicode.UC_ANSI_949);
        MAPPINGS.put("GOTHIC_FILLBIG", Unicode.UC_ANSI_949);
        MAPPINGS.put("GOTHIC_SINGLEBIG", Unicode.UC_ANSI_949);
        MAPPINGS.put("KOR", Unicode.UC_ANSI_949);
        MAPPINGS.put("KORBIG", Unicode.UC_ANSI_949);
        MAPPINGS.put("MYONGJO_OUTLINEBIG", Unicode.UC_ANSI_949);
        MAPPINGS.put("MYONGJO_FILLBIG", Unicode.UC_ANSI_949);
        MAPPINGS.put("MYONGJO_SINGLEBIG", Unicode.UC_ANSI_949);
        MAPPINGS.put("WHGDTXT",Unicode.UC_ANSI_949);
        MAPPINGS.put("WHTGTXT",Unicode.UC_ANSI_949);
        MAPPINGS.put("WHTMTXT",Unicode.UC_ANSI_949);
        MAPPINGS.put("WHGTXT",Unicode.UC_ANSI_949);
        // Chinese Traditional
        MAPPINGS.put("CHINESE_TRADITIONALBIG", Unicode.UC_ANSI_950);
        MAPPINGS.put("CHINESET", Unicode.UC_ANSI_950);
        MAPPINGS.put("TRADCH", Unicode.UC_ANSI_950);
        MAPPINGS.put("TRADCHBIG", Unicode.UC_ANSI_950);
        // Cyrillic
        MAPPINGS.put("P131", Unicode.UC_ANSI_1251);
        MAPPINGS.put("RUSS", Unicode.UC_ANSI_1251);
        MAPPINGS.put("ATIR", Unicode.UC_ANSI_1252);
        // Hebrew
        MAPPINGS.put("HEBTXT", Unicode.UC_DOS862);
        MAPPINGS.put("HEBTXTN", Unicode.UC_DOS862);
        MAPPINGS.put("MICHAL", Unicode.UC_DOS862);
        MAPPINGS.put("SIVAN", Unicode.UC_DOS862);
        // Latin-1
        MAPPINGS.put("ANCSTRNL", Unicode.UC_ANSI_1252);
        MAPPINGS.put("G12F13", Unicode.UC_ANSI_1252);
        MAPPINGS.put("G13F12D", Unicode.UC_ANSI_1252);
        MAPPINGS.put("G13F12W", Unicode.UC_ANSI_1252);
        MAPPINGS.put("GBENOR", Unicode.UC_ANSI_1252);
        MAPPINGS.put("GOTHICE9", Unicode.UC_ANSI_1252);
        MAPPINGS.put("GOTHICG9", Unicode.UC_ANSI_1252);
        MAPPINGS.put("GOTHICI9", Unicode.UC_ANSI_1252);
        MAPPINGS.put("HVL1", Unicode.UC_ANSI_1252);
        MAPPINGS.put("HVMSOLID", Unicode.UC_ANSI_1252);
        MAPPINGS.put("INTL_ENGINEERING", Unicode.UC_ANSI_1252);
        MAPPINGS.put("ISO9", Unicode.UC_ANSI_1252);
        MAPPINGS.put("ITALIC9", Unicode.UC_ANSI_1252);
        MAPPINGS.put("ITALICC9", Unicode.UC_ANSI_1252);
        MAPPINGS.put("ITALICT9", Unicode.UC_ANSI_1252);
        MAPPINGS.put("MONOTXT9", Unicode.UC_ANSI_1252);
        MAPPINGS.put("MULTPLIL", Unicode.UC_ANSI_1252);
        MAPPINGS.put("MULTPLNH", Unicode.UC_ANSI_1252);
        MAPPINGS.put("MULTPLNL", Unicode.UC_ANSI_1252);
        MAPPINGS.put("ROMANC9", Unicode.UC_ANSI_1252);
        MAPPINGS.put("ROMAND9", Unicode.UC_ANSI_1252);
        MAPPINGS.put("ROMANS9", Unicode.UC_ANSI_1252);
        MAPPINGS.put("ROMANT9", Unicode.UC_ANSI_1252);
        MAPPINGS.put("SASB____", Unicode.UC_ANSI_1252);
        MAPPINGS.put("SCRIPTC9", Unicode.UC_ANSI_1252);
        MAPPINGS.put("SCRIPTS9", Unicode.UC_ANSI_1252);
        MAPPINGS.put("SIMPLEX9", Unicode.UC_ANSI_1252);
        MAPPINGS.put("TXT9", Unicode.UC_ANSI_1252);
        MAPPINGS.put("ZORBAGNL", Unicode.UC_ANSI_1252);
        MAPPINGS.put("FONT000", Unicode.UC_ANSI_1252);
        MAPPINGS.put("FONT002", Unicode.UC_ANSI_1252);
        MAPPINGS.put("STANDARD", Unicode.UC_ANSI_1252);
        MAPPINGS.put("WORKING", Unicode.UC_ANSI_1252);
        MAPPINGS.put("FANCY", Unicode.UC_ANSI_1252);
        MAPPINGS.put("SIMPLEX", Unicode.UC_ANSI_1252);
        // Specials (!)
        // ARCH font, weird!
        char[] table = new char[128];
        for (int i = 0; i < table.length; i++) table[i] = (char) i;
        // copyOf extends the 128-entry identity table to 0x83 (131) entries, with the new slots
        // zero-filled, so indices 128 to 130 can then be assigned.
        final char[] archTable = Arrays.copyOf(table, 0x83);
        archTable[129] = '?';
        archTable[128] = '?';
        archTable[130] = '-';
        MAPPINGS.put("ARCH", new Unicode.SimpleTableMapper("special:arch", archTable));
    }

    /**
     * Unicode layout, where each shape is keyed by its own 16-bit character code and no mapper
     * translation is applied. The first record is the font header.
     */
    static final ShxFormatEnum FORMAT_SHX_UNICODE_1_1 = new ShxFormatEnum(MAGIC_SHX_UNICODE_1_0, "SHX Unicode, Version 1.0", Unicode.UC_ANSI_936)
    {
        // Layout after the magic: entry count, then records of (two-byte char, two-byte length,
        // name string, data). The first record's data holds above, below, mode, encoding and type
        // in its first five bytes.
        void read(@NotNull final ShxFile shxFile, @NotNull final InputStream input, final AcReporter status, int size) throws IOException
        {
            int pos = MAGIC_SHX_UNICODE_1_0.length;

            // eg. 02 00 -> information available for two shapes
            final int numberOfEntries = readUShort(input);
            if (Debug.getTraceMode()) Debug.trace("numberOfEntries=" + numberOfEntries);

            // Character code of the header record. It is read only to advance the stream; the
            // variable is reused for each shape's code in the loop.
            char defaultChar = (char) readUShort(input);
            pos += 2;

            final int defaultLength = readUShort(input);
            pos += 2;
            final byte[] defaultName = readCStringBytes(input);
            pos += defaultName.length + 1;
            final byte[] defaultData = allocateShapeData(defaultLength, defaultName);
            readNextBytes(input, defaultData);
            pos += defaultData.length;
            // Five bytes are required because indices 0 to 4 are read below.
            if (defaultData.length < 5)
            {
                throw new IOException("Invalid unicode font header length: " + defaultData.length);
            }

            // The header bytes are passed to the int setters as signed Java bytes, so values from
            // 0x80 up arrive as negative numbers.
            shxFile.setAbove(defaultData[0]);
            shxFile.setBelow(defaultData[1]);
            shxFile.setMode(defaultData[2]);
            shxFile.setEncoding(defaultData[3]);
            shxFile.setType(defaultData[4]);
            showProgress(status, pos, size);

            // Starts at 1 because the header counted as the first entry. For example a count of 3
            // yields two shapes.
            for (int i = 1; i < numberOfEntries; i++)
            {
                // read shape header
                defaultChar = (char) readUShort(input);
                pos += 2;

                // eg. 20 00 -> length 32

                final int length = readUShort(input);
                pos += 2;

                // and the shape name ....
                final byte[] nameBytes = readCStringBytes(input);
                pos += nameBytes.length + 1;

                // and finally, the shape data ...
                final byte[] dataBytes = allocateShapeData(length, nameBytes);
                readNextBytes(input, dataBytes);
                pos += dataBytes.length;

                // Index and character are the same value here, so getShapeByIndex and
                // getShapeByChar return the same shape.
                shxFile.addShape((int) defaultChar, (int) defaultChar, nameBytes, dataBytes);
                showProgress(status, pos, size);
            }
        }
    };

    /**
     * Tried in this order by getFormat, and the first format whose magic bytes match is used.
     */
    private static final ShxFormatEnum[] FORMAT_TYPES = new ShxFormatEnum[] {
            FORMAT_SHX_1_0,
            FORMAT_SHX_1_1,
            FORMAT_SHX_BIGFONT_1_0,
            FORMAT_SHX_UNICODE_1_1,
    };


    /**
     * Vertical above the X in pixels
     */
    private int above;

    /**
     * Vertical below the X in pixels
     */
    private int below;

    /**
     * Writing-direction flag from the header. MODE_HORIZONTAL and MODE_DUAL name two of its
     * values.
     */
    private int mode;

    public static final int MODE_HORIZONTAL = 0;
    public static final int MODE_DUAL = 2;

    /**
     * The overall height is actually @link above + @link below (looks like, no clue regarding mode != MODE_DUAL)
     * or this value (if such).
     */
    private int height;

    /**
     * Set only from a five-byte bigfont header, and 0 otherwise.
     */
    private int width;

    /**
     * Set only by the unicode layout, from header byte 3.
     */
    private int encoding;

    /**
     * Set only by the unicode layout, from header byte 4.
     */
    private int type;


    /**
     * X of the end point reported by shape 10's geometry, captured at the end of read.
     * getHorizontalAdvance scales it.
     */
    private float horizontalAdvance;
    private float verticalAdvance;

    /**
     * Mapper used to decode shape names and descriptions.
     */
    private Unicode.UnicodeMapper mapper = Unicode.UC_NOMAP;

    private String description;

    /**
     * Number of preview windows still open in main. The JVM exits when it drops to zero.
     */
    private static int openWindows;
    /**
     * The four maps form a two-way index. Every shape is keyed by file index. Only shapes with a
     * character (not -1) also appear in the character maps. In the standard layouts a repeated
     * character keeps its first shape.
     */
    private final Map<Integer, ShxShape> shapesByIndex = new HashMap<Integer, ShxShape>();
    private final Map<Integer, ShxShape> shapesByChar = new HashMap<Integer, ShxShape>();
    private final Map<Integer, Integer> charByIndex = new HashMap<Integer, Integer>();
    private final Map<Integer, Integer> indexByChar = new HashMap<Integer, Integer>();
    /**
     * Built lazily by getShape(String) on first use, and null until then.
     */
    private Map<String, ShxShape> shapesByDescription;
    /**
     * Null until read detects the format. Index lookups, isBigFont and getCharacterForIndex depend
     * on it.
     */
    private ShxFormatEnum format;

    public ShxFile(@NotNull final String name, @Nullable final String location)
    {
        super(name, location);
    }

    private void setMapper(final Unicode.UnicodeMapper mapper)
    {
        this.mapper = mapper;
    }

    private Unicode.UnicodeMapper getMapper()
    {
        return mapper;
    }

    /**
     * Tries the name table first. For unlisted names ending in 9, a description containing 8858-1
     * selects code page 1252. Otherwise the format's default encoding is returned, so the result
     * is never null.
     */
    @NotNull
    private static Unicode.UnicodeMapper guessMapper(@NotNull final ShxFile shxFile, @NotNull final Unicode.UnicodeMapper defaultEncoding)
    {
        Unicode.UnicodeMapper mapper = getMapping(shxFile.getFontName());
        if ((mapper == null) && canonizeShxName(shxFile.getFontName()).endsWith("9"))
        {
            final String catString = shxFile.getDescription();
            if ((catString != null) && catString.toUpperCase().contains("8858-1"))
            {
                mapper = Unicode.UC_ANSI_1252;
            }
        }
        return (mapper != null) ? mapper : defaultEncoding;
    }

    /**
     * Looks up the built-in or registered mapper for a file name or path, for example
     * "fonts/gbcbig.shx" looks up GBCBIG. Returns null for unlisted names.
     */
    @Nullable
    public static Unicode.UnicodeMapper getHeuristicMapper(@NotNull final String shxFileName)
    {
        return MAPPINGS.get(canonizeShxName(shxFileName));
    }

    /**
     * Decodes the name through the current mapper and files the shape under its index. A shapeChar
     * of -1 keeps the shape out of the character maps. If the description map already exists, it
     * is updated so name lookups include the new shape.
     */
    private void addShape(@NotNull final Integer shapeIndex, @NotNull final Integer shapeChar, final byte[] nameBytes, final byte[] shapeBytes)
    {
        final ShxShape shape = new ShxShape(this, shapeIndex, shapeChar, getMapper().bytesToUnicode(nameBytes, 0, nameBytes.length), shapeBytes);
        shapesByIndex.put(shapeIndex, shape);
        if (shapeChar != -1)
        {
            shapesByChar.put(shapeChar, shape);
            charByIndex.put(shapeIndex, shapeChar);
            indexByChar.put(shapeChar, shapeIndex);
        }
        if (shapesByDescription != null)
        {
            if (! Utility.isNullOrEmpty(shape.getDescription())) shapesByDescription.put(shape.getDescription(), shape);
        }
    }

    /**
     * Decodes with the current mapper, so the mapper must be chosen before the header is read.
     */
    private void setDescription(final byte[] bytes)
    {
        description = getMapper().bytesToUnicode(bytes, 0, bytes.length);
    }


    public String getDescription()
    {
        return description;
    }

    /**
     * Returns -1 for indices with no character, such as duplicates stored with -1.
     */
    public int indexToCodePoint(final int index)
    {
        final Integer code;
        code = charByIndex.get(index);
        return code != null ? code : -1;
    }

    /**
     * Converts a shape index to text. The three symbol indices of the standard formats become the
     * %% control sequences (%%d, %%p, %%c) instead of a character.
     */
    @NotNull
    public String indexToText(final int index)
    {
        if (format == FORMAT_SHX_1_0)
        {
            switch (index)
            {
                case 0x7f: return "%%d";          // degree
                case 0x80: return "%%p";          // plusminus
                case 0x81: return "%%c";          // diameter
            }
        }
        else if (format == FORMAT_SHX_1_1)
        {
            switch (index)
            {
                case 0x100: return "%%d";          // degree
                case 0x101: return "%%p";          // plusminus
                case 0x102: return "%%c";          // diameter
            }
        }
        // For an index with no character, indexToCodePoint returns -1. Character.toChars rejects
        // that with IllegalArgumentException, so the method falls back to "?".
        final int unicode = indexToCodePoint(index);
        try
        {
            return new String(Character.toChars(unicode));
        }
        catch (IllegalArgumentException e)
        {
            Debug.error(e);
            return UNKNOWN_TEXT;
        }
    }

    /**
     * Reverse of indexToCodePoint, returning -1 when no shape claims the code point.
     */
    public int codePointToIndex(final int unicode)
    {
        final Integer index;
        index = indexByChar.get(unicode);
        return index != null ? index : -1;
    }

    public void setAbove(int above)
    {
        if (Debug.getTraceMode()) Debug.trace("above=" + above);
        this.above = above;
    }

    public void setBelow(int below)
    {
        if (Debug.getTraceMode()) Debug.trace("below=" + below);
        this.below = below;
    }

    public void setMode(int mode)
    {
        if (Debug.getTraceMode()) Debug.trace("mode=" + mode);
        this.mode = mode;
    }

    public void setHeight(int height)
    {
        if (Debug.getTraceMode()) Debug.trace("height=" + height);
        this.height = height;
    }

    public void setWidth(int width)
    {
        if (Debug.getTraceMode()) Debug.trace("width=" + width);
        this.width = width;
    }

    public void setEncoding(int encoding)
    {
        if (Debug.getTraceMode()) Debug.trace("encoding=" + encoding);
        this.encoding = encoding;
    }

    public void setType(int type)
    {
        if (Debug.getTraceMode()) Debug.trace("type=" + type);
        this.type = type;
    }

    /**
     * Filled in by read as above plus below when no header supplied a height, for example above 9
     * and below 3 give 12.
     */
    public int getHeight()
    {
        return height;
    }

    public int getWidth()
    {
        return width;
    }

    public int getAbove()
    {
        return above;
    }

    public int getBelow()
    {
        return below;
    }

    public int getMode()
    {
        return mode;
    }

    public int getEncoding()
    {
        return encoding;
    }

    public int getType()
    {
        return type;
    }

    /**
     * Live key view of the index map, so it changes if more shapes are added.
     */
    @NotNull
    public Set<Integer> getIndexSet()
    {
        return shapesByIndex.keySet();
    }

    /**
     * Characters that have a shape. Shapes added with -1 are not included.
     */
    @NotNull
    public Set<Integer> getCharSet()
    {
        return shapesByChar.keySet();
    }

    public boolean containsChar(final int code)
    {
        return shapesByChar.containsKey(code);
    }

    public ShxShape getShapeByIndex(@NotNull final Integer shapeId)
    {
        return shapesByIndex.get(shapeId);
    }

    public ShxShape getShapeByChar(@NotNull final Integer shapeChar)
    {
        return shapesByChar.get(shapeChar);
    }

    /**
     * Looks up by character first. Only in the two standard formats does it fall back to treating
     * the number as a file index, so a shape whose character was taken by an earlier duplicate can
     * still be reached.
     */
    public ShxShape getShape(@NotNull final Integer shape)
    {
        final ShxShape shxShape = getShapeByChar(shape);
        return (shxShape == null && (format == FORMAT_SHX_1_0 || format == FORMAT_SHX_1_1)) ? getShapeByIndex(shape) : shxShape;
    }

    /**
     * Case-insensitive name lookup. On first call, every shape with a non-empty description is
     * indexed by its upper-case name, and a later shape with the same name replaces an earlier
     * one.
     */
    public ShxShape getShape(@NotNull final String textShape)
    {
        if (shapesByDescription == null)
        {
            shapesByDescription = new HashMap<String, ShxShape>();
            for (ShxShape shape : shapesByIndex.values())
            {
                final String description = shape.getDescription();
                if (! Utility.isNullOrEmpty(description))
                {
                    shapesByDescription.put(description.toUpperCase(), shape);
                }
            }
        }
        return shapesByDescription.get(textShape.toUpperCase());
    }

    /**
     * Returns null when no shape matches. Otherwise the shape's outline is wrapped by
     * ScaledCharShape at the requested size.
     */
    @Override
    public CharShape getChar(int ascii, double size)
    {
        final ShxShape shape = getShape(ascii);
        return shape != null ? ScaledCharShape.getCharShape(shape.toCharShape(), size) : null;
    }

    @NotNull
    @Override
    public CharShape getChar(int ascii, double size, @NotNull CharShape defaultChar)
    {
        final CharShape regular = getChar(ascii, size);
        return regular != null ? regular : defaultChar;
    }

    /**
     * Same as getChar(int, double), but looks the shape up by name.
     */
    public CharShape getChar(String descr, double size)
    {
        final ShxShape shape = getShape(descr);
        return shape != null ? ScaledCharShape.getCharShape(shape.toCharShape(), size) : null;
    }

    /**
     * Fixed to minus ten sixths of the height, independent of the font data; for example height 3
     * gives -5.
     */
    @Override
    public double getVerticalAdvance(double height)
    {
        return - 1.0 / 6 * 10 * height;
    }

    /**
     * Scales the advance of shape 10 from font units to the requested height, using above as the
     * reference size, or height when above is 0. For example an advance of 6 with above 9 at
     * height 2.5 gives 6 * 2.5 / 9 ≈ 1.67.
     */
    @Override
    public double getHorizontalAdvance(double height)
    {
        double ref = getAbove();
        if (ref == 0) ref = getHeight();
        return horizontalAdvance * height / ref;
    }

    /**
     * For each candidate, marks the stream, reads as many bytes as the magic has and compares
     * them. On a match the stream stays positioned after the magic. On a mismatch it is reset, so
     * the next candidate sees the same bytes. A stream shorter than a magic ends in EOFException.
     * Returns null if nothing matches.
     */
    private static ShxFormatEnum getFormat(@NotNull final InputStream input) throws IOException
    {
        for (final ShxFormatEnum formatType : FORMAT_TYPES)
        {
            final byte[] magic = formatType.getMagic();
            input.mark(magic.length);
            final byte[] bytes = new byte[magic.length];
            readNextBytes(input, bytes);
            if (Utility.equalBytes(magic, 0, bytes, 0, magic.length)) return formatType;
            input.reset();
        }
        return null;
    }

    /**
     * Reads without progress reporting; the size of -1 makes any progress indeterminate.
     */
    public void read(@NotNull final InputStream input) throws IOException
    {
        read(input, null, -1);
    }

    public void read(@NotNull InputStream input, @Nullable final AcReporter status, final int size) throws IOException
    {
        // getFormat relies on mark and reset, so streams without mark support are wrapped first.
        if (! input.markSupported()) input = new BufferedInputStream(input);
        format = getFormat(input);
        if (format == null)
        {
            throw new IOException("Cannot determine SHX file version");
        }
        else
        {
            if (status != null) status.showStatusRes("msgReadingSHX", getFontName() + " (" + format.toString() + ")");
        }

        if (Debug.getTraceMode()) Debug.trace("format=" + format);
        format.read(this, input, status, size);
        // Bigfont files with a five-byte header set height directly. Every other layout falls back
        // to the sum of the vertical extents.
        if (height == 0) height = below + above;
        // Shape 10 serves as the reference glyph for advances. Its geometry end points, with the
        // false and true arguments, give the vertical and horizontal advance. If the font has no
        // shape 10, both stay 0.
        final ShxShape e = getShape(10);
        if (e != null)
        {
            final Point2D point = new Point2D.Double();
            e.getGeometry(false, point);
            verticalAdvance = (float) point.getY();
            e.getGeometry(true, point);
            horizontalAdvance = (float) point.getX();
        }
        if (status != null) status.showProgress(1d);
    }

    /**
     * Non-positive size means the total is unknown, so indeterminate progress is shown. Nothing is
     * reported when status is null.
     */
    private static void showProgress(final AcReporter status, final int pos, final int size)
    {
        if (status != null)
        {
            if (size <= 0)
            {
                status.showProgress();
            }
            else
            {
                status.showProgress(pos, size);
            }
        }
    }

    /**
     * Little-endian. Java evaluates the left operand first, so the first byte read is the low
     * byte: bytes 0x20 0x00 give 32.
     */
    private static int readUShort(@NotNull final InputStream input) throws IOException
    {
        return readUByte(input) | readUByte(input) << 8;
    }

    /**
     * Little-endian 32-bit value. The shifted bytes are widened to long so a top byte of 0x80 or
     * more does not make the result negative.
     */
    private static long readUInt(@NotNull final InputStream input) throws IOException
    {
        return readUByte(input) | (long) readUByte(input) << 8 | (long) readUByte(input) << 16  | (long) readUByte(input) << 24;
    }

    private static int readUByte(final InputStream input) throws IOException
    {
        return Primitives.unsigned((byte) readNextByte(input));
    }

    /**
     * Turns end of stream into EOFException, so every fixed-size read either completes or fails.
     */
    private static int readNextByte(@NotNull final InputStream input) throws IOException
    {
        final int b = input.read();
        if (b == -1)
        {
            throw new EOFException("Unexpected EOF!");
        }
        return b;
    }

    /**
     * read may return fewer bytes than asked, so it loops until the array is full. An early end of
     * stream throws.
     */
    private static void readNextBytes(@NotNull final InputStream input, final byte[] dst) throws IOException
    {
        int pos = 0;
        while (pos < dst.length)
        {
            final int n = input.read(dst, pos, dst.length - pos);
            if (n == -1) throw new EOFException("Unexpected EOF!");
            pos += n;
        }
    }

    /**
     * A record length covers the name, its zero terminator and the data, so data length = length -
     * name length - 1. For example 32 with a 5-byte name gives 26. A negative result means the
     * name overran the record.
     */
    private static byte[] allocateShapeData(final int length, @NotNull final byte[] nameBytes) throws IOException
    {
        final int dataLength = length - nameBytes.length - 1;
        if (dataLength < 0)
        {
            throw new IOException("Invalid shape length: " + length);
        }
        return new byte[dataLength];
    }

    /**
     * Reads bytes up to and including a zero terminator, doubling the buffer from 128 as needed,
     * and returns them without the terminator. A lone zero gives an empty array, and callers add 1
     * to pos for the terminator.
     */
    private static byte[] readCStringBytes(@NotNull final InputStream input) throws IOException
    {
        byte[] data = new byte[128];

        int pos = 0;
        int v;
        do {
            v = readNextByte(input);
            if (pos == data.length)
            {
                final byte[] buf = new byte[data.length * 2];
                System.arraycopy(data, 0, buf, 0, data.length);
                data = buf;
            }
            data[pos++] = (byte) v;
        } while (v != 0);
        final byte[] result = new byte[pos - 1];
        System.arraycopy(data, 0, result, 0, pos - 1);
        return result;
    }

    /**
     * Hex dump for trace output, for example bytes 0x0A, 0xFF become "a ff".
     */
    @NotNull
    private static String byteArrayToString(final byte[] a)
    {
        final StringBuilder b = new StringBuilder(a.length * 3);
        for (int i = 0; i < a.length; i++)
        {
            if (i > 0) b.append(' ');
            b.append(Integer.toString(Primitives.unsigned(a[i]), 16));
        }
        return b.toString();
    }

    public ShxFormatEnum getFormat()
    {
        return format;
    }

    public boolean isBigFont()
    {
        return format.isBigFont();
    }

    /**
     * Describes one SHX layout by its magic bytes, display name and fallback mapper. The base
     * class implements the standard 1.0/1.1 reader and the DOS 437 index mapping, and the format
     * constants override parts of it.
     */
    public static class ShxFormatEnum
    {
        private final byte[] magic;
        @NotNull
        private final String type;
        @NotNull
        protected final Unicode.UnicodeMapper defaultEncoding;

        public ShxFormatEnum(@NotNull final byte[] magic, @NotNull final String type, @NotNull final Unicode.UnicodeMapper encoding)
        {
            this.magic = magic;
            this.type = type;
            this.defaultEncoding = encoding;
        }

        /**
         * Returns a copy, so callers cannot alter the shared magic array.
         */
        public byte[] getMagic()
        {
            return magic.clone();
        }

        @NotNull
        public String getType()
        {
            return type;
        }

        /**
         * Maps a file index to the character the shape is stored under while loading. The base
         * keeps the index as the character.
         */
        char indexToUnicodeInternal(char index)
        {
            return index;
        }

        public char indexToUnicode(int index)
        {
            return ((index >= 0) && (index < 256)) ? Unicode.byteToChar((byte) index, Unicode.UC_DOS437) : '\uffff';
        }

        /**
         * Standard layout after the magic: a logged first value, a maximum index, the entry count,
         * then (index, record length) pairs. The records follow in the same order as the table.
         */
        void read(@NotNull final ShxFile shxFile, @NotNull final InputStream input, @Nullable final AcReporter status, int size) throws IOException
        {
            // we need bytes, but we read strings ...
            shxFile.setMapper(guessMapper(shxFile, defaultEncoding));

            int pos = MAGIC_SHX_1_0.length;

            final int unknownFirstShort = readUShort(input);
            pos += 2;
            if (Debug.getTraceMode()) Debug.trace("unknownFirstShort=" + unknownFirstShort);
            final int maxIndex = readUShort(input);
            if (Debug.getTraceMode()) Debug.trace("maxIndex=" + maxIndex);
            final int numberOfEntries = readUShort(input);
            pos += 2;
            if (Debug.getTraceMode()) Debug.trace("numberOfEntries=" + numberOfEntries);
            char[][] shapeInfo = new char[numberOfEntries][2];
            for (int i = 0; i < numberOfEntries; i++)
            {
                shapeInfo[i][0] = (char) readUShort(input);
                pos += 2;
                if (Debug.getTraceMode()) Debug.trace("shapeInfo[" + i + "][0]=" + shapeInfo[i][0]);

                shapeInfo[i][1] = (char) readUShort(input);
                pos += 2;
                if (Debug.getTraceMode()) Debug.trace("shapeInfo[" + i + "][1]=" + shapeInfo[i][1]);
            }
            showProgress(status, pos, size);

            int i = 0;

            // When the first table entry has index 0, its record is the header: the description
            // string, then four bytes of which above, below and mode are used. That entry is then
            // skipped by starting the shape loop at 1.
            if ((numberOfEntries > 0) && (shapeInfo[0][0] == 0))
            {
                final byte[] title = readCStringBytes(input);
                pos += title.length + 1;
                if (Debug.getTraceMode()) Debug.trace("description=" + byteArrayToString(title));
                shxFile.setDescription(title);
                final byte[] numbers = new byte[4];
                readNextBytes(input, numbers);
                pos += numbers.length;
                shxFile.setAbove(Primitives.unsigned(numbers[0]));
                shxFile.setBelow(Primitives.unsigned(numbers[1]));
                shxFile.setMode(Primitives.unsigned(numbers[2]));
                i++;
            }

            showProgress(status, pos, size);
            while (i < numberOfEntries)
            {
                final byte[] name = readCStringBytes(input);
                pos += name.length + 1;
                final byte[] data = allocateShapeData(shapeInfo[i][1], name);
                readNextBytes(input, data);
                pos += data.length;
                final char unicode = indexToUnicodeInternal(shapeInfo[i][0]);
                if (Debug.getTraceMode()) Debug.trace("(" + i + ") " + shapeInfo[i][0] + " (" + unicode + ") [" + byteArrayToString(name) + "] = " + byteArrayToString(data));
                // If a character is already taken, the shape is stored by index only (-1), so the
                // first shape with a given character keeps it.
                if (! shxFile.containsChar(unicode))
                {
                    shxFile.addShape((int) shapeInfo[i][0], (int) unicode, name, data);
                }
                else
                {
                    shxFile.addShape((int) shapeInfo[i][0], -1, name, data);
                }
                showProgress(status, pos, size);
                i++;
            }
            // Consumes trailing bytes up to end of stream, tracing each one. Nothing is kept.
            int j;
            do {
                j = input.read();
                if (Debug.getTraceMode()) Debug.trace("eof? " + Integer.toString(j, 16));
            } while (j >= 0);
        }

        public boolean isBigFont()
        {
            return false;
        }

        @Override
        public String toString()
        {
            return type;
        }
    }

    /**
     * Registers or replaces the mapper for a font name, which is canonized first, so
     * "C:/fonts/my.shx" and "MY" share an entry. Synchronized on the map, like getMapping.
     */
    public static void setMapping(@NotNull final String name, @NotNull final Unicode.UnicodeMapper encoding)
    {
        final String shortName = canonizeShxName(name);
        synchronized (MAPPINGS)
        {
            MAPPINGS.put(shortName, encoding);
        }
    }

    @Nullable
    public static Unicode.UnicodeMapper getMapping(@NotNull final String name)
    {
        final String shortName = canonizeShxName(name);
        synchronized (MAPPINGS)
        {
            return MAPPINGS.get(shortName);
        }
    }

   /**
    * Strips everything up to the last '/' or '\', cuts at the first dot and upper-cases the rest.
    * For example "dir\\txt.shx" gives "TXT". A name starting with a dot keeps it, because only a
    * dot at position 1 or later is cut.
    */
   @NotNull
    public static String canonizeShxName(@NotNull final String name)
    {
        String shortName = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        final int index = shortName.indexOf('.');
        if (index > 0)
        {
            shortName = shortName.substring(0, index);
        }
        return shortName.toUpperCase();
    }

    /**
     * Returned by indexToText when an index has no character.
     */
    public static final String UNKNOWN_TEXT = "?";

    @NotNull
    public Drawing createDrawing()
    {
        return createDrawing(null);
    }

    /**
     * Builds a drawing that lays out every shape, sorted by index, in a grid: column = index %
     * numColumns, row = index / numColumns. Each shape becomes a block placed by insert, together
     * with a horizontal-advance line block and a bounding-box block on layers that start switched
     * off. Progress counts two passes over all shapes.
     */
    @NotNull
    public Drawing createDrawing(@Nullable final AcReporter reporter)
    {
        final List<Integer> shapeChars = new ArrayList<Integer>(getIndexSet());
        Collections.sort(shapeChars);
        final int maxIndex = shapeChars.size();
        // 16 columns normally, or 256 for fonts with more than 4096 shapes, such as bigfonts.
        final int numColumns = maxIndex > 4096 ? 256 : 16;
        final Drawing drawing = Drawing.createDefaultDrawing(AcVersion.VERSION_ACAD_2000, true, reporter, DefaultAcSettings.DEFAULT_SETTINGS);
        final String location = getFontLocation();
        drawing.setLocation(new NameLocationInfo(location != null ? location : "."));
        final AcEntities shapes = drawing.getEntities();
        final AcLayer glyphLayer = drawing.getDefaultLayer();
        final AcLayer numberLayer = drawing.requireLayer("NUMBERS");
        numberLayer.setColorIndex((short) 2);
        drawing.addTableEntry(numberLayer);
        final AcLayer hAdvanceLayer = drawing.requireLayer("HADVANCE");
        hAdvanceLayer.setColorIndex((short) 3);
        hAdvanceLayer.setSwitchedOn(false);
        hAdvanceLayer.updateInitialVisibility();
        drawing.addTableEntry(hAdvanceLayer);
        final AcLayer boundingBoxLayer = drawing.requireLayer("BBOX");
        boundingBoxLayer.setColorIndex((short) 6);
        boundingBoxLayer.setSwitchedOn(false);
        boundingBoxLayer.updateInitialVisibility();
        drawing.addTableEntry(boundingBoxLayer);

        final double[] columnWidths = new double[numColumns];
        Arrays.fill(columnWidths, Double.NEGATIVE_INFINITY);
        final Point2D point = new Point2D.Double();
        final Map<Integer, IVector3D> shapeBoundingBoxMap = new HashMap<Integer, IVector3D>();
        int progress = 0;
        final int maxProgress = 2 * shapeChars.size();
        // First pass: builds the SHAPE_, HADV_ and BBOX_ blocks for every shape and records each
        // column's widest extent. toDxfEntities also writes the shape's advance end point into
        // point, which the advance line uses.
        for (Integer shapeChar : shapeChars)
        {
            final int column = shapeChar % numColumns;
            final ShxShape shxShape = getShapeByIndex(shapeChar);
            // The block is named with the SHAPE_ prefix; the second pass fetches it as "SHAPE_" +
            // index.
            final AcBlock entities = shxShape.toDxfEntities("SHAPE_", glyphLayer, false, point);
            final BoundingBox3D box = entities.getBoundingBox();
            final IVector3D extent = box.isValid() ? box.getExtent() : null;
            shapeBoundingBoxMap.put(shapeChar, extent);
            if ((extent != null) && (extent.getX() > columnWidths[column]))
            {
                columnWidths[column] = extent.getX();
            }

            // add advance block
            final AcBlock advanceBlock = drawing.createBlock("HADV_" + shapeChar);
            final AcLine advanceLine = new AcLine(drawing);
            advanceLine.setLayer(hAdvanceLayer);
            advanceLine.setStartPoint(new Point3D());
            advanceLine.setEndPoint(new Point3D(point.getX(), point.getY(), 0.0));
            advanceBlock.addEntity(advanceLine);

            if (box.isValid())
            {
                // add bounding box block
                final IPoint3D p0 = box.getMinimalCorner();
                final IPoint3D p3 = box.getMaximalCorner();
                final AcBlock bboxBlock = drawing.createBlock("BBOX_" + shapeChar);
                final AcSolid bbox = new AcSolid(drawing);
                bbox.setLayer(boundingBoxLayer);
                bbox.setCorner(0, new ImmutablePoint2D(p0));
                bbox.setCorner(1, new ImmutablePoint2D(p3.getX(), p0.getY()));
                bbox.setCorner(2, new ImmutablePoint2D(p0.getX(), p3.getY()));
                bbox.setCorner(3, new ImmutablePoint2D(p3));
                bboxBlock.addEntity(bbox);
            }

            if (reporter != null)
            {
                progress++;
                reporter.showProgress(progress, maxProgress);
            }
        }
        // Columns with no measurable shape stay at negative infinity and become 0, so they get no
        // separator or label. Columns whose shapes all have zero width get the smallest positive
        // double, so they still count as occupied.
        for (int i = 0; i < columnWidths.length; i++)
        {
            if (columnWidths[i] < 0)
            {
                columnWidths[i] = 0;
            }
            else if (columnWidths[i] == 0)
            {
                columnWidths[i] = Double.MIN_VALUE;
            }
        }
        // xMax is the widest column and xMin the narrowest real width. If no column has a real
        // width, both become 1, so text sizes stay positive.
        double xMax = 0;
        double xMin = Double.MAX_VALUE;
        for (final double w : columnWidths)
        {
            if (w > xMax) xMax = w;
            if ((w > Double.MIN_VALUE) && (w < xMin)) xMin = w;
        }
        if (xMin == Double.MAX_VALUE)
        {
            xMin = 1;
            xMax = 1;
        }
        // Half the widest column separates columns and rows. For example widths 4, 0 (empty) and 6
        // with xMax 6 give separator 3 and column starts 0, 7, 7.
        final double separatorWidth = xMax / 2;
        final double[] columnStartX = new double[numColumns];
        for (int i = 1; i < columnWidths.length; i++)
        {
            columnStartX[i] = columnStartX[i - 1] + columnWidths[i - 1] + (columnWidths[i - 1] > 0 ? separatorWidth : 0);
        }

        // Text height comes from the narrowest column: a third of it in the dense 256-column
        // layout, two thirds otherwise.
        final double charHeight = xMin / (numColumns == 16 ? 1.5 : 3);
        final AcText versionText = new AcText(drawing);
        versionText.setText(String.format("SHX-Version: %s", getFormat()));
        versionText.setLayer(drawing.getDefaultLayer());
        versionText.setPosition(new Point3D(0, xMin + charHeight + 5 * charHeight, 0));
        versionText.setHeight(charHeight);
        drawing.addEntity(versionText);

        final String descText = getDescription();
        final AcText descriptionText = new AcText(drawing);
        descriptionText.setText(String.format("Description: %s", AcSimpleTextBase.escape(descText != null ? descText : "")));
        descriptionText.setLayer(drawing.getDefaultLayer());
        descriptionText.setPosition(new Point3D(0, xMin + charHeight + 3 * charHeight, 0));
        descriptionText.setHeight(charHeight);
        drawing.addEntity(descriptionText);

        // ySep is the baseline of the current row, moving down as rows are added. rowHeight is the
        // tallest shape placed so far and is never reset, so rows are spaced by the tallest shape
        // of any earlier row.
        double ySep = 0;
        double rowHeight = charHeight;
        int lastYIndex = -1;

        final String colLabelFormat = numColumns == 16 ? "%X" : "%02X";
        // Labels occupied columns in hex above the grid, one digit for 16 columns and two for 256.
        for (int i = 0; i < numColumns; i++)
        {
            if (columnWidths[i] <= 0)
            {
                continue;
            }
            final AcText columnNumberText = new AcText(drawing);
            columnNumberText.setLayer(numberLayer);
            columnNumberText.setText(String.format(colLabelFormat, i));
            columnNumberText.setPosition(new Point3D(columnStartX[i], xMin + charHeight, 0));
            columnNumberText.setHeight(charHeight);
            drawing.addEntity(columnNumberText);
        }

        final String rowLabelFormat = numColumns == 16 ? "%03X" : "%02X";
        final double xRowLabel = numColumns == 16 ? - 3 * charHeight - separatorWidth : - 2 * charHeight - separatorWidth;
        for (final int shapeChar : shapeChars)
        {
            final double x = columnStartX[shapeChar % numColumns];
            final int y = shapeChar / numColumns;
            // Indices are sorted, so a larger row number starts a new row. Empty rows in between
            // are skipped rather than leaving gaps. For example indices 0x10 and 0x50 in 16
            // columns occupy two consecutive rows labelled 001 and 005.
            if (y > lastYIndex)
            {
                ySep -= rowHeight + separatorWidth;
                lastYIndex = y;
                final AcText rowNumberText = new AcText(drawing);
                rowNumberText.setLayer(numberLayer);
                rowNumberText.setText(String.format(rowLabelFormat, y));
                rowNumberText.setPosition(new Point3D(xRowLabel, ySep, 0));
                rowNumberText.setHeight(charHeight);
                drawing.addEntity(rowNumberText);
            }
            final Point3D insertPt = new Point3D(x, ySep, 0);
            final AcInsert advanceInsert = new AcInsert(drawing);
            advanceInsert.setLayer(hAdvanceLayer);
            advanceInsert.setBlock(drawing.getBlock("HADV_" + shapeChar));
            advanceInsert.setInsertPoint(insertPt);
            shapes.addEntity(advanceInsert);
            if (drawing.getBlock("BBOX_" + shapeChar) != null)
            {
                final AcInsert boundingBoxInsert = new AcInsert(drawing);
                boundingBoxInsert.setLayer(boundingBoxLayer);
                boundingBoxInsert.setBlock(drawing.getBlock("BBOX_" + shapeChar));
                boundingBoxInsert.setInsertPoint(insertPt);
                shapes.addEntity(boundingBoxInsert);
            }

            final AcInsert shapeInsert = new AcInsert(drawing);
            shapeInsert.setLayer(glyphLayer);
            shapeInsert.setBlock(drawing.getBlock("SHAPE_" + shapeChar));
            shapeInsert.setInsertPoint(insertPt);
            shapes.addEntity(shapeInsert);
            final IVector3D extents = shapeBoundingBoxMap.get(shapeChar);
            if (extents != null)
            {
                // The row height is raised only after the shape is placed, so a taller shape
                // affects the spacing of the next row, not its own.
                if (extents.getY() > rowHeight)
                {
                    rowHeight = extents.getY();
                }
            }
            if (reporter != null)
            {
                progress++;
                reporter.showProgress(progress, maxProgress);
            }
        }
        drawing.fixActiveViewport();
        if (reporter != null) reporter.showProgress(1d);
        return drawing;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static void windowClosed()
    {
        openWindows--;
        if (openWindows <= 0)
        {
            System.exit(0);
        }
    }

    /**
     * Counts only shapes with a character, so shapes stored by index alone are not included.
     */
    public int getNumberOfShapes()
    {
        return shapesByChar.size();
    }

    /**
     * Opens a preview window for each file given. The open-window count is set to the number of
     * arguments before any window is shown, so the JVM exits only after every window is closed or
     * failed.
     */
    public static void main(final String[] args)
    {

        if (args.length == 0)
        {
            System.err.println("Please call with at least one SHX file as argument!");
            System.exit(1);
        }
        openWindows = args.length;
        for (final String arg : args)
        {
            try
            {
                InputStream input = Files.newInputStream(Paths.get(arg));
                final ShxFile shxFile = new ShxFile(arg, arg);
                shxFile.read(input);
                input.close();
                final JFrame frame = new JFrame("SHX Test: " + arg);
                // Draws all shapes in index order, wrapping each time the next shape would pass
                // the right edge. It grows its preferred height so the scroll pane can reach the
                // last row.
                final JComponent component = new JComponent()
                {
                    private static final long serialVersionUID = -7463249676274129360L;
                    double maxHeight = 1.0;
                    double scale;
                    List<Integer> shapes;
                    double delta;
                    {
                        // Sizes the view from the tallest shape (at least 1). For example a
                        // maximum height of 10 gives delta 2 and scale 1000 / (12 * 8) ≈ 10.4, so
                        // about eight rows fit in 1000 pixels.
                        shapes = new ArrayList<Integer>(shxFile.shapesByIndex.keySet());
                        Collections.sort(shapes);
                        for (Integer i : shxFile.shapesByIndex.keySet())
                        {
                            final ShxShape shape = shxFile.getShapeByIndex(i);
                            final Shape area = shape.getGeometry(false);
                            final Rectangle2D rectangle = area.getBounds2D();
                            maxHeight = Math.max(maxHeight, rectangle.getHeight());
                        }
                        delta = maxHeight / 5;
                        scale = 1000 / ((maxHeight + delta) * 8);
                        addMouseWheelListener(new MouseWheelListener()
                        {
                            @Override
                            public void mouseWheelMoved(final MouseWheelEvent e)
                            {
                                // Each wheel notch multiplies or divides the zoom by 1.1,
                                // depending on direction.
                                scale *= Math.pow(1.1, e.getWheelRotation());
                                repaint();
                            }
                        });
                    }

                    @Override
                    public void paintComponent(final Graphics g)
                    {
                        // Two device pixels in model units, used for the marker circle radius at
                        // any zoom.
                        final double pixelSize = 2 / scale;
                        final Graphics2D g2 = (Graphics2D) g;
                        final Dimension dim = getSize();
                        double x = delta;
                        double y = delta;
                        super.paintComponents(g);
                        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                        g2.setStroke(new BasicStroke(0.0f));
                        g2.setFont(new Font("SansSerif", Font.BOLD, 12).deriveFont(12f / (float) scale));

                        g2.scale(scale, scale);
                        final Point2D point = new Point2D.Double();
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        try
                        {
                            for (Integer i : shapes)
                            {
                                final ShxShape shape = shxFile.getShapeByIndex(i);

                                final Shape area = shape.getGeometry(false, point);
                                final Rectangle2D rectangle = area.getBounds2D();
                                // Width is compared in model units, so the window width is divided
                                // by the current scale.
                                if (x + rectangle.getWidth() + delta > dim.width / scale)
                                {
                                    x = delta;
                                    y += maxHeight + delta;
                                }
                                // Moves to the cell's baseline and flips y so shape coordinates
                                // point up. Both transforms are undone after drawing, so the next
                                // cell starts from the same state.
                                g2.translate(x, y + maxHeight);
                                g2.scale(1, - 1);
                                g2.setColor(Color.white);
                                g2.fill(rectangle);
                                g2.setColor(Color.black);
                                g2.draw(area);
                                g2.setColor(Color.green);
                                // Green marks the shape's origin and red marks the advance end
                                // point filled in by getGeometry.
                                g2.draw(new Ellipse2D.Double(- pixelSize, - pixelSize, 2 * pixelSize, 2 * pixelSize));
                                g2.setColor(Color.red);
                                g2.draw(new Ellipse2D.Double(point.getX() - pixelSize, point.getY() - pixelSize, 2 * pixelSize, 2 * pixelSize));
                                g2.scale(1, - 1);
                                g2.setColor(Color.blue);
                                g2.drawString(Integer.toString(shape.getCharIndex()), 0, 24 / (float) scale);
                                g2.translate(- x, - y - maxHeight);
                                x += rectangle.getWidth() + delta;
                            }
                        }
                        finally
                        {
                            setCursor(Cursor.getDefaultCursor());
                        }
                        // The needed height is compared with the current size so that revalidate,
                        // which triggers another layout and paint, runs only when the height
                        // changes.
                        final int newHeight = (int) Math.rint((y + maxHeight + delta) * scale);
                        if (newHeight != dim.height)
                        {
                            setPreferredSize(new Dimension(dim.width, newHeight));
                            revalidate();
                        }
                    }
                };
                final JScrollPane panel = new JScrollPane(component);
                panel.getHorizontalScrollBar().setUnitIncrement(30);
                frame.getContentPane().add(panel);
                final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                frame.setSize(screenSize.width, screenSize.height * 4 / 5);
                frame.addWindowListener(new WindowAdapter()
                {
                    public void windowClosing(WindowEvent e)
                    {
                        ShxFile.windowClosed();
                    }
                });
                frame.setVisible(true);
            }
            catch (Exception e1)
            {
                // A failed file still counts as a closed window, so the program can exit once the
                // remaining windows close.
                JOptionPane.showMessageDialog(null, "While reading " + arg + ":\n" + e1.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                e1.printStackTrace();
                windowClosed();
            }
        }
    }

    @Override
    public char getCharacterForIndex(final int index)
    {
        if ((index >= 0) && (index < 256))
        {
            final Unicode.UnicodeMapper mapping = getHeuristicMapper(getFontName());
            if (mapping != null)
            {
                final char result = Unicode.byteToChar((byte) index, mapping);
                if (result != '\uffff') return result;
            }
        }
        return format.indexToUnicode(index);
    }

    /**
     * Combines the format's display name with the font name, for example "SHX Standard, Version
     * 1.0 font TXT".
     */
    @Override
    public String toString()
    {
        return String.format("%s font %s", getFormat(), getFontName());
    }

}
