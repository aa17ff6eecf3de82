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
import de.torrino.generics.Primitives;
import de.torrino.trafo.IVector3D;
import de.torrino.util.ac.Sentinel;

import java.io.IOException;

/**
 * Bit-wise reader for DWG R13/R14 files.
 */
class DwgBitStreamReaderR13 extends AbstractBasicProxyBitStreamReader implements DwgBitStreamReader
{
  public static final int BIT16 = 32768;
  public static final int BIT8 = 128;
  public static final int BIT7 = 64;

  /**
   * Create a reader.
   *
   * @param aStream the base input stream
   * @param skip the number of bytes to skip
   * @throws IOException if skipping is not possible
   */
  public DwgBitStreamReaderR13(@NotNull PositionableInputStream aStream, int skip)
          throws IOException
  {
    // The bit window starts at 8 * skip and ends at 8 * (skip + stream length), so skip moves both
    // ends. For example, skip 4 on a 100-byte stream gives bits 32 to 832.
    super(new PositionableBitStream(new PositionableBitStream.InputInfo(aStream, Unicode.UC_ANSI_1252), 8L * skip, 8L * (skip + aStream.getStreamLength())));
  }

  @Override
  public boolean isR13R14()
  {
    return true;
  }

  /**
   * Create a derived reader.
   *
   * @param aSubBitStream the sub-stream to use
   */
  protected DwgBitStreamReaderR13(@NotNull PositionableBitStream aSubBitStream)
  {
    super(aSubBitStream);
  }


  @Override
  public int adjustToByteBorder()
  {
    return bitStream.adjustToByteBorder();
  }

  @Override
  public void readBytes(@NotNull byte[] aBuffer, int anOffset, int aLength) throws IOException
  {
    bitStream.readBytes(aBuffer, anOffset, aLength);
  }

  @Override
  public short readBitTriplet() throws IOException
  {
    return (short)readBits(3);
  }

  @Override
  public int readBits( int aNumberOfBits) throws IOException
  {
    return bitStream.nextBitsI(aNumberOfBits);
  }

  @Override
  public void skip(long aNumberOfBits) throws IOException
  {
    // this can be done more efficient, but why care?
    setPosition(new DwgFilePosition(getPosition().getBitPosition() + aNumberOfBits));
  }

  @Override
  public long readBitLongLong() throws IOException
  {
    // R13/R14 implementation
    int size = readBitTriplet();
    long result = 0;
    int disp = 0;
    // The triplet holds a byte count of 0 to 7, so at most 56 bits are read. The bytes are
    // little-endian: the first byte read is the least significant.
    while (--size >= 0)
    {
      result |= (bitStream.nextBitsI(8) & 0xFFL) << disp;
      disp += 8;
    }
    return result;
  }

  @Override
  public int readModularChars(boolean isSigned) throws IOException
  {
    // R13/R14 implementation
    int result = 0;
    int value = bitStream.nextBitsI(8);
    int disp = 0;
    // A set top bit means more bytes follow, and each such byte adds 7 low bits. For example, 0x81
    // 0x01 read unsigned gives 1 + (1 << 7) = 129.
    while ((value & 0x80) != 0)
    {
      result |= (value & PositionableBitStream.bitmask(7)) << disp;
      disp += 7;
      value = bitStream.nextBitsI(8);
    }
    if (isSigned)
    {
      // In the last byte of a signed value only 6 bits carry magnitude and bit 0x40 is the sign.
      // For example, a single byte 0x45 gives -5.
      result |= (value & PositionableBitStream.bitmask(6)) << disp;
      if ((value & 0x40) != 0)
      {
        result = -result;
      }
    }
    else
    {
      result |= (value & PositionableBitStream.bitmask(7)) << disp;
    }
    return result;
  }

  @Override
  public long readModularShorts() throws IOException
  {
    int disp = 0;
    long result = 0;
    short value;
    // Each raw short adds 15 bits, and bit 0x8000 means another short follows. The loop always
    // reads at least one short.
    do
    {
      value = readRawShort();
      result |= ((long)(value & PositionableBitStream.bitmask(15))) << disp;
      disp += 15;
    }
    while ((value & 0x8000) != 0);
    return result;
  }

  @Override
  @NotNull
  public IVector3D readBitExtrusion() throws IOException
  {
    return readBitVector3D();
  }

  @Override
  public double readBitThickness() throws IOException
  {
    return readBitDouble();
  }

  @Override
  @NotNull
  public Sentinel readSentinel() throws IOException
  {
    // Sentinels are byte-aligned, so any partial byte is dropped before the 16 bytes are read.
    adjustToByteBorder();
    final byte[] sentinelBytes = readBytes(16);
    return new Sentinel(sentinelBytes);
  }

