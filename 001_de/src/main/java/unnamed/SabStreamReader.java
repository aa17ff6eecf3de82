/*
 * Reads ACIS binary (SAB) data from a little-endian ByteBuffer, in which each value is preceded by
 * a one-byte tag that is mapped to a SatTag. Each typed read checks the tag, consumes the payload,
 * and throws SatException when the tag does not match. A SAT tag switches to text mode:
 * AcisFormat.create turns a length-prefixed ASCII block into a delegate reader, and later reads go
 * to that delegate until readEndOfRecord clears it. readSubtype scans a bracketed subtype and
 * returns a new reader over that slice of the same array. Entity lookups are forwarded to the
 * EntityLookup passed in.
 */
package unnamed;

import de.torrino.autocad.CadRuntimeException;
import de.torrino.util.debug.Debug;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * reads encoded ACIS/SAB binary data
 */
public class SabStreamReader implements ObjectReader {
    /**
     * Both signatures are 15 bytes long; the public constructor reads that many bytes and accepts
     * either one.
     */
    public static final byte[] SAB_MAGIC = new byte[]{ 'A', 'C', 'I', 'S', ' ', 'B', 'i', 'n', 'a', 'r', 'y', 'F', 'i', 'l', 'e'};
    public static final byte[] SAM_MAGIC = new byte[]{ 'A', 'S', 'M', ' ', 'B', 'i', 'n', 'a', 'r', 'y', 'F', 'i', 'l', 'e', '4'};
    static final DataSkipper ASCII_READER = new NoDataSkipper();
    static final DataSkipper SHORT_READER = new UnsignedByteSkipper();
    static final DataSkipper CHAR_READER = new IntSkipper();

    /**
     * Taken from the first 4-byte int after the signature, or passed in unchanged for subtype
     * readers.
     */
    private final int version;
    private final ByteBuffer buffer;
    private final EntityLookup resolver;

    /**
     * Non-null only while a text-encoded record is being read; readEndOfRecord sets it back to
     * null.
     */
    private ObjectReader delegate;

    /**
     * Skips the signature check; readSubtype uses it for a slice that is already little-endian and
     * shares the parent's array.
     */
    protected SabStreamReader(int version, ByteBuffer buffer, EntityLookup resolver) {
        this.version = version;
        this.buffer = buffer;
        this.resolver = resolver;
    }

    public SabStreamReader(byte[] data, EntityLookup resolver) throws SatException {
        this.resolver = resolver;
        // SAB integers and doubles are little-endian, so the order must be set before anything is
        // read.
        buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

        final byte[] magic = new byte[SAB_MAGIC.length];
        // Data shorter than the 15-byte signature makes ByteBuffer.get throw
        // BufferUnderflowException rather than SatException.
        buffer.get(magic);
        if (!Arrays.equals(magic, SAB_MAGIC)) {
            if (!Arrays.equals(magic, SAM_MAGIC)) {
                throw new SatException("Not a SAB file!\n" + Arrays.toString(magic));
            }
        }
        // The version is a plain 4-byte int with no tag in front of it.
        version = readCount();
    }

    private SatTag readTokenType() {
        // buffer.get returns a signed byte, so tag bytes from 128 to 255 arrive here as negative
        // numbers.
        return tokenTypeOf(buffer.get());
    }

    public static SatTag tokenTypeOf(final int tt) {
        // Zero, negative and too-large values all map to Undefined. Example: tag byte 0x85 arrives
        // as -123 and yields Undefined, which then fails each typed read.
        if (tt > 0 && tt < SatTag.ALL.length) {
            return SatTag.ALL[tt];
        }
        return SatTag.Undefined;
    }

