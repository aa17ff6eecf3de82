/*
 * Reads one int32 in the buffer's byte order and returns it as a boxed Integer, ignoring the
 * decoder.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * Int (Int32).
 */
final class IntReader implements ItemReader<Object, ByteBuffer, StringDecoder> {

  @Override
  public Object apply(final ByteBuffer sbb, final StringDecoder stringDecoder) {
    return sbb.getInt();
  }
}
