/*
 * Reads elementCount() single bytes from the buffer, then skips padding so the bytes consumed add
 * up to a multiple of 4.
 */
package unnamed;

import java.nio.ByteBuffer;

public class ByteArray extends TypedArray {
  @SuppressWarnings("FieldCanBeLocal")
  private final byte[] bytes;

  public ByteArray(VariantType type, ByteBuffer b) {
    super(type, b);
    int itemCount = elementCount();
    bytes = new byte[itemCount];
    for (int i = 0; i < itemCount; i++) {
      bytes[i] = b.get();
    }
    // For 5 items rem is 1, so 3 bytes are skipped; a multiple of 4 skips nothing.
    int rem = itemCount % 4;
    if (rem != 0) {
      CompoundUtils.skipBytes(b, 4 - rem);
    }
  }
}
