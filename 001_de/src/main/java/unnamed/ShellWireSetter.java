/*
 * Reference listener that stores a resolved entity as the shell's firstWire; it must be a
 * WireShape.
 */
package unnamed;

class ShellWireSetter implements ReferenceListener {

  final Shell shell;

  ShellWireSetter(Shell shell) {
    this.shell = shell;
  }

  @Override
  public void onResolved(SatEntity entity) {
    shell.firstWire = (WireShape) entity;
  }

}
