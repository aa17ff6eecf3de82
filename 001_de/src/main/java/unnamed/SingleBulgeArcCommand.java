/*
 * Opcode 12 draws one bulge arc from signed dx and dy and a bulge byte divided by 127, so 127
 * gives 1.0 and -127 gives -1.0; it consumes four bytes.
 */
package unnamed;

final class SingleBulgeArcCommand  extends OpcodeHandler {

  SingleBulgeArcCommand(int code, String description) {
    super(code, description);
  }

  @Override
  public int apply(final PathPainter context, final byte[] data, final int index) {
    if (context.consumeHidden()) {
      context.bulgeTo(data[index + 1], data[index + 2], data[index + 3] / 127.0);
    }
    return 4;
  }
}
