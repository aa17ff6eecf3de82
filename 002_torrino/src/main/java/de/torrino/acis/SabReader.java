package de.torrino.acis;

import de.torrino.acis.entities.AcisEntity;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Empty;
import de.torrino.generics.function.Function1;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.util.IOUtil;
import de.torrino.util.Utility;
import de.torrino.util.debug.Debug;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Function;

/**
 * Reads a file in ACIS SAB format.
 */
public class SabReader implements AcisReader {

    public static final String SAB_EOF_MARKER_NEW = "End-of-ASM-data";
    public static final String SAB_EOF_MARKER_OLD = "End-of-ACIS-data";

    static final String INTERNAL_CHARSET = "ISO-8859-1";

    static final boolean DUMP = Utility.getBooleanParameter("sab.dump", false);

    /**
     * The "magic" file intro.
     */
    @SuppressWarnings("WeakerAccess")
    public static final byte[] SAB_FILE_INTRO = {
            'A', 'C', 'I', 'S', ' ',
            'B', 'i', 'n', 'a', 'r', 'y', 'F', 'i', 'l', 'e'
    };
    public static final byte[] NEW_SAB_FILE_INTRO = {
            'A', 'S', 'M', ' ',
            'B', 'i', 'n', 'a', 'r', 'y', 'F', 'i', 'l', 'e', '4'
    };

