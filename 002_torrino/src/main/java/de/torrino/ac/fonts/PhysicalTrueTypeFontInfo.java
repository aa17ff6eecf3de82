/*
 * Parses a TrueType font from a forward-only byte stream and keeps its global metrics and its
 * naming table. Each constructor wraps the input in a CountingInputStream and calls read, which
 * checks the leading version bytes and reads the table directory. It then sorts the directory by
 * file offset and visits the head, hhea, OS/2 and name tables in file order, because seek can only
 * move forward. The naming step keeps one byte copy of the string storage (nameTextArea);
 * NameRecord and LanguageTag hold offsets into it and decode their text only when asked, choosing
 * a charset from the platform and encoding IDs. Getters, the name lookups and main then read the
 * fields this single parse has filled.
 */
package de.torrino.ac.fonts;

import de.torrino.ac.AcInternalException;
import de.torrino.annotation.NotNull;
import de.torrino.util.CountingInputStream;

import java.awt.Font;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reads basic metrics and naming information from a TrueType font file.
 */
public class PhysicalTrueTypeFontInfo {
    /**
     * Expected first four bytes: the sfnt version 1.0 as big-endian 0x00010000. Any other leading
     * bytes, including a collection's "ttcf" tag, make read throw IOException.
     */
    private static final byte[] FORMAT_VERSION = new byte[]{0, 1, 0, 0};
    private static final byte[] TAG_FONT_COLLECTION = toByteTag("ttcf");
    /**
     * Tags are compared with the four-character ASCII strings made by readTag, so each constant
     * must be exactly four characters long; the slash in "OS/2" counts as one of them.
     */
    private static final String TAG_HEADER = "head";
    private static final String TAG_HORIZONTAL_HEADER = "hhea";
    private static final String TAG_OS_2_TABLE = "OS/2";
    private static final String TAG_NAMING_TABLE = "name";

    /**
     * Values of a name record's platformID. getText decodes only platforms 0, 1 and 3; every other
     * ID throws UnsupportedEncodingException.
     */
    public static final int PLATFORM_UNICODE = 0;
    public static final int PLATFORM_MACINTOSH = 1;
    public static final int PLATFORM_ISO = 2;
    public static final int PLATFORM_WINDOWS = 3;
    public static final int PLATFORM_CUSTOM = 4;

    public static final int PLATFORM_USER_DEFINED_START = 0xf0;
    public static final int PLATFORM_USER_DEFINED_END = 0xff;

    /**
     * Encoding IDs under the Unicode platform; getNameUnicode decodes all seven of them as
     * UTF-16BE.
     */
    public static final int ENDODING_UNICODE_1_0 = 0;
    public static final int ENCODING_UNICODE_1_1 = 1;
    public static final int ENCODING_UNICODE_ISO_IEC_10646 = 2;
    public static final int ENCODING_UNICODE_2_0_BMP = 3;
    public static final int ENCODING_UNICODE_2_0_FULL = 4;
    public static final int ENCODING_UNICODE_VARIATION_SEQUENCES = 5;
    public static final int ENCODING_UNICODE_FULL_REPERTOIRE = 6;

