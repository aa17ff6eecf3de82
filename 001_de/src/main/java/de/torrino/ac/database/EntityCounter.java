/*
 * Keeps a running count of entities per type name and acts as a listener on an entity set: an
 * addition increments, a removal decrements, and a replacement moves one count from the old item's
 * type name to the new one's. Counts can be read per name or in total. They can also be merged
 * into another counter with a multiplier, which lets nested groups contribute scaled counts.
 * tallyList turns a counter into value entries sorted by name, with an optional total.
 */
package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.Cursor2;
import unnamed.MutableInt;

public final class EntityCounter implements ObjectSetListener<AcadEntity<?>> {

    private final Map<String, Cursor2> counts = new HashMap<>();

    public EntityCounter() {
    }

    /**
     * Gives this counter its own MutableInt objects, built from the source's counters, instead of
     * sharing the source's counter objects.
     */
    public EntityCounter(final EntityCounter source) {
        for (Map.Entry<String, Cursor2> entry : source.counts.entrySet()) {
            this.counts.put(entry.getKey(), new MutableInt(entry.getValue()));
        }
    }

    @Override
    public void onAdded(final ObjectSet<? extends AcadEntity<?>> source,
                      final AcadEntity<?> item) {
        this.increment(item);
    }

    @Override
    public void onRemoved(final ObjectSet<? extends AcadEntity<?>> source,
                         final AcadEntity<?> item) {
        this.decrement(item);
    }

    @Override
    public void onReplaced(final ObjectSet<? extends AcadEntity<?>> source,
                          final AcadEntity<?> oldItem,
                          final AcadEntity<?> newItem) {
        // Decrementing first and then incrementing leaves the count unchanged when both items
        // share a type name.
        this.decrement(oldItem);
        this.increment(newItem);
    }

    @Override
    public Object getKey() {
        return this;
    }

    public void increment(AcadEntity<?> e) {
        this.increment(e.getTypeName());
    }

    public void decrement(AcadEntity<?> e) {
        this.decrement(e.getTypeName());
    }

    public void increment(String typeName) {
        Cursor2 counter = this.counts.get(typeName);
        if (counter == null) {
            //noinspection UnusedAssignment
            counter = new MutableInt(1);
            this.counts.put(typeName, counter);
        } else {
            counter.incrementAndGet();
        }
    }

    /**
     * A name that was never counted is ignored. No entry is ever removed, so a name whose count
     * falls to zero is still listed by getNames and tallyList, with 0.
     */
    public void decrement(String typeName) {
        Cursor2 counter = this.counts.get(typeName);
        if (counter != null) {
            counter.decrementAndGet();
        }
    }

    public void incrementBy(AcadEntity<?> e, int count) {
        this.incrementBy(e.getTypeName(), count);
    }

    public void incrementBy(String typeName, int count) {
        Cursor2 counter = this.counts.get(typeName);
        if (counter == null) {
            //noinspection UnusedAssignment
            counter = new MutableInt(count);
            this.counts.put(typeName, counter);
        } else {
            counter.addAndGet(count);
        }
    }

    /**
     * A null name gives 0 without consulting the map, and an unknown name also gives 0.
     */
    public int count(String typeName) {
        if (typeName == null) {
            return 0;
        }

        Cursor2 count = this.counts.get(typeName);
        return (count == null) ? 0 : count.getCurrentValue();
    }

    public int total() {
        int count = 0;
        for (Cursor2 value : this.counts.values()) {
            count += value.getCurrentValue();
        }
        return count;
    }

    /**
     * Returns the map's key set view, so it reflects names added later.
     */
    public Collection<String> getNames() {
        return this.counts.keySet();
    }

    /**
     * Adds the nested counter's value under key, scaled by multiplier. With 1 the value is added
     * directly, and with 0 nothing is added and no entry is created. Any other multiplier adds
     * value times multiplier: a nested 3 with multiplier 4 adds 12.
     */
    void mergeCount(final String key, final Cursor2 nested, final int multiplier) {
        if (multiplier == 1) {
            // simple case
            Cursor2 outerCounter = this.counts.get(key);
            if (outerCounter == null) {
                //noinspection UnusedAssignment
                outerCounter = new MutableInt(nested);
                this.counts.put(key, outerCounter);
            } else {
                outerCounter.addValueOf(nested);
            }
        } else if (multiplier == 0) {
            // do nothing
        } else {
            // not simple
            Cursor2 outerCounter = this.counts.get(key);
            if (outerCounter == null) {
                //noinspection UnusedAssignment
                outerCounter = new MutableInt(nested.getCurrentValue() * multiplier);
                this.counts.put(key, outerCounter);
            } else {
                outerCounter.addAndGet(nested.getCurrentValue() * multiplier);
            }
        }
    }

    /**
     * Merges each of this counter's names into target through mergeCount, scaled by multiplier.
     */
    public void addTo(EntityCounter target, int multiplier) {
        for (String key : this.getNames()) {
            target.mergeCount(key, this.counts.get(key), multiplier);
        }
    }

    public static Collection<Node> tallyList(final EntityCounter source, boolean details) {
        List<Node> infoList = new ArrayList<>();
        int totalCount = 0;

        for (String name : source.getNames()) {
            int count = source.count(name);
            infoList.add(ValueEntry.create(name, count));
            totalCount += count;
        }
        Collections.sort(infoList, new NameComparator());

        if (details && infoList.size() > 1) {
            infoList.add(ValueEntry.create("infTotal", Integer.valueOf(totalCount)));
        }

        return infoList;
    }

}
