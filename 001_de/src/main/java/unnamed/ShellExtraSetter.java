package unnamed;

class ShellExtraSetter implements ReferenceListener {

  final Shell shell;

  ShellExtraSetter(Shell shell) {
    this.shell = shell;
  }

  @Override
  public void onResolved(Entity2 entity) {
    shell.extraVertex = (WireShape) entity;
  }

}
