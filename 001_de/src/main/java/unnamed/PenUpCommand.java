/*
 * Opcode 2 switches arc mode off, the pen-up state, when consumeHidden() allows it, and consumes
 * one byte.
 */
package unnamed;

final class PenUpCommand  extends OpcodeHandler {

  PenUpCommand(int code, String description) {
    super(code, description);
  }

  @Override
  public int apply(final PathPainter context, final byte[] data, final int index) {
    // stop drawing the curve!
    if (context.consumeHidden()) {
      context.setArcMode(false);
    }
    return 1;
  }
}
