package unnamed;

class ShellChildSetter implements ReferenceListener {

  final Shell shell;

  ShellChildSetter(Shell shell) {
    this.shell = shell;
  }

  @Override
  public void onResolved(SatEntity entity) {
    shell.firstSubshell = (Subshell) entity;
  }

}
