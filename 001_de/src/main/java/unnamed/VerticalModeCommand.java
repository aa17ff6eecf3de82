package unnamed;

final class VerticalModeCommand  extends OpcodeHandler {

  VerticalModeCommand(int code, String description) {
    super(code, description);
  }

  @Override
  public int apply(final PathPainter context, final byte[] data, final int index) {
    // the next command is only processed in vertical mode
    context.hide();
    return 1;
  }
}
