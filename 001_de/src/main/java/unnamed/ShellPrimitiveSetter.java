package unnamed;

class ShellPrimitiveSetter implements ReferenceListener {

  final Shell shell;

  ShellPrimitiveSetter(Shell shell) {
    this.shell = shell;
  }

  @Override
  public void onResolved(SatEntity entity) {
    shell.patchPrimitive = (Lump) entity;
  }

}
