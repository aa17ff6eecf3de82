package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Transformation3D;

import java.util.Collection;
import java.util.Iterator;

/**
 * An {@link AcObjectSet} of Autocad entities.
 *
 */
public interface AcEntitySet<T extends AcEntity<?>> extends AcObjectSet<T>, AcConvertable, AcEntityCollector {
    /**
     * Converts the entity set using the supplied converter.
     * Implementing this method will probably need a call to {@link AcConverter#convert(AcEntitySet, Object)}
     *
     * @param context the context to pass to the converter
     *
     * @param converter the converter to use.
     */
    <A> void convert(@NotNull AcConverter<A> converter, A context);

    /**
     * Adds an entity.
     *
     * @param entity the entity to add
     * @return {@code true} if the entity was added, otherwise {@code false}
     */
    boolean addEntity(@NotNull AcEntity<?> entity);

    /**
     * Returns whether the entity was removed.
     */
    boolean removeEntity(@NotNull T entity);

    /**
     * Add an entity set to this entity set.
     * @param entitySet the entity set to add
     */
    void addEntitySet(@NotNull final AcEntitySet<? extends AcEntity<?>> entitySet);



    /**
     * Returns the number of entities in this set.
     * @return the number of entities in this set.
     */
    int getNrOfEntities();


    /**
     * Returns an {@linkplain Iterator iterator} on the types of the collected entities.
     * @return a simple {@linkplain Iterator iterator} on the <em>types</em> of the collected entities
     */
    @NotNull
    Iterator<String> getCollectedEntityTypes();

    /**
     * Obtains the amount of entities of a given name.
     * @param entityName the name of the entity type
     * @return the amount of entities of the given type
     */
    int getNumberOf(final String entityName);

    /**
     * Returns an entity from the set of entities.
     * @param pos the position of the entity to return.
     *            Must be in the range of 0..getNrOfEntities()-1
     * @return the entity
     * @throws IndexOutOfBoundsException if the given position is negative
     *                      or is equal or larger than the number of entities
     */
    @NotNull
    T getEntity(final int pos);
    

    // ----- statistic functions ---------------------------------------------
    /**
     * Obtains the total bounds of all entities, accumulating block bounds.
     *
     * @param bounds The bounds to enlarge
     * @param trafo The parent transformation so far
     * @param options the processing options
     */
    default void addBounds(@NotNull final VariableBounds3D bounds, @NotNull final Transformation3D trafo,
                          @NotNull final RayBoundsHandling options)
    {
        // By default, block bounds are accumulated.
        addBounds(bounds, trafo, options, true);
    }

    /**
     * Obtains the total bounds of all entities.
     *
     * @param bounds The bounds to enlarge
     * @param trafo The parent transformation so far
     * @param options the processing options
     * @param blockBounds accumulate block bounds if set to {@code true}
     */
    void addBounds(@NotNull final VariableBounds3D bounds, @NotNull final Transformation3D trafo,
                          @NotNull final RayBoundsHandling options, final boolean blockBounds);

    /**
     * Returns all entities in this set (which is a <em>flat</em> view).
     *
     * @return A collection containing each {@linkplain AcEntity} once.
     */
    @NotNull
    Collection<T> getEntities();

    /**
     * Returns the entity statistics information objects.
     * This is considered a <em>flat</em> view on the entities, that is: entity counts
     * are not influenced by block nesting (i.e. block references are counted as is).
     * <p>
     * If the boolean argument is set, an additional total is added to the collection.
     *
     * @param addTotal whether a total should be added to the collection. Note that this only has an effect, if
     *                 there is more than one entity type.
     * @return a collection of the {@linkplain PropertyInfo property infos} of the entities.
     *      This may be empty, but never {@code null}.
     */
    @NotNull
    Collection<PropertyInfo> getFlatStatistics(final boolean addTotal);

    /**
     * Returns the entity statistics information objects.
     * This is considered a <em>flat</em> view on the entities, that is: entity counts
     * are not influenced by block nesting (i.e. block references are counted as is).
     *
     * @return a collection of the {@linkplain PropertyInfo property infos} of the entities.
     *      This may be empty, but never {@code null}.
     */
    @NotNull
    Collection<PropertyInfo> getFlatStatistics();


    /**
     * Returns the <em>deep</em> entity statistics information objects.
     * This means, that the hierarchial nature of blocks is resolved, and the statistics shown
     * include the actual counts in cases where blocks reference each other.
     *
     * @param drawing the drawing to base the statistics on
     * @param addTotal whether a total should be added to the collection. Note that this only has an effect, if
     *                 there is more than one entity type.
     *
     * @return a collection of the {@linkplain PropertyInfo property infos} of the entities.
     */
    @NotNull
    Collection<PropertyInfo> getDeepStatistics(@NotNull final Drawing drawing, final boolean addTotal);

    /**
     * Returns the <em>deep</em> entity statistics information objects.
     * This means, that the hierarchial nature of blocks is resolved, and the statistics shown
     * include the actual counts in cases where blocks reference each other.
     *
     * @param drawing the drawing to base the statistics on
     *
     * @return a collection of the {@linkplain PropertyInfo property infos} of the entities.
     */
    @NotNull
    Collection<PropertyInfo> getDeepStatistics(@NotNull final Drawing drawing);

    /**
     * Adds this set's counts to the totalizer with a factor of 1.
     */
    void accumulateCounts(@NotNull AcEntityCounter totalizer, @Nullable Drawing drawing);

    /**
     * Each count is multiplied by depth, and nested sets are visited only when a drawing is given.
     */
    void accumulateCounts(@NotNull AcEntityCounter totalizer, @Nullable Drawing drawing, final int depth);

    void clear();

    void translate(final double deltaX, final double deltaY, final double deltaZ) throws AcException;

    /**
     * Instead of throwing, the entities that could not be translated are collected in errors when
     * it is not null.
     */
    void translate(final double deltaX, final double deltaY, final double deltaZ,
                          @Nullable final Collection<AcEntity<?>> errors);
}
