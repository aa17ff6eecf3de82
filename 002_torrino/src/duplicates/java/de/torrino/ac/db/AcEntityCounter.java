package de.torrino.ac.db;

import de.torrino.ac.BasicAcDrawingLoader;
import de.torrino.ac.DefaultAcSettings;
import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.generics.util.Counter;
import de.torrino.generics.util.SimpleCounter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A helper class for counting entities (types).
 *
 */
public final class AcEntityCounter implements AcObjectCollectionListener<AcEntity<?>> {
  // ===========================================================================
  // members & creation

  /** The counters, mapped by the entity names */
  private final Map<String, Counter> counts = new HashMap<>();

  /** Creates a new empty counter */
  public AcEntityCounter() {
  }

  /**
   * Creates a new counter that is a deep copy of the given one.
   *
   * @param other the other one
   */
  public AcEntityCounter(@NotNull AcEntityCounter other) {
    // Each entry gets its own new SimpleCounter, so later counting on either copy does not change
    // the other.
    for (Map.Entry<String, Counter> counterEntry : other.counts.entrySet()) {
      counts.put(counterEntry.getKey(), new SimpleCounter(counterEntry.getValue()));
    }
  }
  // ===========================================================================
  // interface AcObjectCollectionListener

  @Override
  public void objectAdded(@NotNull AcObjectSet<? extends AcEntity<?>> set, @NotNull AcEntity<?> entity) {
    add(entity);
  }

  @Override
  public void objectRemoved(@NotNull AcObjectSet<? extends AcEntity<?>> set, @NotNull AcEntity<?> entity) {
    remove(entity);
  }

  @Override
  public void objectReplaced(@NotNull AcObjectSet<? extends AcEntity<?>> set, @NotNull AcEntity<?> oldObject, @NotNull AcEntity<?> newObject) {
    // A replacement counts as a removal followed by an addition. When both entities have the same
    // type, the count for that type ends up unchanged.
    remove(oldObject);
    add(newObject);
  }

  @NotNull
  @Override
  public Object getMarker() {
    // The counter itself is the marker, so each instance is registered as a separate listener.
    return this;
  }
  // ===========================================================================
  // internal helper

  /**
   * Adds the {@code entity} to the list of counted entities.
   *
   * @param entity the entity
   */
  public void add(AcEntity<?> entity) {
    add(entity.getEntityType());
  }

  /**
   * Removes the {@code entity} from the list of counted entities.
   *
   * @param entity the entity
   */
  public void remove(AcEntity<?> entity) {
    remove(entity.getEntityType());
  }

  /**
   * Adds the {@code entity} to the list of counted entities.
   *
   * @param name the entity basic type
   */
  public void add(@NotNull String name) {
    Counter counter = counts.get(name);
    if (counter == null) {
      // The first occurrence of a name starts its counter at 1.
      counter = new SimpleCounter(1);
      counts.put(name, counter); // NOSONAR
    } else {
      counter.add1();
    }
  }

  /**
   * Removes the {@code entity} from the list of counted entities.
   *
   * @param name the entity basic type
   */
  public void remove(@NotNull String name) {
    Counter counter = counts.get(name);
    // Removing a name that was never added is ignored and creates no entry. A known name stays in
    // the map even when its count drops to 0 or below, so getEntityNames still lists it.
    if (counter != null) {
      counter.subtract1();
    }
  }

  /**
   * Adds the {@code entity} to the list of counted entities.
   *
   * @param entity the entity
   */
  public void add(AcEntity<?> entity, int number) {
    add(entity.getEntityType(), number);
  }

  /**
   * Adds the {@code entity} to the list of counted entities.
   *
   * @param name the entity basic type
   */
  public void add(String name, int number) {
    Counter counter = counts.get(name);
    if (counter == null) {
      counter = new SimpleCounter(number);
      counts.put(name, counter); // NOSONAR
    } else {
      counter.add(number);
    }
  }

  /**
   * Checks the number of entities of the given type.
   *
   * @param entity the entity
   * @return the number of times the type of {@code entity} has been added
   */
  public int getCount(AcEntity<?> entity) {
    return getCount(entity.getEntityType());
  }

  /**
   * Checks the number of entities having the given type name.
   *
   * @param name the entity basic type
   * @return the number of times the given entity name has been added
   */
  public int getCount(String name) {
    // A null name yields 0 and is never used as a map key.
    if (name == null) {
      return 0;
    } else {
      Counter counter = counts.get(name);
      return counter == null ? 0 : counter.getValue();
    }
  }

  /**
   * Counts the grand total of entities scanned.
   *
   * @return the total number of entities scanned
   */
  public int getTotalCount() {
    int count = 0;
    for (Counter counter : counts.values()) {
      count += counter.getValue();
    }
    return count;
  }

