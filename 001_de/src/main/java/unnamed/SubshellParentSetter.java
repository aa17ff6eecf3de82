package unnamed;

class SubshellParentSetter implements ReferenceListener {

  final Subshell subshell;

  SubshellParentSetter(Subshell previous) {
    this.subshell = previous;
  }

  @Override
  public void onResolved(SatEntity entity) {
    // Sets previousSubshell once it is read; it must be a Subshell.
    subshell.parentSubshell = (Subshell) entity;
  }

}
