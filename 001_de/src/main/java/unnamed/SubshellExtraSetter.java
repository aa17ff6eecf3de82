package unnamed;

class SubshellExtraSetter implements ReferenceListener {

  final ExtraData extraVertex;

  SubshellExtraSetter(ExtraData extraVertex) {
    this.extraVertex = extraVertex;
  }

  @Override
  public void onResolved(SatEntity entity) {
    // Sets extraVertex once it is read; it must be a WireShape.
    extraVertex.extraVertex = (WireShape) entity;
  }

}
