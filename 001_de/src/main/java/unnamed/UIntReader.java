/*
 * Masks an int32 into a long without sign extension, so 0xFFFFFFFF reads as 4294967295.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * UInt (UInt32).
 */
final class UIntReader implements ItemReader<Object, ByteBuffer, StringDecoder> {

  @Override
  public Object apply(final ByteBuffer sbb, final StringDecoder stringDecoder) {
    return 0xffffffffL & sbb.getInt();
  }
}
