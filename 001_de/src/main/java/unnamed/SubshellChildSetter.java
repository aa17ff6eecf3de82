package unnamed;

class SubshellChildSetter implements ReferenceListener {

  final Subshell subshell;

  SubshellChildSetter(Subshell child) {
    // Holds the subshell whose childSubshell is filled on resolution.
    this.subshell = child;
  }

  @Override
  public void onResolved(SatEntity entity) {
    // Sets childSubshell once it is read; it must be a Subshell.
    subshell.childSubshell = (Subshell) entity;
  }

}
