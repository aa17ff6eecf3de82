package unnamed;

import java.nio.ByteBuffer;

/**
 * UInt8 (UInt64).
 */
final class UInt8Reader implements ItemReader<Object, ByteBuffer, StringDecoder> {

  @Override
  public Object apply(final ByteBuffer sbb, final StringDecoder stringDecoder) {
    // should this be big integer?
    return sbb.getLong();
  }
}
