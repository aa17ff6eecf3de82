/*
 * Writes DXF as text. Each group becomes two lines: the group code formatted with the code format,
 * then the value, each encoded through the codepage mapper and followed by the end-of-line bytes.
 * Number formatting comes from DxfStringWriter. This class supplies the stream, a line count and
 * static helpers that let a Drawing write itself to a file or stream.
 */
package de.torrino.ac.io.dxf;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcCodePage;
import de.torrino.ac.fonts.Unicode;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

public class DxfTextFileWriter extends DxfStringWriter {
	/**
	 * A null format makes DxfStringWriter write doubles with Double.toString.
	 */
	public static final String DEFAULT_FP_FORMAT = null;
	/**
	 * The space flag pads positive values with a leading space where a minus sign would go, e.g. 5
	 * becomes "     5".
	 */
	public static final String DEFAULT_INT16_FORMAT = "% 6d";
	public static final String DEFAULT_INT32_FORMAT = "% 9d";
	public static final String DEFAULT_INT64_FORMAT = "% 18d";

	/**
	 * Right-aligns group codes in three characters, e.g. 0 becomes "  0"; wider codes such as 1000
	 * simply use more.
	 */
	public static final String DEFAULT_GROUP_CODE_FORMAT = "%3d";

	private BufferedOutputStream ostream;
	private byte[] eol = "\n".getBytes();
	private String codeFormat = DEFAULT_GROUP_CODE_FORMAT;
	private int nrLines = 0;

	private void setOutputStream(@NotNull final BufferedOutputStream ostream) {
		this.ostream = ostream;
	}

	public DxfTextFileWriter(@NotNull BufferedOutputStream ostream,@NotNull AcVersion version,@NotNull AcCodePage codepage,int fpPrecision,int int16Width,int int32Width,int int64Width) {
		super(version,codepage,fpPrecision,int16Width,int32Width,int64Width);
		setOutputStream(ostream);
	}

	public DxfTextFileWriter(@NotNull BufferedOutputStream ostream,@NotNull AcVersion version,@NotNull AcCodePage codepage,@Nullable String doubleFormat,@NotNull String int16Format,@NotNull String int32Format,@NotNull String int64Format) {
		super(version,codepage,doubleFormat,int16Format,int32Format,int64Format);
		setOutputStream(ostream);
	}

	public DxfTextFileWriter(@NotNull BufferedOutputStream ostream,@NotNull AcVersion version,@NotNull AcCodePage codepage) {
		super(version,codepage,DEFAULT_FP_FORMAT,DEFAULT_INT16_FORMAT,DEFAULT_INT32_FORMAT,DEFAULT_INT64_FORMAT);
		setOutputStream(ostream);
	}

	public void setEol(final String eol) {
		// Encoded once, with the codepage mapper current at the time of the call.
		this.eol = Unicode.unicodeToBytes(eol, getUnicodeMapper());
	}

	public void setGroupCodeFormat(@NotNull String codeFormat) {
		this.codeFormat = codeFormat;
	}

	@Override
	protected void writeString(short groupCode, @NotNull final String value) throws AcException {
		try {
			ostream.write(Unicode.unicodeToBytes(String.format(Locale.US, codeFormat, groupCode), getUnicodeMapper()));
			ostream.write(eol);
			nrLines++;
			ostream.write(Unicode.unicodeToBytes(value, getUnicodeMapper()));
			ostream.write(eol);
			nrLines++;
		} catch (IOException e) {
			throw new AcException(e,"err!ioWrite",e.getMessage());
		}
	}

	/**
	 * Gets the number of lines written.
	 * @return the number of lines written.
	 */
	public int getNumberLines() {
		return nrLines;
	}

	public void flush() throws IOException {
		ostream.flush();
	}

	public void close() throws IOException {
		ostream.close();
	}

	public static void write(@NotNull Drawing drawing,@NotNull String filename) throws AcException, IOException {
		try (FileOutputStream fostream = new FileOutputStream(filename)) {
			write(drawing, fostream);
		}
	}

	/**
	 * Wraps the stream in a buffer only if it is not buffered yet. The flush at the end is needed
	 * because the stream is not closed here, and buffered bytes would otherwise never reach it.
	 */
	public static void write(@NotNull Drawing drawing,@NotNull OutputStream ostream) throws AcException, IOException {
		BufferedOutputStream bostream = ostream instanceof BufferedOutputStream ? (BufferedOutputStream)ostream : new BufferedOutputStream(ostream);
		drawing.write(new DxfTextFileWriter(bostream,drawing.getVersion(),drawing.getCodePage()));
		bostream.flush();
	}
}
