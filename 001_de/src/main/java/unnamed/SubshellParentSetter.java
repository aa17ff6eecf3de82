package unnamed;

class SubshellParentSetter implements ReferenceListener {

  final Subshell previous;

  SubshellParentSetter(Subshell previous) {
    this.previous = previous;
  }

  @Override
  public void onResolved(SatEntity entity) {
    // Sets previousSubshell once it is read; it must be an Subshell.
    previous.previousSubshell = (Subshell) entity;
  }

}
