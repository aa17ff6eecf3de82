package unnamed;

class SubshellPatchSetter implements ReferenceListener {

  final Subshell primitive;

  SubshellPatchSetter(Subshell primitive) {
    this.primitive = primitive;
  }

  @Override
  public void onResolved(SatEntity entity) {
    // Sets subshellPrimitive once it is read; it must be a Face.
    primitive.subshellPrimitive = (Face) entity;
  }

}
