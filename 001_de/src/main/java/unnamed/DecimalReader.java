/*
 * Reads a 16-byte decimal: 2 reserved bytes, a scale byte, a sign byte, then the magnitude as a
 * 32-bit high part and a 64-bit low part, returned as a BigDecimal.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;

/**
 * Decimal: 16 bytes holding scale, sign and a 96 bit magnitude.
 */
final class DecimalReader implements ItemReader<Object, ByteBuffer, StringDecoder> {

  @Override
  public Object apply(final ByteBuffer sbb, final StringDecoder stringDecoder) {
    /*2 bytes reserved*/
    CompoundUtils.skipBytes(sbb, 2);
    final byte scale = sbb.get();
    final boolean negative = (sbb.get() != 0);
    final int high32 = sbb.getInt();
    final long low64 = sbb.getLong();

    // BigInteger wants a big-endian magnitude, so the high 32 bits come first and the low 64 bits
    // follow, most significant byte first.
    final byte[] buf = new byte[12];
    buf[0] = (byte) (high32 >> 24);
    buf[1] = (byte) (high32 >> 16);
    buf[2] = (byte) (high32 >> 8);
    buf[3] = (byte) (high32);
    buf[4] = (byte) (low64 >> 56);
    buf[5] = (byte) (low64 >> 48);
    buf[6] = (byte) (low64 >> 40);
    buf[7] = (byte) (low64 >> 32);
    buf[8] = (byte) (low64 >> 24);
    buf[9] = (byte) (low64 >> 16);
    buf[10] = (byte) (low64 >> 8);
    buf[11] = (byte) (low64);
    final BigInteger bi = new BigInteger(negative ? -1 : 1, buf);
    // The scale byte is signed; for example, a magnitude of 12345 with scale 2 gives 123.45.
    return new BigDecimal(bi, scale);
  }
}