    /**
     * Macintosh encoding IDs; only Roman (0) is decoded, through the Java charset "MacRoman", and
     * the others throw.
     */
    public static final int ENCODING_MAC_ROMAN = 0;
    public static final int ENCODING_MAC_JAPANESE = 1;
    public static final int ENCODING_MAC_CHINESE_TRADITIONAL = 2;
    public static final int ENCODING_MAC_KOREAN = 3;
    public static final int ENCODING_MAC_ARABIC = 4;
    public static final int ENCODING_MAC_HEBREW = 5;
    public static final int ENCODING_MAC_GREEK = 6;
    public static final int ENCODING_MAC_RUSSIAN = 7;
    public static final int ENCODING_MAC_RSYMBOL = 8;
    public static final int ENCODING_MAC_DEVANAGAN = 9;
    public static final int ENCODING_MAC_GURMUKHI = 10;
    public static final int ENCODING_MAC_GUJARATI = 11;
    public static final int ENCODING_MAC_ORIYA = 12;
    public static final int ENCODING_MAC_BENGALI = 13;
    public static final int ENCODING_MAC_TAMIL = 14;
    public static final int ENCODING_MAC_TELUGU = 15;
    public static final int ENCODING_MAC_KANNADA = 16;
    public static final int ENCODING_MAC_MALAYALAM = 17;
    public static final int ENCODING_MAC_SINHALESE = 18;
    public static final int ENCODING_MAC_BURMESE = 19;
    public static final int ENCODING_MAC_KHMER = 20;
    public static final int ENCODING_MAC_THAI = 21;
    public static final int ENCODING_MAC_LAOTIAN = 22;
    public static final int ENCODING_MAC_GEORGIAN = 23;
    public static final int ENCODING_MAC_ARMENIAN = 24;
    public static final int ENCODING_MAC_CHINESE_SIMPLIFIED = 25;
    public static final int ENCODING_MAC_TIBETAN = 26;
    public static final int ENCODING_MAC_MONGOLIAN = 27;
    public static final int ENCODING_MAC_GEEZ = 28;
    public static final int ENCODING_MAC_SLAVIC = 29;
    public static final int ENCODING_MAC_VIETNAMESE = 30;
    public static final int ENCODING_MAC_SINDHI = 31;
    public static final int ENCODING_MAC_UNINTERPRETED = 32;

    /**
     * Encoding IDs under the ISO platform; getText has no branch for platform 2, so records using
     * them cannot be decoded.
     */
    public static final int ENCODING_ISO_ASCII = 0;
    public static final int ENCODING_ISO_10646 = 1;
    public static final int ENCODING_ISO_8859_1 = 2;

    /**
     * Windows encoding IDs, which getNameWindows maps to Java charset names; IDs 7 to 9 and those
     * above 10 have no mapping and throw.
     */
    public static final int ENCODING_WIN_SYMBOL = 0;
    public static final int ENCODING_WIN_UCS_2 = 1;
    public static final int ENCODING_WIN_SHIFTJIS = 2;
    public static final int ENCODING_WIN_PRC = 3;
    public static final int ENCODING_WIN_BIG5 = 4;
    public static final int ENCODING_WIN_WANSUNG = 5;
    public static final int ENCODING_WIN_JOHAB = 6;
    public static final int ENCODING_WIN_UCS_4 = 10;

    /** Italic flag in the "fsSelection" field, bit 0 */
    public static final int FS_ITALIC = 0x01;
    /**
     * Further fsSelection bits; only FS_BOLD and FS_ITALIC are tested, by isBold and isItalic.
     */
    public static final int FS_UNDERSCORE = 0x02;
    public static final int FS_NEGATIVE = 0x04;
    public static final int FS_OUTLINED = 0x08;
    public static final int FS_STRIKEOUT = 0x10;
    /** Bold flag in the "fsSelection" field, bit 5 */
    public static final int FS_BOLD = 0x20;
    public static final int FS_REGULAR = 0x40;
    public static final int FS_USE_TYPO_METRICS = 0x80;
    public static final int FS_WWS = 0x100;
    public static final int FS_OBLIQUE = 0x200;


    /**
     * Orders directory entries by ascending file offset, so that read can reach every table with
     * forward-only seeks.
     */
    private static final Comparator<TableRecord> TABLE_BY_POSITION_SORTER = (o1, o2) -> {
        int position1 = o1.position;
        int position2 = o2.position;
        return position1 < position2 ? -1 : position1 > position2 ? 1 : 0;
    };
    /**
     * Orders name records and language tags by where their text starts in the string storage.
     */
    private static final Comparator<NameItem> NAME_ITEM_BY_OFFSET_SORTER = (o1, o2) -> {
        int offset1 = o1.getOffset();
        int offset2 = o2.getOffset();
        return offset1 < offset2 ? -1 : offset1 > offset2 ? 1 : 0;
    };
    /** Language IDs of language-tag records start here. */
    static final int USER_LANGUAGES_START = 0x8000;


