/*
 * Reference listener that stores a resolved entity as the shell's nextShell; it must be a Shell.
 */
package unnamed;

class ShellNextSetter implements ReferenceListener {

  final Shell shell;

  ShellNextSetter(Shell shell) {
    this.shell = shell;
  }

  @Override
  public void onResolved(SatEntity entity) {
    shell.nextShell = (Shell) entity;
  }

}
