/*
 * Reference listener that stores a resolved entity as the lump's nextLump; it must be a Lump.
 */
package unnamed;

class PrimitiveLinkSetter implements ReferenceListener {

  final Lump parent;

  PrimitiveLinkSetter(Lump parent) {
    this.parent = parent;
  }

  @Override
  public void onResolved(SatEntity entity) {
    parent.nextLump = (Lump) entity;
  }

}
