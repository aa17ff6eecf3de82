package de.torrino.ac.io.dwg;

import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.fonts.Unicode;
import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.ac.io.dwg.base.PositionableBitStream;
import de.torrino.ac.io.dwg.internal.ByteArrayPositionableInputStream;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IVector3D;
import de.torrino.util.ac.Sentinel;

import java.io.IOException;
import java.util.Arrays;

/**
 * Bit-wise writer for DWG R13/R14 files.
 */
public class DwgBitStreamWriterR13 implements DwgBitStreamWriter
{
  private byte[] array = new byte[32];

  /**
   * The start position of the contained data.
   */
  @NotNull
  protected final DwgFilePosition startPosition;

  /**
   * The end position of the contained data.
   * Initially == startPosition.
   */
  @NotNull
  private DwgFilePosition position;

  @NotNull
  private Unicode.UnicodeMapper textMapper;

  /**
   * Create a bit writer with given text mapper and start bit.
   * @param aTextMapper text mapper used for writing texts
   * @param aStartBit   bit position where writing starts
   */
  public DwgBitStreamWriterR13( @NotNull Unicode.UnicodeMapper aTextMapper, int aStartBit)
  {
    textMapper = aTextMapper;
    // The buffer is sized to the byte holding aStartBit, rounded up. For example, start bit 13
    // reserves 2 bytes.
    allocateFor((aStartBit + 7)/8);
    startPosition = position = new DwgFilePosition(aStartBit);
  }

  /**
   * Get the content of this writer as an byte array.
   * This array is meant to be used to be streamed.
   *
   * @return a new array from the contents of this writer
   */
  @NotNull
  public byte[] getArray()
  {
    // we create a byte array of the size up to the next byte border
    return Arrays.copyOf(array, (int)position.ceiling().getBytePosition());
  }

  /**
   * Get the start position of the contained data.
   * The start position remains constant once set.
   *
   * @return the start position of the contained data
   */
  @NotNull
  public DwgFilePosition getStartPosition()
  {
    return startPosition;
  }

  /**
   * Get the current position.
   *
   * @return the current position
   */
  @NotNull
  public DwgFilePosition getEndPosition()
  {
    return position;
  }

  @NotNull
  @Override
  public DwgFilePosition getCurrentPosition()
  {
    return position;
  }

  @Override
  public boolean[] getBits()
  {
    long len = position.getBitPosition() - startPosition.getBitPosition();
    if (len > Integer.MAX_VALUE)
    {
      throw new InternalError("Too many bits: " + len);
    }
    boolean[] result = new boolean[(int)len];
    for (int i = 0; i < len; i++)
    {
      DwgFilePosition dfp = startPosition.withBitOffset(i);
      // The array holds bytes from position 0, so the absolute byte position is the index.
      int index = (int)dfp.getBytePosition();
      int ai = array[index];
      result[i] = (ai >> (7-dfp.getBitOffset()) & 1) != 0;
    }
    return result;
  }

  /**
   * Resizes the byte array to hold at least aSize elements.
   * @param aSize a size request
   */
  private void allocateFor(int aSize)
  {
    // Doubling the requested size keeps repeated small writes from copying each time.
    if (aSize >= array.length)
    {
      // enlarge the array
      array = Arrays.copyOf(array, 2 * aSize);
    }
  }

  @Override
  public int adjustToByteBorder()
  {
    if (position.getBitOffset() == 0)
    {
      return 0;
    }
    DwgFilePosition oldPosition = position;
    // Skipped bits are not cleared here, so they keep whatever the buffer already held there,
    // which is zero in newly allocated space.
    position = new DwgFilePosition(oldPosition.getBytePosition() + 1, 0);
    return (int)(position.getBitPosition() - oldPosition.getBitPosition());
  }

