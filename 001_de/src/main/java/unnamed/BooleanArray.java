/*
 * Reads elementCount() booleans from the buffer, each stored as a 2-byte short where any nonzero
 * value is true.
 */
package unnamed;

import java.nio.ByteBuffer;

public class BooleanArray extends TypedArray {
  @SuppressWarnings("FieldCanBeLocal")
  private final boolean[] values;

  public BooleanArray(VariantType type, ByteBuffer b) {
    super(type, b);
    int itemCount = elementCount();
    values = new boolean[itemCount];
    for (int i = 0; i < itemCount; i++) {
      values[i] = b.getShort() != 0;
    }
    // An odd count ends 2 bytes off a 4-byte boundary; for example, 3 items take 6 bytes, so 2
    // more are skipped.
    if (itemCount % 2 != 0) {
      CompoundUtils.skipBytes(b, 2);
    }
  }
}
