package unnamed;

class SubshellPrevSetter implements ReferenceListener {

  final ExtraData child;

  SubshellPrevSetter(ExtraData child) {
    this.child = child;
  }

  @Override
  public void onResolved(SatEntity entity) {
    // Sets childSubshell once it is read; it must be an ExtraData.
    child.childSubshell = (ExtraData) entity;
  }

}
