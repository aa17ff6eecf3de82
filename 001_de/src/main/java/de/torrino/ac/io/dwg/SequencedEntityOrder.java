/*
 * Collects entities keyed by their long value and connects them in the order of a handle sequence
 * given earlier through setSequence. Entities the sequence does not name are connected afterwards
 * in ascending key order. Without a sequence, all entities are connected in ascending key order.
 * Only add and setSequence are accepted; the range methods throw.
 */
package de.torrino.ac.io.dwg;

import de.torrino.autocad.CadRuntimeException;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.Collections2;
import unnamed.PropertySink;

class SequencedEntityOrder implements EntityOrderer
{
  final Map<Long, PropertySink>   entities = new HashMap<Long, PropertySink>();
  private List<Long> sequence;

  @Override
  public void process()
  {
    if (sequence == null)
    {
      Debug.d("No entity sequence defined, running fallback!");
      runFallback();
      return;
    }
    List<PropertySink> sorted = new ArrayList<PropertySink>(sequence.size());
    for (long l : sequence)
    {
      // Removing each found entity means a handle listed twice is connected only once. Whatever
      // stays in the map afterwards is exactly the unsequenced rest.
      final PropertySink entity = entities.remove(l);
      if (entity == null)
      {
        continue;
      }
      sorted.add(entity);
    }
    connectAll(sorted);
    if (!entities.isEmpty())
    {
      Debug.b("Still %d entities left after sorting!", entities.size());
      List<Long> leftover = new ArrayList<Long>(entities.keySet());
      // Sorting gives the leftovers a fixed ascending order instead of hash order.
      Collections.sort(leftover);
      for (long l : leftover)
      {
        entities.get(l).connect();
      }
    }
  }

  private void runFallback()
  {
    connectAll(sortedByHandle());
  }

  private void connectAll(Iterable<PropertySink> sorted)
  {
    for (PropertySink o : sorted)
    {
      o.connect();
    }
  }

  private List<PropertySink> sortedByHandle()
  {
    List<Long> sortedKeys = new ArrayList<Long>(entities.keySet());
    Collections.sort(sortedKeys);
    // Builds the entity list from the sorted keys through EntityByHandleFunction. Every key comes
    // from the map, so each lookup finds its entity.
    return Collections2.transform(new ArrayList<PropertySink>(sortedKeys.size()), sortedKeys, new EntityByHandleFunction(this));
  }

  @Override
  public void addRanged(final PropertySink firstEntity, final long firstHandle, final long lastHandle)
  {
    throw new CadRuntimeException("Version mismatch!");
  }

  @Override
  public void add(final PropertySink entity)
  {
    // An entity whose key is already present replaces the earlier one.
    entities.put(entity.getLongValue(), entity);
  }

  @Override
  public void setRange(final HandleRef first, final HandleRef last)
  {
    throw new CadRuntimeException("Version mismatch!");
  }

  @Override
  public void setSequence(final Collection<HandleRef> order)
  {
    sequence = Collections2.transform(new ArrayList<Long>(order.size()), order, new HandleOfRecordFunction(this));
  }
}