    /** Location of the font. */
    @NotNull
    private final String location;
    /**
     * Font design units per em, from the head table, read unsigned.
     */
    private int unitsPerEm;
    /**
     * Bounding box over all glyphs, from the head table; signed values.
     */
    private int generalXMin;
    private int generalXMax;
    private int generalYMin;
    private int generalYMax;
    /**
     * Raw style bits from the OS/2 table; see the FS_ constants.
     */
    private int fsSelection;
    /**
     * Signed typographic metrics from the OS/2 table.
     */
    private int typographicAscender;
    private int typographicDescender;
    private int typographicLineGap;
    /**
     * Unsigned Windows metrics from the OS/2 table.
     */
    private int winAscender;
    private int winDescender;
    /**
     * Both stay 0 when the OS/2 table is 86 bytes or shorter.
     */
    private int xHeight;
    private int capHeight;
    /**
     * Signed ascender, descender and line gap from the hhea table.
     */
    private int macAscender;
    private int macDescender;
    private int macLineGap;

    /**
     * Copy of the naming table's string storage, from its start to the furthest end of any record
     * or tag; every item's offset indexes straight into it. It stays null until the naming table
     * is read.
     */
    private byte[] nameTextArea;
    /**
     * Stays null when the font has no "name" table.
     */
    private List<NameRecord> nameRecords;
    /**
     * Empty for naming format 0; in format 1 it holds the language tags in their stored order.
     */
    private List<LanguageTag> languageTags;

    //
    // Construction
    //

    public PhysicalTrueTypeFontInfo(@NotNull String path) throws IOException {
        this(new File(path));
    }

    /**
     * The stream is closed by try-with-resources even when parsing throws.
     */
    public PhysicalTrueTypeFontInfo(@NotNull File file) throws IOException {
        this.location = file.toString();
        try (InputStream in = Files.newInputStream(file.toPath())) {
            read(new CountingInputStream(in));
        }
    }

    /**
     * The caller keeps ownership of the stream; it is not closed here. Table offsets are treated
     * as positions in this stream, so it is expected to start at the font's first byte.
     */
    public PhysicalTrueTypeFontInfo(@NotNull String location, @NotNull InputStream in) throws IOException {
        this.location = location;
        read(new CountingInputStream(in));
    }

    //
    // Getters
    //

    @NotNull
    public String getLocation() {
        return location;
    }

    public int getGeneralXMin() {
        return generalXMin;
    }

    public int getGeneralXMax() {
        return generalXMax;
    }

    public int getGeneralYMin() {
        return generalYMin;
    }

    public int getGeneralYMax() {
        return generalYMax;
    }

    public int getUnitsPerEm() {
        return unitsPerEm;
    }

    public int getFsSelection() {
        return fsSelection;
    }

    /**
     * For example, fsSelection 0x21 sets both the bold and the italic bit, so isBold and isItalic
     * both return true.
     */
    public boolean isBold() {
        return (fsSelection & FS_BOLD) != 0;
    }

    public boolean isItalic() {
        return (fsSelection & FS_ITALIC) != 0;
    }

    public int getTypographicAscender() {
        return typographicAscender;
    }

    public int getTypographicDescender() {
        return typographicDescender;
    }

    public int getTypographicLineGap() {
        return typographicLineGap;
    }

    public int getWinAscender() {
        return winAscender;
    }

    public int getWinDescender() {
        return winDescender;
    }

    public int getXHeight() {
        return xHeight;
    }

    public int getCapHeight() {
        return capHeight;
    }

    public int getMacAscender() {
        return macAscender;
    }

    public int getMacDescender() {
        return macDescender;
    }

    public int getMacLineGap() {
        return macLineGap;
    }

    public List<NameRecord> getNameRecords() {
        // Read-only view of the live list; callers cannot add or remove records through it.
        return Collections.unmodifiableList(nameRecords);
    }

    //
    // Reading
    //

