/*
 * Opcode 8 draws a line by the signed byte offsets dx and dy, where 0xFF means -1, and consumes
 * three bytes.
 */
package unnamed;

final class SingleRelativeMoveCommand  extends OpcodeHandler {
  SingleRelativeMoveCommand(int code, String description) {
    super(code, description);
  }

  @Override
  public int apply(final PathPainter context, final byte[] data, final int index) {
    // draw a basic line (if doing pen-down)!
    if (context.consumeHidden()) {
      context.lineTo(data[index + 1], data[index + 2]);
    }
    return 3;
  }
}
