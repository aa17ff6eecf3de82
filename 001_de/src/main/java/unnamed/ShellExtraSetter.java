package unnamed;

class ShellExtraSetter implements ReferenceListener {

  final Shell shell;

  ShellExtraSetter(Shell shell) {
    this.shell = shell;
  }

  @Override
  public void onResolved(SatEntity entity) {
    shell.extraVertex = (WireShape) entity;
  }

}
