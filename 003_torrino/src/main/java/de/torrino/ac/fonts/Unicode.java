package de.torrino.ac.fonts;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.debug.Debug;

import java.lang.Character.UnicodeBlock;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Conversion between code page encoded bytes and Unicode, DXF unicode escapes and line break types.
 */
public final class Unicode {

    /**
     * Converts bytes of one encoding to Unicode and back.
     */
    public interface UnicodeMapper {
        /**
         * Decodes bytes; bytes which cannot be mapped become '?'.
         *
         * @param bytes  the encoded bytes
         * @param offset start of the bytes to decode
         * @param length number of bytes to decode
         * @return the decoded text
         */
        @NotNull String bytesToUnicode(@NotNull byte[] bytes, int offset, int length);

        /**
         * Encodes text; characters which cannot be mapped become '?'.
         *
         * @param text the text
         * @return the encoded bytes
         */
        @NotNull byte[] unicodeToBytes(@NotNull String text);

        /**
         * Tells whether characters may take more than one byte.
         *
         * @return {@code true} for multi-byte encodings
         */
        boolean isMultiByteEncoding();
    }

    /**
     * Mapper using a Java charset.
     */
    private static final class CharsetMapper implements UnicodeMapper {
        @NotNull
        private final Charset charset;

        private CharsetMapper(@NotNull final Charset charset) {
            this.charset = charset;
        }

        @NotNull
        @Override
        public String bytesToUnicode(@NotNull final byte[] bytes, final int offset, final int length) {
            return new String(bytes, offset, length, charset).replace('\ufffd', '?');
        }

        @NotNull
        @Override
        public byte[] unicodeToBytes(@NotNull final String text) {
            return text.getBytes(charset);
        }

        @Override
        public boolean isMultiByteEncoding() {
            return charset.newEncoder().maxBytesPerChar() > 1;
        }

        @Override
        public String toString() {
            return charset.name();
        }
    }

    /**
     * Single byte mapper using a table indexed by the unsigned byte value.
     * Bytes outside the table become '?', and so do characters not in the table.
     */
    public static class SimpleTableMapper implements UnicodeMapper {
        @NotNull
        private final String name;
        @NotNull
        private final char[] table;

        public SimpleTableMapper(@NotNull final String name, @NotNull final char[] table) {
            this.name = name;
            this.table = table;
        }

        @NotNull
        @Override
        public String bytesToUnicode(@NotNull final byte[] bytes, final int offset, final int length) {
            final char[] chars = new char[length];
            for (int i = 0; i < length; i++) {
                final int index = bytes[offset + i] & 0xff;
                chars[i] = index < table.length ? table[index] : '?';
            }
            return new String(chars);
        }

        @NotNull
        @Override
        public byte[] unicodeToBytes(@NotNull final String text) {
            final byte[] bytes = new byte[text.length()];
            for (int i = 0; i < bytes.length; i++) {
                final char ch = text.charAt(i);
                int index = ch < table.length && table[ch] == ch ? ch : -1;
                for (int j = 0; index < 0 && j < table.length; j++) {
                    if (table[j] == ch) {
                        index = j;
                    }
                }
                bytes[i] = (byte) (index >= 0 ? index : '?');
            }
            return bytes;
        }

