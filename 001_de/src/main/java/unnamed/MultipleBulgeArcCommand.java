/*
 * Opcode 13 reads dx, dy and bulge triples until a 0,0 pair and draws each triple as a bulge arc;
 * a single consumeHidden() check covers the whole list.
 */
package unnamed;

final class MultipleBulgeArcCommand  extends OpcodeHandler {

  MultipleBulgeArcCommand(int code, String description) {
    super(code, description);
  }

  @Override
  public int apply(final PathPainter context, final byte[] data, final int index) {
    int pos;
    boolean doit = context.consumeHidden();
    // draw a poly-bulgy line, terminated by 0,0
    for (pos = index + 1; data[pos] != 0 || data[pos + 1] != 0; pos += 3) {
      if (doit) {
        context.bulgeTo(data[pos], data[pos + 1], data[pos + 2] / 127.0);
      }
    }
    // Counts the opcode, all triples and the two terminator bytes: one triple gives 1 + 3 + 2 = 6.
    return pos - index + 2;
  }
}
