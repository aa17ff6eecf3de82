/*
 * Opcode 11 draws an arc that may start and end between octant boundaries; it uses six bytes:
 * start and end offsets, a two-byte radius and an octant byte.
 */
package unnamed;

final class FractionalArcCommand extends OpcodeHandler {

  FractionalArcCommand(int code, String description) {
    super(code, description);
  }

  @Override
  public int apply(final PathPainter context, final byte[] data, final int index) {
    if (context.consumeHidden()) {
      // Offsets are in 256ths of 45 degrees, so byte 128 gives 22.5 degrees.
      double starto = 45.0 / 256.0 * ByteUtils.toUnsignedInt(data[index + 1]);
      double endo = 45.0 / 256.0 * ByteUtils.toUnsignedInt(data[index + 2]);
      // The radius is high byte first, so the bytes 0x01 0x02 give 258.
      int radius = ByteUtils.toUnsignedInt(data[index + 4]) | (ByteUtils.toUnsignedInt(data[index + 3]) << 8);
      int start = ((data[index + 5] >> 4) & 7);
      boolean pos = data[index + 5] >=0 ;
      // Bits 4-6 give the start octant and bits 0-2 the octant count; the sign bit makes both the
      // count and the sweep negative.
      int end = pos ?  (data[index + 5] & 7) : (-(data[index + 5] & 7));
      double startAngle;
      double endAngle;
      if (pos) {
        startAngle = (start * 45.0 + starto);
        if (endo != 0) {
          endAngle = (((end - 1) * 45.0) - starto + endo);
        } else {
          endAngle = (end * 45.0 - starto);
        }
        if (endAngle < 0.0) {
          endAngle += 360.0;
        }
      } else {
        startAngle = (start * 45.0 - starto);
        if (endo != 0) {
          endAngle = ((end + 1) * 45.0 + starto - endo);
        } else {
          endAngle = (end * 45.0 + starto);
        }
        if (endAngle > 0.0) {
          endAngle -= 360.0;
        }
      }
      // A zero sweep draws nothing.
      if (endAngle != 0) {
        context.arcTo(radius, startAngle, endAngle);
      }
    }
    return 6;
  }
}