  @Override
  public void writeBits( int aValue, int aNumberOfBits) throws IOException
  {
    assert aNumberOfBits >= 0 && aNumberOfBits <= 32;
    DwgFilePosition nextPosition = position.withBitOffset(aNumberOfBits);
    allocateFor((int)nextPosition.ceiling().getBytePosition());
    int offs = position.getBitOffset();
    int idx = (int)position.getBytePosition();

    // The value fits inside the current byte and is placed just after the already-written bits.
    // Other bits of that byte are preserved.
    if (aNumberOfBits + offs <= 8)
    {
      // special case: less than a byte
      final int mask = PositionableBitStream.bitmask(aNumberOfBits);
      array[idx] = (byte) ((array[idx] & ~mask) | (((aValue & mask) << (8 - aNumberOfBits - offs))));
    }
    else
    {
      // sequence of bytes
      int index = 0;
      if (offs != 0)
      {
        // we're not at byte border
        final int shift = 8 - offs;
        final int mask = PositionableBitStream.bitmask(shift);
        // The most significant bits of the value fill the rest of the current byte first, so bits
        // are written MSB-first.
        array[idx] = (byte) ((array[idx] & ~mask) | (((aValue >>> (aNumberOfBits - shift)) & mask)));
        index += shift;
        idx++;
      }

      while (index + 8 < aNumberOfBits)
      {
        array[idx++] = (byte)((aValue >>> (aNumberOfBits - index - 8)) & 0xff);
        index += 8;
      }

      // The remaining low bits go to the high end of the next byte. The lower part of that byte is
      // overwritten with zeros.
      if (index < aNumberOfBits)
      {
        final int shift = aNumberOfBits - index;
        final int mask = PositionableBitStream.bitmask(shift);
        array[idx] = (byte) ((aValue & mask) << (8 - shift));
      }
    }
    position = nextPosition;
  }

  @Override
  public void writeBytes( @NotNull byte[] aBuffer, int anOffset, int aLength) throws IOException
  {
    for (int i = 0; i < aLength; i++)
    {
      writeBits(aBuffer[i+anOffset] & 0xff, 8);
    }
  }

  @Override
  public void writeRawChar( int aValue) throws IOException
  {
    writeBits(aValue & 0xff, 8);
  }

  @Override
  public void writeBitShort( short aValue) throws IOException
  {
    // The 2-bit code 10 means 0, 11 means 256, and 01 means one unsigned byte follows. Otherwise
    // 00 is written followed by a full raw short.
    switch(aValue)
    {
      case 0:
        writeBits(2, 2);
        break;
      case 256:
        writeBits(3, 2);
        break;
      default:
        if (aValue > 0 && aValue < 256)
        {
          writeBits(1, 2);
          this.writeRawChar(aValue);
        }
        else
        {
          writeBits(0, 2);
          writeRawShort(aValue);
        }
        break;
    }
  }

  @Override
  public void writeRawShort( short aValue) throws IOException
  {
    // Raw shorts are little-endian. writeBits keeps only the masked low 8 bits of each part.
    writeBits(aValue, 8);
    writeBits(aValue >>> 8, 8);
  }

  @Override
  public void writeBitLong( int aValue) throws IOException
  {
    if (aValue == 0)
    {
      writeBits(2, 2);
    }
    else if (aValue > 0 && aValue < 256)
    {
      writeBits(1, 2);
      writeRawChar(aValue);
    }
    else
    {
      writeBits(0, 2);
      writeRawLong(aValue);
    }
  }

  @Override
  public void writeRawLong( int aValue) throws IOException
  {
    writeRawChar(aValue);
    writeRawChar(aValue >>> 8);
    writeRawChar(aValue >>> 16);
    writeRawChar(aValue >>> 24);
  }

  @Override
  public void writeBitLongLong( long aValue) throws IOException
  {
    int toWrite;

    // Negative values and values of 7 or more bytes are rejected, because the triplet can only
    // count up to 7 bytes.
    if (aValue < 0) {
      toWrite = 8;
    } else if (aValue < 1 << 8) {
      toWrite = 1;
    } else if (aValue < 1 << 16) {
      toWrite = 2;
    } else if (aValue < 1 << 24) {
      toWrite = 3;
    } else if (aValue < 1L << 32) {
      toWrite = 4;
    } else if (aValue < 1L << 40) {
      toWrite = 5;
    } else if (aValue < 1L << 48) {
      toWrite = 6;
    } else if (aValue < 1L << 56) {
      toWrite = 7;
    } else {
      toWrite = 8;
    }

    if (toWrite == 8)
    {
      throw new IOException(String.format("Value %d (%08x) uses too much bits for BLL format!", aValue, aValue));
    }
    // byte count as bit triplet, followed by the bytes
    writeBits(toWrite, 3);
    for (int i = 0; i < toWrite; i++)
    {
      writeRawChar((int) (aValue >>> (8 * i)));
    }
  }

  @Override
  public void writeRawLongLong( long aValue) throws IOException
  {
    writeRawLong((int)(aValue & 0xFFFFFFFFL));
    // The arithmetic shift is fine here because the int cast keeps only the upper 32 bits.
    writeRawLong((int)(aValue >> 32));
  }

