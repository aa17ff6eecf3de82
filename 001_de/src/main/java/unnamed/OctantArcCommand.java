/*
 * Opcode 10 draws an arc made of whole octants from a one-byte unsigned radius and an octant byte,
 * and consumes three bytes.
 */
package unnamed;

final class OctantArcCommand extends OpcodeHandler {

  OctantArcCommand(int code, String description) {
    super(code, description);
  }

  @Override
  public int apply(final PathPainter context, final byte[] data, final int index) {
    // draw an arc
    if (context.consumeHidden()) {
      int radius = ByteUtils.toUnsignedInt(data[index + 1]);
      final int start = (data[index + 2] >> 4) & 7;
      // Bits 4-6 give the start octant and bits 0-2 the count, negated when the sign bit is set,
      // so 0x23 starts at 90 degrees and sweeps 135.
      final int span = data[index + 2] < 0 ? (-(data[index + 2] & 7)) : (data[index + 2] & 7);
      // A count of zero means a full 360-degree circle.
      if (span == 0) {
        context.arcTo(radius, start * 45.0, 8 * 45.0);
      } else {
        context.arcTo(radius, start * 45.0, span * 45.0);
      }
    }
    return 3;
  }
}
