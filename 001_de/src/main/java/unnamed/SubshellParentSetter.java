package unnamed;

class SubshellParentSetter implements ReferenceListener {

  final ExtraData previous;

  SubshellParentSetter(ExtraData previous) {
    this.previous = previous;
  }

  @Override
  public void onResolved(SatEntity entity) {
    // Sets previousSubshell once it is read; it must be an ExtraData.
    previous.previousSubshell = (ExtraData) entity;
  }

}
