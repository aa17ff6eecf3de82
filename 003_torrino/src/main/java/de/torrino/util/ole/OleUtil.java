/*
 * Static helpers that decode the primitive and length-prefixed encodings of OLE property streams
 * from a ByteBuffer, moving its position forward as they read. Each reader starts at the buffer's
 * current position, so callers must place the buffer and call the readers in the order the fields
 * occur. Length-prefixed readers first read a 32-bit count and check it against the remaining
 * bytes through requireRemaining, which throws BufferUnderflowException before anything is
 * allocated. Several readers then skip padding so the next field starts on a four-byte boundary.
 * The vector readers build arrays of such values, and VARIANT_READER turns each element into a
 * TypedPropertyValue.
 */
package de.torrino.util.ole;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Empty;
import de.torrino.generics.function.Function2;
import de.torrino.util.debug.Debug;

import java.io.IOError;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

/**
 * An utility class for OLE files.
 */
public final class OleUtil {

    /**
     * Private constructor; the class holds only static members.
     */
    private OleUtil() {
    }

    public static final int UUID_SIZE = 16;
    /**
     * Compared with the first short of a property set stream; it matches when the bytes FE FF are
     * read in little-endian order.
     */
    static final short BYTE_ORDER_LITTLE_ENDIAN = (short) 0xFFFE;

    @NotNull
    public static UUID readUUID(@NotNull ByteBuffer buffer) {
        byte[] buf = new byte[UUID_SIZE];
        // Example: stored bytes 00 01 02 03 04 05 06 07 give the high half 0x0302010005040706.
        buffer.get(buf);
        // GUID layout: Data1 (4 bytes), Data2 and Data3 (2 bytes each) little-endian, Data4 (8 bytes) as is
        long mostSig = ((buf[3] & 0xffL) << 56) | ((buf[2] & 0xffL) << 48) | ((buf[1] & 0xffL) << 40) | ((buf[0] & 0xffL) << 32)
                | ((buf[5] & 0xffL) << 24) | ((buf[4] & 0xffL) << 16) | ((buf[7] & 0xffL) << 8) | (buf[6] & 0xffL);
        // Data4 keeps its stored order, so byte 8 lands in the top eight bits of the low half.
        long leastSig = 0;
        for (int i = 8; i < UUID_SIZE; i++) {
            leastSig = (leastSig << 8) | (buf[i] & 0xffL);
        }
        return new UUID(mostSig, leastSig);
    }

