package unnamed;

class SubshellNextSetter implements ReferenceListener {

  final Subshell next;

  SubshellNextSetter(Subshell next) {
    this.next = next;
  }

  @Override
  public void onResolved(SatEntity entity) {
    // Sets nextSubshell once it is read; it must be an Subshell.
    next.nextSubshell = (Subshell) entity;
  }

}
