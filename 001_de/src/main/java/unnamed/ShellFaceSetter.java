/*
 * Reference listener that stores a resolved entity as the shell's firstFace; it must be a Face.
 */
package unnamed;

class ShellFaceSetter implements ReferenceListener {

  final Shell shell;

  ShellFaceSetter(Shell shell) {
    this.shell = shell;
  }

  @Override
  public void onResolved(SatEntity entity) {
    shell.firstFace = (Face) entity;
  }

}
