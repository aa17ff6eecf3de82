/*
 * Opcode 6 restores the location saved by opcode 5 when consumeHidden() allows it, and consumes
 * one byte.
 */
package unnamed;

final class PopLocationCommand  extends OpcodeHandler {
  PopLocationCommand(int code, String description) {
    super(code, description);
  }

  @Override
  public int apply(final PathPainter context, final byte[] data, final int index) {
    // restore the stored location!
    if (context.consumeHidden()) {
      context.pop();
    }
    return 1;
  }
}
