/*
 * Decodes the format's bit-packed primitives from one shared BitStream: raw little-endian integers
 * and doubles, and compact values whose 2-bit prefix selects a constant, a short form or a full
 * raw value. Subclasses supply the remaining ObjectReader methods. Every read advances the same
 * stream, so calls must follow the field order of the data exactly.
 */
package de.torrino.ac.io.dwg;

import de.torrino.autocad.CadRuntimeException;
import de.torrino.ac.AcRuntimeException;

import unnamed.Vec3;
import unnamed.Vector3DMutable;

/**
 * Common ancestor of readers reading from low-level byte streams.
 */
abstract class BaseReader implements ObjectReader
{
  protected final BitStream stream;

  protected BaseReader(BitStream stream)
  {
    this.stream = stream;
  }

  /**
   * Returns the current stream position without consuming any bits.
   */
  public BitPosition readHandleRef()
  {
    return stream.getPosition();
  }

  public char readRawChar()
  {
    return (char) stream.readBits(8);
  }

  @Override
  public short readBitShort()
  {
    // The 2-bit prefix selects the encoding: 0 reads a full little-endian 16-bit value, 1 reads
    // one unsigned byte (0..255), and 2 and 3 give the constants 0 and 256 with no further bits.
    switch (stream.readBits(2))
    {
      case 0:
        return readRawShort();
      case 1:
        return (short) readRawChar();
      case 2:
        return 0;
      case 3:
        return 256;
      default:
        throw new CadRuntimeException("Can't reach here!");
    }
  }

  public short readRawShort()
  {
    // The first byte is the low one, so bytes 0x34 then 0x12 give 0x1234.
    final int low = stream.readBits(8);
    return (short) (stream.readBits(8) << 8 | low);
  }

  public int readRawLong()
  {
    final int b0 = stream.readBits(8);
    final int b1 = stream.readBits(8);
    final int b2 = stream.readBits(8);
    // Bytes arrive least significant first: 0x78, 0x56, 0x34, 0x12 yield 0x12345678.
    return stream.readBits(8) << 24 | b2 << 16 | b1 << 8 | b0;
  }

  @Override
  public int readBitLong()
  {
    // Uses the same prefix scheme as readBitShort, except that 1 reads one byte widened to 0..255
    // and 3 is rejected as invalid.
    switch (stream.readBits(2))
    {
      case 0:
        return readRawLong();
      case 1:
        return (short) readRawChar();
      case 2:
        return 0;
      case 3:
        throw new AcRuntimeException("de.torrino.dwg.BitReader.err!InvalidValue", 3);
      default:
        throw new CadRuntimeException("Can't reach here!");
    }
  }

  @Override
  public double readBitDouble()
  {
    // Prefix 0 reads eight raw bytes, 1 and 2 give 1.0 and 0.0 with no further bits, and 3 is
    // rejected.
    switch (stream.readBits(2))
    {
      case 0:
        return readRawDouble();
      case 1:
        return 1;
      case 2:
        return 0;
      case 3:
        throw new AcRuntimeException("de.torrino.dwg.BitReader.err!InvalidValue", 3);
      default:
        throw new CadRuntimeException("Can't reach here!");
    }
  }

  public long readRawLongLong()
  {
    long l = readRawLong();
    // The first 32-bit word is the low half. Masking it with 0xFFFFFFFF stops a negative word from
    // sign-extending into the high half.
    return ((long) readRawLong()) << 32 | (l & 0xFFFFFFFFL);
  }

  @Override
  public double readRawDouble()
  {
    return Double.longBitsToDouble(readRawLongLong());
  }

  @Override
  public Vec3 readVector3D()
  {
    // The components are read in x, y, z order because Java evaluates constructor arguments left
    // to right.
    return new Vector3DMutable(readBitDouble(), readBitDouble(), readBitDouble());
  }

  @Override
  public double readDoubleWithDefault(final double defaultValue)
  {
    int c;
    long m;
    // Prefix 0 returns the default with no bits read and 3 reads a full raw double. Prefixes 1 and
    // 2 patch the default's bit pattern, replacing its low 4 or low 6 bytes.
    switch (stream.readBits(2))
    {
      case 0:
        return defaultValue;
      case 1:
        c = 4;
        m = 0xFFFFFFFF00000000L;
        break;
      case 2:
        c = 6;
        m = 0xFFFF000000000000L;
        break;
      case 3:
        return readRawDouble();
      default:
        throw new CadRuntimeException("Can't reach here!");
    }

    // keep the upper bytes of the default value, replace the lower ones by the read bytes
    long l = Double.doubleToLongBits(defaultValue) & m;
    // With six bytes, the first two read land in bits 32..47, above the four that follow. For
    // example, default 1.0 (0x3FF0000000000000) with prefix 1 and bytes 01 00 00 00 gives
    // 0x3FF0000000000001.
    if (c > 4)
    {
      l |= ((long) stream.readBits(8)) << 32;
      l |= ((long) stream.readBits(8)) << 40;
    }
    long i = stream.readBits(8);
    i |= ((long) stream.readBits(8)) << 8;
    i |= ((long) stream.readBits(8)) << 16;
    i |= ((long) stream.readBits(8)) << 24;
    l |= i;
    return Double.longBitsToDouble(l);
  }
}
