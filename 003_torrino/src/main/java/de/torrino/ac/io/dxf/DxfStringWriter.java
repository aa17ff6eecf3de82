/*
 * Turns each typed DXF group value into text and hands it, with its group code, to the abstract
 * writeString that subclasses implement. Integers use the configured format strings, unsigned
 * values are shifted into their positive range first, floats use a format or Double.toString,
 * strings pass through a text helper chosen by version, and byte arrays are split over several
 * lines.
 */
package de.torrino.ac.io.dxf;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.db.AcCodePage;
import de.torrino.ac.db.groups.DxfByteArrayGroup;
import de.torrino.ac.fonts.Unicode;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.math.BigInteger;
import java.util.Locale;

public abstract class DxfStringWriter implements DxfWriter {
	/**
	 * Byte data text is written out as soon as its length reaches this value.
	 */
	public static final int MAX_LINE_LENGTH = 254;

	/** maximum number of bytes to write in one group code line */
	private static final int MAX_BYTES_PER_LINE = 127;

	/**
	 * 2^64; adding it to a negative long gives the unsigned value, e.g. -1 becomes
	 * 18446744073709551615.
	 */
	private static final BigInteger LONG_SIGNED_TO_UNSIGNED_CONSTANT = new BigInteger("10000000000000000",16);

	@Nullable
	private final String doubleFormat;
	@NotNull
	private final String int16Format;
	@NotNull
	private final String int32Format;
	@NotNull
	private final String int64Format;
	@NotNull
	private final TextHelper textHelper;
	private final AcCodePage codepage;

	@NotNull
	private final AcVersion version;

	/**
	 * Builds format strings from numbers, e.g. precision 3 gives "%.3f" and width 6 gives "%6d".
	 */
	protected DxfStringWriter(@NotNull AcVersion version,@NotNull AcCodePage codepage,int fpPrecision,int int16Width,int int32Width,int int64Width) {
		this(version,codepage,"%." + fpPrecision + "f","%" + int16Width + "d","%" + int32Width + "d","%" + int64Width + "d");
	}

	protected DxfStringWriter(@NotNull AcVersion version,@NotNull AcCodePage codepage,@Nullable String doubleFormat,@NotNull String int16Format,@NotNull String int32Format,@NotNull String int64Format) {
		this.version = version;
		// The enhanced helper applies only from the Unicode escape version up to, but not
		// including, the UTF-8 version.
		this.textHelper = version.isSameOrNewer(AcVersion.UNICODE_ESCAPE_START_VERSION) && ! version.isSameOrNewer(AcVersion.UTF_8_VERSION) ? TextHelper.ENHANCED_TEXT_HELPER : TextHelper.BASIC_TEXT_HELPER;
		this.codepage = codepage;
		this.doubleFormat = doubleFormat;
		this.int16Format = int16Format;
		this.int32Format = int32Format;
		this.int64Format = int64Format;
	}

	@NotNull
	@Override
	public AcVersion getVersion() {
		return version;
	}

	protected abstract void writeString(short groupCode,@NotNull String value) throws AcException;

	@Override
	public void writeInt16(int groupCode, int value) throws AcException {
		// The value is cast to short first, so 40000 is written as -25536.
		writeString((short)groupCode,String.format(Locale.US,int16Format,(short)value));
	}

	@Override
	public void writeInt32(int groupCode, int value) throws AcException {
		writeString((short)groupCode,String.format(Locale.US,int32Format,value));
	}

	@Override
	public void writeInt64(int groupCode, long value) throws AcException {
		writeString((short)groupCode,String.format(Locale.US,int64Format,value));
	}

	@Override
	public void writeUInt16(int groupCode, int value) throws AcException {
		// Maps a negative value to its 16-bit unsigned form, e.g. -1 becomes 65535.
		if (value < 0) value += 65536;
		writeString((short)groupCode,String.format(Locale.US,int16Format,value));
	}

	@Override
	public void writeUInt32(int groupCode, int value) throws AcException {
		if (value >= 0) {
			writeInt32(groupCode, value);
		} else {
			// we have to handle it as a long
			writeString((short) groupCode, String.format(Locale.US, int32Format, value + 0x100000000L));
		}
	}

	@Override
	public void writeUInt64(int groupCode, long value) throws AcException {
		if (value >= 0) {
			writeInt64(groupCode, value);
		} else {
			// we have to handle it as a BigInteger
			BigInteger bi = BigInteger.valueOf(value);
			writeString((short) groupCode, String.format(Locale.US, int64Format, bi.add(LONG_SIGNED_TO_UNSIGNED_CONSTANT)));
		}
	}

	@Override
	public void writeFloat(int groupCode, double value) throws AcException {
		// With no format, 1e-5 is written as "1.0E-5".
		if (doubleFormat != null) {
			writeString((short) groupCode, String.format(Locale.US, doubleFormat, value));
		} else {
			writeString((short) groupCode, Double.toString(value));
		}
	}


	@Override
	public void write(int groupCode, @Nullable String value) throws AcException {
		// A null value is written as an empty string.
		writeString((short)groupCode,textHelper.encode(codepage.getMapper(),value == null ? "" : value));
	}

	@Override
	public void write(int groupCode, @NotNull byte[] value) throws AcException {
		// special handling for binary data
		final short gc = (short)groupCode;
		// An empty array still writes one empty group, so the group is present in the output.
		if (value.length == 0) {
			writeString(gc, "");
		} else {
			// Each line holds the text of as many whole bytes as fit before the length limit is
			// reached. Any rest is written as a final shorter line.
			StringBuilder sb = new StringBuilder(MAX_LINE_LENGTH);
			for (byte b : value) {
				sb.append(DxfByteArrayGroup.byteToString(b));
				if (sb.length() >= MAX_LINE_LENGTH) {
					writeString(gc,sb.toString());
					sb.setLength(0);
				}
			}
			if (sb.length() > 0) {
				writeString(gc,sb.toString());
			}

		}
	}

	@Override
	public void write(int groupCode, boolean value) throws AcException {
		// Booleans are written as 16-bit integers 1 or 0.
		writeInt16(groupCode, value ? 1: 0);
	}

	protected Unicode.UnicodeMapper getUnicodeMapper() {
		return codepage.getMapper();
	}
}
