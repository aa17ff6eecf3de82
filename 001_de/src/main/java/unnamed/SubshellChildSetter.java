package unnamed;

class SubshellChildSetter implements ReferenceListener {

  final Subshell child;

  SubshellChildSetter(Subshell child) {
    this.child = child;
  }

  @Override
  public void onResolved(SatEntity entity) {
    // Sets childSubshell once it is read; it must be an Subshell.
    child.childSubshell = (Subshell) entity;
  }

}
