/*
 * Reference listener that stores a resolved entity as the subshell's firstFace; the entity must be
 * a Face.
 */
package unnamed;

class SubshellFaceSetter implements ReferenceListener {

  final Subshell subshell;

  SubshellFaceSetter(Subshell primitive) {
    this.subshell = primitive;
  }

  @Override
  public void onResolved(SatEntity entity) {
    subshell.firstFace = (Face) entity;
  }

}
