/*
 * Reads a block made of a 16-byte UUID followed by a payload holding the remaining length - 16
 * bytes.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.UUID;

public class GuidBlock {
  private final UUID guid;
  private final byte[] payload;

  GuidBlock(ByteBuffer b, int length) {
    guid = CompoundUtils.readUuid(b);
    payload = new byte[length - 16];
    b.get(payload);
  }
}