  /**
   * Gets the (flat) counts iterator
   *
   * @return the iterator
   */
  public Iterator<String> getEntityNamesIterator() {
    return counts.keySet().iterator();
  }

  /**
   * Gets a collection of the entity names.
   *
   * @return the collection of names
   */
  public Collection<String> getEntityNames() {
    // This returns the map's live key set, not a copy, and its order is unspecified. Adding a new
    // name while iterating over it throws ConcurrentModificationException.
    return counts.keySet();
  }

  /**
   * Adds another {@link Counter} to this one.
   *
   * @param entity the entity
   * @param counter the (other) counter
   * @param factor the factor to use
   */
  void add(@NotNull String entity, @NotNull Counter counter, int factor) {
    // Factor 1 adds the other counter as it is, and factor 0 is skipped, so no zero entry is
    // created for a new name. Any other factor multiplies first: a count of 3 with factor 4 adds
    // 12, and a negative factor subtracts.
    if (factor == 1) {
      Counter counterHere = counts.get(entity);
      if (counterHere == null) {
        counterHere = new SimpleCounter(counter);
        counts.put(entity, counterHere); // NOSONAR
      } else {
        counterHere.add(counter);
      }
    } else if (factor == 0) {
      // don't do anything
    } else {
      Counter counterHere = counts.get(entity);
      if (counterHere == null) {
        counterHere = new SimpleCounter(counter.getValue() * factor);
        counts.put(entity, counterHere); // NOSONAR
      } else {
        counterHere.add(counter.getValue() * factor);
      }
    }
  }

  /**
   * Collects the collected entities types into {@code counter}.
   *
   * @param counter a counter
   */
  public void collectTo(@NotNull AcEntityCounter counter) {
    collectTo(counter, 1);
  }

  /**
   * Collects the collected entities types into {@code counter}.
   *
   * @param counter a counter
   */
  public void collectTo(@NotNull AcEntityCounter counter, int factor) {
    for (String entity : getEntityNames()) {
      Counter myCounter = counts.get(entity);
      counter.add(entity, myCounter, factor);
    }
  }

  /**
   * Creates the statistics for the counters, sorted by name.
   *
   * @param counter the counter to retrieve the statistics from
   * @param withTotal {@code true} to include the total count in the statistics
   * @return the statistics
   */
  @NotNull public static Collection<PropertyInfo> createStatistics(AcEntityCounter counter, boolean withTotal) {
    // Generate flat statistics and save.
    List<PropertyInfo> list = new ArrayList<>();
    int total = 0;
    for (String entity : counter.getEntityNames()) {
      int count = counter.getCount(entity);
      list.add(ObjectPropertyInfo.getDirect(entity, count));
      total += count;
    }

    // sort them by name
    Collections.sort(list, Comparator.comparing(PropertyInfo::getName));

    // add the total count for all properties
    if (withTotal && list.size() > 1) {
      // The total is only added when there are at least two types, since with one type it would
      // just repeat that line. It is added after sorting, so it always comes last.
      list.add(ObjectPropertyInfo.get("infTotal", total));
    }

    return list;
  }

  private static void printCounter(AcEntityCounter counter) {
    for(String e : counter.getEntityNames()) {
      int count = counter.getCount(e);
      // The name is right-aligned in 32 characters, so "LINE" is printed after 28 spaces and
      // followed by ":" and its count.
      System.out.println(String.format("%32s:%d", e, count));
    }
  }

  public boolean isEmpty() {
    return counts.isEmpty();
  }

  public static void main(String[] args) {
    AcEntityCounter total = new AcEntityCounter();
    for(String file : args) {
      System.out.println("--------------------------------------------------------------------------------");
      try {
        Drawing drawing = BasicAcDrawingLoader.PACKED_DXF_DWG.load(file, DefaultAcSettings.DEFAULT_SETTINGS, null, null);

        AcEntityCounter counter = new AcEntityCounter();
        // Factor 1 counts each model space entity once. accumulateCounts with a factor does not
        // reset the counter, so a fresh counter is created for every file.
        drawing.getEntities().getModelSpaceEntitySet().accumulateCounts(counter, drawing, 1);
        // The per-file counts are merged into the grand total before printing, so the final
        // summary covers every file that loaded.
        counter.collectTo(total);
        printCounter(counter);
      } catch (Exception ex) {
        System.out.println("*** ERROR ***");
        ex.printStackTrace(System.out);
      } catch(Throwable ex) {
        System.out.println("*** FATAL ERROR ***");
        ex.printStackTrace(System.out);
      }
    }
    System.out.println("================================================================================");
    printCounter(total);
  }
}
