/*
 * Header variable pairing a normalized name with a group value, written as a group 9 name followed
 * by the value. Both write and collect go through getContent, so a subclass that overrides it
 * changes what is written and reported.
 */
package de.torrino.ac.database;

import java.util.Collection;

import unnamed.GroupSink;
import unnamed.GroupValue;

public class NamedEntry implements NodeCollector {
  private final String name;
  private final GroupValue content;
  
  public NamedEntry(String name, GroupValue destination) {
    // The name is stored as HeaderSection.id returns it, not as passed.
    this.name = HeaderSection.normalizeName(name);
    this.content = destination;
  }

  public void write(GroupSink v) {
    v.addString(9, name);
    getContent().writeTo(v);
  }

  public String getName() {
    return name;
  }

  public GroupValue getContent() {
    return content;
  }

  @Override
  public void collect(Collection<Node> collection) {
    collection.add(ValueEntry.createPlain(name, getContent().getValue()));
  }
}
