package de.torrino.ac.fonts;

import java.lang.Character.UnicodeBlock;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The character encodings text in drawings and shape fonts comes in, and the conversions between
 * their bytes and text.
 */
public final class FontFormatType {
	/** Encoding of text without a code page of its own (ANSI 1252). */
	public static final FontFormat DEFAULT = new CharsetEncoding("windows-1252", false);
	/** Encoding of comments in DXF files. */
	public static final FontFormat STANDARD = DEFAULT;
	/** Bytes kept as they are, one character per byte. */
	public static final FontFormat BINARY = new CharsetEncoding("ISO-8859-1", false);
	/** Encoding of text stored as Unicode (UTF-16, little endian). */
	public static final FontFormat UNICODE = new CharsetEncoding("UTF-16LE", true);

	/** Encoding of standard shape fonts, version 1.0 (DOS 437). */
	public static final FontFormat SHX_STANDARD = new CharsetEncoding("IBM437", false);
	public static final FontFormat LATIN_1 = DEFAULT;
	public static final FontFormat CYRILLIC = new CharsetEncoding("windows-1251", false);
	public static final FontFormat HEBREW = new CharsetEncoding("IBM862", false);
	public static final FontFormat JAPANESE = new CharsetEncoding("windows-31j", true);
	public static final FontFormat CHINESE_SIMPLIFIED = new CharsetEncoding("x-mswin-936", true);
	public static final FontFormat CHINESE_TRADITIONAL = new CharsetEncoding("x-windows-950", true);
	public static final FontFormat KOREAN = new CharsetEncoding("x-windows-949", true);

	/** Encodings of the big fonts known by name. */
	public static final FontFormat EXTFONT = CHINESE_SIMPLIFIED;
	public static final FontFormat CHINESET = new CharsetEncoding("Big5", true);
	public static final FontFormat GBCBIG = new CharsetEncoding("GB2312", true);
	public static final FontFormat WHGTXT = KOREAN;

	private static final Pattern UNICODE_ESCAPE = Pattern.compile("\\\\U\\+([0-9A-Fa-f]{4})");

	private static final Map<Unicode.UnicodeMapper, FontFormat> formatsByMapper = new WeakHashMap<>();

	private FontFormatType() {
	}

	/**
	 * The encoding of a code page's decoder; the same decoder always gives the same encoding.
	 */
	public static FontFormat of(final Unicode.UnicodeMapper mapper) {
		synchronized (formatsByMapper) {
			return formatsByMapper.computeIfAbsent(mapper, MapperEncoding::new);
		}
	}

	/**
	 * An encoding that does its work with a decoder of the library.
	 */
	private static final class MapperEncoding implements FontFormat {
		private final Unicode.UnicodeMapper mapper;

		MapperEncoding(final Unicode.UnicodeMapper mapper) {
			this.mapper = mapper;
		}

		@Override
		public String decode(final byte[] b, final int ofs, final int len) {
			return mapper.bytesToUnicode(b, ofs, len);
		}

		@Override
		public byte[] encode(final String text) {
			return mapper.unicodeToBytes(text);
		}

		@Override
		public boolean isWide() {
			return mapper.isMultiByteEncoding();
		}

		@Override
		public String toString() {
			return mapper.toString();
		}
	}

	/**
	 * The character of a single byte in the given encoding, or {@code '\uffff'} if the byte
	 * stands for no character of its own there.
	 */
	public static char decodeCodePage(final byte b, final FontFormat format) {
		final String s = format.decode(new byte[] {b}, 0, 1);
		return s.length() == 1 && (s.charAt(0) != '?' || b == '?') ? s.charAt(0) : '\uffff';
	}

	public static String decode(final byte[] bytes, final FontFormat format) {
		return format.decode(bytes, 0, bytes.length);
	}

	public static String decode(final byte[] bytes, final int offset, final int length, final FontFormat format) {
		return format.decode(bytes, offset, length);
	}

	/**
	 * Replaces the Unicode escapes {@code \U+XXXX} of a text by their characters.
	 */
	public static String parse(final String text) {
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
	 * The line break class of a character, from its value and its Unicode category.
	 */
	public static LineBreakClass lineBreakClassOf(final char ch) {
		switch (ch) {
			case ' ':
				return LineBreakClass.SP;
			case '\n':
				return LineBreakClass.LF;
			case '\r':
				return LineBreakClass.CR;
			case '\u000b':
			case '\u000c':
			case '\u2028':
			case '\u2029':
				return LineBreakClass.BK;
			case '\u0085':
				return LineBreakClass.NL;
			case '\u200b':
				return LineBreakClass.ZW;
			case '\u2060':
			case '\ufeff':
				return LineBreakClass.WJ;
			case '\u00a0':
			case '\u2007':
			case '\u2011':
			case '\u202f':
				return LineBreakClass.GL;
			case '-':
				return LineBreakClass.HY;
		}
		switch (Character.getType(ch)) {
			case Character.START_PUNCTUATION:
				return LineBreakClass.OP;
			case Character.END_PUNCTUATION:
				return LineBreakClass.CL;
			case Character.DECIMAL_DIGIT_NUMBER:
				return LineBreakClass.NU;
			case Character.NON_SPACING_MARK:
			case Character.ENCLOSING_MARK:
			case Character.COMBINING_SPACING_MARK:
			case Character.CONTROL:
				return LineBreakClass.CM;
			case Character.SURROGATE:
				return LineBreakClass.SG;
			case Character.UNASSIGNED:
				return LineBreakClass.XX;
		}
		final UnicodeBlock block = UnicodeBlock.of(ch);
		if (Character.isIdeographic(ch) || block == UnicodeBlock.HIRAGANA || block == UnicodeBlock.KATAKANA
				|| block == UnicodeBlock.HANGUL_SYLLABLES) {
			return LineBreakClass.ID;
		}
		return LineBreakClass.AL;
	}
}
