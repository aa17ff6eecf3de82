/*
 * Parses a block that starts with four unsigned 16-bit offsets, measured from the block's start,
 * then reads three NUL-terminated ISO 8859-1 strings and an optional DrawingProperties at those
 * offsets. A zero offset means the item is absent and gives null. The buffer is left just after
 * the last item read, not at a known block end.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class TargetDevice {

  private final String driver;
  private final String device;
  private final String port;
  private final DrawingProperties extDevMode;

  public TargetDevice(ByteBuffer bb) throws UnsupportedEncodingException {
    final int startPos = bb.position();
    int driverOffset = CompoundUtils.readUnsignedShort(bb);
    int deviceOffset = CompoundUtils.readUnsignedShort(bb);
    int portOffset = CompoundUtils.readUnsignedShort(bb);
    int extDevModeOffset = CompoundUtils.readUnsignedShort(bb);
    driver = readString(bb, startPos, driverOffset);
    device = readString(bb, startPos, deviceOffset);
    port = readString(bb, startPos, portOffset);
    if (extDevModeOffset != 0) {
      // Jumps back to an absolute position, so the order of the items in the block does not
      // matter.
      bb.position(startPos + extDevModeOffset);
      extDevMode = new DrawingProperties(bb);
    } else extDevMode = null;
  }

  /**
   * Scans to the NUL terminator, then rereads from the start; the returned string leaves the
   * trailing NUL char out.
   */
  private static String readString(ByteBuffer bb, int startPos, int offset) throws UnsupportedEncodingException {
    if (offset == 0) return null;

    bb.position(startPos + offset);
    // A missing NUL runs to the limit and throws BufferUnderflowException.
    while (bb.get() != 0) {
      // NOP
    }
    // The length includes the NUL: "abc" plus a NUL gives 4, and the last argument drops it to
    // return 3 chars.
    int length = bb.position() - startPos - offset;
    bb.position(startPos + offset);

    byte[] data = new byte[length];
    bb.get(data);
    return new String(data, 0, length - 1, "ISO8859-1");
  }

  @Override
  public String toString() {
    return String.format("TargetDevice{driver=%s, device=%s, port=%s, extDevMode=%s", driver, device, port, extDevMode);
  }
}
