/*
 * Static helpers that read values from a ByteBuffer at its current position, each moving the
 * position past what it read. Most readers take a 32-bit count first, reject negative or oversized
 * counts through checkLength, and return a shared empty value for a zero count. Some also skip
 * padding so that the next value starts on a 4-byte boundary. readArray fills a typed array by
 * calling an ItemReader once per element, which readSectionArray does with RecordFactory.
 */
package unnamed;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

public final class CompoundUtils {

  private static final VariantValue[] EMPTY_SECTIONS = new VariantValue[0];
  /**
   * Stateless reader shared by every readSectionArray call; each apply builds one VariantValue.
   */
  private static final ItemReader<VariantValue, ByteBuffer, StringDecoder> SECTION_READER = new RecordFactory();
  static final Date[] EMPTY_DATES = new Date[0];
  static final UUID[] EMPTY_UUIDS = new UUID[0];

  /**
   * Reads a GUID as stored in compound files: a 32 bit and two 16 bit fields in little-endian
   * order, then 8 bytes in the order they are written.
   */
  public static UUID readUuid(ByteBuffer bb) {
    byte[] b = new byte[16];
    // Consumes 16 bytes and throws BufferUnderflowException if fewer remain.
    bb.get(b);
    // Bytes 0-3, 4-5 and 6-7 are reversed within each field whatever the buffer's byte order, so
    // stored bytes 01 02 03 04 give a UUID string starting 04030201.
    long msb = ((long) (b[3] & 0xFF) << 56) | ((long) (b[2] & 0xFF) << 48)
        | ((long) (b[1] & 0xFF) << 40) | ((long) (b[0] & 0xFF) << 32)
        | ((long) (b[5] & 0xFF) << 24) | ((long) (b[4] & 0xFF) << 16)
        | ((long) (b[7] & 0xFF) << 8) | (b[6] & 0xFF);
    long lsb = 0;
    // The last 8 bytes are taken big-endian, first byte highest.
    for (int i = 8; i < 16; i++) lsb = (lsb << 8) | (b[i] & 0xFF);
    return new UUID(msb, lsb);
  }

  public static String readUtf16String(ByteBuffer bb) {
    // The count is in chars, not bytes; zero returns "" before any check.
    int len = bb.getInt();
    if (len == 0) return "";
    checkLength(bb, len, 2);
    char[] chars = new char[len];
    for (int i = 0; i < len; i++) chars[i] = bb.getChar();
    // Only one trailing NUL is dropped; NULs earlier in the string stay.
    if (chars[len-1] == '\0') {
      return new String(chars, 0, len - 1);
    } else {
      return new String(chars);
    }
  }

  /**
   * Each byte becomes the char of the same value (ISO 8859-1).
   */
  public static String readAsciiString(ByteBuffer bb) {
    int len = bb.getInt();
    if (len == 0) return "";
    checkLength(bb, len, 1);
    StringBuilder sb = new StringBuilder(len);
    for (int i = 0; i < len; i++) sb.append((char) (bb.get() & 0xFF));
    if (sb.charAt(len-1) == '\0') {
      sb.setLength(len-1);
    }
    return sb.toString();
  }

  public static int readUnsignedShort(ByteBuffer bb) {
    return bb.getShort() & 0xFFFF;
  }

  public static String escapeControlChars(String utfName) {
    int length = utfName.length();
    // Sized for the worst case, where every char becomes two.
    StringBuilder sb = new StringBuilder(2 * length);
    for (int i = 0; i < length; i++) {
      char ch = utfName.charAt(i);
      // A char below 32 becomes '^' plus the char 64 higher, so 0x01 gives "^A" and 0x00 gives
      // "^@".
      if (ch < 32) sb.append("^").append((char) (ch + 64));
      else sb.append(ch);
    }
    return sb.toString();
  }

  public static String readEncodedString(ByteBuffer bb, StringDecoder decoder) {
    int len = bb.getInt();
    byte[] bytes;
    if (decoder.isUtf16()) {
      // A negative count is rejected here; zero passes and decodes an empty array.
      checkLength(bb, len, 2);
      bytes = new byte[2*len];
      bb.get(bytes);
      // Pads the UTF-16 data to a 4-byte boundary: 3 chars are 6 bytes, rem is 2, so 2 more bytes
      // are skipped. The 8-bit branch skips no padding.
      int rem = bytes.length % 4;
      if (rem != 0) bb.position(bb.position() + 4 - rem);
    } else {
      checkLength(bb, len, 1);
      bytes = new byte[len];
      bb.get(bytes);
    }
    return decoder.decode(bytes);
  }

