/*
 * Reads a block whose int32 size counts its own eight-byte header (size and tag), copies the rest
 * as payload and then skips to a four-byte boundary.
 */
package unnamed;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * A block of data with a leading size and tag, followed by padding.
 */
public class PaddedBlock {

  static final PaddedBlock[] EMPTY = new PaddedBlock[0];

  private final int tag;
  private final byte[] data;

  PaddedBlock(final ByteBuffer sbb) {
    final int dataSize = sbb.getInt();
    tag = sbb.getInt();
    // Any size below 8 gives an empty payload and skips no padding.
    if (dataSize < 8) {
      data = EmptyArrays.EMPTY_BYTES;
    } else {
      if (dataSize - 8 > sbb.remaining()) {
        throw new BufferUnderflowException();
      }
      data = new byte[dataSize - 8];
      sbb.get(data);
      // For example, a size of 13 reads 5 payload bytes, and since 13 % 4 is 1, it skips 3 more
      // bytes.
      final int padding = dataSize % 4;
      if (padding != 0) {
        CompoundUtils.skipBytes(sbb, (4 - padding));
      }
    }
  }
}
