/*
 * Opcode 9 draws line segments from signed dx, dy pairs until a 0,0 pair; a single consumeHidden()
 * check covers the whole list.
 */
package unnamed;

final class MultipleRelativeMoveCommand  extends OpcodeHandler {
  MultipleRelativeMoveCommand(int code, String description) {
    super(code, description);
  }

  @Override
  public int apply(final PathPainter context, final byte[] data, final int index) {
    // draw a poly-line, terminated by 0,0
    int pos;
    boolean doit = context.consumeHidden();
    for (pos = index + 1; data[pos] != 0 || data[pos + 1] != 0; pos += 2) {
      if (doit) {
        context.lineTo(data[pos], data[pos + 1]);
      }
    }
    // With two pairs, pos ends at index + 5, which gives 5 + 2 = 7 bytes including the terminator.
    return pos - index + 2;
  }
}
