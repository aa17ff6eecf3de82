/*
 * Opcode 5 saves the current location for a later opcode 6 when consumeHidden() allows it, and
 * consumes one byte.
 */
package unnamed;

final class PushLocationCommand  extends OpcodeHandler {
  PushLocationCommand(int code, String description) {
    super(code, description);
  }

  @Override
  public int apply(final PathPainter context, final byte[] data, final int index) {
    // store the current location!
    if (context.consumeHidden()) {
      context.push();
    }
    return 1;
  }
}