    @NotNull
    public static String readLengthPrefixedUnicodeString(@NotNull ByteBuffer buffer) {
        // The length counts two-byte characters, including a terminating zero if present. A zero
        // length returns the empty string without reading further.
        int length = buffer.getInt();
        if (length == 0) return "";
        requireRemaining(buffer, length, Character.BYTES);

        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = buffer.getChar();
        }
        // Only one trailing NUL is dropped, e.g. length 3 holding 'a', 'b', 0 gives "ab". NULs
        // earlier in the string stay.
        return chars[length - 1] == 0 ? new String(chars, 0, length - 1) : new String(chars);
    }

    public static String readLengthPrefixedAnsiString(@NotNull ByteBuffer buffer) {
        int length = buffer.getInt();
        if (length == 0) return "";
        requireRemaining(buffer, length, 1);
        StringBuilder buf = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // The byte is sign-extended before the cast, so bytes 0x80 and above become chars in
            // the 0xFF80 range.
            char c = (char)buffer.get();
            buf.append(c);
        }
        if (buf.charAt(length - 1) == 0) buf.setLength(length - 1);
        return buf.toString();
    }

    public static int readUnsignedShort(@NotNull ByteBuffer buffer) {
        // Masking removes sign extension, so the stored short 0xFFFF reads as 65535, not -1.
        return buffer.getShort() & 0xFFFF;
    }

    /**
     * Every control character below 0x20 becomes a caret followed by the character 64 higher, e.g.
     * 0x01 becomes "^A" and 0x0A becomes "^J". The builder is sized for the case where every char
     * doubles.
     */
    @NotNull
    public static String escape(@NotNull String s) {
        final int n = s.length();
        StringBuilder buf = new StringBuilder(2 * n);
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            if (c < 0x20) {
                buf.append("^").append((char)(c + 64));
            } else {
                buf.append(c);
            }
        }
        return buf.toString();
    }

    @NotNull
    public static String readBStr(@NotNull ByteBuffer buffer, @NotNull StringDecoder decoder) {
        byte[] buf;
        int length = buffer.getInt();
        // Unicode decoders get 2*length bytes, since length counts two-byte units. The ANSI branch
        // reads length single bytes and skips no padding.
        if (decoder.isUnicode()) {
            requireRemaining(buffer, length, 2);
            buf = new byte[2 * length];
            buffer.get(buf);
            // Pads to four bytes, e.g. length 3 gives 6 bytes and mod 2, so 2 more bytes are
            // skipped.
            int mod = buf.length % 4;
            if (mod != 0) {
                advance(buffer, 4 - mod);
            }
        } else {
            requireRemaining(buffer, length, 1);
            buf = new byte[length];
            buffer.get(buf);
        }
        return decoder.fromBytes(buf);
    }

    @NotNull
    public static String readUnicodeStr(@NotNull ByteBuffer buffer) {
        int length = buffer.getInt();
        if (length == 0) return "";
        requireRemaining(buffer, length, 1);

        StringBuilder buf = new StringBuilder(length);
        // Reading stops at the first NUL, and the unread chars plus one pad char for odd lengths
        // are skipped, which keeps the total a multiple of four. Example: length 3 holding 'a',
        // 'b', 0 stops at i=2 with alignmentBytes = 1 + 0 = 1, so 2 bytes are skipped after the 6
        // read.
        int alignmentBytes = length % 2;
        final int n = length;
        for (int i = 0; i < n; i++) {
            char c = buffer.getChar();
            if (c == 0) {
                alignmentBytes += n - i - 1;
                break;
            }
            buf.append(c);
        }

        // alignmentBytes counts chars, hence the factor of two.
        advance(buffer, 2 * alignmentBytes);

        return buf.toString();
    }

    @NotNull
    public static byte[] readBlob(@NotNull ByteBuffer buffer) {
        int length = buffer.getInt();

        byte[] result;

        // Empty blobs share Empty.BYTE_ARRAY instead of allocating, and consume only the length
        // field.
        if (length == 0) {
            result = Empty.BYTE_ARRAY;
        } else {
            requireRemaining(buffer, length, 1);
            result = new byte[length];
            buffer.get(result);

            // Skips to the next four-byte boundary, e.g. a 5-byte blob skips 3 more bytes.
            final int mod = length % Integer.BYTES;
            if (mod != 0) {
                advance(buffer, Integer.BYTES - mod);
            }
        }
        return result;
    }

    public static void advance(@NotNull ByteBuffer buffer, int offset) {
        // There is no check here; ByteBuffer.position throws IllegalArgumentException if the new
        // position is negative or beyond the limit.
        buffer.position(buffer.position() + offset);
    }

    private static void requireRemaining(@NotNull ByteBuffer buffer, int count, int elementSize) {
        // Dividing instead of multiplying keeps count*elementSize from overflowing int. Example:
        // 10 remaining bytes with element size 4 allow at most 2 elements.
        if (count > buffer.remaining() / elementSize) {
            throw new BufferUnderflowException();
        }
    }

    @NotNull
    @SuppressWarnings("unchecked")
    static <T> T[] readVector(@NotNull ByteBuffer buffer, @NotNull StringDecoder decoder, Function2<?, ByteBuffer, StringDecoder> factory, @NotNull T[] emptyResult) {
        int numElements = buffer.getInt();
        if (numElements == 0) return emptyResult;
        // Element sizes vary, so this only assumes each element takes at least one byte.
        requireRemaining(buffer, numElements, 1);

        // Copying the empty template with its runtime class gives an array of the element type,
        // e.g. TypedPropertyValue[] rather than Object[].
        T[] result = Arrays.copyOf(emptyResult, numElements, (Class<? extends T[]>)(emptyResult.getClass()));
        for (int i = 0; i < numElements; i++) {
            result[i] = (T)(factory.apply(buffer, decoder));
        }
        return result;
    }

    @NotNull
    static TypedPropertyValue[] readVariantVector(@NotNull ByteBuffer buffer, @NotNull StringDecoder decoder) {
        return OleUtil.<TypedPropertyValue>readVector(buffer, decoder, VARIANT_READER, EMPTY_VARIANT_ARRAY);
    }

    @NotNull
    static int[] readIntVector(@NotNull ByteBuffer buffer) {
        int numElements = buffer.getInt();
        if (numElements == 0) return Empty.INT_ARRAY;
        requireRemaining(buffer, numElements, Integer.BYTES);

        int[] result = new int[numElements];
        for (int i = 0; i < numElements; i++) {
            result[i] = buffer.getInt();
        }
        return result;
    }

    static long[] readLongVector(@NotNull ByteBuffer buffer) {
        int numElements = buffer.getInt();
        if (numElements == 0) return Empty.LONG_ARRAY;
        requireRemaining(buffer, numElements, Long.BYTES);

        long[] result = new long[numElements];
        for (int i = 0; i < numElements; i++) {
            result[i] = buffer.getLong();
        }
        return result;
    }

    @NotNull
    static double[] readDoubleVector(@NotNull ByteBuffer buffer) {
        int numElements = buffer.getInt();
        if (numElements == 0) return Empty.DOUBLE_ARRAY;
        requireRemaining(buffer, numElements, Double.BYTES);

        double[] result = new double[numElements];
        for (int i = 0; i < numElements; i++) {
            result[i] = buffer.getDouble();
        }
        return result;
    }

    private static final TypedPropertyValue[] EMPTY_VARIANT_ARRAY = new TypedPropertyValue[0];

    static final Date[] EMPTY_DATE_ARRAY = new Date[0];

    static final UUID[] EMPTY_UUID_ARRAY = new UUID[0];

    /**
     * After logging, an IOException from TypedPropertyValue is wrapped in an unchecked IOError, so
     * one malformed element aborts the whole vector read.
     */
    private static final Function2<TypedPropertyValue, ByteBuffer, StringDecoder> VARIANT_READER = (buffer, decoder) -> {
        try {
            return new TypedPropertyValue(buffer, decoder);
        } catch (IOException e) {
            Debug.error(e);
            throw new IOError(e);
        }
    };
}