    private void read(@NotNull CountingInputStream in) throws IOException {
        byte[] bytes = new byte[4];
        readBytes(in, bytes);
        if (Arrays.equals(FORMAT_VERSION, bytes)) {
            // Number of 16-byte directory entries that follow the 12-byte header.
            int numTables = readUShort(in);
            skipBytes(in, 6); // searchRange, entrySelector, rangeShift
            List<TableRecord> tableRecords = readOffsetTable(in, numTables);
            // The directory's order need not match the order in the file; without this sort a
            // table lying earlier than the last one read would make seek throw "Cannot seek
            // backward!".
            Collections.sort(tableRecords, TABLE_BY_POSITION_SORTER);
            // Entries with any other tag are passed over, and the bytes between tables are skipped
            // by the next seek.
            for (TableRecord rec : tableRecords) {
                if (TAG_HEADER.equals(rec.tag)) {
                    seek(in, rec.position);
                    readTableHeader(in);
                } else if (TAG_HORIZONTAL_HEADER.equals(rec.tag)) {
                    seek(in, rec.position);
                    readTableHorizontalHeader(in);
                } else if (TAG_OS_2_TABLE.equals(rec.tag)) {
                    seek(in, rec.position);
                    // The OS/2 reader needs the table length to know whether the x-height and
                    // cap-height fields are present.
                    readTableOS2(in, rec.length);
                } else if (TAG_NAMING_TABLE.equals(rec.tag)) {
                    seek(in, rec.position);
                    readTableNaming(in);
                }
            }
        } else {
            throw new IOException("Unsupported file version!");
        }
    }

    private void readTableHeader(@NotNull InputStream in) throws IOException {
        skipBytes(in, 18); // version, fontRevision, checkSumAdjustment, magicNumber, flags
        unitsPerEm = readUShort(in);
        // Skips the created and modified timestamps, 8 bytes each.
        skipBytes(in, 16);
        // The head table stores xMin, yMin, xMax, yMax in this order.
        generalXMin = readShort(in);
        generalYMin = readShort(in);
        generalXMax = readShort(in);
        generalYMax = readShort(in);
    }

    private void readTableHorizontalHeader(@NotNull InputStream in) throws IOException {
        // Skips the 4-byte version, so the next three values are the table's first three metrics.
        skipBytes(in, 4); // version[2,2]
        macAscender = readShort(in);
        macDescender = readShort(in);
        macLineGap = readShort(in);
    }

    private void readTableOS2(@NotNull InputStream in, int tableLength) throws IOException {
        // Skips the 62 bytes from version through the vendor ID, which puts fsSelection at offset
        // 62.
        skipBytes(in, 62);
        fsSelection = readUShort(in);
        skipBytes(in, 4); // usFirstCharIndex[2], usLastCharIndex[2]
        typographicAscender = readShort(in);
        typographicDescender = readShort(in);
        typographicLineGap = readShort(in);
        // The Windows ascent and descent are unsigned in the table, unlike the signed typographic
        // values before them; the table has now been read up to offset 78.
        winAscender = readUShort(in);
        winDescender = readUShort(in);
        // A version-0 table ends at 78 bytes and a version-1 table at 86, right after the code
        // page ranges; only a longer table holds sxHeight at offset 86 and sCapHeight at 88.
        if (tableLength > 86) {
            skipBytes(in, 8); //ulCodePageRange1[4], ulCodePageRange2[4]
            xHeight = readShort(in);
            capHeight = readShort(in);
        }
    }