  public static String readNullTerminatedString(ByteBuffer bb) {
    int len = bb.getInt();
    if (len == 0) return "";
    if (len < 0) throw new BufferUnderflowException();
    // Capacity is capped by what the buffer can hold, so a huge count cannot allocate a huge
    // builder; a short buffer then fails in getChar.
    StringBuilder sb = new StringBuilder(Math.min(len, bb.remaining() / 2));
    // An odd char count adds one extra char of padding after the string.
    int after = len % 2;
    for (int i = 0; i < len; i++) {
      char ch = bb.getChar();
      if (ch == 0) {
        // Chars after the first NUL are skipped, not read: with len 5 and a NUL at index 3, after
        // becomes 1 + 1 = 2, so 4 bytes are skipped and 12 bytes are consumed in all.
        after += len - i - 1;
        break;
      }
      sb.append(ch);
    }
    skipBytes(bb, 2 * after);
    return sb.toString();
  }

  public static byte[] readByteArray(ByteBuffer bb) {
    int len = bb.getInt();
    byte[] result;
    if (len == 0) {
      // A zero count returns the shared empty array and skips no padding.
      result = EmptyArrays.EMPTY_BYTES;
    } else {
      checkLength(bb, len, 1);
      result = new byte[len];
      bb.get(result);
      // len 5 leaves rem 1, so 3 bytes are skipped and the array with its padding takes 8 bytes.
      int rem = len % 4;
      if (rem != 0) {
        skipBytes(bb, 4 - rem);
      }
    }
    return result;
  }

  public static void skipBytes(ByteBuffer bb, int count) {
    // No bounds check here; ByteBuffer.position throws IllegalArgumentException for a target past
    // the limit or below zero.
    bb.position(bb.position() + count);
  }

  private static void checkLength(ByteBuffer bb, int len, int elementSize) {
    // Divides remaining instead of multiplying len, so a large count cannot overflow int; with 10
    // bytes left, at most 5 UTF-16 chars pass.
    if (len < 0 || len > bb.remaining() / elementSize) {
      throw new BufferUnderflowException();
    }
  }

  static <T> T[] readArray(ByteBuffer block, StringDecoder decoder, ItemReader<?, ByteBuffer, StringDecoder> r, T[] emptyArray) {
    int len = block.getInt();
    if (len == 0) return emptyArray;
    // Element size 1 only bounds the count by the bytes left, on the basis that each element takes
    // at least one byte.
    checkLength(block, len, 1);
    // Copying the empty array with its own runtime class gives a typed array of len nulls; the
    // casts are unchecked and rely on r producing T.
    T[] result = Arrays.copyOf(emptyArray, len, (Class<? extends T[]>) emptyArray.getClass());
    for (int i = 0; i < len; i++) {
      result[i] = (T) r.apply(block, decoder);
    }
    return result;
  }

  static VariantValue[] readSectionArray(ByteBuffer block, StringDecoder decoder) {
    return readArray(block, decoder, SECTION_READER, EMPTY_SECTIONS);
  }

  static int[] readIntArray(ByteBuffer block) {
    int len = block.getInt();
    if (len == 0) return EmptyArrays.EMPTY_INTS;
    // Each element takes 4 bytes; the wider readers below use 8.
    checkLength(block, len, 4);
    int[] result = new int[len];
    for (int i = 0; i < len; i++) {
      result[i] = block.getInt();
    }
    return result;
  }

  static long[] readLongArray(ByteBuffer block) {
    int len = block.getInt();
    if (len == 0) return EmptyArrays.EMPTY_LONGS;
    checkLength(block, len, 8);
    long[] result = new long[len];
    for (int i = 0; i < len; i++) {
      result[i] = block.getLong();
    }
    return result;
  }

  static double[] readDoubleArray(ByteBuffer block) {
    int len = block.getInt();
    if (len == 0) return EmptyArrays.EMPTY_DOUBLES;
    checkLength(block, len, 8);
    double[] result = new double[len];
    for (int i = 0; i < len; i++) {
      result[i] = block.getDouble();
    }
    return result;
  }

}
