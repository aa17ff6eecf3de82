package unnamed;

import java.io.IOError;
import java.io.IOException;
import java.nio.ByteBuffer;

/*
 * Dimensions of a multidimensional array: the number of dimensions (1 to 31)
 * followed by the size of each dimension, all as int32.
 */
final class ArrayDimensions {

  /**
   * The size of each dimension.
   */
  private final int[] sizes;

  /**
   * Reads the dimension count, then one int32 size for each dimension. A count outside 1 to 31
   * throws IOError.
   */
  ArrayDimensions(final ByteBuffer sbb) {
    final int dimCount = sbb.getInt();
    if ((dimCount < 1) || (dimCount > 31)) {
      throw new IOError(new IOException("Unsupported multidimensional array size"));
    }
    sizes = new int[dimCount];
    for (int i = 0; i < dimCount; ++i) {
      sizes[i] = sbb.getInt();
    }
  }

  public int elementCount() {
    // The product of all sizes. It overflows silently for large shapes; for example 3 x 4 gives
    // 12.
    int rv = 1;
    for (int sz : sizes) {
      rv *= sz;
    }
    return rv;
  }
}
