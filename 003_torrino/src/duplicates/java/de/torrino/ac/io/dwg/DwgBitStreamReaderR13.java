/*
 * Reads the bit-packed primitive values of DWG R13/R14 data: raw bits, bytes, triplets, compressed
 * integers, text, colors, handles and sentinels. Every read goes through the shared
 * PositionableBitStream, so each call advances one common bit position. Callers must read fields
 * in exactly the order they were written, because no value carries its own length marker except
 * its encoding prefix. Partial readers share the same decoding rules over a sub-range of the
 * stream, and a text mapper set on the stream controls how byte text becomes Unicode.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcIndexedColors;
import de.torrino.ac.fonts.Unicode;
import de.torrino.ac.io.dwg.base.AbstractBasicProxyBitStreamReader;
import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.ac.io.dwg.base.PositionableBitStream;
import de.torrino.ac.io.dwg.base.PositionableInputStream;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.IVector3D;
import de.torrino.util.Primitives;
import de.torrino.util.ac.Sentinel;

import java.io.IOException;

/**
 * Bit stream reader for DWG file versions R13 and R14.
 */
class DwgBitStreamReaderR13 extends AbstractBasicProxyBitStreamReader implements DwgBitStreamReader {


  /**
   * BIT16 is the continuation flag tested on each raw short in readModularShorts; BIT8 and BIT7
   * mirror the byte-level continuation and sign masks written as literals in readModularChars.
   */
  public static final int BIT16 = 0x8000;
  public static final int BIT8 = 0x80;
  public static final int BIT7 = 0x40;

  public DwgBitStreamReaderR13(@NotNull final PositionableInputStream dataStream, final int offset) throws IOException {
    // The byte offset and the end are multiplied by 8 as longs so the stream works in bit
    // positions; ANSI 1252 is the initial text mapper until setTextMapper replaces it.
    super(new PositionableBitStream(new PositionableBitStream.InputInfo(dataStream, Unicode.UC_ANSI_1252), 8L*offset, 8L*(offset+ dataStream.getStreamLength())));
  }

  @Override
  public boolean isR13R14() {
    return true;
  }

  /**
   * Wraps an already bounded bit stream, which is how getPartialReader builds its sub-readers.
   */
  protected DwgBitStreamReaderR13(@NotNull final PositionableBitStream bitStream) {
    super(bitStream);
  }

  @Override
  public int adjustToByteBorder() {
    return this.bitStream.adjustToByteBorder();
  }

  @Override
  public void readBytes(@NotNull final byte[] bytes, final int offset, final int length) throws IOException {
    this.bitStream.readBytes(bytes, offset, length);
  }


  @Override
  public short readBitTriplet() throws IOException {
    return (short) this.readBits(3);
  }

  @Override
  public int readBits(final int numberOfBits) throws IOException {
    return this.bitStream.nextBitsI(numberOfBits);
  }


  @Override
  public void skip(final long bits) throws IOException {
    // Moves relative to the absolute bit position, so from bit 100 a skip of 12 lands on bit 112
    // and a negative count moves backwards.
    this.setPosition(new DwgFilePosition(this.getPosition().getBitPosition() + bits));
  }

  @Override
  public long readBitLongLong() throws IOException {
    // The bit triplet gives the number of following bytes,
    // which are stored from least-significant byte to most.

    final int type = this.readBitTriplet();
    // The triplet counts bytes and the loop runs from numBytes down to 0 inclusive, so it reads
    // exactly type bytes; a triplet of 3 reads 3 bytes, and 0 reads none and returns 0.
    final int numBytes = type - 1;
    long left = 0;

    int totalShift = 0;
    int value;
    for (int i = numBytes; i >= 0; i--) {
      value = (int) this.bitStream.nextBitsI(8) & 0xFF;
      // Each later byte lands 8 bits higher, so bytes 0x34 then 0x12 give 0x1234.
      left |= ((long) value) << totalShift;
      totalShift += 8;
    }

    return left;
  }

