package unnamed;

class SubshellNextSetter implements ReferenceListener {

  final Subshell subshell;

  SubshellNextSetter(Subshell next) {
    this.subshell = next;
  }

  @Override
  public void onResolved(SatEntity entity) {
    // Sets nextSubshell once it is read; it must be a Subshell.
    subshell.nextSubshell = (Subshell) entity;
  }

}
