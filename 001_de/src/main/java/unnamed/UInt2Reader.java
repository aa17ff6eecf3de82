/*
 * Reads 16 bits as unsigned, so 0xFFFF becomes 65535, skips two padding bytes and returns the
 * value as a boxed Integer.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * UInt2 (UInt16).
 */
final class UInt2Reader implements ItemReader<Object, ByteBuffer, StringDecoder> {

  @Override
  public Object apply(final ByteBuffer sbb, final StringDecoder stringDecoder) {
    final int rv = 0x0000ffff & sbb.getShort();
    CompoundUtils.skipBytes(sbb, 2);
    return rv;
  }
}