  @Override
  public int readModularChars(final boolean includesSign) throws IOException {
    int ch;
    int total = 0;
    int shift = 0;
    int sign = 0;

    ch = (int) this.bitStream.nextBitsI(8);
    // Every byte with bit 0x80 set contributes 7 value bits, lowest group first, and the first
    // byte without it ends the number.
    while ((ch & 0x80) != 0) { // is continuation bit present?
      total |= (ch & PositionableBitStream.bitmask(7)) << shift;
      shift += 7;
      ch = (int) this.bitStream.nextBitsI(8);
    }
    // In the signed form the final byte gives 6 value bits and its 0x40 bit is the sign, so 0x85
    // 0x41 reads as -(5 | 1<<7) = -133, while unsigned 0x85 0x01 reads as 133.
    if (includesSign) {
      sign = ch & 0x40;
      total |= (ch & PositionableBitStream.bitmask(6)) << shift;
      return sign != 0 ? -total : total;
    } else {
      total |= (ch & PositionableBitStream.bitmask(7)) << shift;
      return total;
    }
  }


  @Override
  public long readModularShorts() throws IOException {
    long total = 0;
    int shift = 0;
    int sh;
    do {
      sh = (int) this.readRawShort();
      // Each raw short gives 15 value bits, and bit 0x8000 asks for another; 0x8001 then 0x0002
      // give 1 | 2<<15 = 65537.
      total |= ((long)sh & PositionableBitStream.bitmask(15)) << shift;
      shift += 15;
    } while ((sh & BIT16) != 0);
    return total;
  }

  @Override
  @NotNull
  public IVector3D readBitExtrusion() throws IOException {
    return this.readBitVector3D();
  }

  @Override
  public double readBitThickness() throws IOException {
    return this.readBitDouble();
  }

  @Override
  @NotNull
  public Sentinel readSentinel() throws IOException {
    // Sentinels are whole bytes, so any partial byte is skipped before the 16 bytes are read.
    this.adjustToByteBorder();
    final byte[] bytes = this.readBytes(16);
    return new Sentinel(bytes);
  }

  @Override
  public void skipAfterSentinel(@NotNull final Sentinel sentinel) throws IOException {
    this.adjustToByteBorder();

    // The window is exactly one sentinel long; after a match the stream stands just past the
    // sentinel bytes, since they have already been read.
    final int length = sentinel.length();
    final byte[] buffer = new byte[length];
    this.readBytes(buffer);

    // search for a sentinel
    for (;;) {
      int index = sentinel.findStart(buffer);

      // A positive result means the bytes from that index may begin the sentinel; they are shifted
      // to the front and the freed tail is refilled from the stream so the match can be tested
      // again in full.
      while (index > 0) {
        // sentinel may start inside the buffer:
        // move the tail to the front and fill up the rest
        final int remainingBytes = buffer.length - index;
        System.arraycopy(buffer, index, buffer, 0, remainingBytes);
        this.readBytes(buffer, remainingBytes, index);
        // The rechecked index may be 0 for a match, or non-zero again, in which case the tail
        // is moved to the front and filled up once more.
        index = sentinel.findStart(buffer);
      }

      // A result of 0 is taken as a full match at the front of the window; any other result means
      // no usable start, so the whole window is replaced by the next bytes.
      if (index == 0) {
        // sentinel is in the buffer - completely
        // we have found the start
        return;
      }

      // sentinel is not anywhere in the buffer
      // so fill it again, reading further
      this.readBytes(buffer);
    }
  }


  @Override
  public void setPosition(@NotNull final DwgFilePosition newPosition) throws IOException {
    this.bitStream.setPosition(newPosition);
  }

  @Override
  public short readObjectType() throws IOException {
    return this.readBitShort();
  }

