package de.torrino.ac.database;

class DimStyleSharedListener implements Setter<DimStyle> {
  final MultiLeader leader;

  DimStyleSharedListener(MultiLeader leader) {
    this.leader = leader;
  }

  @Override
  public void accept(DimStyle style) {
    leader.dimStyle = style;
  }
}
