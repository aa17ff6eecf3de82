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
 * Simple entity counter.
 */
public final class AcEntityCounter implements AcObjectCollectionListener<AcEntity<?>>
{
    /** The actual count per entity name */
    private final Map<String,Counter> counts = new HashMap<>();
    
    /**
     * Creates an empty entity counter.
     */
    public AcEntityCounter()
    {
        super();
    }
    
    /**
     * Creates an entity counter from an existing entity counter. 
     * @param copyFrom an existing entity counter to create a (deep) copy of
     */
    public AcEntityCounter(@NotNull final AcEntityCounter copyFrom)
    {
        super();
        // Each counter is copied, so that changes to the copy never reach the source.
        for (Map.Entry<String,Counter> entry : copyFrom.counts.entrySet())
            counts.put(entry.getKey(), new SimpleCounter(entry.getValue()));
    }

    @Override
    public void objectAdded(@NotNull AcObjectSet<? extends AcEntity<?>> objectSet, @NotNull AcEntity<?> entity)
    {
        add(entity);
    }

    @Override
    public void objectRemoved(@NotNull AcObjectSet<? extends AcEntity<?>> objectSet, @NotNull AcEntity<?> entity)
    {
        remove(entity);
    }

    @Override
    public void objectReplaced(@NotNull AcObjectSet<? extends AcEntity<?>> objectSet, @NotNull AcEntity<?> oldEntity, @NotNull AcEntity<?> newEntity)
    {
        // Removing before adding keeps the count right when a replacement changes the entity type.
        remove(oldEntity);
        add(newEntity);
    }


    @Override
    @NotNull
    public Object getMarker()
    {
        // The counter itself serves as its listener marker.
        return this;
    }
    
    /**
     * Adds one entity to the statistics. 
     * @param entity the entity
     */
    public void add(final AcEntity<?> entity)
    {
    	add(entity.getEntityType());
    }
    
    /**
     * Removes one entity from the statistics. 
     * @param entity the entity
     */
    public void remove(final AcEntity<?> entity)
    {
        remove(entity.getEntityType());
    }
    
    /**
     * Adds one entity with the given name to the statistics. 
     * @param name the entity name
     */
    public void add(@NotNull final String name)
    {
        Counter counter = counts.get(name);
        if (counter == null) {
            // The first occurrence creates a counter that starts at 1.
            SimpleCounter smallInteger = new SimpleCounter(1);
            counts.put(name, smallInteger);
        } else {
            counter.add1();
        }
    }

    /**
     * Removes one entity with the given name from the statistics. 
     * @param name the entity name
     */
    public void remove(@NotNull final String name)
    {
        // Removing an unknown name does nothing; a known name is decremented with no check against
        // going below zero.
        Counter counter = counts.get(name);
        if (counter != null)
            counter.subtract1();
    }
    
    /**
     * Adds an entity to the counter.
     *   
     * @param entity the entity to add
     * @param amount the amount to add
     */
    public void add(final AcEntity<?> entity, final int amount)
    {
        add(entity.getEntityType(), amount);
    }
    
    /**
     * Adds an entity to the counter.
     *   
     * @param name the name of the entity to add
     * @param amount the amount to add
     */
    public void add(final String name, final int amount)
    {
        Counter counter = counts.get(name);
        if (counter == null) {
            // A new name starts directly at the given amount, so a negative amount can create a
            // negative count.
            SimpleCounter smallInteger = new SimpleCounter(amount);
            counts.put(name, smallInteger);
        } else {
            counter.add(amount);
        }
    }

    /**
     * Returns the number of entities of the type of the given entity.
     *  
     * @param entity the entity to query
     * @return The number of entities with the given name
     */
    public int getCount(final AcEntity<?> entity)
    {
    	return getCount(entity.getEntityType());
    }
    
    /**
     * Returns the number of entities of the given entity name.
     *  
     * @param name (the name of) the entity to query
     * @return The number of entities with the given name
     */
    public int getCount(final String name)
    {
        // A null name gives 0 instead of failing on the map lookup.
        if (name == null)
            return 0;
        
        final Counter counter = counts.get(name);
    	return counter == null ? 0 : counter.getValue();
    }
    
    /**
     * Returns the total number of entities collected in this counter.
     *  
     * @return The sum of all entity counts totaled.
     */
    public int getTotalCount()
    {
        // The sum is taken from int values and can overflow on very large counts.
        int total = 0;
        for (Counter count : counts.values()) {
            total += count.getValue();
        }
        return total;
    }
    
    /**
     * Returns an iterator over all key values used in this entity counter.
     * These values are the name of the entity type.
     *  
     * @return An iterator on the used names
     */
    public Iterator<String> getEntityNamesIterator()
    {
    	return counts.keySet().iterator();
    }

