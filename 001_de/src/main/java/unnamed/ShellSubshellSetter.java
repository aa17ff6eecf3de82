/*
 * Reference listener that stores a resolved entity as the shell's firstSubshell; it must be a
 * Subshell.
 */
package unnamed;

class ShellSubshellSetter implements ReferenceListener {

  final Shell shell;

  ShellSubshellSetter(Shell shell) {
    this.shell = shell;
  }

  @Override
  public void onResolved(SatEntity entity) {
    shell.firstSubshell = (Subshell) entity;
  }

}
