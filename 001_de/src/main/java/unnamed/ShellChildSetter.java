package unnamed;

class ShellChildSetter implements ReferenceListener {

  final Shell shell;

  ShellChildSetter(Shell shell) {
    this.shell = shell;
  }

  @Override
  public void onReference(Entity2 entity) {
    shell.firstSubshell = (ExtraData) entity;
  }

}
