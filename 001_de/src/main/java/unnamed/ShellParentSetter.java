package unnamed;

class ShellParentSetter implements ReferenceListener {

  final Shell shell;

  ShellParentSetter(Shell shell) {
    this.shell = shell;
  }

  @Override
  public void onResolved(Entity2 entity) {
    shell.parentShell = (Shell) entity;
  }

}
