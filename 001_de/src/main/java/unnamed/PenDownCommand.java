/*
 * Opcode 1 switches the painter into arc mode, the pen-down state, when consumeHidden() allows it,
 * and consumes one byte.
 */
package unnamed;

final class PenDownCommand  extends OpcodeHandler {

  PenDownCommand(int code, String description) {
    super(code, description);
  }

  @Override
  public int apply(final PathPainter context, final byte[] data, final int index) {
    // start drawing the curve!
    if (context.consumeHidden()) {
      context.setArcMode(true);
    }
    return 1;
  }
}
