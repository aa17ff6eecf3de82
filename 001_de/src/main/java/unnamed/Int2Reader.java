/*
 * Reads a signed 16-bit value, skips two padding bytes so it fills four bytes, and returns a boxed
 * Short.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * Int2 (Int16).
 */
final class Int2Reader implements ItemReader<Object, ByteBuffer, StringDecoder> {

  @Override
  public Object apply(final ByteBuffer sbb, final StringDecoder stringDecoder) {
    final short rv = sbb.getShort();
    CompoundUtils.skipBytes(sbb, 2);
    return rv;
  }
}