  @Override
  public void writeBitDouble( double aValue) throws IOException
  {
    if (aValue == 0.0)
    {
      writeBits(2, 2);  // code 10
    }
    else if (aValue == 1.0)
    {
      writeBits(1, 2);  // code 01
    }
    else
    {
      writeBits(0, 2);  // code 00
      writeRawDouble(aValue);
    }
  }

  @Override
  public void writeRawDouble( double aValue) throws IOException
  {
    writeRawLongLong(Double.doubleToRawLongBits(aValue));
  }

  @Override
  public void writeModularChars( int aValue, boolean isSigned) throws IOException
  {
    // R13/R14 implementation
    if (isSigned)
    {
      boolean negative;
      if (aValue < 0)
      {
        negative = true;
        // The sign goes in a flag bit and the magnitude is written; Integer.MIN_VALUE stays
        // negative after negation.
        aValue = -aValue;
      }
      else
      {
        negative = false;
      }
      int value = aValue;
      // Continuation bytes carry 7 bits and a set top bit. The final byte holds 6 magnitude bits
      // and the sign at 0x40, which mirrors the reader.
      while ((value & ~0x3F) != 0)
      {
        writeBit(1);
        writeBits(value & 0x7F, 7);
        value >>>= 7;
      }
      writeBit(0);
      writeBool(negative);
      writeBits(value & 0x3F, 6);
    }
    else
    {
      int value = aValue;
      while ((value & ~0x7F) != 0)
      {
        writeBit(1);
        writeBits(value & 0x7F, 7);
        value >>>= 7;
      }
      // The final byte is written with its top bit clear, which ends the sequence. For example,
      // 129 gives 0x81 0x01.
      writeBits(value & 0x7F, 8);
    }
  }

  @Override
  public void writeModularShorts( long aValue) throws IOException
  {
    // Each short holds 15 bits and 0x8000 marks that more shorts follow. Zero gives a single
    // 0x0000 short.
    long mask15 = PositionableBitStream.bitmask(15);
    long val = aValue;
    while ((val & ~mask15) != 0)
    {
      long nextValue = 0x8000 | (val & mask15);
      writeRawShort((short)(nextValue & 0xFFFF));
      val >>>= 15;
    }
    writeRawShort((short)(val & mask15));
  }

  @Override
  public void writeBitExtrusion( @NotNull IVector3D aValue) throws IOException
  {
    writeBitCoord3D(aValue);
  }

  @Override
  public void writeBitThickness( double aThickness) throws IOException
  {
    writeBitDouble(aThickness);
  }

  @Override
  public void writeBitDoubleWithDefault( double aValue, double aDefaultValue) throws IOException
  {
    if (aValue == aDefaultValue)
    {
      writeBits(0, 2);  // code 00
    }
    else
    {
      final long d = Double.doubleToRawLongBits(aDefaultValue);
      final long a = Double.doubleToRawLongBits(aValue);
      // The raw double is compared with the default bit pattern. If the top 4 bytes match, only
      // the low 4 bytes are written; if only the top 2 match, 6 bytes are written; otherwise all
      // 8.
      if ((a & 0xFFFF_0000_0000_0000L) == (d & 0xFFFF_0000_0000_0000L))
      {
        // common upper bytes
        if ((a & 0xFFFF_FFFF_0000_0000L) == (d & 0xFFFF_FFFF_0000_0000L))
        {
          writeBits(1, 2);  // code 01, 4 common bytes
        }
        else
        {
          writeBits(2, 2);  // code 10, 2 common bytes
          writeBits((int)((a >> 32) & 0xFF), 8);
          writeBits((int)((a >> 40) & 0xFF), 8);
        }
        writeBits((int)(a & 0xFF), 8);
        writeBits((int)((a >> 8) & 0xFF), 8);
        writeBits((int)((a >> 16) & 0xFF), 8);
        writeBits((int)((a >> 24) & 0xFF), 8);
      }
      else
      {
        writeBits(3, 2);
        writeRawDouble(aValue);
      }
    }
  }

  @Override
  public void writeSentinel( @NotNull Sentinel aSentinel) throws IOException
  {
    adjustToByteBorder();
    writeBytes(aSentinel.getBytes());
  }

  @Override
  public void writeObjectType( short aValue) throws IOException
  {
    writeBitShort(aValue);
  }

  @Override
  public void writeCmColor( @NotNull AcColor aColor) throws IOException
  {
    writeBitShort(aColor.getBestMatchingColorIndex());
  }

