/*
 * Reads a clipboard format header, a device size, three ints, skips 12 bytes, reads one more int
 * and skips 4. When the size is nonzero it then parses a TargetDevice from the bytes that follow.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

public class TargetRecord {

  private final ClipboardFormatName header;
  private final int field2, field3, field4, field5;
  private final TargetDevice targetDevice;

  public TargetRecord(ByteBuffer bb) throws IOException {
    header = new ClipboardFormatName(bb, false);

    // Only zero versus nonzero matters; the size neither bounds nor skips the device bytes.
    int targetDeviceSize = bb.getInt();
    field2 = bb.getInt();
    field3 = bb.getInt();
    field4 = bb.getInt();
    bb.position(bb.position() + 12);
    field5 = bb.getInt();
    bb.position(bb.position() + 4);
    if (targetDeviceSize != 0) {
      targetDevice = new TargetDevice(bb);
    } else {
      targetDevice = null;
    }
  }

}