    private void readTableNaming(@NotNull CountingInputStream in) throws IOException {
        // The string storage offset in the header counts from the table start, so the position is
        // taken before the format field is read.
        long startPosition = in.getPosition();
        int format = readUShort(in);
        // Formats 0 and 1 are read; any other value throws IOException.
        switch (format) {
            case 0: // Format 1
            case 1: // Format 2
                int count = readUShort(in);
                // Absolute stream position of the string storage.
                long stringOffset = startPosition + readUShort(in);
                nameRecords = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    // Each record takes 12 bytes, read in stored order.
                    nameRecords.add(new NameRecord(in));
                }
                // Additionally for Format 2
                switch (format) {
                    case 0:
                        languageTags = Collections.emptyList();
                        break;
                    case 1:
                        // Only format 1 has a language tag count and tag array after the name
                        // records.
                        count = readUShort(in);
                        languageTags = new ArrayList<>(count);
                        for (int i = 0; i < count; i++) {
                            // Passing the index lets each tag work out its language ID.
                            languageTags.add(new LanguageTag(i, in));
                        }
                        break;
                    default:
                        // Unreachable, because the outer switch lets only formats 0 and 1 in.
                        throw new AcInternalException("This should not happen!");
                }
                // the string area has to cover the end of every name item
                List<NameItem> nameItems = new ArrayList<>(nameRecords.size() + languageTags.size());
                nameItems.addAll(nameRecords);
                nameItems.addAll(languageTags);
                Collections.sort(nameItems, NAME_ITEM_BY_OFFSET_SORTER);
                // Example: items at (offset 0, length 20) and (offset 20, length 36) give
                // nameLength 56, so 56 bytes of storage are copied. With no items it stays 0 and
                // an empty array is read.
                int nameLength = 0;
                for (NameItem i : nameItems) {
                    int n = i.getOffset() + i.getLength();
                    if (n > nameLength) {
                        nameLength = n;
                    }
                }
                // The storage must start at or after the current position, which lies past the
                // records and tags, or seek throws.
                seek(in, stringOffset);
                nameTextArea = readBytes(in, nameLength);
                break;

            default:
                throw new IOException("Unknown Nameing Table format: " + format);
        }
    }


    /**
     * Reads the offset table.
     * <p>
     * Assumes the input stream is positioned at start of the table,
     * after the header.
     *
     * @param in  the input stream to read from
     * @param cnt the number of table records (retrieved from header)
     * @return the list of records
     * @throws IOException on read errors
     */
    @NotNull
    private List<TableRecord> readOffsetTable(@NotNull InputStream in, int cnt) throws IOException {
        // Each entry is 16 bytes: tag, checksum, offset and length.
        List<TableRecord> recs = new ArrayList<>(cnt);
        for (int i = 0; i < cnt; i++) {
            recs.add(new TableRecord(in));
        }
        return recs;
    }

    //
    // Helper for reading
    //

    private static void seek(@NotNull CountingInputStream in, long position) throws IOException {
        // Moves forward by skipping; the distance is cast to int before skipping.
        long currentPosition = in.getPosition();
        // Example: current position 120 and target 100 throws, while a target of 120 skips
        // nothing.
        if (currentPosition > position) throw new IOException("Cannot seek backward!");
        skipBytes(in, (int) (position - currentPosition));
    }

    private static void readBytes(@NotNull InputStream in, @NotNull byte[] dst) throws IOException {
        // Reads are repeated until the buffer is full; only the end of the stream before that
        // is treated as an error.
        int done = 0;
        while (done < dst.length) {
            int n = in.read(dst, done, dst.length - done);
            if (n < 0) throw new EOFException("Cannot read tag!");
            done += n;
        }
    }

    private static byte[] readBytes(@NotNull InputStream in, int cnt) throws IOException {
        // A count of 0 returns an empty array without reading.
        byte[] ret = new byte[cnt];
        readBytes(in, ret);
        return ret;
    }

    private static void skipBytes(@NotNull InputStream in, int cnt) throws IOException {
        // Skips are repeated until cnt bytes are passed, since InputStream.skip may legally skip
        // less; when a skip moves nothing, a single read tells whether the stream has ended.
        long left = cnt;
        while (left > 0) {
            long n = in.skip(left);
            if (n > 0) {
                left -= n;
            } else {
                // One byte read moves the stream as far as a one-byte skip would.
                if (in.read() < 0) throw new EOFException("Cannot skipData!");
                left--;
            }
        }
    }

    private static int readUByte(@NotNull InputStream in) throws IOException {
        // Returns 0 to 255, or throws EOFException at the end of the stream.
        int r = in.read();
        if (r < 0) throw new EOFException("Failed to read more bytes!");
        return r;
    }

    @NotNull
    private static byte[] toByteTag(@NotNull String text) {
        byte[] ret = new byte[text.length()];
        for (int i = 0; i < ret.length; i++) {
            // Keeps only the low 8 bits of each char, which is exact for ASCII text.
            ret[i] = (byte) text.charAt(i);
        }
        return ret;
    }

    private static String readTag(@NotNull InputStream in) throws IOException {
        // Non-ASCII bytes decode to the replacement character, so such a tag matches none of the
        // TAG_ constants.
        return new String(readBytes(in, 4), "ascii");
    }

    private static int readUShort(@NotNull InputStream in) throws IOException {
        // Big-endian: Java evaluates the left operand first, so the first byte is the high one;
        // 0x01, 0x00 gives 256.
        return readUByte(in) << 8 | readUByte(in);
    }

    private static short readShort(@NotNull InputStream in) throws IOException {
        // The cast sign-extends bit 15; 0xFF, 0x38 gives 0xFF38, which is -200.
        return (short) (readUByte(in) << 8 | readUByte(in));
    }


    private static int readULong(@NotNull InputStream in) throws IOException {
        int ret = 0;
        for (int i = 0; i < 4; i++) {
            // Shifts in four bytes, high byte first; 0x00, 0x00, 0x01, 0x0C gives 268.
            ret = (ret << 8) | readUByte(in);
        }
        return ret;
    }

    //
    // Encoding
    //

    @NotNull
    private String getNameUnicode(int offset, int length, int encodingID) throws UnsupportedEncodingException {
        // Both groups of Unicode encodings decode the same way, as UTF-16BE.
        switch (encodingID) {
            case ENDODING_UNICODE_1_0:
            case ENCODING_UNICODE_1_1:
            case ENCODING_UNICODE_ISO_IEC_10646:
                return new String(nameTextArea, offset, length, "UTF-16BE");
            case ENCODING_UNICODE_2_0_BMP:
            case ENCODING_UNICODE_2_0_FULL:
            case ENCODING_UNICODE_VARIATION_SEQUENCES:
            case ENCODING_UNICODE_FULL_REPERTOIRE:
                return new String(nameTextArea, offset, length, "UTF-16BE");
            default:
                throw new UnsupportedEncodingException("Unknown Unicode encoding " + encodingID);
        }
    }

    private String getNameMacintosh(int offset, int length, int encodingID) throws UnsupportedEncodingException {
        switch (encodingID) {
            case ENCODING_MAC_ROMAN:
                return new String(nameTextArea, offset, length, "MacRoman");
            default:
                throw new UnsupportedEncodingException("Unsupported Mac encoding: " + encodingID);
        }
    }

    private String getNameWindows(int offset, int length, int encodingID) throws UnsupportedEncodingException {
        String encoding;
        switch (encodingID) {
            // Symbol-encoded names are decoded the same way as UCS-2, as UTF-16BE.
            case ENCODING_WIN_SYMBOL:
                encoding = "UTF-16BE";
                break;
            case ENCODING_WIN_UCS_2:
                encoding = "UTF-16BE";
                break;
            case ENCODING_WIN_SHIFTJIS:
                encoding = "Shift-JIS";
                break;
            case ENCODING_WIN_PRC:
                encoding = "GB18030";
                break;
            case ENCODING_WIN_BIG5:
                encoding = "BIG5";
                break;
            case ENCODING_WIN_WANSUNG:
                encoding = "MS949";
                break;
            case ENCODING_WIN_JOHAB:
                encoding = "JOHAB";
                break;
            case ENCODING_WIN_UCS_4:
                encoding = "UTF-32BE";
                break;
            default:
                throw new UnsupportedEncodingException("Unsupported windows encoding: " + encodingID);
        }
        // If the JVM lacks the named charset, this constructor throws
        // UnsupportedEncodingException, which reaches callers of getText the same way as an
        // unknown ID.
        return new String(nameTextArea, offset, length, encoding);
    }

    //
    // Accessing name elements
    //

    @NotNull
    public String getFontFamily() {
        // The first Windows-platform FontFamily record in stored order wins; if it fails to
        // decode, a stack trace is printed and the search goes on, and when nothing matches
        // AcInternalException is thrown.
        for (NameRecord rec : nameRecords) {
            if ((rec.getNameType() == NameType.FontFamily) && (rec.getPlatformID() == PLATFORM_WINDOWS)) {
                try {
                    return rec.getText();
                } catch (UnsupportedEncodingException unsupportedEncodingException) {
                    unsupportedEncodingException.printStackTrace();
                }
            }
        }
        throw new AcInternalException("No font family found!");
    }

    @NotNull
    public String getFullFontName() {
        for (NameRecord rec : nameRecords) {
            // Same search as getFontFamily, but for the FullFontName record.
            if ((rec.getNameType() == NameType.FullFontName) && (rec.getPlatformID() == PLATFORM_WINDOWS)) {
                try {
                    return rec.getText();
                } catch (UnsupportedEncodingException unsupportedEncodingException) {
                    unsupportedEncodingException.printStackTrace();
                }
            }
        }
        throw new AcInternalException("No full font name found!");
    }

    /**
     * Builds AWT style bits from fsSelection; for example 0x21 gives Font.BOLD | Font.ITALIC,
     * which is 3.
     */
    public int getStyle() {
        int ret = Font.PLAIN;
        if (isBold()) {
            ret |= Font.BOLD;
        }
        if (isItalic()) {
            ret |= Font.ITALIC;
        }
        return ret;
    }

    //
    // main method
    //

    public static void main(String[] args) {
        // Each argument is a file path; an IOException is reported on stderr and the loop goes on
        // to the next file.
        for (String arg : args) {
            try {
                PhysicalTrueTypeFontInfo i = new PhysicalTrueTypeFontInfo(arg);
                System.out.println(arg + ":");
                System.out.printf("\t%16s: %s\n", "unitsPerEm", i.unitsPerEm);
                System.out.printf("\t%16s: %s\n", "generalXMin", i.generalXMin);
                System.out.printf("\t%16s: %s\n", "generalXMax", i.generalXMax);
                System.out.printf("\t%16s: %s\n", "generalYMin", i.generalYMin);
                System.out.printf("\t%16s: %s\n", "typoAscender", i.typographicAscender);
                System.out.printf("\t%16s: %s\n", "typoDescender", i.typographicDescender);
                System.out.printf("\t%16s: %s\n", "typoLineGap", i.typographicLineGap);
                System.out.printf("\t%16s: %s\n", "winAscender", i.winAscender);
                System.out.printf("\t%16s: %s\n", "winDescender", i.winDescender);
                System.out.printf("\t%16s: %s\n", "xHeight", i.xHeight);
                System.out.printf("\t%16s: %s\n", "capHeight", i.capHeight);
                System.out.printf("\t%16s: %s\n", "macAscender", i.macAscender);
                System.out.printf("\t%16s: %s\n", "macDescender", i.macDescender);
                System.out.printf("\t%16s: %s\n", "macLineGap", i.macLineGap);
                System.out.printf("\t%16s: %s\n", "style", i.getStyle());
                int rn = 0;
                for (NameRecord rec : i.nameRecords) {
                    // Each line shows the record's toString output, numbered from 0.
                    System.out.printf("\t%16s: %s\n", String.format("Name Record #%d", rn++), rec);
                }
            } catch (IOException e) {
                System.err.println("Error when reading " + arg);
                e.printStackTrace();
            }
        }
    }

    //
    // Internal classes
    //

    private static class TableRecord {
        final String tag;
        final int position;
        final int length;

        TableRecord(@NotNull InputStream in) throws IOException {
            // Reads the 16-byte entry in its stored order: tag, checksum (skipped), offset and
            // length.
            tag = readTag(in);
            skipBytes(in, 4); // Checksum, ULONG
            position = readULong(in);
            length = readULong(in);
        }
    }

    /**
     * Each constant's ordinal equals its name ID, because NameRecord looks types up by
     * values()[nameID]; reordering or inserting constants changes how records are classified.
     */
    public enum NameType {
        CopyrightNotice,
        FontFamily,
        FontSubfamily,
        FontIdentifier,
        FullFontName,
        VersionString,
        PostscriptFontName,
        Trademark,
        Manufacturer,
        Designer,
        Description,
        UrlVendor,
        UrlDesigner,
        LicenseDescription,
        UrlLicenseInfo,
        TypographicFamily,
        TypographicSubfamily,
        MacCompatibleFullFontName,
        SampleText,
        PostscriptCidFindfontName,
        WwsFamilyName,
        WwsSubfamilyName,
        LightBackgroundPalette,
        DarkBackgroundPalette,
    }

    /**
     * Common view of the name records and language tags, whose text lies in nameTextArea at the
     * given offset and length.
     */
    private interface NameItem {
        /**
         * Tells the offset of the name entry stored in the names section.
         *
         * @return The Offset in string
         */
        public int getOffset();

        /**
         * Tells the length of the name entry stored in the names section.
         *
         * @return The length of this name entry
         */
        public int getLength();

        /**
         * Returns the platform specific string for this entry.
         *
         * @return The platform specific string
         * @throws UnsupportedEncodingException thrown if the platform specific encoding is unknown or unsupported
         */
        @NotNull
        public String getText() throws UnsupportedEncodingException;

        /**
         * Returns the RAW bytes of this name entry.
         *
         * @return the RAW bytes
         */
        @NotNull
        public byte[] getRawBytes();
    }

    /**
     * An inner, non-static class, so its decoding methods can reach the enclosing font's
     * nameTextArea and encoding helpers.
     */
    public class NameRecord implements NameItem {
        final int platformID;
        final int encodingID;
        final int languageID;
        final int nameID;
        final NameType nameType;
        final int length;
        final int offset;

        NameRecord(@NotNull InputStream in) throws IOException {
            // Reads the six unsigned 16-bit fields of a 12-byte record, in stored order.
            platformID = readUShort(in);
            encodingID = readUShort(in);
            languageID = readUShort(in);
            nameID = readUShort(in);
            length = readUShort(in);
            offset = readUShort(in);
            NameType[] values = NameType.values();
            // The enum has 24 constants, so name IDs 24 and above give a null nameType; readUShort
            // never returns a negative value.
            nameType = nameID >= 0 && nameID < values.length ? values[nameID] : null;
        }

        public int getPlatformID() {
            return platformID;
        }

        public int getEncodingID() {
            return encodingID;
        }

        public int getLanguageID() {
            return languageID;
        }

        public int getNameID() {
            return nameID;
        }

        public NameType getNameType() {
            return nameType;
        }

        @Override
        public int getOffset() {
            return offset;
        }

        @Override
        public int getLength() {
            return length;
        }

        @Override
        @NotNull
        public String getText() throws UnsupportedEncodingException {
            // The platform picks the decoder, and the encoding ID then picks the charset within
            // it.
            switch (platformID) {
                case PLATFORM_UNICODE:
                    return getNameUnicode(offset, length, encodingID);

                case PLATFORM_MACINTOSH:
                    return getNameMacintosh(offset, length, encodingID);

                case PLATFORM_WINDOWS:
                    return getNameWindows(offset, length, encodingID);

                default:
                    throw new UnsupportedEncodingException("Unsupported platform " + platformID);
            }
        }

        @Override
        @NotNull
        public byte[] getRawBytes() {
            // Copies length bytes starting at offset out of the string storage read during
            // parsing.
            byte[] ret = new byte[length];
            System.arraycopy(nameTextArea, offset, ret, 0, length);
            return ret;
        }

        @Override
        public String toString() {
            String translation;
            // Falls back to the raw byte list when the text cannot be decoded, so printing a
            // record does not throw UnsupportedEncodingException.
            try {
                translation = '"' + getText() + '"';
            } catch (UnsupportedEncodingException e) {
                translation = Arrays.toString(getRawBytes());
            }
            // Prints the name type, or the bare nameID when the type is null, then the IDs; for
            // example FontFamily (3,1,1033): "Name".
            return String.format("%s (%d,%d,%d): %s",
                    nameType != null ? nameType : nameID, platformID, encodingID, languageID, translation);
        }
    }

    private class LanguageTag implements NameItem {
        final int index;
        final int length;
        final int offset;

        LanguageTag(int index, @NotNull InputStream in) throws IOException {
            // A tag's language ID is 0x8000 plus its position; the third tag, index 2, gets
            // 0x8002.
            this.index = USER_LANGUAGES_START + index;
            length = readUShort(in);
            offset = readUShort(in);
        }

        @Override
        public int getOffset() {
            return offset;
        }

        @Override
        public int getLength() {
            return length;
        }

        @Override
        @NotNull
        public String getText() {
            // Language tag text is always decoded as UTF-16BE, whatever the platform of the
            // records that use it.
            return new String(nameTextArea, offset, length, Charset.forName("UTF-16BE"));
        }

        @Override
        @NotNull
        public byte[] getRawBytes() {
            byte[] ret = new byte[length];
            System.arraycopy(nameTextArea, offset, ret, 0, length);
            return ret;
        }
    }
}
