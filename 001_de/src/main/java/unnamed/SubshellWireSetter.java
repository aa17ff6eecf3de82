package unnamed;

class SubshellWireSetter implements ReferenceListener {

  final Subshell extraVertex;

  SubshellWireSetter(Subshell extraVertex) {
    this.extraVertex = extraVertex;
  }

  @Override
  public void onResolved(SatEntity entity) {
    // Sets extraVertex once it is read; it must be a WireShape.
    extraVertex.extraVertex = (WireShape) entity;
  }

}
