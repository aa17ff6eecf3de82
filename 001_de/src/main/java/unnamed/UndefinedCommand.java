/*
 * Opcode 15 has no defined meaning; reaching it aborts interpretation with a RuntimeException, so
 * no byte count is ever returned.
 */
package unnamed;

final class UndefinedCommand  extends OpcodeHandler {
  UndefinedCommand(int code, String description) {
    super(code, description);
  }

  @Override
  public int apply(final PathPainter context, final byte[] data, final int index) {
    throw new RuntimeException("Undefined command code 15 in SHX shape!");
  }
}
