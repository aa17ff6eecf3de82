/*
 * Opcode 4: multiplies the painter's scale by the next byte when consumeHidden() allows it, and
 * consumes two bytes.
 */
package unnamed;

final class MultiplyScaleCommand  extends OpcodeHandler {
  MultiplyScaleCommand(int code, String description) {
    super(code, description);
  }

  @Override
  public int apply(final PathPainter context, final byte[] data, final int index) {
    // increase the drawing scales!
    if (context.consumeHidden()) {
      context.scaleUp(data[index + 1]);
    }
    return 2;
  }
}
