/*
 * Keeps a leader's dimension style in step with a set of styles. When its own style is removed,
 * the leader's style becomes null. When its own style is replaced, the new one takes its place.
 */
package de.torrino.ac.database;

class DimStyleRemovalListener implements ObjectSetListener<DimStyle> {
  final Leader leader;

  DimStyleRemovalListener(Leader leader) {
    this.leader = leader;
  }

  @Override
  public void onAdded(ObjectSet<? extends DimStyle> event, DimStyle style) {}

  @Override
  public void onRemoved(ObjectSet<? extends DimStyle> event, DimStyle style) {
    // The test is by identity, so an equal but distinct style does not match.
    if (style==leader.dimStyle) leader.setDimStyle(null);
  }

  @Override
  public void onReplaced(ObjectSet<? extends DimStyle> event, DimStyle oldStyle, DimStyle newStyle) {
    if (oldStyle==leader.dimStyle) leader.setDimStyle(newStyle);
  }

  @Override
  public Object getKey() {
    return leader;
  }
}
