/*
 * Header entry that holds two values and picks one by drawing version. It uses the alternate once
 * the version reaches the threshold and the plain value below it.
 */
package de.torrino.ac.database;

import de.torrino.autocad.DrawingVersion;

import unnamed.GroupSink;
import unnamed.GroupValue;

class ConditionalEntry extends NamedEntry {
  private final DrawingVersion version;
  private final GroupValue alternate;
  final HeaderSection owner;

  public ConditionalEntry(HeaderSection owner, String entryName, DrawingVersion threshold, GroupValue plain, GroupValue alt) {
    super(entryName, plain);
    this.owner = owner;
    version = threshold;
    alternate = alt;
  }

  @Override
  public void write(GroupSink v) {
    v.addString(9, getName());
    // Here the choice follows the sink's target version, not the owning section's version that
    // getContent uses, so the two can differ.
    if (v.getTarget().isAtLeast(version)) {
      alternate.writeTo(v);
    } else {
      super.getContent().writeTo(v);
    }
  }

  @Override
  public GroupValue getContent() {
    return owner.getVersion().isAtLeast(version) ? alternate : super.getContent();
  }
}
