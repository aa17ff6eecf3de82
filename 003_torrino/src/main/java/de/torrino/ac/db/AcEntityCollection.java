package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfWriteInterface;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Transformation3D;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * An {@link AcObjectCollection} implementing {@link AcEntitySet}.
 *
 */
public class AcEntityCollection<T extends AcEntity<?>> extends AcObjectCollection<T> implements AcEntitySet<T>, DxfWriteInterface {
    @NotNull
    protected final AcEntityCounter counter;

    @NotNull
    private final EntityFactory entityFactory;

    @Nullable
    private final String terminatingEntity;

    /**
     * Uses the drawing's configured object factory for entities created through this collection.
     */
    AcEntityCollection(@NotNull Drawing th, @Nullable String terminatingEntity) {
        this(th, terminatingEntity, th.getSettings().getObjectFactory());
    }

    AcEntityCollection(@NotNull Drawing th, @Nullable String terminatingEntity, int size) {
        this(th, terminatingEntity, th.getSettings().getObjectFactory(), size);
    }

    /**
     * The counter is registered as a listener so its per-type counts follow every add, remove and
     * replace made through the base collection.
     */
    AcEntityCollection(@NotNull Drawing th, @Nullable String terminatingEntity, @NotNull EntityFactory entityFactory) {
        super(th);
        this.terminatingEntity = terminatingEntity;
        counter = new AcEntityCounter();
        addObjectCollectionListener(counter);
        this.entityFactory = entityFactory;
    }

    AcEntityCollection(@NotNull Drawing th, @Nullable String terminatingEntity, @NotNull EntityFactory entityFactory, int size) {
        super(th, size);
        this.terminatingEntity = terminatingEntity;
        counter = new AcEntityCounter();
        addObjectCollectionListener(counter);
        this.entityFactory = entityFactory;
    }

    /**
     * Constructs a copy.
     *
     * @param original The collection to copy from.
     */
    AcEntityCollection(@NotNull AcEntityCollection<T> original) {
        this(original, original.getDrawing().getSettings().getObjectFactory());
    }

    /**
     * The factory is taken from the clone context's target drawing, not from the original's
     * drawing, so copied entities belong to the target.
     */
    AcEntityCollection(@NotNull AcEntityCollection<T> original, @NotNull CloneContext context) {
        this(original, context.getTargetDrawing().getSettings().getObjectFactory(), context);
    }

    @SuppressWarnings("WeakerAccess")
    AcEntityCollection(@NotNull AcEntityCollection<T> original, @NotNull EntityFactory entityFactory) {
        // The copy gets its own counter seeded from the original's counts, so later changes to
        // either collection do not affect the other's statistics.
        super(original);
        this.terminatingEntity = original.terminatingEntity;
        counter = new AcEntityCounter(original.counter);
        addObjectCollectionListener(counter);
        this.entityFactory = entityFactory;
    }

    /**
     * Like the plain copy constructor, but the base collection copies through the clone context,
     * and the factory comes from the caller.
     */
    AcEntityCollection(@NotNull AcEntityCollection<T> original, @NotNull EntityFactory entityFactory, @NotNull CloneContext cloneContext) {
        super(original, cloneContext);
        this.terminatingEntity = original.terminatingEntity;
        counter = new AcEntityCounter(original.counter);
        addObjectCollectionListener(counter);
        this.entityFactory = entityFactory;
    }

    /**
     * Every entity is deep-cloned and added through addEntity, so a cloned terminating entity is
     * dropped and a misplaced one still raises a warning.
     */
    public void deepCopyFrom(@NotNull Iterable<T> entities, @NotNull CloneContext context) {
        for (T entity : entities) {
            addEntity((AcEntity<?>) entity.createDeepClone(context));
        }
    }

    /**
     * The drawing's flat clone context is used for the copy.
     */
    public void deepCopyFrom(@NotNull Iterable<T> entities) {
        deepCopyFrom(entities, getDrawing().getFlatCloneContext());
    }

    /**
     * @return The entities - internally.
     */
    @NotNull
    protected Iterable<T> getEntitiesInternally() {
        return objects;
    }

    public <S> void convert(@NotNull AcConverter<S> converter, S context) {
        converter.convert(this, context);
    }

    // ----- entity handling -------------------------------------------------

