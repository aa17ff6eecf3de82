/*
 * Reads one 64-bit value in the buffer's byte order and returns it as a boxed Long, ignoring the
 * decoder.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * Int8 (Int64).
 */
final class Int8Reader implements ItemReader<Object, ByteBuffer, StringDecoder> {

  @Override
  public Object apply(final ByteBuffer sbb, final StringDecoder stringDecoder) {
    return sbb.getLong();
  }
}