    /**
     * Returns a reference to the key set of all entity names used.
     * Entity names are the names of the entity type.
     *  
     * @return The set of all used entity names
     */
    public Collection<String> getEntityNames()
    {
    	return counts.keySet();
    }
    
    /**
     * Adds an amount to a counter.
     * 
     * @param name The name of the counter to add the value to
     * @param amount Additional amount
     * @param factor the factor to be multiplied with the amount
     */
    void add(@NotNull final String name, @NotNull final Counter amount, final int factor)
    {
        // With factor 1, the counter is added as is, without multiplication.
        if (factor == 1) {
            Counter counter = counts.get(name);
            if (counter == null) {
                SimpleCounter integer = new SimpleCounter(amount);
                counts.put(name, integer);
            } else {
                counter.add(amount);
            }
        } else if (factor == 0) {
            // add nothing at all
        } else {
            Counter counter = counts.get(name);
            if (counter == null) {
                // Any other factor multiplies the value in int arithmetic; for example, 5 times 3
                // gives 15, and very large products can overflow.
                SimpleCounter integer = new SimpleCounter(amount.getValue() * factor);
                counts.put(name, integer);
            } else {
                counter.add(amount.getValue() * factor);
            }
        }
    }
    
    /**
     * Adds the counts of this counter to another counter.
     *
     * @param target The other counter
     */
    public void collectTo(@NotNull final AcEntityCounter target)
    {
        collectTo(target, 1);
    }

    /**
     * Adds the counts of this counter to another counter.
     *
     * @param target The other counter
     * @param factor number of occurrences of every count in the other counter 
     */
    public void collectTo(@NotNull final AcEntityCounter target, final int factor)
    {
        // Each of this counter's entries is scaled by factor before it is added to target.
        for (final String entityName : getEntityNames()) {
            target.add(entityName, counts.get(entityName), factor);
        }
    }
    
    /**
     * Creates a collection of {@linkplain PropertyInfo properties} from a given counter.
     * @param counter the counter to create the properties from
     * @param addTotal whether a total should be added to the collection. Note that this only has an effect, if
     *                 there is more than one entity type.
     * @return A list of properties to use in statistics
     */
    @NotNull
    public static Collection<PropertyInfo> createStatistics(final AcEntityCounter counter, final boolean addTotal)
    {
        List<PropertyInfo> stats = new ArrayList<>();
        int total = 0;
        for (final String name : counter.getEntityNames()) {
            final int value = counter.getCount(name);
            stats.add(ObjectPropertyInfo.getDirect(name, value));
            total = total + value;
        }
        // Sorting by name makes the output order stable, because the HashMap gives no defined
        // order.
        Collections.sort(stats, Comparator.comparing(PropertyInfo::getName));
        // The total is only added for two or more types, and it comes last, after the sorting.
        if (addTotal && stats.size() > 1) {
            stats.add(ObjectPropertyInfo.get("infTotal", total));
        }
        return stats;
    }

    //################################################
    // only for testing
    private static void printCounter(final AcEntityCounter counter)
    {
        for (final String name : counter.getEntityNames()) {
            final int value = counter.getCount(name);
            System.out.println(String.format("%32s:%d", name, value));
        }
    }

    /**
     * Checks if the internal statistics are empty.
     * @return {@code true} if the entity counter has no entity types recorded, otherwise {@code false}
     */
    public boolean isEmpty()
    {
        return counts.isEmpty();
    }

    /**
     * Prints deep model-space counts for each file and then the total across all files; a file
     * that fails to load is reported and the run goes on with the next.
     */
    public static void main(String[] args) {
        AcEntityCounter total = new AcEntityCounter();
        for (String file : args) {
            System.out.println("--------------------------------------------------------------------------------");
            // Catching Throwable as well keeps errors such as running out of memory on one file
            // from ending the whole run.
            try {
                Drawing drawing = BasicAcDrawingLoader.PACKED_DXF_DWG.load(file,
                        DefaultAcSettings.DEFAULT_SETTINGS, null, null);
                AcEntityCounter counter = new AcEntityCounter();
                drawing.getEntities().getModelSpaceEntitySet().accumulateCounts(counter, drawing, 1);
                counter.collectTo(total);
                printCounter(counter);
            } catch (Exception ex) {
                System.out.println("*** ERROR ***");
                ex.printStackTrace(System.out);
            } catch (Throwable ex) {
                System.out.println("*** FATAL ERROR ***");
                ex.printStackTrace(System.out);
            }
        }
        System.out.println("================================================================================");
        printCounter(total);
    }
}