    /**
     * Adds an entity.
     *
     * @param entity the entity to add
     * @return {@code true} if the entity was added, {@code false} if it is this collection's terminating entity
     */
    @Override
    public boolean addEntity(@NotNull AcEntity<?> entity) {
        return addEntityInternally(entity);
    }

    @Override
    public boolean removeEntity(@NotNull T entity) {
        return removeObject(entity);
    }

    /**
     * Routed through addEntity so that the terminator check also applies to plain object adds.
     */
    @Override
    public void addObject(@NotNull T t) {
        addEntity(t);
    }

    /**
     * Adds an entity - internally.
     *
     * @param entity the entity to add
     * @return {@code true} if the entity was added, {@code false} if it is this collection's terminating entity
     */
    protected boolean addEntityInternally(@NotNull final AcEntity<?> entity) {
        // A terminating entity that matches this collection's terminator is rejected and left to
        // the caller; any other terminating entity is still added, after a warning.
        if (entity.isTerm())
            if (terminatingEntity != null && terminatingEntity.equals(entity.getEntityType()))
                return false;
            else
                entity.getDrawing().showWarningRes("warnMisplacedTermEntity", entity);
        // The cast is unchecked, so an entity of the wrong subtype is stored without complaint and
        // only fails later when read as T.
        @SuppressWarnings("unchecked")
		T tEntity = (T) entity;
		addObjectInternally(tEntity);
        return true;
    }
    
    /**
     * Add an entity set to this entity set.
     * @param entitySet the entity set to add
     */
    public void addEntitySet(@NotNull final AcEntitySet<? extends AcEntity<?>> entitySet)
    {
        // The return value is ignored, so entities that match the terminator are silently skipped.
        for (AcEntity<?> entity : entitySet.getEntities())
            addEntityInternally(entity);
    }
    
    
    /**
     * Returns the number of entities in this set.
     * @return the number of entities in this set.
     */
    public final int getNrOfEntities()
    {
        // Counts every stored entity, including those whose type is also tallied in the counter.
        return objects.size();
    }
    
    /**
     * Returns an {@linkplain Iterator iterator} on the types of the collected entities.
     * @return a simple {@linkplain Iterator iterator} on the <em>types</em> of the collected entities
     */
    @NotNull
    public Iterator<String> getCollectedEntityTypes()
    {
        // The iterator runs over the counter's live key set, so types whose count has dropped to
        // zero are still listed.
        return counter.getEntityNamesIterator();
    }

    /**
     * Obtains the amount of entities of a given name.
     * @param entityName the name of the entity type
     * @return the amount of entities of the given type
     */
    public int getNumberOf(final String entityName)
    {
        return counter.getCount(entityName);
    }

    /**
     * Returns an entity from the set of entities.
     * @param pos the position of the entity to return.
     *            Must be in the range of 0..getNrOfEntities()-1
     * @return the entity
     * @throws IndexOutOfBoundsException if the given position is negative
     *                      or is equal or larger than the number of entities
     */
    @NotNull
    public T getEntity(final int pos)
    {
        return objects.get(pos);
    }

    
    // ----- Drawing interface -----------------------------------------------
    
    @Override
    public void prepareWrite(@NotNull final WritePreparator writer)
    {
        for (final AcEntity<?> entity : objects)
            entity.prepareWrite(writer);
    }

    @Override
    public void write(@NotNull final ExtendedDxfWriter writer) throws AcException
    {
        for (final AcEntity<?> entity : objects)
            entity.write(writer);
    }

    // ----- statistic functions ---------------------------------------------

    /**
     * Calculates the bounds.
     * This will recurse into block references thus getting correct bounds.
     *
     * @param bounds The bounds to enlarge
     * @param trafo The parent transformation so far
     * @param options the processing options
     * @param blockBounds accumulate block bounds if set to {@code true}
     */
    public void addBounds(@NotNull final VariableBounds3D bounds, @NotNull final Transformation3D trafo,
                          @NotNull final RayBoundsHandling options, final boolean blockBounds)
    {
        for (final AcEntity<?> entity : objects) {
            entity.addBounds(bounds, trafo, options, blockBounds);
        }
    }

    /**
     * {@inheritDoc}
     * This implementation immediately returns an
     * {@linkplain Collections#unmodifiableCollection(Collection) unmodifiable view} on
     * the underlying collection.
     * @return an unmodifiable view on the entities
     */
    @Override
    @NotNull
    public Collection<T> getEntities()
    {
        // Q: Should this be cached?
        return Collections.unmodifiableCollection(objects);
    }
    