  @Override
  public @NotNull AcColor readCmColor() throws IOException {
    short colorNumber = this.readBitShort();
    // A negative color number is read by its magnitude, so -5 gives index 5.
    if (colorNumber < 0) {
      colorNumber = (short) -colorNumber;
    }
    return AcColor.fromIndex(colorNumber);
  }

  @Override
  public @NotNull AcColor readTrueColor() throws IOException {
    // The leading bit short is read only to advance past it; the color itself comes from the
    // following bit long.
    this.readBitShort();
    AcColor color = AcColor.fromShortcut(this.readBitLong());
    if (color == null) {
      color = AcColor.BYLAYER_COLOR;
    }
    int colorFlag = this.readRawChar();
    // If either of the two low flag bits is set, a color name follows and is combined with the
    // resolved color's ARGB, with the alpha byte forced to 0xff.
    if ((colorFlag & 3) != 0) {
      String colorName = this.readVariableText();
      color = AcColor.getNamedColor(colorName, 0xff000000 | color.getArgb(AcIndexedColors.CLASSIC_COLORS));
    }
    return color;
  }

  @Override
  public @NotNull AcColor readEntityColor() throws IOException {
    return this.readCmColor();
  }

  @Override
  public void setTextMapper(@NotNull final Unicode.UnicodeMapper textMapper) {
    this.bitStream.setTextMapper(textMapper);
  }

  @Override
  public @NotNull Unicode.UnicodeMapper getTextMapper() {
    return this.bitStream.getTextMapper();
  }

  @NotNull
  @Override
  public String readText() throws IOException {
    // The length is a byte count read as a signed bit short.
    final int length = this.readBitShort();
    if (length == 0) {
      return "";
    }
    // the length is unsigned
    final int unsignedLength;
    if (length < 0) {
      // Negative lengths are shifted back into the unsigned range, so -1 becomes 65535 bytes.
      unsignedLength = length + 65536;
    } else {
      unsignedLength = length;
    }
    final byte[] bytes = new byte[unsignedLength];
    this.readBytes(bytes);
    // Bytes are decoded through the current text mapper, and only one trailing NUL is dropped, so
    // "AB\0" gives "AB".
    final String text = this.bitStream.bytesToUnicode(bytes, 0, unsignedLength);
    // cut off a trailing 0 char
    if (!text.isEmpty() && text.charAt(text.length()-1) == '\0') {
      return text.substring(0, text.length() -1);
    }
    return text;
  }

  @NotNull
  @Override
  public String readUnicodeText() throws IOException {
    // The length here counts 16-bit characters, not bytes; each raw short becomes one char
    // directly, without the text mapper.
    final int unsignedLength = Primitives.unsigned(this.readBitShort());
    final StringBuilder sb = new StringBuilder(unsignedLength);
    for (int i = 0; i < unsignedLength; i++) {
      final short c = this.readRawShort();
      sb.append((char) c);
    }
    return sb.toString();
  }

  @NotNull
  @Override
  public String readVariableText() throws IOException {
    return this.readText();
  }

