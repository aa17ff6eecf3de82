/*
 * Assigns the received dimension style straight to the leader's field.
 */
package de.torrino.ac.database;

class DimStyleSharedListener implements ObjectReceiver<DimStyle> {
  final Leader leader;

  DimStyleSharedListener(Leader leader) {
    this.leader = leader;
  }

  @Override
  public void receive(DimStyle style) {
    leader.dimStyle = style;
  }
}
