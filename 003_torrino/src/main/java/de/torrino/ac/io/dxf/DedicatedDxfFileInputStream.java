package de.torrino.ac.io.dxf;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.GroupReader;
import de.torrino.ac.fonts.Unicode;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.i18n.I18n;
import de.torrino.util.ByteOrderMark;
import de.torrino.util.Utility;
import de.torrino.util.debug.Debug;
import de.torrino.util.io.FileFormat;
import de.torrino.util.io.FileFormatChecker;
import de.torrino.util.io.LocationInfo;
import de.torrino.util.io.LocationOpener;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Reads a text or binary DXF file group by group, optionally unpacking a zip, gzip or bzip2
 * stream first. {@link #read2Lines()} reads the next group code and keeps its value, which the
 * getters then convert.
 */
public class DedicatedDxfFileInputStream implements GroupReader, MagicConstants {
    /** File type bit: DXF content. */
    public static final int TYPE_DXF = 0x0001;
    /** File type bit: unpacked from a zip archive. */
    public static final int TYPE_ZIP = 0x1000;
    /** File type bit: unpacked from gzip. */
    public static final int TYPE_GZIP = 0x2000;
    /** File type bit: unpacked from bzip2. */
    public static final int TYPE_BZIP2 = 0x4000;
    /** File type bit: binary DXF. */
    public static final int TYPE_BINARY = 0x8000;

    static {
        // the messages of the exceptions thrown here
        I18n.addAppResourceBase("de.torrino.ac.db.AcDrawingResourceBundle");
    }

    /**
     * Replaced by a buffered, unpacked or markable stream during open; mark and reset are used for
     * the header probe and the CR lookahead.
     */
    @NotNull
    private InputStream in;
    @Nullable
    private final LocationInfo location;
    private long fileLength;
    private int fileType;
    @Nullable
    private ByteOrderMark bom;

    /** Binary DXF: group codes take two bytes (R13 and newer) instead of one. */
    private boolean wideCodes;

    /**
     * Bytes consumed from the (unpacked) DXF data, including the binary magic.
     */
    private long filePointer;
    private int lines;

    /**
     * Raw bytes of the current group value; grows as needed and is reused for every group.
     */
    private byte[] value = new byte[256];
    private int valueLength;

    /**
     * Opens a (possibly packed) DXF file.
     *
     * @param file   the file name
     * @param opener the opener used to find the file
     * @throws AcException if the file cannot be opened
     */
    public DedicatedDxfFileInputStream(@NotNull final String file, @NotNull final LocationOpener opener) throws AcException {
        try {
            this.location = opener.open(file, LocationOpener.CaseSettings.Strict, LocationOpener.Realm.Everywhere);
            this.fileLength = location.getStreamLength();
            this.in = location.openLocation();
        } catch (IOException e) {
            // Every I/O failure while locating or opening the file is reported as file not found.
            throw new AcException("err!FileNotFound", file);
        }
        open(true);
    }

    /**
     * Reads DXF from a stream.
     *
     * @param inputStream the stream
     * @param fileLength  the length of the stream, negative if unknown
     * @param location    where the stream comes from, if known
     * @param unpack      {@code true} to unpack zip, gzip or bzip2 streams
     * @throws AcException if the start of the stream cannot be read
     */
    public DedicatedDxfFileInputStream(@NotNull final InputStream inputStream, final long fileLength,
                                       @Nullable final LocationInfo location, final boolean unpack) throws AcException {
        this.in = inputStream;
        this.fileLength = fileLength;
        this.location = location;
        open(unpack);
    }

    public DedicatedDxfFileInputStream(@NotNull final InputStream inputStream, final long fileLength, final boolean unpack) throws AcException {
        this(inputStream, fileLength, null, unpack);
    }

    /**
     * Skips a byte order mark, unpacks if asked and checks for binary DXF.
     */
    private void open(final boolean unpack) throws AcException {
        try {
            in = markable(in);
            bom = ByteOrderMark.check(in);
            if (unpack) {
                // Zip, gzip and bzip2 detection needs the stream after any byte order mark.
                final FileFormatChecker.Result result = FileFormat.inspect(in, fileLength);
                if (result != null && result.hasWrappedStreams()) {
                    fileType |= result.getFormat() == FileFormat.Zip ? TYPE_ZIP : result.getFormat() == FileFormat.GZip ? TYPE_GZIP : TYPE_BZIP2;
                    FileFormatChecker.StreamInfo dxf = null;
                    for (Iterator<FileFormatChecker.StreamInfo> it = result.wrappedStreams(); dxf == null && it.hasNext(); ) {
                        final FileFormatChecker.StreamInfo info = it.next();
                        // The first entry that has no name or ends in .dxf is used; other entries
                        // are ignored.
                        if (info.getName() == null || info.getName().toLowerCase().endsWith(".dxf")) {
                            dxf = info;
                        }
                    }
                    if (dxf == null) {
                        throw new AcException("err!zip");
                    }
                    in = markable(dxf.getInputStream());
                    fileLength = dxf.getSize();
                    // A byte order mark on the outer stream wins; otherwise the unpacked data is
                    // checked for one.
                    if (bom == null) {
                        bom = ByteOrderMark.check(in);
                    }
                }
            }
            // Reads the magic plus the first group code's two bytes, then resets so text DXF
            // starts at its first byte.
            in.mark(MAGIC_BINARY_DXF.length + 2);
            final byte[] head = new byte[MAGIC_BINARY_DXF.length + 2];
            final int n = in.readNBytes(head, 0, head.length);
            if (n == head.length && Utility.equalBytes(head, 0, MAGIC_BINARY_DXF, 0, MAGIC_BINARY_DXF.length)) {
                fileType |= TYPE_BINARY | TYPE_DXF;
                // the first group is 0 (SECTION): a second zero byte means two byte group codes
                wideCodes = head[MAGIC_BINARY_DXF.length + 1] == 0;
                in.reset();
                // Only the magic is skipped, so the first read2Lines call starts at the first
                // group code.
                in.skipNBytes(MAGIC_BINARY_DXF.length);
                filePointer = MAGIC_BINARY_DXF.length;
            } else {
                in.reset();
                fileType |= TYPE_DXF;
            }
        } catch (IOException | RuntimeException e) {
            // Runtime failures from inspecting or unpacking are also reported as an I/O error.
            throw new AcException("err!IO", location != null ? location.getLocationName() : "[input stream]", e.getMessage());
        }
        Debug.message("DXF file type: %0", fileType);
    }

    @NotNull
    private static InputStream markable(@NotNull final InputStream stream) {
        // open and readLine rely on mark and reset, so unmarkable streams get a buffer.
        return stream.markSupported() ? stream : new BufferedInputStream(stream);
    }

    /**
     * Creates the exception thrown for values which do not fit their group.
     *
     * @param lineArg the line number or another hint where the problem occurred
     * @return the exception
     */
    @NotNull
    public static AcException createInvalidFormatException(@Nullable final Object lineArg) {
        return new AcException("err!Read", I18n.getString("err!Format"), lineArg);
    }

    /**
     * Reads the next group: its code and its value.
     *
     * @return the group code
     * @throws IOException on read errors or at the end of the stream
     * @throws NumberFormatException if a text DXF group code line is not a number
     */
    public short read2Lines() throws IOException {
        if ((fileType & TYPE_BINARY) == 0) {
            readLine();
            // A non-numeric code line throws NumberFormatException, not AcException.
            final short code = Short.parseShort(new String(value, 0, valueLength, StandardCharsets.ISO_8859_1).trim());
            readLine();
            return code;
        }
        short code = (short) readByte();
        if (wideCodes) {
            code |= readByte() << 8;
        } else if (code == 0xff) {
            code = (short) (readByte() | readByte() << 8);
        }
        // Two lines per group keep line numbers comparable with text DXF.
        lines += 2;
        final DxfGroup.GroupType type = DxfGroup.type(code);
        int length = type.getByteLength();
        if (length == DxfGroup.GroupType.VARIABLE_BYTE_LENGTH) {
            // Group type 5 values carry a one-byte length prefix; all other variable-length values
            // end with a zero byte.
            if (type.getGroupType() == 5) {
                length = readByte();
            } else {
                // zero terminated string
                valueLength = 0;
                for (int b = readByte(); b != 0; b = readByte()) {
                    store(b);
                }
                return code;
            }
        } else if (length < 0) {
            throw new IOException(I18n.format("err!InvalidGroup", code));
        }
        valueLength = 0;
        for (int i = 0; i < length; i++) {
            store(readByte());
        }
        return code;
    }

    private int readByte() throws IOException {
        final int b = in.read();
        if (b < 0) {
            throw new EOFException(I18n.getString("err!EOF"));
        }
        filePointer++;
        return b;
    }

    private void store(final int b) {
        // Doubles the buffer, e.g. the 257th byte grows it from 256 to 512 bytes.
        if (valueLength == value.length) {
            value = Arrays.copyOf(value, 2 * value.length);
        }
        value[valueLength++] = (byte) b;
    }

    /**
     * Reads one text line, ended by CR, LF or CR LF, into the value buffer.
     */
    private void readLine() throws IOException {
        valueLength = 0;
        int b = readByte();
        while (b != '\n') {
            if (b == '\r') {
                in.mark(1);
                if (in.read() == '\n') {
                    filePointer++;
                } else {
                    in.reset();
                }
                break;
            }
            store(b);
            // End of stream ends the last line quietly, so a final line without a line break is
            // still read.
            b = in.read();
            if (b < 0) {
                break;
            }
            filePointer++;
        }
        lines++;
    }

    @NotNull
    private String text() {
        // ISO-8859-1 maps every byte to one char, so numbers and keywords parse whatever the
        // file's encoding.
        return new String(value, 0, valueLength, StandardCharsets.ISO_8859_1).trim();
    }

    @NotNull
    private ByteBuffer binary(final int size) throws AcException {
        // Binary values must have exactly the requested size, e.g. 8 bytes for a double.
        if (valueLength != size) {
            throw createInvalidFormatException(lines);
        }
        return ByteBuffer.wrap(value, 0, size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private boolean isBinaryValue() {
        return (fileType & TYPE_BINARY) != 0;
    }

    @NotNull
    @Override
    public String getString(@NotNull final Unicode.UnicodeMapper mapper) {
        // Unlike text(), the bytes are neither trimmed nor read as ISO-8859-1.
        return mapper.bytesToUnicode(value, 0, valueLength);
    }

    @NotNull
    @Override
    public String getKeyword() {
        return text();
    }

    @NotNull
    @Override
    public byte[] getByteArray() throws AcException {
        if (isBinaryValue()) {
            return Arrays.copyOf(value, valueLength);
        }
        final String hex = text();
        // Text hex pairs become bytes; an odd last character is ignored, so "ABC" gives one byte
        // 0xAB.
        final byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            final int high = Character.digit(hex.charAt(2 * i), 16);
            final int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw createInvalidFormatException(lines);
            }
            result[i] = (byte) (high << 4 | low);
        }
        return result;
    }

    @Override
    public double getDouble() throws AcException {
        if (isBinaryValue()) {
            return binary(Double.BYTES).getDouble();
        }
        try {
            return Double.parseDouble(text());
        } catch (NumberFormatException e) {
            throw createInvalidFormatException(lines);
        }
    }

    @Override
    public short getInt8() throws AcException {
        // Read like a 16-bit value, so a binary value must be two bytes long.
        return getInt16();
    }

    @Override
    public short getInt16() throws AcException {
        if (isBinaryValue()) {
            return binary(Short.BYTES).getShort();
        }
        try {
            return Short.parseShort(text());
        } catch (NumberFormatException e) {
            throw createInvalidFormatException(lines);
        }
    }

    @Override
    public int getInt32() throws AcException {
        if (isBinaryValue()) {
            return binary(Integer.BYTES).getInt();
        }
        try {
            return Integer.parseInt(text());
        } catch (NumberFormatException e) {
            throw createInvalidFormatException(lines);
        }
    }

    @Override
    public long getInt64() throws AcException {
        if (isBinaryValue()) {
            return binary(Long.BYTES).getLong();
        }
        try {
            return Long.parseLong(text());
        } catch (NumberFormatException e) {
            throw createInvalidFormatException(lines);
        }
    }

    @Override
    public boolean getBoolean() throws AcException {
        if (isBinaryValue()) {
            return binary(1).get() != 0;
        }
        // Text booleans are integers, and any non-zero value is true.
        return getInt16() != 0;
    }

    /**
     * Sets the version read from the header, which decides the size of binary group codes.
     *
     * @param version the DXF version
     */
    public void setVersion(@NotNull final AcVersion version) {
        // Overrides the code width guessed from the file header in open.
        wideCodes = version.isSameOrNewer(AcVersion.VERSION_ACAD_R13);
    }

    /**
     * Returns the file type bits ({@link #TYPE_DXF}, {@link #TYPE_BINARY}, and the packing bits).
     *
     * @return the file type
     */
    public int getFileType() {
        return fileType;
    }

    public boolean isBinary() {
        return isBinaryValue();
    }

    /**
     * Returns the byte order mark skipped at the start.
     *
     * @return the mark, or {@code null} if there was none
     */
    @Nullable
    public ByteOrderMark getBom() {
        return bom;
    }

    @NotNull
    public LocationInfo getLocationInfo() {
        // Never null, unlike getFileLocationInfo.
        return location != null ? location : LocationInfo.NOWHERE;
    }

    @Nullable
    public LocationInfo getFileLocationInfo() {
        return location;
    }

    /**
     * Returns the length of the (unpacked) DXF data.
     *
     * @return the length, negative if unknown
     */
    public long getFileLength() {
        return fileLength;
    }

    /**
     * Returns the number of bytes read so far.
     *
     * @return the read position
     */
    public long getFilePointer() {
        return filePointer;
    }

    /**
     * Returns the number of lines read so far (two per group in binary DXF).
     *
     * @return the line number of the current value
     */
    public int getLines() {
        return lines;
    }

    public void close() {
        try {
            in.close();
        } catch (IOException e) {
            Debug.warn(e);
        }
    }
}