  @Override
  public @NotNull DwgHandle readHandle(final long referencingHandle) throws IOException {
    // The handle consists of a 4 bit code, a 4 bit counter
    // and <counter> bytes of handle value in big-endian order.
    //   0, 4 - soft pointer
    //   2 - soft owner
    //   3 - hard owner
    //   5 - hard pointer
    //   6 - referencing handle + 1
    //   8 - referencing handle - 1
    //   10 - referencing handle + value
    //   12 - referencing handle - value
    final int code = this.readBits(4);
    // The counter gives how many value bytes follow, most significant first, so a count of 2 with
    // bytes 0x01 0x2A gives 0x012A; a count of 0 leaves the value at 0.
    final int countBytes = this.readBits(4);
    long value = 0;
    if (countBytes > 0) {
      for (int i = countBytes; i > 0; i--) {
        value <<= 8;
        value |= this.readRawChar();
      }
    }
    final long handleValue;
    final DwgHandle.Ownership displayCode;
    switch (code) {
      case 0:
        handleValue = value;
        displayCode = DwgHandle.Ownership.SoftPointerReference;
        break;
      case 2:
        handleValue = value;
        displayCode = DwgHandle.Ownership.SoftOwnershipReference;
        break;
      case 3:
        handleValue = value;
        displayCode = DwgHandle.Ownership.HardOwnershipReference;
        break;
      case 4:
        handleValue = value;
        displayCode = DwgHandle.Ownership.SoftPointerReference;
        break;
      case 5:
        handleValue = value;
        displayCode = DwgHandle.Ownership.HardPointerReference;
        break;
      // Codes 6 and 8 still consume any value bytes given by the counter but derive the handle
      // only from the referencing handle; each relative code rejects a referencing handle of 0.
      case 6:
        if (referencingHandle == 0) throw new IOException("Referencing handle has no reference!");
        handleValue = referencingHandle + 1;
        displayCode = DwgHandle.Ownership.SoftPointerReference;
        break;
      case 8:
        if (referencingHandle == 0) throw new IOException("Referencing handle has no reference!");
        handleValue = referencingHandle - 1;
        displayCode = DwgHandle.Ownership.SoftPointerReference;
        break;
      case 10:
        if (referencingHandle == 0) throw new IOException("Referencing handle has no reference!");
        // Relative offsets are applied to the caller's handle, so with reference 0x100 and value 3
        // code 10 yields 0x103 and code 12 yields 0xFD.
        handleValue = referencingHandle + value;
        displayCode = DwgHandle.Ownership.SoftPointerReference;
        break;
      case 12:
        if (referencingHandle == 0) throw new IOException("Referencing handle has no reference!");
        handleValue = referencingHandle - value;
        displayCode = DwgHandle.Ownership.SoftPointerReference;
        break;
      default:
        // An unknown code with a zero referencing handle reports the missing reference instead of
        // the unknown code.
        if (referencingHandle == 0) throw new IOException("Referencing handle has no reference!");
        throw new IOException(String.format("Unknown handle ownership code 0x%x!", code));
    }
    return new DwgHandle(displayCode, handleValue);
  }

  @Nullable
  String dumpHandle() throws IOException {
    final int code = this.readBits(4);
    final int countBytes = this.readBits(4);
    long value = 0;
    if (countBytes > 0) {
      for (int i = countBytes; i > 0; i--) {
        value <<= 8;
        value |= this.readRawChar();
      }
    }
    switch (code) {
      case 0:
        return "SPR " + AcHandle.toString(value);
      case 2:
        return "SOR " + AcHandle.toString(value);
      case 3:
        return "HOR " + AcHandle.toString(value);
      case 4:
        return "SPR " + AcHandle.toString(value);
      case 5:
        return "HPR " + AcHandle.toString(value);
      case 6:
        return "REF+1";
      case 8:
        return "REF-1";
      case 10:
        return "REF+" + AcHandle.toString(value);
      case 12:
        return "REF-" + AcHandle.toString(value);
      default:
        return null;
    }
  }

  @Override
  public int readCRC(final int length) throws IOException {
    // The checksum starts on a byte border and is read as length whole bytes into one int.
    this.adjustToByteBorder();
    final int checksum = this.readBits(8 * length);
    return checksum;
  }

  @Override
  public @NotNull DwgBitStreamReader getPartialReader(@NotNull final DwgFilePosition startPosition, final long length) throws IOException {
    // The partial reader starts at the given bit position and reads the same encodings as this
    // reader.
    return new DwgBitStreamReaderR13(this.bitStream.partial(startPosition.getBitPosition(), length));
  }

  @Override
  public void startSection(@NotNull final String header) {
  }

  @Override
  public void endSection() {

  }

  @Override
  public void dumpBits(@NotNull final DwgFilePosition startPosition, final int numBits, @NotNull final DumpType type) throws IOException {
  }

}
