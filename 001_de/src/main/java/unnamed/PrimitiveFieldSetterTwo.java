/*
 * Reference listener that stores a resolved entity as the lump's body; it must be a Body.
 */
package unnamed;

class PrimitiveFieldSetterTwo implements ReferenceListener {

  final Lump owner;

  PrimitiveFieldSetterTwo(Lump lump) {
    owner = lump;
  }

  @Override
  public void onResolved(SatEntity entity) {
    owner.body = (Body) entity;
  }

}