    /**
     * Creates a string from bytes of Latin1/ISO-8859-1 encoding.
     *
     * @param bytes the ISO-8859-1 encoded bytes
     */
    @NotNull
    private static String fromStringBytes(@NotNull byte[] bytes) {
        try {
            return new String(bytes, INTERNAL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            return "<OUCH!>";
        }
    }

    /**
     * Creates an int value from the next 4 bytes.
     *
     * @param bytes the bytes
     *
     * @return the int value
     */
    private static int bytesToInt(@NotNull byte[] bytes) {
        // Only the top byte keeps its sign, so the result is a signed 32-bit little-endian value;
        // e.g. bytes {0x01,0x00,0x00,0x80} give 0x80000001 = -2147483647.
        return bytes[3] << 24 | (bytes[2] & 0xFF) << 16 | (bytes[1] & 0xFF) << 8 | (bytes[0] & 0xFF);
    }

    /**
     * Creates a long value from 8 bytes.
     *
     * @param bytes the bytes
     *
     * @return the long value
     */
    private static long bytesToLong(@NotNull byte[] bytes) {
        return bytesToLong(bytes, 0);
    }

    /**
     * Creates a long value from 8 bytes.
     *
     * @param bytes  the bytes from which the value should be read
     * @param offset offset if the bytes in {@code bytes}
     *
     * @return the long value
     */
    private static long bytesToLong(@NotNull byte[] bytes, int offset) {
        long b = 0;
        // Masking with 0xFFL before shifting stops sign extension of negative bytes from
        // overwriting the higher bits already set.
        b |= (bytes[7 + offset] & 0xFFL) << 56;
        b |= (bytes[6 + offset] & 0xFFL) << 48;
        b |= (bytes[5 + offset] & 0xFFL) << 40;
        b |= (bytes[4 + offset] & 0xFFL) << 32;
        b |= (bytes[3 + offset] & 0xFFL) << 24;
        b |= (bytes[2 + offset] & 0xFFL) << 16;
        b |= (bytes[1 + offset] & 0xFFL) << 8;
        b |= (bytes[0 + offset] & 0xFFL);
        return b;
    }

    /**
     * Creates a string from 4 bytes interpreted as int value.
     *
     * @param bytes the 4 bytes
     */
    @NotNull
    private static String fromIntBytes(@NotNull byte[] bytes) {
        return Integer.toString(bytesToInt(bytes));
    }

    /**
     * Creates a string from the next 8 bytes interpreted as double value.
     *
     * @param bytes  the bytes
     * @param offset the offset in {@code bytes}
     */
    @NotNull
    private static String fromDoubleBytes(@NotNull byte[] bytes, int offset) {
        return Double.toString(
                Double.longBitsToDouble(bytesToLong(bytes, offset))
        );
    }

    /**
     * Creates a string from 8 bytes interpreted as LONG value.
     *
     * @param bytes the 8 bytes
     */
    private static String fromLongBytes(@NotNull byte[] bytes) {
        return Long.toString(bytesToLong(bytes));
    }

    @NotNull
    private final ByteBuffer buffer;
    @NotNull
    private final AcisEntityResolver resolver;
    @NotNull
    private final AcisSubPrimitiveResolver subEntityResolver;
    private final int version;
    private AcisReader satReader;
    private final boolean subTypeReader;
    private String firstKeyword;


    /**
     * Creates a new instance for reading a sub-entity.
     *
     * @param buffer      the {@link ByteBuffer} to read from (information are copied from the parent)
     * @param parent      the parent {@link SabReader}
     */
    private SabReader(@NotNull ByteBuffer buffer, @NotNull SabReader parent) {
        this.version = parent.version;
        this.buffer = buffer;
        this.resolver = parent.resolver;
        this.subEntityResolver = parent.subEntityResolver;
        this.subTypeReader = true;
    }

    /**
     * Creates a new instance
     *
     * @param data     the byte buffers
     * @param resolver the {@link AcisEntityResolver} to use. If there is only one file to be read, this can be
     *                 a {@link BasicEntityResolver}. If you plan to read more files, use a {@link GlobalEntityResolver}!
     *
     * @throws AcisException if we cannot read the file
     */
    public SabReader(@NotNull byte[] data, @NotNull AcisEntityResolver resolver) throws AcisException {
        this.resolver = resolver;
        this.subEntityResolver = new BasicSubPrimitiveResolver();
        // All multi-byte values in SAB are little-endian; sub-readers created in getSubTypeReader
        // must set the same order on their wrapped buffers.
        this.buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

        // Both intros are exactly 15 bytes, so one read of SAB_FILE_INTRO.length bytes covers
        // either variant before the version int follows.
        byte[] bufFileIntro = new byte[SAB_FILE_INTRO.length];
        buffer.get(bufFileIntro);
        if (!Arrays.equals(bufFileIntro, SAB_FILE_INTRO) &&
                !Arrays.equals(bufFileIntro, NEW_SAB_FILE_INTRO)) {
            throw new SabFormatException("Not a SAB file!\n" + Arrays.toString(bufFileIntro));
        }

        // The 4-byte version directly follows the intro and must be read before any tag, since it
        // is passed on to sub-readers and to the SAT fallback reader.
        this.version = readRawInt();
        subTypeReader = false;
    }

    /**
     * @return <code>true</code> if this reader reads binary data, <code>false</code> if it reads text
     */
    @Override
    public boolean isBinaryFormat() {
        return true;
    }

    /**
     * @return <code>true</code> if the reader is positioned at the end of a record. The position
     * is restored before returning
     */
    @Override
    public boolean isAtEOR() {
        if (buffer.hasRemaining()) {
            int pos = buffer.position();
            try {
                // Reading the tag advances the buffer by one byte; the finally block restores the
                // position whether the peek succeeds or throws.
                return readTag() == Tag.EORMarker;
            } catch (AcisException ignored) {
                Debug.error(ignored);
            } finally {
                buffer.position(pos);
            }
        }
        return false;
    }

    public void dumpRest() throws AcisException {
        int pos = buffer.position();
        while (buffer.hasRemaining()) {
            Tag tag = readTag();
            byte[] data = tag.skipper.getData(buffer);
            System.out.printf("%20s [%d]: %s\n", tag, data.length, tag.dataFormatter.apply(data));
        }
        buffer.position(pos);
    }

    /**
     * @return a dump of the next {@code max} records - but resets the position before returning!
     */
    @NotNull
    public String dump(int max) throws AcisException {
        int pos = buffer.position();
        try {
            StringBuilder sb = new StringBuilder();
            while (buffer.hasRemaining() && --max >= 0) {
                Tag tag = readTag();
                byte[] data = tag.skipper.getData(buffer);
                sb.append(String.format("%20s [%d]: %s\n", tag, data.length, tag.dataFormatter.apply(data)));
            }
            return sb.toString();
        } finally {
            buffer.position(pos);
        }
    }

    @NotNull
    private Tag readTag() throws AcisException {
        return tagForByte(buffer.get());
    }

    /**
     * @param b the Byte value to interpret as the tag
     * @return the {@link Tag} for a Byte value
     * @throws AcisException if the tag value is not supported
     */
    @NotNull
    public static Tag tagForByte(int b) throws AcisException {
        // Index 0 is Undefined, which has no skipper or formatter, so it is rejected together with
        // anything beyond the last enum constant; buffer.get() yields a signed byte, so bytes
        // above 127 arrive negative and are rejected too.
        if (b <= 0 || b >= Tag.VALUES.length) {
            throw new AcisReportingException(AcisReportingException.ProblemType.UnsupportedLowLevelItem, String.format("Tag %d", b));
        }
        return Tag.VALUES[b];
    }

    /**
     * A SAT tag carries a 4-byte length followed by that many ASCII bytes; once read, all further
     * reads of the record go to satReader until readEndOfRecord clears it.
     */
    private void initSatReader() {
        final int len = buffer.getInt();
        // Rejects negative lengths and lengths beyond the buffer before allocating, so a corrupt
        // length cannot cause a huge allocation or a BufferUnderflowException.
        if (len < 0 || len > buffer.remaining()) {
            throw new AcisRuntimeException(String.format("Invalid SAT data length: %d", len));
        }
        byte[] b = new byte[len];
        buffer.get(b);
        satReader = AcisTool.createSatReader(version, resolver, new String(b, StandardCharsets.US_ASCII));
    }


    @Override
    public int readOptionalSequenceNumber(int ix) throws AcisException {
        // no sequence numbers in SAB
        return ix;
    }

    /**
     * Read an integer value from SAB data.
     *
     * @return the value as {@code int}
     */
    @Override
    public int readInt() throws AcisException {
        // When a SAT block was met earlier in this record, the remaining values are text and are
        // read through satReader instead of tags.
        if (satReader == null) {
            Tag tag = readTag();
            switch (tag) {
                case Long:
                    return buffer.getInt();
                case Short:
                    // Short and Byte values are sign-extended to int, so a Byte tag with 0xFF
                    // yields -1.
                    return buffer.getShort();
                case Byte:
                    return buffer.get();
                case SAT:
                    // After switching to SAT mode the switch falls out to the satReader call
                    // below, so the value itself is read from the text data.
                    initSatReader();
                    break;
                default:
                    throw new SabFormatException(String.format("Not an integer value: %s", tag));
            }
        }
        return satReader.readInt();
    }

    /**
     * Read a LONG value from SAB data.
     *
     * @return the value as long value
     */
    @Override
    public long readInt64() throws AcisException {
        if (satReader == null) {
            Tag tag = readTag();
            switch (tag) {
                case SAT:
                    initSatReader();
                    break;
                case Int64:
                    return buffer.getLong();
                default:
                    throw new SabFormatException(String.format("Not an int64 value: %s", tag));
            }
        }
        return satReader.readInt64();
    }

    @Override
    public int readRawInt() throws AcisException {
        return buffer.getInt();
    }

    /**
     * Read an index value from SAB data.
     *
     * @return the value as {@code int}
     */
    @Override
    public int readIndex() throws AcisException {
        if (satReader == null) {
            Tag tag = readTag();
            switch (tag) {
                case SAT:
                    initSatReader();
                    break;
                case Reference:
                    return buffer.getInt();
                default:
                    throw new AcisReportingException(
                            AcisReportingException.ProblemType.UnexpectedLowLevelItem, Tag.Reference.toString(), tag.toString());
            }
        }
        return satReader.readIndex();
    }

    /**
     * Read a double value from SAB data.
     *
     * @return the value as {@code double}
     */
    @Override
    public double readDouble() throws AcisException {
        if (satReader == null) {
            Tag tag = readTag();
            switch (tag) {
                case SAT:
                    initSatReader();
                    break;
                case Float:
                    // A Float tag is widened to double, so single-precision values are accepted
                    // wherever a double is expected.
                    return buffer.getFloat();
                case Double:
                    return buffer.getDouble();
                default:
                    throw new SabFormatException(String.format("Not a double: %s", tag));
            }
        }
        return satReader.readDouble();
    }

    /**
     * Read a vector value from SAB data.
     *
     * @return the value as immutable {@link IVector3D}
     */
    @Override
    @NotNull
    public IVector3D readVector() throws AcisException {
        if (satReader == null) {
            Tag tag = readTag();
            switch (tag) {
                case SAT:
                    initSatReader();
                    break;
                case Vector:
                    // note that order is important here
                    final double x = buffer.getDouble();
                    final double y = buffer.getDouble();
                    final double z = buffer.getDouble();

                    return new ImmutableVector3D(x, y, z);
                default:
                    throw new AcisReportingException(
                            AcisReportingException.ProblemType.UnexpectedLowLevelItem, Tag.Vector.toString(), tag.toString());
            }
        }
        return satReader.readVector();
    }

    /**
     * Read a position value from SAB data.
     *
     * @return the value as {@link IPoint3D}
     */
    @Override
    @NotNull
    public IPoint3D readPosition() throws AcisException {
        if (satReader == null) {
            Tag tag = readTag();
            switch (tag) {
                case SAT:
                    initSatReader();
                    break;
                case Position:
                    final double x = buffer.getDouble();
                    final double y = buffer.getDouble();
                    final double z = buffer.getDouble();

                    return new ImmutablePoint3D(x, y, z);
                default:
                    throw new AcisReportingException(
                            AcisReportingException.ProblemType.UnexpectedLowLevelItem, Tag.Position.toString(), tag.toString());
            }
        }
        return satReader.readPosition();
    }

    /**
     * Read a string value from SAB data.
     *
     * @return the value as {@code String}
     */
    @Override
    @NotNull
    public String readString() throws AcisException {
        if (satReader == null) {
            int len = Integer.MIN_VALUE;
            Tag tag = readTag();
            switch (tag) {
                case SAT:
                    initSatReader();
                    // Unlike other readers this returns directly, but the effect is the same as
                    // falling through to the final return.
                    return satReader.readString();
                case ShortCharString:
                    // The length byte is unsigned: 0xFF reads as -1 and becomes 255, so short
                    // strings hold 0 to 255 bytes.
                    len = buffer.get();
                    if (len < 0) len += 256;
                    break;
                case CharString:
                    // A CharString length is an unsigned 16-bit value: -1 becomes 65535.
                    len = buffer.getShort();
                    if (len < 0) len += 65536;
                    break;
                case LongCharString:
                    len = buffer.getInt();
                    break;
                default:
                    throw new SabFormatException(String.format("Not a string: %s", tag));
            }
            // Only a LongCharString length can still be negative here; the message shows it as
            // unsigned, e.g. -1 is printed as 4294967295.
            if (len < 0) {
                throw new SabFormatException(String.format("Length too long: %s", 0x100000000L + len));
            }
            if (len > buffer.remaining()) {
                throw new SabFormatException(String.format("Length exceeds available data: %d", len));
            }
            byte[] b = new byte[len];
            buffer.get(b);
            try {
                // Latin-1 maps every byte to one char, so any byte sequence decodes without loss
                // or error.
                return new String(b, "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                Debug.fatal(e);
            }
        }
        return satReader.readString();
    }

    /**
     * Read an enum value from SAB data.
     *
     * @param cls           the enum {@code Class}
     * @param byName        the function which maps string to the correct enum value. Must not be <code>null</code>!
     * @param byOrdinal     the function which maps the ordinal to the correct enum value. Must not be <code>null</code>!
     * @param <E>           the type of {@code cls}
     * @return the value as type {@code E} (which extends {@link Enum}
     */
    @Override
    @NotNull
    public <E extends Enum<E>> E readEnum(
            @NotNull Class<E> cls,
            @NotNull Function<String, E> byName,
            @NotNull Function<Integer, E> byOrdinal
    ) throws AcisException {
        if (satReader == null) {
            Tag tag = readTag();
            switch (tag) {
                case SAT:
                    initSatReader();
                    break;
                case Enum:
                    // Ordinal values are mapped by the caller-supplied function; a null result is
                    // reported as a format error rather than returned.
                    int index = buffer.getInt();
                    E e = byOrdinal.apply(index);
                    if (e != null) return e;
                    throw new SabFormatException(
                            String.format("Unexpected enum value %d for enum %s!", index, cls.getCanonicalName()));
                // In SAB an enum may also be stored by name as a single KeywordLast item, resolved
                // through byName.
                case KeywordLast: {
                    // 256 bytes hold the largest keyword part, whose length is a single unsigned
                    // byte of at most 255.
                    byte[] b = new byte[256];
                    String str = readKeywordPart(b);
                    e = byName.apply(str);
                    if (e != null) return e;
                    throw new SabFormatException(
                            String.format("Unexpected enum index %s for enum %s!", str, cls.getCanonicalName()));
                }
                default:
                    throw new SabFormatException(String.format("Not an enum: %s", tag));
            }
        }
        return satReader.readEnum(cls, byName, byOrdinal);
    }

    /**
     * Read a boolean value from SAB data.
     *
     * @param valueOfTrue which value of acis means {@code true}. Must not be <code>null</code>!
     * @return the value as {@code boolean}
     */
    @Override
    public boolean readBool(@NotNull AcisBooleanEnum valueOfTrue) throws AcisException {
        if (satReader == null) {
            Tag tag = readTag();
            switch (tag) {
                case SAT:
                    initSatReader();
                    break;
                case True:
                    return true;
                case False:
                    return false;
                default:
                    throw new SabFormatException(
                            String.format("Not a boolean: %s", tag));
            }
        }
        return satReader.readBool(valueOfTrue);
    }

    /**
     * Read one keyword value. A keyword can consist of several parts, which must be concatenated.
     *
     * @return the complete keyword value or <code>null</code>, if this is the end marker.
     */
    @Override
    public String readKeyword() throws AcisException {
        if (satReader == null) {
            Tag tag = readTag();
            switch (tag) {
                case SAT:
                    initSatReader();
                    return satReader.readKeyword();
                case KeywordPart:
                case KeywordLast: {
                    StringBuilder sb = new StringBuilder(1024);
                    byte[] b = new byte[256];
                    // A keyword is a run of KeywordPart items ending with one KeywordLast; parts
                    // are joined with '-', e.g. parts "End","of","ASM" plus last "data" give
                    // "End-of-ASM-data".
                    while (tag == Tag.KeywordPart) {
                        String s = readKeywordPart(b);
                        sb.append(s).append('-');
                        tag = readTag();
                    }
                    if (tag != Tag.KeywordLast) {
                        throw new SabFormatException(String.format("Not a keyword: %s", tag));
                    }
                    String s = readKeywordPart(b);
                    sb.append(s);
                    s = sb.toString();
                    // A sub-type reader remembers only the first keyword it reads; later keywords
                    // do not replace it.
                    if (subTypeReader && firstKeyword == null) {
                        firstKeyword = s;
                    }
                    // check for end marker
                    return SAB_EOF_MARKER_NEW.equals(s) || SAB_EOF_MARKER_OLD.equals(s) ? null : s;
                }
                default:
                    throw new SabFormatException(String.format("Not a keyword: %s", tag));
            }
        }
        return satReader.readKeyword();
    }

    @NotNull
    private String readKeywordPart(@NotNull byte[] b) {
        // Length is an unsigned byte (0 to 255), so the 256-byte buffer b is always large enough.
        int len = buffer.get();
        if (len < 0) len += 256;
        buffer.get(b, 0, len);
        try {
            return new String(b, 0, len, INTERNAL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new AcisRuntimeException("Unsupported charset");
        }
    }

    /**
     * Skips all remaining data in the record.
     *
     * @return an empty string
     */
    @Override
    @NotNull
    public String readRest() throws AcisException {
        if (satReader == null) {
            Tag tag;
            // Skips item by item until the EOR marker, so values of any tag type may be left
            // unread; Undefined or Unknown22 throw.
            do {
                tag = readTag();
                tag.skip(buffer);
            } while (tag != Tag.EORMarker);
            // The EOR tag byte is stepped back so readEndOfRecord can still consume it afterwards.
            buffer.position(buffer.position() - 1); // "unread" EOR marker
            return "";
        }
        return satReader.readRest();
    }

    /**
     * Reads the end of record marker
     */
    @Override
    public void readEndOfRecord() throws AcisException {
        Tag tag = readTag();
        if (tag != Tag.EORMarker) {
            throw new AcisReportingException(
                    AcisReportingException.ProblemType.UnexpectedLowLevelItem, Tag.EORMarker.toString(), tag.toString());
        }
        // Leaving SAT mode here makes the next record start with tag-based reading again.
        if (satReader != null) {
            satReader = null;
        }
    }

    /**
     * Gets the subtype sub-reader, if the next data record starts with a subtype marker. This must be called after
     * the type keyword has been read.
     *
     * @return the subtype reader, with the current buffer position at the beginning of the data of the subtype
     * @throws AcisException on low-level format problems
     */
    @Override
    @NotNull
    public AcisReader getSubTypeReader() throws AcisException {
        Tag tag = readTag();
        if (tag != Tag.SubtypeStartMarker) {
            throw new SabFormatException(String.format("Start marker expected, but got %s!", tag));
        }
        // firstPos is the first byte after the start marker; the sub-reader sees the bytes between
        // this position and the matching end marker.
        int firstPos = buffer.position();
        // skip the sub-type in the source "reader"
        int nestingLevel = 1;
        // Nested sub-types are counted so an inner end marker does not end the outer one; an EOR
        // inside means the sub-type was not closed within the record.
        while (nestingLevel > 0) {
            final Tag item = readTag();
            item.skip(buffer);
            switch (item) {
                case SubtypeStartMarker:
                    nestingLevel++;
                    break;
                case SubtypeEndMarker:
                    nestingLevel--;
                    break;
                case EORMarker:
                    throw new SabFormatException("Subtype end not found in record, nesting level is " + nestingLevel);
            }
        }
        // subtype must end in SubtypeEndMarker
        int dataLen = buffer.position() - 1 - firstPos;
        return new SabReader(
                ByteBuffer.wrap(buffer.array(), firstPos, dataLen).order(ByteOrder.LITTLE_ENDIAN),
                this
        );
    }

    /**
     * Ends the read of a sub-type. Check that everything has been read.
     * This must be called on the <code>AcisReader</code> returned by
     * {@link #getSubTypeReader()}.
     */
    @Override
    public void endSubTypeRead() throws AcisException {
        if (!subTypeReader) {
            throw new AcisException("endSubTypeRead() called for non-subtype reader!");
        }
        // Any bytes left in the sub-type slice mean a reader consumed too little; the dump of the
        // rest is put into the error for diagnosis.
        if (buffer.remaining() != 0) {
            throw new AcisReportingException(AcisReportingException.ProblemType.SurplusSubPrimitiveData, dump(Integer.MAX_VALUE));
        }
    }

    @Override
    public int getFileFormatVersion() {
        return version;
    }

    /**
     * Gets the nth {@link AcisEntity} that was read from the input till this point in time.
     * Note that this can give unpredictable results if the reader reads more than one file!
     *
     * @param index the index (0<=index)
     * @return the entity or <code>null</code>, if <code>index</code> is not known
     */
    @Override
    @Nullable
    public AcisEntity getEntity(int index) {
        return resolver.getEntity(index);
    }

    /**
     * Registers an entity binder (= an object that is waiting for an entity) for an entity identified by its
     * id index. If the entity is mapped, then the binder will immediately be sent a {@link de.torrino.acis.messages.BindMessage}.
     * If not, the binder will receive a {@link de.torrino.acis.messages.BindMessage} as soon as it is mapped or
     * a {@link de.torrino.acis.messages.UnboundMessage} if it could not be mapped.
     *
     * @see AcisEntityResolver#registerEntityBinder(int, AcisEntityBinder)
     *
     * @param index the index of the entity. Must be &gt;= 0
     * @param binder the binder to bind
     * @throws AcisException if the index is invalid for the current file
     */
    @Override
    public void registerEntityBinder(int index, @NotNull AcisEntityBinder binder) throws AcisException {
        resolver.registerEntityBinder(index, binder);
    }

    /**
     * Gets a sub primitive with the given ID.
     *
     * @see AcisSubPrimitiveResolver#getSubPrimitive(int index, Class<T> cls)
     *
     * @param index the index of the sub primitive
     * @param cls the expected sub-primitive class
     * @param <T> the type of the sub-primitive
     * @throws AcisException if the index is invalid for the current file
     * @return the sub-primitive
     */
    @Override
    @NotNull
    public <T extends AcisTaggedObject> T getSubPrimitive(int index, @NotNull Class<T> cls) throws AcisException {
        return subEntityResolver.getSubPrimitive(index, cls);
    }

    /**
     * Registers a sub primitive. This method assumes that exactly one sub primitive is constructed while a binary
     * STD file record is read. This sub primitive is bound to the next expected free sub primitive ID.
     *
     * @see AcisSubPrimitiveResolver#registerNextSubPrimitive(AcisTaggedObject child)
     *
     * @param child where the child must be stored
     */
    @Override
    public void registerNextSubPrimitive(@NotNull AcisTaggedObject child) {
        subEntityResolver.registerNextSubPrimitive(child);
    }

    /**
     * Checks, whether a given stream starts with the intro of a standard ACIS binary format. This does not
     * prove, that the data <em>after</em> the intro is a valid ACIS binary format.
     *
     * @param in the data to check for
     * @return <code>true</code>, if the intro passed the test
     * @throws IOException if something bad happened while reading from the stream
     */
    @SuppressWarnings("SameReturnValue")
    public static boolean startsStandardAcisBinaryFormat(@NotNull InputStream in) throws IOException {
        byte[] bufFileIntro = new byte[SAB_FILE_INTRO.length];
        try {
            // Only the longer-intro length is read, and both intros share it, so a stream shorter
            // than 15 bytes is reported as not binary.
            IOUtil.readFully(in, bufFileIntro);
        } catch (EOFException ignored) {
            return false;
        }
        return Arrays.equals(bufFileIntro, SAB_FILE_INTRO) ||
                Arrays.equals(bufFileIntro, NEW_SAB_FILE_INTRO);
    }

    /**
     * The tags for SAB data entries.
     */
    public static enum Tag {

        Undefined(null, null),
        /**
         * Each constant pairs a skipper, which knows how many bytes follow the tag, with a
         * formatter used by dump and dumpRest to render those bytes.
         */
        Byte(new FixLengthSkipper(1), new Function1<String, byte[]>() {
            public String apply(@NotNull byte[] bytes) {
                return String.format("%02X", bytes[0] & 0xFF);
            }
        }),
        Char(new FixLengthSkipper(1), new Function1<String, byte[]>() {
            public String apply(@NotNull byte[] bytes) {
                return Character.toString((char) bytes[0]);
            }
        }),
        Short(new FixLengthSkipper(2), new Function1<String, byte[]>() {
            public String apply(@NotNull byte[] bytes) {
                // Little-endian 16-bit: the high byte keeps its sign, e.g. {0xFF,0xFF} gives -1.
                return java.lang.Short.toString((short) ((bytes[1] << 8) | (bytes[0] & 0xFF)));
            }
        }),
        Long(new FixLengthSkipper(4), new Function1<String, byte[]>() {
            public String apply(@NotNull byte[] bytes) {
                return fromIntBytes(bytes);
            }
        }),
        Float(new FixLengthSkipper(4), new Function1<String, byte[]>() {
            public String apply(@NotNull byte[] bytes) {
                return java.lang.Float.toString(java.lang.Float.intBitsToFloat(bytesToInt(bytes)));
            }
        }),
        Double(new FixLengthSkipper(8), new Function1<String, byte[]>() {
            public String apply(@NotNull byte[] bytes) {
                return fromDoubleBytes(bytes, 0);
            }
        }),
        /**
         * Length is 1 byte
         */
        ShortCharString(BYTE_LENGTH_SKIPPER, new Function1<String, byte[]>() {
            public String apply(@NotNull byte[] bytes) {
                return fromStringBytes(bytes);
            }
        }),
        /**
         * Length is 2 bytes
         */
        CharString(new VarLengthSkipper() {
            protected int getSkipLength(@NotNull ByteBuffer buffer) {
                int len = buffer.getShort();
                if (len < 0) len += 65536;
                return len;
            }

            @Override
            protected int getSkipLength(@NotNull ByteReader reader) {
                // Little-endian unsigned 16 bits built from two bytes; assumes read() returns 0 to
                // 255.
                return reader.read() | (reader.read() << 8);
            }
        }, new Function1<String, byte[]>() {
            public String apply(@NotNull byte[] bytes) {
                return fromStringBytes(bytes);
            }
        }),
        /**
         * Length is 4 bytes
         */
        LongCharString(INT_LENGTH_SKIPPER, new Function1<String, byte[]>() {
            public String apply(@NotNull byte[] bytes) {
                return fromStringBytes(bytes);
            }
        }),
        True(NULL_SKIPPER, new Function1<String, byte[]>() {
            public String apply(@NotNull byte[] ignored) {
                return "true";
            }
        }),
        False(NULL_SKIPPER, new Function1<String, byte[]>() {
            public String apply(@NotNull byte[] ignored) {
                return "false";
            }
        }),
        Reference(new FixLengthSkipper(4), new Function1<String, byte[]>() {
            public String apply(@NotNull byte[] bytes) {
                return fromIntBytes(bytes);
            }
        }),
        KeywordLast(BYTE_LENGTH_SKIPPER, new Function1<String, byte[]>() {
            public String apply(@NotNull byte[] bytes) {
                return fromStringBytes(bytes);
            }
        }),
        KeywordPart(BYTE_LENGTH_SKIPPER, new Function1<String, byte[]>() {
            public String apply(@NotNull byte[] bytes) {
                return fromStringBytes(bytes);
            }
        }),
        SubtypeStartMarker(NULL_SKIPPER, new Function1<String, byte[]>() {
            public String apply(@NotNull byte[] ignored) {
                return "<SUB_START>";
            }
        }),
        SubtypeEndMarker(NULL_SKIPPER, new Function1<String, byte[]>() {
            public String apply(@NotNull byte[] ignored) {
                return "<SUB_END>";
            }
        }),
        EORMarker(NULL_SKIPPER, new Function1<String, byte[]>() {
            public String apply(@NotNull byte[] ignored) {
                return "<EOR>\n";
            }
        }),
        /**
         * Data in SAT ASCII format
         */
        SAT(INT_LENGTH_SKIPPER, new Function1<String, byte[]>() {
            public String apply(@NotNull byte[] bytes) {
                return fromStringBytes(bytes);
            }
        }),
        /**
         * Position value in 3D space, values as double data
         */
        Position(new FixLengthSkipper(3 * 8), new Function1<String, byte[]>() {
            public String apply(@NotNull byte[] bytes) {
                return String.format(
                        "%s, %s, %s",
                        fromDoubleBytes(bytes, 0),
                        fromDoubleBytes(bytes, 8),
                        fromDoubleBytes(bytes, 16)
                );
            }
        }),
        /**
         * Vector value in 3D space, values as double data
         */
        Vector(new FixLengthSkipper(3 * 8), new Function1<String, byte[]>() {
            public String apply(@NotNull byte[] bytes) {
                return String.format(
                        "%s, %s, %s",
                        fromDoubleBytes(bytes, 0),
                        fromDoubleBytes(bytes, 8),
                        fromDoubleBytes(bytes, 16)
                );
            }
        }),
        Enum(new FixLengthSkipper(4), new Function1<String, byte[]>() {
            public String apply(@NotNull byte[] bytes) {
                return fromIntBytes(bytes);
            }
        }),
        /**
         * Tag 22 is recognised so its byte value resolves, but every attempt to skip, get or
         * format its data throws.
         */
        Unknown22(new Skipper() {
            /**
             * Skips all data
             *
             * @param buffer the {@link ByteBuffer} which holds the data to skip
             */
            @Override
            public void skipData(@NotNull ByteBuffer buffer) {
                throw new AcisRuntimeException("Unsupported tag 22!");
            }

            /**
             * Gets the data that has been skipped
             *
             * @param buffer the {@link ByteBuffer} which holds the data to get
             */
            @Override
            @NotNull
            public byte[] getData(@NotNull ByteBuffer buffer) {
                throw new AcisRuntimeException("Unsupported tag 22!");
            }

            /**
             * Skips all data
             */
            @Override
            public void skipData(@NotNull ByteReader reader) {
                throw new AcisRuntimeException("Unsupported tag 22!");
            }

            /**
             * Gets the data that has been skipped
             */
            @Override
            @NotNull
            public byte[] getData(@NotNull ByteReader reader) {
                throw new AcisRuntimeException("Unsupported tag 22!");
            }
        }, new Function1<String, byte[]>() {
            public String apply(@NotNull byte[] bytes) {
                throw new AcisRuntimeException("Unsupported tag 22");
            }
        }),
        Int64(new FixLengthSkipper(8), new Function1<String, byte[]>() {
            public String apply(@NotNull byte[] bytes) {
                return fromLongBytes(bytes);
            }
        }),
        ;

        /**
         * Function to skip a data value for this tag. Null, if there is no data (or reading is not supported).
         */
        private final Skipper skipper;
        private final Function1<String, byte[]> dataFormatter;

        private Tag(Skipper skipper, Function1<String, byte[]> dataFormatter) {
            this.skipper = skipper;
            this.dataFormatter = dataFormatter;
        }

        /**
         * Skips the data for this tag
         *
         * @param buffer the {@link ByteBuffer} to skip the data of
         * @throws AcisException if this tag has no data skipper
         */
        void skip(@NotNull ByteBuffer buffer) throws AcisException {
            // Only Undefined has no skipper; tagForByte already rejects it, so this guards direct
            // calls.
            if (skipper == null) {
                throw new AcisReportingException(AcisReportingException.ProblemType.UnsupportedLowLevelItem, "Tag 0");
            }
            skipper.skipData(buffer);
        }

        /**
         * Skips the data for this tag
         *
         * @param reader the {@link ByteReader} to skip the data of
         * @throws AcisException if this tag has no data skipper
         */
        public void skip(@NotNull ByteReader reader) throws AcisException {
            if (skipper == null) {
                throw new AcisReportingException(AcisReportingException.ProblemType.UnsupportedLowLevelItem, "Tag 0");
            }
            skipper.skipData(reader);
        }

        /**
         * Cached once because values() clones the array on every call, and tagForByte runs for
         * every item read; the byte value of a tag is its ordinal, so the constant order must not
         * change.
         */
        static final Tag[] VALUES = values();
    }

    public static interface ByteReader {

        /**
         * Reads the next byte of data.
         *
         * @return the next byte of data
         */
        int read();
    }

    private static interface Skipper {
        /**
         * Skips all data
         *
         * @param buffer the {@link ByteBuffer} which holds the data to skip
         */
        void skipData(@NotNull ByteBuffer buffer) throws AcisException;

        /**
         * Gets the data that has been skipped
         *
         * @param buffer the {@link ByteBuffer} which holds the data to get
         */
        @NotNull
        byte[] getData(@NotNull ByteBuffer buffer) throws AcisException;

        /**
         * Skips all data
         */
        void skipData(@NotNull ByteReader reader) throws AcisException;

        /**
         * Gets the data that has been skipped
         */
        @NotNull
        byte[] getData(@NotNull ByteReader reader) throws AcisException;
    }

    private static final Skipper NULL_SKIPPER = new Skipper() {

        /**
         * Skip 0 bytes, as there is no tag data
         *
         * @param buffer the {@link ByteBuffer} from which to skip data
         */
        @Override
        public void skipData(@NotNull ByteBuffer buffer) {
        }

        /**
         * Data is empty, no tag data is available
         *
         * @param buffer the {@link ByteBuffer} from which to get the data
         */
        @Override
        @NotNull
        public byte[] getData(@NotNull ByteBuffer buffer) {
            return Empty.BYTE_ARRAY;
        }

        @Override
        public void skipData(@NotNull ByteReader reader) {
        }

        @NotNull
        @Override
        public byte[] getData(@NotNull ByteReader reader) {
            return Empty.BYTE_ARRAY;
        }
    };

    private static class FixLengthSkipper implements Skipper {
        private final int length;

        private FixLengthSkipper(int length) {
            this.length = length;
        }

        /**
         * Skips {@link #length} bytes in the {@link ByteBuffer}
         *
         * @param buffer the {@link ByteBuffer} from which to skip data
         */
        @Override
        public void skipData(@NotNull ByteBuffer buffer) {
            // No bound check: a position past the limit makes ByteBuffer.position throw
            // IllegalArgumentException.
            buffer.position(buffer.position() + length);
        }

        /**
         * Gets the next {@link #length} bytes from the {@link ByteBuffer}
         *
         * @param buffer the {@link ByteBuffer} from which to get the data
         */
        @NotNull
        @Override
        public byte[] getData(@NotNull ByteBuffer buffer) {
            byte[] ret = new byte[length];
            buffer.get(ret);
            return ret;
        }

        @Override
        public void skipData(@NotNull ByteReader reader) {
            for (int i = 0; i < length; i++) reader.read();
        }

        @NotNull
        @Override
        public byte[] getData(@NotNull ByteReader reader) {
            byte[] ret = new byte[length];
            for (int i = 0; i < length; i++) ret[i] = (byte) reader.read();
            return ret;
        }
    }

    private static abstract class VarLengthSkipper implements Skipper {
        protected abstract int getSkipLength(@NotNull ByteBuffer buffer);

        /**
         * Skips the length information and then the data itself
         *
         * @param buffer the {@link ByteBuffer} from which to get the data
         */
        @Override
        public void skipData(@NotNull ByteBuffer buffer) {
            int len = getSkipLength(buffer);
            // Length is checked before moving, so a corrupt length fails with a readable message
            // rather than a buffer exception.
            if (len < 0 || len > buffer.remaining()) {
                throw new AcisRuntimeException(String.format("Invalid data length: %d", len));
            }
            buffer.position(buffer.position() + len);
        }

        /**
         * Gets the data and returns it as {@code byte[]}
         *
         * @param buffer the {@link ByteBuffer} from which to get the data
         */
        @NotNull
        @Override
        public byte[] getData(@NotNull ByteBuffer buffer) {
            int len = getSkipLength(buffer);
            // A zero length shares the common empty array instead of allocating.
            if (len > 0) {
                if (len > buffer.remaining()) {
                    throw new AcisRuntimeException(String.format("Invalid data length: %d", len));
                }
                byte[] ret = new byte[len];
                buffer.get(ret);
                return ret;
            }
            return Empty.BYTE_ARRAY;
        }

        protected abstract int getSkipLength(@NotNull ByteReader reader);

        @Override
        public void skipData(@NotNull ByteReader reader) {
            int len = getSkipLength(reader);
            for (int i = 0; i < len; i++) reader.read();
        }

        @NotNull
        @Override
        public byte[] getData(@NotNull ByteReader reader) {
            int len = getSkipLength(reader);
            byte[] ret = new byte[len];
            for (int i = 0; i < len; i++) ret[i] = (byte) reader.read();
            return ret;
        }
    }

    private final static Skipper BYTE_LENGTH_SKIPPER = new VarLengthSkipper() {

        /**
         * @param buffer the {@link ByteBuffer} from which to get the skip length
         * @return the number from the next byte, interpreted as (unsigned) byte length
         */
        @Override
        protected int getSkipLength(@NotNull ByteBuffer buffer) {
            // The length prefix is an unsigned byte, giving 0 to 255.
            int len = buffer.get();
            if (len < 0) len += 256;
            return len;
        }

        @Override
        protected int getSkipLength(@NotNull ByteReader reader) {
            return reader.read();
        }
    };

    private final static Skipper INT_LENGTH_SKIPPER = new VarLengthSkipper() {
        /**
         * @param buffer the {@link ByteBuffer} from which to get the skip length
         * @return the number from the next 32 bits, interpreted as int length
         */
        @Override
        protected int getSkipLength(@NotNull ByteBuffer buffer) {
            // Read as signed; a value with the top bit set is negative and is rejected by skipData
            // in VarLengthSkipper.
            return buffer.getInt();
        }

        @Override
        protected int getSkipLength(@NotNull ByteReader reader) {
            int b0 = reader.read(); // LSB
            int b1 = reader.read();
            int b2 = reader.read();
            int b3 = reader.read(); // MSB
            // Little-endian assembly of four bytes, e.g. bytes 0x10,0x00,0x00,0x00 give 16.
            return b3 << 24 | (b2 << 16) | (b1 << 8) | b0;
        }
    };
}
