package unnamed;

class SubshellNextSetter implements ReferenceListener {

  final ExtraData next;

  SubshellNextSetter(ExtraData next) {
    this.next = next;
  }

  @Override
  public void onResolved(SatEntity entity) {
    // Sets nextSubshell once it is read; it must be an ExtraData.
    next.nextSubshell = (ExtraData) entity;
  }

}
