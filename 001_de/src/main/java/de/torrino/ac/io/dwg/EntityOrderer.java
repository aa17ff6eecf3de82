/*
 * Contract for collecting entities, singly or with a handle range, plus ordering hints, and then
 * connecting them all in process.
 */
package de.torrino.ac.io.dwg;

import java.util.Collection;

import unnamed.PropertySink;

interface EntityOrderer
{
  void process();

  void addRanged(PropertySink firstEntity, long firstHandle, long lastHandle);

  void add(PropertySink entity);

  void setRange(HandleRef first, HandleRef last);

  void setSequence(Collection<HandleRef> order);
}
