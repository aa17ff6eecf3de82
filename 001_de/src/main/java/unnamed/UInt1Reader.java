/*
 * Reads a byte as unsigned, so 0xFF becomes 255 rather than -1, skips three padding bytes and
 * returns the value as a boxed Short.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * UInt1 (UInt8).
 */
final class UInt1Reader implements ItemReader<Object, ByteBuffer, StringDecoder> {

  @Override
  public Object apply(final ByteBuffer sbb, final StringDecoder stringDecoder) {
    final short rv = (short) (0x00ff & sbb.get());
    CompoundUtils.skipBytes(sbb, 3);
    return rv;
  }
}
