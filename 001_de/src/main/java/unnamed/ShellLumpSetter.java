/*
 * Reference listener that stores a resolved entity as the shell's lump; it must be a Lump.
 */
package unnamed;

class ShellLumpSetter implements ReferenceListener {

  final Shell shell;

  ShellLumpSetter(Shell shell) {
    this.shell = shell;
  }

  @Override
  public void onResolved(SatEntity entity) {
    shell.lump = (Lump) entity;
  }

}
