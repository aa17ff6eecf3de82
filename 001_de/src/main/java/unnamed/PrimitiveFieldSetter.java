/*
 * Reference listener that stores a resolved entity as the lump's shell; it must be a Shell.
 */
package unnamed;

class PrimitiveFieldSetter implements ReferenceListener {

  final Lump shell;

  PrimitiveFieldSetter(Lump lump) {
    shell = lump;
  }

  @Override
  public void onResolved(SatEntity entity) {
    shell.shell = (Shell) entity;
  }

}
