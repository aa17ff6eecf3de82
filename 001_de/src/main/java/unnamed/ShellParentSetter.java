package unnamed;

class ShellParentSetter implements ReferenceListener {

  final Shell shell;

  ShellParentSetter(Shell shell) {
    this.shell = shell;
  }

  @Override
  public void onResolved(SatEntity entity) {
    shell.parentShell = (Shell) entity;
  }

}
