/*
 * Reads a nested VariantValue and rethrows its checked IOException wrapped in an unchecked
 * IOError, so it passes out of apply without a throws clause.
 */
package unnamed;

import java.io.IOError;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Variant.
 */
final class VariantReader implements ItemReader<Object, ByteBuffer, StringDecoder> {

  @Override
  public Object apply(final ByteBuffer sbb, final StringDecoder stringDecoder) {
    try {
      return new VariantValue(sbb, stringDecoder);
    } catch (IOException e) {
      throw new IOError(e);
    }
  }
}
