package unnamed;

class ShellPatchSetter implements ReferenceListener {

  final Shell shell;

  ShellPatchSetter(Shell shell) {
    this.shell = shell;
  }

  @Override
  public void onResolved(SatEntity entity) {
    shell.secondSubshell = (Face) entity;
  }

}
