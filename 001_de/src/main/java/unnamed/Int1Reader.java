/*
 * Reads a signed byte, skips three padding bytes so the value fills a four-byte slot, and returns
 * a boxed Byte.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * Int1 (Int8).
 */
final class Int1Reader implements ItemReader<Object, ByteBuffer, StringDecoder> {

  @Override
  public Object apply(final ByteBuffer sbb, final StringDecoder stringDecoder) {
    final byte rv = sbb.get();
    CompoundUtils.skipBytes(sbb, 3);
    return rv;
  }
}
