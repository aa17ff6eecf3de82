/*
 * Opcode 3: divides the painter's scale by the next byte when consumeHidden() allows it, and
 * consumes two bytes.
 */
package unnamed;

final class DivideScaleCommand  extends OpcodeHandler {

  DivideScaleCommand(int code, String description) {
    super(code, description);
  }

  @Override
  public int apply(final PathPainter context, final byte[] data, final int index) {
    // divide the drawing scales!
    if (context.consumeHidden()) {
      context.scaleDown(data[index + 1]);
    }
    return 2;
  }
}