    private void loadDelegate() {
        // A 4-byte length prefix precedes the ASCII text of the record.
        final int len = buffer.getInt();
        // A negative length, or one beyond the remaining bytes, is rejected before the array is
        // allocated.
        if (len < 0 || len > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        final byte[] data = new byte[len];
        buffer.get(data);
        try {
            // The delegate gets the same version and resolver, so references read in text mode
            // resolve against the same entity list.
            delegate = AcisFormat.create(version, resolver, new String(data, "ascii"));
        } catch (UnsupportedEncodingException e) {
            Debug.d(e);
        }
    }

    @Override
    public int readSequenceNumber(int preferred) {
        // Binary records carry no sequence number, so the expected number is echoed back and
        // SatLoader's index check always passes.
        return preferred;
    }

    @Override
    public int readInt() throws SatException {
        if (delegate == null) {
            // When the tag is SAT, the switch breaks out after loading the delegate and falls
            // through to delegate.readInt below; the other tags return directly.
            SatTag tt = readTokenType();
            switch (tt) {
                case Long:
                    return buffer.getInt();
                case Short:
                    // Short and Byte payloads are sign-extended, so a Byte payload of 0xFF returns
                    // -1.
                    return buffer.getShort();
                case Byte:
                    return buffer.get();
                case SAT:
                    loadDelegate();
                    break;
                default:
                    throw new SatException(String.format("Not an integer value: %s", tt));
            }
        }
        return delegate.readInt();
    }

    @Override
    public int readCount() {
        // Unlike the other reads, this takes a raw 4-byte int with no tag and ignores any
        // delegate.
        return buffer.getInt();
    }

    @Override
    public int readIndex() throws SatException {
        if (delegate == null) {
            SatTag tt = readTokenType();
            switch (tt) {
                case SAT:
                    loadDelegate();
                    break;
                case Reference:
                    // A Reference payload is a 4-byte entity index.
                    return buffer.getInt();
                default:
                    throw new SatException(String.format("Not a reference: %s", tt));
            }
        }
        return delegate.readIndex();
    }

    @Override
    public double readDouble() throws SatException {
        if (delegate == null) {
            SatTag tt = readTokenType();
            switch (tt) {
                case SAT:
                    loadDelegate();
                    break;
                case Float:
                    // A Float payload is widened to double.
                    return buffer.getFloat();
                case Double:
                    return buffer.getDouble();
                default:
                    throw new SatException(String.format("Not a double: %s", tt));
            }
        }
        return delegate.readDouble();
    }

    @Override
    public Vec3 readVec() throws SatException {
        if (delegate == null) {
            SatTag tt = readTokenType();
            switch (tt) {
                case SAT:
                    loadDelegate();
                    break;
                case Vector:
                    // A Vector payload is three consecutive doubles: x, y, z.
                    final double x = buffer.getDouble();
                    final double y = buffer.getDouble();
                    final double z = buffer.getDouble();
                    return new Vector3DMutable(x, y, z);
                default:
                    throw new SatException(String.format("Not a vector: %s", tt));
            }
        }
        return delegate.readVec();
    }

    @Override
    public Point3 readPoint() throws SatException {
        if (delegate == null) {
            SatTag tt = readTokenType();
            switch (tt) {
                case SAT:
                    loadDelegate();
                    break;
                case Position:
                    // A Position payload has the same three-double layout as a Vector but yields a
                    // Point3.
                    final double x = buffer.getDouble();
                    final double y = buffer.getDouble();
                    final double z = buffer.getDouble();
                    return new Point3(x, y, z);
                default:
                    throw new SatException(String.format("Not a point: %s", tt));
            }
        }
        return delegate.readPoint();
    }

    @Override
    public String readString() throws SatException {
        if (delegate == null) {
            // Integer.MIN_VALUE is only a placeholder; every case below either sets len, returns
            // or throws.
            int len = Integer.MIN_VALUE;
            SatTag tt = readTokenType();
            switch (tt) {
                case SAT:
                    loadDelegate();
                    return delegate.readString();
                case ShortCharString:
                    // One unsigned length byte: a stored byte of -56 becomes 200.
                    len = buffer.get();
                    if (len < 0) len += 256;
                    break;
                case CharString:
                    // Two unsigned length bytes: a stored short of -1 becomes 65535.
                    len = buffer.getShort();
                    if (len < 0) len += 65536;
                    break;
                case LongCharString:
                    // A 4-byte signed length, so lengths of 2^31 or more arrive negative.
                    len = buffer.getInt();
                    break;
                default:
                    throw new SatException(String.format("Not a point: %s", tt));
            }
            // The unsigned value is reported: a stored -1 is shown as 4294967295.
            if (len < 0) throw new SatException(String.format("Length too long: %s", len + (1L << 32)));
            if (len > buffer.remaining()) throw new BufferUnderflowException();
            final byte[] text = new byte[len];
            buffer.get(text);
            try {
                // ISO-8859-1 maps each byte to exactly one char, so the string length equals len.
                return new String(text, "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                Debug.e(e);
            }
        }
        return delegate.readString();
    }

    @Override
    public int readEnum(String[] values) throws SatException {
        if (delegate == null) {
            SatTag tt = readTokenType();
            switch (tt) {
                case SAT:
                    loadDelegate();
                    break;
                case Enum:
                    // The stored ordinal must index into values; with two values, an ordinal of 2
                    // throws.
                    final int e = buffer.getInt();
                    if (e >= 0 && e < values.length) {
                        return e;
                    }
                    throw new SatException("Unexpected enum value: " + e);
                default:
                    throw new SatException(String.format("Not an enum: %s", tt));
            }
        }
        return delegate.readEnum(values);
    }

    @Override
    public boolean readTagged(WireProperty tag) throws SatException {
        // Binary data encodes the flag as a True or False tag, so tag is used only when a text
        // delegate is active.
        if (delegate == null) {
            SatTag tt = readTokenType();
            switch (tt) {
                case SAT:
                    loadDelegate();
                    break;
                case False:
                    return false;
                case True:
                    return true;
                default:
                    throw new SatException(String.format("Not a boolean: %s", tt));
            }
        }
        return delegate.readTagged(tag);
    }

    @Override
    public String readNullableString() throws SatException {
        if (delegate == null) {
            // Reads a record name, which arrives as KeywordPart pieces ending with one KeywordLast
            // piece.
            SatTag tt = readTokenType();
            switch (tt) {
                case SAT:
                    loadDelegate();
                    return delegate.readNullableString();
                case KeywordLast:
                case KeywordPart:
                    final StringBuilder part = new StringBuilder(1024);
                    // This local array shadows the buffer field; 256 bytes are enough because each
                    // part's length is one unsigned byte, at most 255.
                    final byte[] buffer = new byte[256];
                    while (tt == SatTag.KeywordPart) {
                        // Parts are joined with '-'. Example: KeywordPart "intcurve" followed by
                        // KeywordLast "curve" gives "intcurve-curve".
                        part.append(readKeywordPart(buffer)).append('-');
                        tt = readTokenType();
                    }
                    if (tt != SatTag.KeywordLast) {
                        throw new SatException(String.format("Not a keyword: %s", tt));
                    }
                    part.append(readKeywordPart(buffer));
                    final String text = part.toString();
                    // The two end markers return null, which SatLoader takes as the end of the
                    // entity list.
                    if ("End-of-ASM-data".equals(text) || "End-of-ACIS-data".equals(text)) return null;
                    return text;
                default:
                    throw new SatException(String.format("Not a keyword: %s", tt));
            }
        }
        return delegate.readNullableString();
    }

    private String readKeywordPart(byte[] buffer) {
        // The parameter shadows the field, so the ByteBuffer must be named through this; the
        // length byte is made unsigned as in readString.
        int len = this.buffer.get();
        if (len < 0) len += 256;
        this.buffer.get(buffer, 0, len);
        try {
            return new String(buffer, 0, len, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new CadRuntimeException("Unsupported charset");
        }
    }

    @Override
    public String readRawBlock() {
        // Skips every token up to the end of the record by using each tag's skipData; the content
        // is not kept, so the result is empty.
        if (delegate == null) {
            SatTag tt;
            do {
                tt = readTokenType();
                tt.skipData(buffer);
            } while (tt != SatTag.EORMarker);
            // Moves back over the EORMarker's tag byte so that readEndOfRecord can still consume
            // it.
            buffer.position(buffer.position() - 1);
            return "";
        }
        return delegate.readRawBlock();
    }

    @Override
    public void readEndOfRecord() throws SatException {
        // In binary mode the EORMarker simply ends the record; a SAT tag instead loads a text
        // delegate, which then reads its own end marker.
        if (delegate == null) {
            SatTag tt = readTokenType();
            switch (tt) {
                case SAT:
                    loadDelegate();
                    break;
                case EORMarker:
                    return;
                default:
                    throw new SatException("EOR marker expected!");
            }
        }
        delegate.readEndOfRecord();
        // Clearing the delegate makes the next record start in binary mode again.
        delegate = null;
    }

    @Override
    public ObjectReader readSubtype() throws SatException {
        // Always reads a binary tag, even while a delegate is active.
        SatTag tt = readTokenType();
        if (tt != SatTag.SubtypeStartMarker) throw new SatException(String.format("Start marker expected, but got %s!", tt));
        final int startPos = buffer.position();
        int level = 1;
        // Counts the nesting depth. Example: start, start, end, end takes level from 1 to 2, to 1,
        // to 0, and the loop stops after the outer end.
        while (level > 0) {
            tt = readTokenType();
            tt.skipData(buffer);
            switch (tt) {
                case EORMarker:
                    // Reaching the end of the record before the depth returns to zero means the
                    // subtype was never closed.
                    throw new SatException("Subtype end not found in record, nesting level is " + level);
                case SubtypeStartMarker:
                    level++;
                    break;
                case SubtypeEndMarker:
                    level--;
                    break;
            }
        }
        // Excludes the closing marker's tag byte, so the slice holds only the content between the
        // markers; this reader is left after the closing marker.
        final int endPos = buffer.position() - 1;
        // wrap with an offset keeps absolute positions in the shared array, so nested subtypes
        // sliced from this reader also start and end at the right bytes.
        return new SabStreamReader(version,
                ByteBuffer.wrap(buffer.array(), startPos, endPos - startPos).order(ByteOrder.LITTLE_ENDIAN),
                resolver);
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public SatEntity entityAt(int index) {
        // Both lookups go to the EntityLookup passed at construction.
        return resolver.entityAt(index);
    }

    @Override
    public void bindEntity(int index, ReferenceListener target) {
        resolver.bindEntity(index, target);
    }
}
