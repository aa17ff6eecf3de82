/*
 * Keeps entities in insertion order, either single or tagged with a first and last handle. On
 * process it lets DwgFormatReader.sortEntities order them, passing the optional handle range from
 * setRange, and connects each in the returned order. setSequence is not accepted.
 */
package de.torrino.ac.io.dwg;

import de.torrino.autocad.CadRuntimeException;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import unnamed.PropertySink;
import unnamed.Transform;

class UnorderedEntityOrder implements EntityOrderer
{
  private final List<EntityEntry> entries = new LinkedList<EntityEntry>();
  private Transform<Long> range;

  @Override
  public void process()
  {
    final Long first;
    final Long last;
    // Without a prior setRange call, both bounds are passed as null.
    if (range == null)
    {
      first = last = null;
    }
    else
    {
      first = range.first;
      last = range.second;
    }
    for (EntityEntry o : DwgFormatReader.sortEntities(entries, first, last))
    {
      o.sink.connect();
    }
  }

  @Override
  public void addRanged(final PropertySink firstEntity, final long firstHandle, final long lastHandle)
  {
    entries.add(new EntityEntry(firstEntity, firstHandle, lastHandle));
  }

  @Override
  public void add(final PropertySink entity)
  {
    entries.add(new EntityEntry(entity));
  }

  @Override
  public void setRange(final HandleRef first, final HandleRef last)
  {
    range = Transform.pairOf(first.getHandle(), last.getHandle());
  }

  @Override
  public void setSequence(final Collection<HandleRef> order)
  {
    throw new CadRuntimeException("Version mismatch!");
  }
}