  /**
   * Skip after a sentinel.
   * @param aSentinel the sentinel to skip after
   * @throws IOException if reading the bytes fails.
   */
  @Override
  public void skipAfterSentinel(@NotNull Sentinel aSentinel) throws IOException
  {
    adjustToByteBorder();

    final byte[] sChunk = new byte[aSentinel.length()];
    readBytes(sChunk);
    // The window is shifted to the first candidate match and refilled by start bytes, until the
    // whole window matches the sentinel. The loop only ends on an exact match at offset 0,
    // otherwise the stream eventually runs out and reading throws.
    while (true)
    {
      int start = aSentinel.findStart(sChunk);
      while (start > 0)
      {
        final int len = sChunk.length - start;
        System.arraycopy(sChunk, start, sChunk, 0, len);
        readBytes(sChunk, len, start);
        start = aSentinel.findStart(sChunk);
      }
      if (start == 0)
      {
        break;
      }
      readBytes(sChunk);
    }
  }

  @Override
  public void setPosition(@NotNull final DwgFilePosition aPosition) throws IOException
  {
    bitStream.setPosition(aPosition);
  }

  @Override
  public short readObjectType() throws IOException
  {
    return readBitShort();
  }

  @Override
  @NotNull
  public AcColor readCmColor(@Nullable DwgBitStreamReader aStringStream) throws IOException
  {
    short index = readBitShort();
    // A negative index is mapped to its absolute value before the color is looked up.
    if (index < 0)
    {
      index = (short)-index;
    }
    return AcColor.fromIndex(index);
  }

  @Override
  @NotNull
  public AcColor readTrueColor(@NotNull DwgBitStreamReader aStringStream) throws IOException
  {
    readBitShort();   // RGB flags (values unclear)
    AcColor result = AcColor.fromShortcut(readBitLong());
    // A shortcut that gives no color falls back to BYLAYER, so the ARGB base for a named color is
    // never null.
    if (result == null)
    {
      result = AcColor.BYLAYER_COLOR;
    }
    int colorByte = readRawChar();
    // If either of the low two flag bits is set, a color name follows in the string stream.
    if ((colorByte & 0x3) != 0)
    {
      String colorName = aStringStream.readVariableText();
      result = AcColor.getNamedColor(colorName, 0xFF000000 | result.getArgb(AcIndexedColors.CLASSIC_COLORS));
    }
    return result;
  }

  @Override
  @NotNull
  public AcColor readEntityColor() throws IOException
  {
    return readCmColor(null);
  }


  /* (non-Javadoc)
   * @see de.torrino.ac.io.dwg.DwgBitStreamReader#setTextMapper(de.torrino.ac.fonts.Unicode.UnicodeMapper)
   */
  @Override
  public void setTextMapper(@NotNull Unicode.UnicodeMapper aTextMapper)
  {
    bitStream.setTextMapper(aTextMapper);
  }

  /* (non-Javadoc)
   * @see de.torrino.ac.io.dwg.DwgBitStreamReader#getTextMapper()
   */
  @Override
  @NotNull
  public Unicode.UnicodeMapper getTextMapper()
  {
    return bitStream.getTextMapper();
  }

  /**
   * Read a text.
   *
   * @return the text
   * @throws IOException if decoding fails
   */
  @Override
  @NotNull
  public String readText() throws IOException
  {
    int count = readBitShort();
    if (count == 0)
    {
      return "";
    }
    // A negative short is treated as an unsigned length. For example, -1 becomes 65535.
    if (count < 0)
    {
      count += 65536;
    }
    byte[] data = new byte[count];
    readBytes(data);
    String result = bitStream.bytesToUnicode(data, 0, count);

    // One trailing NUL character is dropped if present.
    if (!result.isEmpty() && result.charAt(result.length() - 1) == 0)
    {
      result = result.substring(0, result.length() - 1);
    }
    return result;
  }

  /**
   * Read a Unicode text.
   *
   * @return the text
   * @throws IOException if decoding fails
   */
  @Override
  @NotNull
  public String readUnicodeText() throws IOException
  {
    // The count is read unsigned, so counts up to 65535 are possible. Each character is one raw
    // 16-bit short.
    int count = Primitives.unsigned(readBitShort());
    StringBuilder result = new StringBuilder(count);
    while (count-- > 0)
    {
      result.append((char)readRawShort());
    }
    return result.toString();
  }

  /**
   * Read a variable text.
   *
   * @return the text
   * @throws IOException if decoding fails
   */
  @Override
  @NotNull
  public String readVariableText() throws IOException
  {
    return readText();
  }

