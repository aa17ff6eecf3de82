/*
 * Reference listener that stores a resolved entity as the subshell's firstWire; the entity must be
 * a WireShape.
 */
package unnamed;

class SubshellWireSetter implements ReferenceListener {

  final Subshell subshell;

  SubshellWireSetter(Subshell extraVertex) {
    this.subshell = extraVertex;
  }

  @Override
  public void onResolved(SatEntity entity) {
    subshell.firstWire = (WireShape) entity;
  }

}