        @Override
        public boolean isMultiByteEncoding() {
            return false;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Line break types of the Unicode line breaking algorithm (UAX #14).
     * The ordinals are stored in line break data files, so the order must stay.
     */
    public enum LineBreakType {
        XX,
        // High priority
        BK, CR, LF, CM, NL, SG, WJ, ZW, GL,
        // Break opportunities
        CB, SP,
        // Characters
        B2, BA, BB, HY, CL, EX, IN, NS, OP, QU, IS, NU, PO, PR, SY,
        // Ordinary characters
        AI, AL, H2, H3, ID, JL, JV, JT, SA, HL, CJ,
        // Regional indicator
        RI
    }

    /**
     * No mapping at all: each byte is the character with the same value.
     */
    public static final UnicodeMapper UC_NOMAP = new SimpleTableMapper("NOMAP", latin1Table());

    public static final UnicodeMapper UC_ASCII = charsetMapper("US-ASCII");
    public static final UnicodeMapper UC_UTF_8 = charsetMapper("UTF-8");
    /** UTF-16 as used in DWG files: little endian. */
    public static final UnicodeMapper UC_UTF_16 = charsetMapper("UTF-16LE");

    public static final UnicodeMapper UC_ANSI_874 = charsetMapper("x-windows-874");
    public static final UnicodeMapper UC_ANSI_932 = charsetMapper("windows-31j");
    public static final UnicodeMapper UC_ANSI_936 = charsetMapper("x-mswin-936");
    public static final UnicodeMapper UC_ANSI_949 = charsetMapper("x-windows-949");
    public static final UnicodeMapper UC_ANSI_950 = charsetMapper("x-windows-950");
    public static final UnicodeMapper UC_ANSI_1250 = charsetMapper("windows-1250");
    public static final UnicodeMapper UC_ANSI_1251 = charsetMapper("windows-1251");
    public static final UnicodeMapper UC_ANSI_1252 = charsetMapper("windows-1252");
    public static final UnicodeMapper UC_ANSI_1253 = charsetMapper("windows-1253");
    public static final UnicodeMapper UC_ANSI_1254 = charsetMapper("windows-1254");
    public static final UnicodeMapper UC_ANSI_1255 = charsetMapper("windows-1255");
    public static final UnicodeMapper UC_ANSI_1256 = charsetMapper("windows-1256");
    public static final UnicodeMapper UC_ANSI_1257 = charsetMapper("windows-1257");
    public static final UnicodeMapper UC_ANSI_1258 = charsetMapper("windows-1258");
    public static final UnicodeMapper UC_JOHAB = charsetMapper("x-Johab");
    public static final UnicodeMapper UC_BIG5 = charsetMapper("Big5");
    public static final UnicodeMapper UC_SJIS = charsetMapper("Shift_JIS");
    public static final UnicodeMapper UC_GB2312 = charsetMapper("GB2312");
    public static final UnicodeMapper UC_MAC = charsetMapper("x-MacRoman");

    public static final UnicodeMapper UC_ISO_1 = charsetMapper("ISO-8859-1");
    public static final UnicodeMapper UC_ISO_2 = charsetMapper("ISO-8859-2");
    public static final UnicodeMapper UC_ISO_3 = charsetMapper("ISO-8859-3");
    public static final UnicodeMapper UC_ISO_4 = charsetMapper("ISO-8859-4");
    public static final UnicodeMapper UC_ISO_5 = charsetMapper("ISO-8859-5");
    public static final UnicodeMapper UC_ISO_6 = charsetMapper("ISO-8859-6");
    public static final UnicodeMapper UC_ISO_7 = charsetMapper("ISO-8859-7");
    public static final UnicodeMapper UC_ISO_8 = charsetMapper("ISO-8859-8");
    public static final UnicodeMapper UC_ISO_9 = charsetMapper("ISO-8859-9");
    public static final UnicodeMapper UC_ISO_10 = charsetMapper("ISO-8859-10");

    public static final UnicodeMapper UC_DOS437 = charsetMapper("IBM437");
    public static final UnicodeMapper UC_DOS850 = charsetMapper("IBM850");
    public static final UnicodeMapper UC_DOS852 = charsetMapper("IBM852");
    public static final UnicodeMapper UC_DOS855 = charsetMapper("IBM855");
    public static final UnicodeMapper UC_DOS857 = charsetMapper("IBM857");
    public static final UnicodeMapper UC_DOS860 = charsetMapper("IBM860");
    public static final UnicodeMapper UC_DOS861 = charsetMapper("IBM861");
    public static final UnicodeMapper UC_DOS862 = charsetMapper("IBM862");
    public static final UnicodeMapper UC_DOS863 = charsetMapper("IBM863");
    public static final UnicodeMapper UC_DOS864 = charsetMapper("IBM864");
    public static final UnicodeMapper UC_DOS865 = charsetMapper("IBM865");
    public static final UnicodeMapper UC_DOS866 = charsetMapper("IBM866");
    public static final UnicodeMapper UC_DOS869 = charsetMapper("IBM869");

    private static final Pattern UNICODE_ESCAPE = Pattern.compile("\\\\U\\+([0-9A-Fa-f]{4})");

    private Unicode() {
    }

    @NotNull
    private static char[] latin1Table() {
        final char[] table = new char[256];
        for (int i = 0; i < table.length; i++) {
            table[i] = (char) i;
        }
        return table;
    }

    /**
     * A charset missing from the running Java falls back to the 1:1 mapping under its own name.
     */
    @NotNull
    private static UnicodeMapper charsetMapper(@NotNull final String name) {
        final UnicodeMapper mapper = getSystemMapper(name, true);
        return mapper != null ? mapper : new SimpleTableMapper(name, latin1Table());
    }

    /**
     * Returns a mapper for a charset known to the Java runtime.
     *
     * @param name  the charset name or alias
     * @param quiet {@code true} to not log a warning for an unknown name
     * @return the mapper, or {@code null} if the name is unknown
     */
    @Nullable
    public static UnicodeMapper getSystemMapper(@NotNull final String name, final boolean quiet) {
        try {
            return new CharsetMapper(Charset.forName(name));
        } catch (IllegalArgumentException e) {
            if (!quiet) {
                Debug.warn("Unsupported charset %0", name);
            }
            return null;
        }
    }

    /**
     * Maps a single byte to a character.
     *
     * @param b      the byte
     * @param mapper the mapper
     * @return the character, or {@code '\uffff'} if the byte has no character of its own
     */
    public static char byteToChar(final byte b, @NotNull final UnicodeMapper mapper) {
        final String s = mapper.bytesToUnicode(new byte[] {b}, 0, 1);
        return s.length() == 1 && (s.charAt(0) != '?' || b == '?') ? s.charAt(0) : '\uffff';
    }

    @NotNull
    public static String bytesToUnicode(@NotNull final byte[] bytes, @NotNull final UnicodeMapper mapper) {
        return mapper.bytesToUnicode(bytes, 0, bytes.length);
    }

    @NotNull
    public static byte[] unicodeToBytes(@NotNull final String text, @NotNull final UnicodeMapper mapper) {
        return mapper.unicodeToBytes(text);
    }

    /**
     * Replaces all characters the mapper cannot encode by DXF unicode escapes ({@code \U+XXXX}).
     *
     * @param mapper the mapper used to store the text
     * @param text   the text
     * @return the text with escapes
     */
    @NotNull
    public static String insertUnicodeEscapes(@NotNull final UnicodeMapper mapper, @NotNull final String text) {
        StringBuilder sb = null;
        for (int i = 0; i < text.length(); i++) {
            final char ch = text.charAt(i);
            boolean encodable = ch < 0x80;
            if (!encodable) {
                final byte[] bytes = mapper.unicodeToBytes(String.valueOf(ch));
                encodable = String.valueOf(ch).equals(mapper.bytesToUnicode(bytes, 0, bytes.length));
            }
            if (encodable) {
                if (sb != null) {
                    sb.append(ch);
                }
            } else {
                if (sb == null) {
                    sb = new StringBuilder(text.substring(0, i));
                }
                sb.append(String.format("\\U+%04X", (int) ch));
            }
        }
        return sb == null ? text : sb.toString();
    }

    /**
     * Replaces DXF unicode escapes ({@code \U+XXXX}) by the characters they stand for.
     *
     * @param text the text with escapes
     * @return the text without escapes
     */
    @NotNull
    public static String unescapeUnicodeEscapes(@NotNull final String text) {
        if (text.indexOf('\\') < 0) {
            return text;
        }
        final Matcher matcher = UNICODE_ESCAPE.matcher(text);
        final StringBuilder sb = new StringBuilder(text.length());
        while (matcher.find()) {
            matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(matcher.group(1), 16))));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Returns the line break type of a character, derived from its Java character properties.
     *
     * @param ch the character
     * @return the line break type
     */
    @NotNull
    public static LineBreakType getLineBreakType(final char ch) {
        switch (ch) {
            case ' ':
                return LineBreakType.SP;
            case '\n':
                return LineBreakType.LF;
            case '\r':
                return LineBreakType.CR;
            case '\u000b':
            case '\u000c':
            case '\u2028':
            case '\u2029':
                return LineBreakType.BK;
            case '\u0085':
                return LineBreakType.NL;
            case '\u200b':
                return LineBreakType.ZW;
            case '\u2060':
            case '\ufeff':
                return LineBreakType.WJ;
            case '\u00a0':
            case '\u2007':
            case '\u2011':
            case '\u202f':
                return LineBreakType.GL;
            case '-':
                return LineBreakType.HY;
        }
        switch (Character.getType(ch)) {
            case Character.START_PUNCTUATION:
                return LineBreakType.OP;
            case Character.END_PUNCTUATION:
                return LineBreakType.CL;
            case Character.DECIMAL_DIGIT_NUMBER:
                return LineBreakType.NU;
            case Character.NON_SPACING_MARK:
            case Character.ENCLOSING_MARK:
            case Character.COMBINING_SPACING_MARK:
            case Character.CONTROL:
                return LineBreakType.CM;
            case Character.SURROGATE:
                return LineBreakType.SG;
            case Character.UNASSIGNED:
                return LineBreakType.XX;
        }
        final UnicodeBlock block = UnicodeBlock.of(ch);
        if (Character.isIdeographic(ch) || block == UnicodeBlock.HIRAGANA || block == UnicodeBlock.KATAKANA
                || block == UnicodeBlock.HANGUL_SYLLABLES) {
            return LineBreakType.ID;
        }
        return LineBreakType.AL;
    }
}