  /**
   * Read a handle.
   *
   * @param aHandleOffset the handle offset or 0 if the offset is not known
   * @return the handle
   * @throws IOException if reading a handle as a byte array fails
   */
  @Override
  @NotNull
  public DwgHandle readHandle(long aHandleOffset) throws IOException
  {
    // The first 4 bits are the ownership code and the next 4 bits are the byte count of the value,
    // which is big-endian. This is unlike the little-endian raw values.
    final int ownershipCode = readBits(4);
    final int size = readBits(4);
    long handleValue = 0;
    if (size > 0)
    {
      for (int i = size; i > 0; i--)
      {
        handleValue = (handleValue << 8) | readRawChar();
      }
    }

    switch (ownershipCode)
    {
      case 0x00:
        return new DwgHandle(AcHandle.Ownership.SoftPointerReference, handleValue);
      case 0x02:
        return new DwgHandle(AcHandle.Ownership.SoftOwnershipReference, handleValue);
      case 0x03:
        return new DwgHandle(AcHandle.Ownership.HardOwnershipReference, handleValue);
      case 0x04:
        return new DwgHandle(AcHandle.Ownership.SoftPointerReference, handleValue);
      case 0x05:
        return new DwgHandle(AcHandle.Ownership.HardPointerReference, handleValue);

      default:
        // codes relative to the referencing handle are handled below
        break;
    }
    // Codes 6, 8, 10 and 12 are relative to the referencing handle, so they need a non-zero
    // offset.
    if (aHandleOffset == 0L)
    {
      throw new IOException("Referencing handle has no reference!");
    }
    switch (ownershipCode)
    {
      // REF +1
      case 0x06:
        return new DwgHandle(AcHandle.Ownership.SoftPointerReference, aHandleOffset + 1L);
      // REF -1 : reference of referencing handle - 1
      case 0x08:
        return new DwgHandle(AcHandle.Ownership.SoftPointerReference, aHandleOffset - 1L);
      // REF + offset : reference of referencing handle + offset
      case 0x0A:
        return new DwgHandle(AcHandle.Ownership.SoftPointerReference, aHandleOffset + handleValue);
      // REF - offset : reference of referencing handle - offset
      case 0x0C:
        return new DwgHandle(AcHandle.Ownership.SoftPointerReference, aHandleOffset - handleValue);
      default:
        // others not on list, treat as unknown code
        throw new IOException(String.format("Unknown handle ownership code 0x%x!", ownershipCode));
    }
  }

  /**
   * Dump a handle to a string.
   *
   * @return the handle as string
   * @throws IOException if dumping fails
   */
  @Nullable
  String dumpHandle() throws IOException
  {
    final int ownershipCode = readBits(4);
    final int size = readBits(4);
    long handleValue = 0;
    if (size > 0)
    {
      for (int i = size; i > 0; i--)
      {
        handleValue = (handleValue << 8) | readRawChar();
      }
    }

    switch (ownershipCode)
    {
      case 0x00:
        return "SPR " + AcHandle.toString(handleValue);
      case 0x02:
        return "SOR " + AcHandle.toString(handleValue);
      case 0x03:
        return "HOR " + AcHandle.toString(handleValue);
      case 0x04:
        return "SPR " + AcHandle.toString(handleValue);
      case 0x05:
        return "HPR " + AcHandle.toString(handleValue);

      // REF +1
      case 0x06:
        return "REF+1";
      // REF -1 : reference of referencing handle - 1
      case 0x08:
        return "REF-1";
      // REF + offset : reference of referencing handle + offset
      case 0x0A:
        return "REF+" + AcHandle.toString(handleValue);
      // REF - offset : reference of referencing handle - offset
      case 0x0C:
        return "REF-" + AcHandle.toString(handleValue);

      default:
        // others not on list, treat as unknown code
        return null;
    }
  }

  /* (non-Javadoc)
   * @see de.torrino.ac.io.dwg.DwgBitStreamReader#readCRC(int)
   */
  @Override
  public int readCRC( int aSizeInBytes) throws IOException
  {
    // The CRC starts on a byte border. Its sizes are limited to what fits in an int, at most 4
    // bytes.
    adjustToByteBorder();
    return readBits(8 * aSizeInBytes);
  }

  @Override
  @NotNull
  public DwgBitStreamReader getPartialReader(@NotNull DwgFilePosition aPosition, long aLength) throws IOException
  {
    // The derived reader shares the underlying stream, restricted to aLength bits from the given
    // position.
    return new DwgBitStreamReaderR13(bitStream.partial(aPosition.getBitPosition(), aLength));
  }

  @Override
  public void dumpBits(@NotNull DwgFilePosition aStartPosition, int aSkipLength, @NotNull DumpType aDumpType) throws IOException
  {
    // do nothing
  }

  @Override
  public void startSection( @NotNull String aSectionName)
  {
    // do nothing
  }

  @Override
  public void endSection()
  {
    // do nothing
  }
}