  @Override
  public void writeTrueColor( @NotNull AcColor aColor) throws IOException
  {
    // Flag byte 3 matches the reader, which expects a name whenever either of the low two bits is
    // set.
    writeBitShort((short)0); // RGB flags, 0 by default
    writeBitLong(aColor.getShortcut());
    String name = aColor.getColorName();
    if (name == null)
    {
      writeRawChar(0);
    }
    else
    {
      writeRawChar(3);
      writeVariableText(name);
    }
  }

  @Override
  public void writeEntityColor( @NotNull AcColor aColor) throws IOException
  {
    // we ignore RGB color
    writeCmColor(aColor);
  }

  @Override
  public void setTextMapper( @NotNull Unicode.UnicodeMapper aTextMapper)
  {
    textMapper = aTextMapper;
  }

  @NotNull
  @Override
  public Unicode.UnicodeMapper getTextMapper()
  {
    return textMapper;
  }

  @Override
  public void writeText( @NotNull String aText) throws IOException
  {
    byte[] bytes = textMapper.unicodeToBytes(aText);
    // The length is written as a bit short, and the reader turns negative values back into 0 to
    // 65535.
    if (bytes.length > 65535)
    {
      throw new IOException(String.format("Text too large: %d bytes!", bytes.length));
    }
    writeBitShort((short)bytes.length);
    writeBytes(bytes);
  }

  @Override
  public void writeUnicodeText( @NotNull String aText) throws IOException
  {
    int count = aText.length();
    if (count > 65535)
    {
      throw new IOException(String.format("Text too large: %d characters!", count));
    }
    writeBitShort((short)count);
    for (int i = 0; i < count; i++)
    {
      writeRawShort((short)aText.charAt(i));
    }
  }

  @Override
  public void writeVariableText( @NotNull String aText) throws IOException
  {
    writeText(aText);
  }

  @Override
  public void writeHandle( @NotNull DwgHandle aHandle, long aHandleOffset) throws IOException
  {
    // ownership code ("R13/R14 handle ownership modes")
    int code;
    // value to be written
    long numberValue;

    AcHandle.Ownership ownership = aHandle.getOwnership();
    if (ownership == AcHandle.Ownership.SoftPointerReference)
    {
      // this is the R13/R14 exception: SPR is written through the whole gamut of codes
      if (aHandleOffset == 0)
      {
        // we don't have a reference handle
        numberValue = aHandle.getValue();
        code = 0x00;  // simply write it
      }
      else
      {
        // now find the simplest code
        long value = aHandle.getValue();
        if (value == aHandleOffset + 1)
        {
          code = 0x06;  // "+1"
          numberValue = 0;
        }
        else if (value == aHandleOffset - 1)
        {
          code = 0x08;  // "-1"
          numberValue = 0;
        }
        else
        {
          long diff = Math.abs(value - aHandleOffset);
          // A relative offset is used only when it is smaller than the absolute value, and so
          // needs no more bytes.
          if (diff < value)
          {
            numberValue = diff;
            code = value > aHandleOffset ? 0x0A : 0x0C;  // "+ offset" or "- offset"
          }
          else
          {
            code = 0x04; // "SPR"
            numberValue = value;
          }
        }
      }
    } else
    {
      numberValue = aHandle.getValue();
      switch (ownership)
      {
        case SoftOwnershipReference:
          code = 0x02; // "SOR"
          break;
        case HardOwnershipReference:
          code = 0x03; // "HOR"
          break;
        case HardPointerReference:
          code = 0x05; // "HPR"
          break;
        default:
          throw new IOException(String.format("Unexpected handle ownership %s!", ownership));
      }
    }

    // first write ownership code
    writeBits(code, 4);
    // then the size of the number
    int size = 8;
    // The size is the number of significant bytes, and the bytes are then written big-endian. Zero
    // gives size 0 with no bytes.
    while (size > 0 && (numberValue & (0xFFL << ((size-1)*8))) == 0)
    {
      size--;
    }
    writeBits(size, 4);
    // then the number
    while (--size >= 0)
    {
      writeRawChar((int) ((numberValue >> (size*8)) & 0xFF));
    }
  }

  @NotNull
  @Override
  public DwgBitStreamReader createReader() throws IOException
  {
    final DwgBitStreamReader result = new DwgBitStreamReaderR13(new ByteArrayPositionableInputStream(getArray()), 0);
    // The copied array holds bytes from position 0, so the reader starts at the writer's start
    // position.
    result.setPosition(startPosition);
    return result;
  }
}
