package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Transformation3D;

import java.util.Collection;
import java.util.Iterator;

/**
 * Interface for a set of {@link AcEntity entities}.
 * This might be the entity section of a drawing or a block record.
 *
 */
public interface AcEntitySet<T extends AcEntity<?>> extends AcObjectSet<T>, AcConvertable, AcEntityCollector {
  // ---------------------------------------------------------------------
  // interface AcConvertable

  /**
   * {@inheritDoc}
   */
  @Override
  <S> void convert(@NotNull AcConverter<S> converter, S source);

  /**
   * Adds an entity to this set.
   *
   * @param entity the entity
   * @return {@code true} for success
   */
  @Override
  boolean addEntity(@NotNull AcEntity<?> entity);

  /**
   * Removes an entity from this set.
   *
   * @param entity the entity
   * @return {@code true} for success
   */
  boolean removeEntity(@NotNull T entity);

  /**
   * Merges the entity set {@code other} into this one.
   *
   * @param other a set of entities
   */
  void addEntitySet(@NotNull AcEntitySet<? extends AcEntity<?>> other);

  /**
   * Gets the number of entities in total.
   *
   * @return the total number of entities in this set
   */
  int getNrOfEntities();

  /**
   * Gets all found and collected object types.
   *
   * @return an iterator over the collected object type
   */
  @NotNull Iterator<String> getCollectedEntityTypes();

  /**
   * Retrieves the number of {@link AcEntity entities} of the given type.
   *
   * @param type the entity type
   * @return the number of entities of the given type found and collected in this set
   */
  int getNumberOf(String type);

  /**
   * Gets the n'th {@link AcEntity}.
   *
   * @param index the entity index
   * @return the entity
   */
  @NotNull T getEntity(int index);

  /**
   * Adds the extended bounds of this entity set to {@code bounds} in world dimension.
   *
   * @param bounds the bounds to be extended
   * @param trafo the transformation to apply to the bounds
   * @param rb flags for handling circles, arcs and traces
   */
  default void addBounds(@NotNull VariableBounds3D bounds,
                         @NotNull Transformation3D trafo,
                         @NotNull RayBoundsHandling rb) {
    // The default overload uses world extents where available.
    addBounds(bounds, trafo, rb, true);
  }

  /**
   * Adds the extended bounds of this entity set to {@code bounds} in world dimension.
   *
   * @param bounds the bounds to be extended
   * @param trafo the transformation to apply to the bounds
   * @param rb flags for handling circles, arcs and traces
   * @param useWorld {@code true} to use world extents if available
   */
  void addBounds(@NotNull VariableBounds3D bounds,
                 @NotNull Transformation3D trafo,
                 @NotNull RayBoundsHandling rb,
                 boolean useWorld);

  /**
   * Gets the entities of this container.
   *
   * @return a collection of entities
   */
  @NotNull Collection<T> getEntities();

  /**
   * Views a list of {@link AcEntity entities} as an {@link Indexable}.
   *
   * @return a {@link Indexable} view of the entities.
   */
  @NotNull
  default Indexable<T> viewAsIndexable() {
    // The size is read once, when the view is created, while each element is fetched through
    // getEntity on access. If entities are added or removed later, the view keeps the old size: it
    // may then skip new entities or ask getEntity for an index that no longer exists.
    return Indexable.viewByIndex(getNrOfEntities(), this::getEntity);
  }

  // ===========================================================================
  // statistics

  /**
   * Creates the flat statistics for the entities in this set.
   *
   * @return the created statistics
   */
  @NotNull Collection<PropertyInfo> getFlatStatistics();

  /**
   * Creates the flat statistics for the entities in this set.
   *
   * @param total {@code true} to include the total count in the statistics
   * @return the created statistics
   */
  @NotNull Collection<PropertyInfo> getFlatStatistics(boolean total);

  /**
   * Creates a statistics dataset for all entities in this {@link AcEntitySet entity set},
   * and for those nested by INSERT entities (and other block based entity, e.g. DIMENSIONs)
   * inside this entity set.
   *
   * @param drawing the drawing
   * @return the created statistics
   */
  @NotNull Collection<PropertyInfo> getDeepStatistics(@NotNull Drawing drawing);

  /**
   * Creates a statistics dataset for all entities in this {@link AcEntitySet entity set},
   * and for those nested by INSERT entities (and other block based entity, e.g. DIMENSIONs)
   * inside this entity set.
   *
   * @param drawing the drawing
   * @param includeTotalCount {@code true} to add a counter for the total entity count in this section
   * @return the created statistics
   */
  @NotNull Collection<PropertyInfo> getDeepStatistics(@NotNull Drawing drawing, boolean includeTotalCount);

  /**
   * Counts the number of drawing objects inside this block.
   * This method resets {@code entityCounter} in the beginning, so previous data are lost.
   *
   * @param entityCounter an entity counter
   * @param drawing the drawing in which this block is located
   */
  void accumulateCounts(@NotNull AcEntityCounter entityCounter, @Nullable Drawing drawing);

  /**
   * Counts the number of drawing objects inside this block.
   * This method does not reset {@code entityCounter}; instead the new entities are added to the counter.
   *
   * @param entityCounter an entity counter
   * @param drawing the drawing in which this block is located
   * @param factor the factor to multiply
   */
  void accumulateCounts(@NotNull AcEntityCounter entityCounter, @Nullable Drawing drawing, int factor);

  /**
   * Removes all entities from this container.
   */
  @Override
  void clear();

  // ===========================================================================
  // operations

  void translate(double vx, double vy, double vz) throws AcException;

  /**
   * Unlike the overload above, this one declares no checked exception. The collection lists
   * entities that are not moved.
   */
  void translate(double vx, double vy, double vz, @Nullable Collection<AcEntity<?>> excludedEntities);
}
