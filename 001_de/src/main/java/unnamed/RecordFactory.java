/*
 * Adapts the VariantValue constructor to ItemReader, so that CompoundUtils.readSectionArray can
 * build one value per array element.
 */
package unnamed;

import de.torrino.util.debug.Debug;

import java.io.IOError;
import java.io.IOException;
import java.nio.ByteBuffer;

final class RecordFactory implements ItemReader<VariantValue, ByteBuffer, StringDecoder> {

  @Override
  public VariantValue apply(ByteBuffer bb, StringDecoder decoder) {
    try {
      return new VariantValue(bb, decoder);
    } catch (IOException e) {
      // The IOException goes to Debug.d and is rethrown inside the unchecked IOError, which ends
      // the whole array read.
      Debug.d(e);
      throw new IOError(e);
    }
  }

}