    // ----- entity statistics -----------------------------------------------    
    
    /**
     * Returns the entity statistics information objects.
     * This is considered a <em>flat</em> view on the entities, that is: entity counts
     * are not influenced by block nesting (i.e. block references are counted as is)
     *
     * @return a collection of the {@linkplain PropertyInfo property infos} of the entities.
     *      This may be empty, but never {@code null}.
     */
    @NotNull
    public Collection<PropertyInfo> getFlatStatistics()
    {
        return AcEntityCounter.createStatistics(counter, true);
    }

    /**
     * Returns the entity statistics information objects.
     * This is considered a <em>flat</em> view on the entities, that is: entity counts
     * are not influenced by block nesting (i.e. block references are counted as is)
     * <p>
     * If the boolean argument is set, an additional total is added to the collection.
     *
     * @param addTotal whether a total should be added to the collection. Note that this only has an effect, if
     *                 there is more than one entity type.
     * @return a collection of the {@linkplain PropertyInfo property infos} of the entities.
     *      This may be empty, but never {@code null}.
     */
    @Override
    @NotNull
    public Collection<PropertyInfo> getFlatStatistics(final boolean addTotal)
    {
        return AcEntityCounter.createStatistics(counter, addTotal);
    }

    /**
     * Returns the <em>deep</em> entity statistics information objects.
     * See {@link #getDeepStatistics(Drawing, boolean)} for more information.
     *
     * @param drawing the drawing to base the statistics on
     *
     * @return a collection of the {@linkplain PropertyInfo property infos} of the entities.
     */
    @Override
    @NotNull
    public Collection<PropertyInfo> getDeepStatistics(@NotNull final Drawing drawing)
    {
        return getDeepStatistics(drawing, true);
    }
    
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
    @Override
    @NotNull
    public Collection<PropertyInfo> getDeepStatistics(@NotNull final Drawing drawing, final boolean addTotal)
    {
        // A fresh counter is used so that deep counts never mix into this collection's own flat
        // counter.
        AcEntityCounter myCounter = new AcEntityCounter();
        accumulateCounts(myCounter, drawing, 1);
        return AcEntityCounter.createStatistics(myCounter, addTotal);
        
    }
    
    @Override
    public void accumulateCounts(@NotNull AcEntityCounter totalizer, @Nullable Drawing drawing)
    {
        accumulateCounts(totalizer, drawing, 1);
    }

    @Override
    public void accumulateCounts(@NotNull AcEntityCounter totalizer, @Nullable Drawing drawing, final int depth)
    {
        // This level's flat counts are multiplied by depth; for example, depth 3 with 2 lines adds
        // 6 lines.
        counter.collectTo(totalizer, depth);
        // Without a drawing, only the flat counts at this level are added and sub-entity sets are
        // not visited.
        if (drawing != null) {
            for (final AcEntity<?> entity : objects) {
                final AcEntitySet<?> subSet = entity.getSubEntitySet();
                // The nested set's factor is the parent's factor times the usage count; for
                // example, 3 times 4 gives 12.
                if (subSet != null)
                    subSet.accumulateCounts(totalizer, drawing, depth * entity.getSubEntityUsageCount());
            }
        }
    }

    @Override
    public void clear() {
        super.clear();
    }

    /**
     * The first AcException stops the loop, leaving the earlier entities translated and the rest
     * untouched.
     */
    @Override
    public void translate(final double deltaX, final double deltaY, final double deltaZ) throws AcException {
        for (final AcEntity<?> entity : objects)
            entity.translate(deltaX, deltaY, deltaZ);
    }

    @Override
    public void translate(final double deltaX, final double deltaY, final double deltaZ,
                          @Nullable final Collection<AcEntity<?>> errors) {
        // A failing entity does not stop the loop, and entities already moved stay moved.
        for (final AcEntity<?> entity : objects) {
            try {
                entity.translate(deltaX, deltaY, deltaZ);
            } catch (AcException e) {
                if (errors != null)
                    errors.add(entity);
            }
        }
    }

    /**
     * @return The factory for creating new enities and properties.
     */
    @Override
    @NotNull
    public EntityFactory getEntityFactory() {
        return entityFactory;
    }
}
