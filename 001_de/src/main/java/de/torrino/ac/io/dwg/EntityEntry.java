/*
 * Pairs an entity with an optional first and last handle, both null for single entities, and
 * orders entries by the entity's long value.
 */
package de.torrino.ac.io.dwg;

import unnamed.PropertySink;

class EntityEntry implements Comparable
{
  public final PropertySink sink;
  public final Long      start;
  public final Long      end;

  public EntityEntry(PropertySink sink, long start, long end)
  {
    this.sink = sink;
    this.start = start;
    this.end = end;
  }

  public EntityEntry(PropertySink sink)
  {
    this.sink = sink;
    start = end = null;
  }

  public int compareByHandle(EntityEntry o)
  {
    return Long.compare(sink.getLongValue(), o.sink.getLongValue());
  }

  @Override
  public int compareTo(Object o)
  {
    // Comparing against anything other than an EntityEntry throws ClassCastException from the
    // cast.
    return compareByHandle((EntityEntry) o);
  }
}
