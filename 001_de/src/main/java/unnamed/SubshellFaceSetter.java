package unnamed;

class SubshellFaceSetter implements ReferenceListener {

  final Subshell primitive;

  SubshellFaceSetter(Subshell primitive) {
    this.primitive = primitive;
  }

  @Override
  public void onResolved(SatEntity entity) {
    // Sets subshellPrimitive once it is read; it must be a Face.
    primitive.subshellPrimitive = (Face) entity;
  }

}
