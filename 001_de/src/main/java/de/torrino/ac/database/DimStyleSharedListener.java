package de.torrino.ac.database;

class DimStyleSharedListener implements ObjectReceiver<DimStyle> {
  final MultiLeader leader;

  DimStyleSharedListener(MultiLeader leader) {
    this.leader = leader;
  }

  @Override
  public void receive(DimStyle style) {
    leader.dimStyle = style;
  }
}
