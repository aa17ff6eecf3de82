package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfGroupAccess;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Transformation3D;

import java.util.Collection;

/**
 * Entities section.
 */
public class AcEntities extends AcSection implements AcEntityCollector {

  /**
   * Name of the section
   */
  public static final String SECTION_NAME = "ENTITIES";

  /**
   * All entities (for quick access). This is never {@code null}
   */
  @NotNull
  protected AcEntityCollection<AcEntity<?>> allEntities;

  /**
   * Filtered views over allEntities, each created lazily on first request and then kept.
   */
  private AcEntitySet<AcEntity<?>> modelSpaceEntities;
  private AcEntitySet<AcEntity<?>> paperSpaceEntities;

  static AcEntities createDefaultEntitiesSection(@NotNull Drawing drawing) {
    return new AcEntities(drawing);
  }

  /**
   * Constructor with target drawing.
   *
   * @param drawing the target drawing
   */
  AcEntities(@NotNull Drawing drawing) {
    super(drawing, SECTION_NAME);

    // Every entity lives in this one collection; the model and paper space lists are views on it.
    allEntities = new AcEntityCollection<AcEntity<?>>(drawing, null);
  }

  /**
   * Returns the {@code EntityFactory} to use for creating the entities from dxf input.
   *
   * @return the desired factory. This is never {@code null}
   */
  @Override
  @NotNull
  public EntityFactory getEntityFactory() {
    return getDrawing().getObjectFactory();
  }

  /**
   * Adds an entity.
   *
   * @param e the entity to add
   * @return the result of adding the entity to the collection of all entities
   */
  @Override
  public boolean addEntity(@NotNull AcEntity<?> e) {
    // There is no separate model or paper list to update; the views decide membership via their
    // space flag.
    return allEntities.addEntity(e);
  }

  public boolean removeEntity(@NotNull AcEntity<?> e) {
    return allEntities.removeEntity(e);
  }

  /**
   * Reads all relevant data
   * for this section.
   *
   * @param ga access to the file
   * @throws AcException if something goes wrong
   */
  @Override
  void read(@NotNull DxfGroupAccess ga) throws AcException {
    ga.readEntities(this);
    swallowEndsec(ga);
  }

  /**
   * Returns a collection of all model space entities.
   *
   * @return the entities in model space
   */
  @NotNull
  public Collection<AcEntity<?>> getModelSpaceEntities() {
    return getModelSpaceEntitySet().getEntities();
  }

  /**
   * @return a collection of all model space entities, sorted according {@code SORTENTS} table (if existing).
   */
  @NotNull
  public Collection<AcEntity<?>> getSortedModelSpaceEntities() {
    Collection<AcEntity<?>> modelSpaceEntities = getModelSpaceEntities();
    // Each early return keeps the unsorted order: no entities, no "*Model_Space" record, or no
    // SORTENTS table; lookups are skipped when empty.
    if (modelSpaceEntities.isEmpty()) return modelSpaceEntities;
    AcBlockRecord blockRecord = getDrawing().getBlockRecord("*Model_Space");
    if (blockRecord == null) return modelSpaceEntities;
    AcSortentsTable sortentsTable = blockRecord.getSortedEntitiesTable();
    if (sortentsTable == null) return modelSpaceEntities;
    return sortentsTable.getSortedEntities(modelSpaceEntities);
  }

  /**
   * @param sorted when {@code true}, sort according to {@code SORTENTS} table, if existing.
   *               This is equivalent to calling {@link #getSortedModelSpaceEntities()}.
   * @return a collection of all model space entities
   */
  @NotNull
  public Collection<AcEntity<?>> getModelSpaceEntities(boolean sorted) {
    return sorted ? getSortedModelSpaceEntities() : getModelSpaceEntities();
  }

  /**
   * Returns a collection of all paper space entities.
   *
   * @return the entities in paper space
   */
  @NotNull
  public Collection<AcEntity<?>> getPaperSpaceEntities() {
    return getPaperSpaceEntitySet().getEntities();
  }

  /**
   * @return a collection of all paper space entities, sorted according {@code SORTENTS} table (if existing).
   */
  @NotNull
  public Collection<AcEntity<?>> getSortedPaperSpaceEntities() {
    Collection<AcEntity<?>> paperSpaceEntities = getPaperSpaceEntities();
    // Same fallbacks as the model space variant, using the "*Paper_Space" record.
    if (paperSpaceEntities.isEmpty()) return paperSpaceEntities;
    AcBlockRecord blockRecord = getDrawing().getBlockRecord("*Paper_Space");
    if (blockRecord == null) return paperSpaceEntities;
    AcSortentsTable sortentsTable = blockRecord.getSortedEntitiesTable();
    if (sortentsTable == null) return paperSpaceEntities;
    return sortentsTable.getSortedEntities(paperSpaceEntities);
  }

  /**
   * @param sorted when {@code true}, sort according to {@code SORTENTS} table, if existing.
   *               This is equivalent to calling {@link #getSortedPaperSpaceEntities()}.
   * @return a collection of all paper space entities
   */
  @NotNull
  public Collection<AcEntity<?>> getPaperSpaceEntities(boolean sorted) {
    return sorted ? getSortedPaperSpaceEntities() : getPaperSpaceEntities();
  }

  /**
   * Returns view on model space entities.
   * <p>
   * This view selects only model space entities from {@link #allEntities}.
   *
   * @return view on model space entities
   */
  @NotNull
  public AcEntitySet<AcEntity<?>> getModelSpaceEntitySet() {
    if (modelSpaceEntities == null) {
      // false selects model space, true selects paper space, as in getPaperSpaceEntitySet.
      modelSpaceEntities = new AcEntitySetView<AcEntity<?>>(allEntities, false);
    }
    return modelSpaceEntities;
  }

  /**
   * Returns view on paper space entities.
   *
   * @return view on paper space entities. This is never {@code null}.
   * @see #getModelSpaceEntitySet()
   */
  @NotNull
  public AcEntitySet<AcEntity<?>> getPaperSpaceEntitySet() {
    if (paperSpaceEntities == null) {
      paperSpaceEntities = new AcEntitySetView<AcEntity<?>>(allEntities, true);
    }
    return paperSpaceEntities;
  }

  /**
   * @return all entities (like model space and paper space)
   */
  @NotNull
  public Iterable<AcEntity<?>> getAllEntities() {
    return allEntities;
  }

  /**
   * @return a set with all entities
   */
  @NotNull
  public AcEntitySet<AcEntity<?>> getEntitySet() {
    return allEntities;
  }

  public int getNrOfEntities() {
    return allEntities.getNrOfEntities();
  }

  /**
   * First phase of writing this drawing.
   * <p>
   * Prepares the section and all its entities for writing.
   *
   * @param preparator the WritePreparator
   */
  @Override
  public void prepareWrite(@NotNull WritePreparator preparator) {
    super.prepareWrite(preparator);
    // The section is prepared first, then every entity in the collection.
    allEntities.prepareWrite(preparator);
  }


  /**
   * Writes this section to a dxf stream.
   *
   * @param w the dxf writer
   * @throws AcException if writing goes wrong
   */
  @Override
  public void write(@NotNull ExtendedDxfWriter w) throws AcException {
    // Order required by DXF: section header, all entities, then ENDSEC.
    writePreamble(w);
    allEntities.write(w);
    writeEndsec(w);
  }

  /**
   * Creates a basic clone of this section instance.
   * This just defers to this class' constructor.
   *
   * @return a new instance of this class.
   */
  @NotNull
  @Override
  AcSection createBasicClone(@NotNull Drawing target, @NotNull CloneContext context) {
    return new AcEntities(target);
  }

  /**
   * Deep-copies from the source section onto this instance.
   *
   * @param src source information
   */
  @Override
  void deepCopyFrom(@NotNull AcSection src, @NotNull CloneContext context) {
    super.deepCopyFrom(src, context);
    AcEntities srcEntities = (AcEntities) src;
    // A new collection is built from the source's collection using the context, replacing the one
    // created in the constructor.
    allEntities = new AcEntityCollection<AcEntity<?>>(srcEntities.allEntities, context);
  }

  /**
   * Adds entity bounds for this section.
   * This just defers to {@link #addBounds(VariableBounds3D, Transformation3D, RayBoundsHandling)}
   * with {@link RayBoundsHandling#Ignore}.
   *
   * @param dest           the destination object where the bounding data is added to
   * @param transformation the transformation to apply to all entities
   */
  public void addBounds(@NotNull VariableBounds3D dest, @NotNull Transformation3D transformation) {
    // The short overloads default to RayBoundsHandling.Ignore and catchEx true.
    addBounds(dest, transformation, RayBoundsHandling.Ignore);
  }

  /**
   * Adds entity bounds for this section.
   * This just defers to {@link #addBounds(VariableBounds3D, Transformation3D, RayBoundsHandling, boolean)}
   * with {@code true} for the catchEx parameter.
   *
   * @param dest              the destination object where the bounding data is added to
   * @param transformation    the transformation to apply to all entities
   * @param rayBoundsHandling how to handle rays
   */
  public void addBounds(@NotNull VariableBounds3D dest, @NotNull Transformation3D transformation, @NotNull RayBoundsHandling rayBoundsHandling) {
    addBounds(dest, transformation, rayBoundsHandling, true);
  }

  /**
   * Adds entity bounds for this section.
   *
   * @param dest              the destination object where the bounding data is added to
   * @param transformation    the transformation to apply to all entities
   * @param rayBoundsHandling how to handle rays
   * @param catchEx           passed on to the entities' bounds calculation
   */
  public void addBounds(@NotNull VariableBounds3D dest, @NotNull Transformation3D transformation, @NotNull RayBoundsHandling rayBoundsHandling, boolean catchEx) {
    allEntities.addBounds(dest, transformation, rayBoundsHandling, catchEx);
  }

  /**
   * Adds model space entity bounds for this section.
   * This just defers to {@link #addModelBounds(VariableBounds3D, Transformation3D, RayBoundsHandling)}
   * with {@link RayBoundsHandling#Ignore}.
   *
   * @param dest           the destination object where the bounding data is added to
   * @param transformation the transformation to apply to all model entities
   */
  public void addModelBounds(@NotNull VariableBounds3D dest, @NotNull Transformation3D transformation) {
    addModelBounds(dest, transformation, RayBoundsHandling.Ignore);
  }

  /**
   * Adds model space entity bounds for this section.
   * This just defers to {@link #addModelBounds(VariableBounds3D, Transformation3D, RayBoundsHandling, boolean)}
   * with {@code true} for the catchEx parameter.
   *
   * @param dest              the destination object where the bounding data is added to
   * @param transformation    the transformation to apply to all model entities
   * @param rayBoundsHandling how to handle rays
   */
  public void addModelBounds(@NotNull VariableBounds3D dest, @NotNull Transformation3D transformation, @NotNull RayBoundsHandling rayBoundsHandling) {
    addModelBounds(dest, transformation, rayBoundsHandling, true);
  }

  /**
   * Adds model space entity bounds for this section.
   *
   * @param dest              the destination object where the bounding data is added to
   * @param transformation    the transformation to apply to all model entities
   * @param rayBoundsHandling how to handle rays
   * @param catchEx           passed on to the entities' bounds calculation
   */
  public void addModelBounds(@NotNull VariableBounds3D dest, @NotNull Transformation3D transformation, @NotNull RayBoundsHandling rayBoundsHandling, boolean catchEx) {
    // Iterates the unsorted model view; order does not matter for bounds.
    for (AcEntity<?> e : getModelSpaceEntities()) {
      e.addBounds(dest, transformation, rayBoundsHandling, catchEx);
    }
  }

  /**
   * Adds paper space entity bounds for this section.
   * This just defers to {@link #addPaperBounds(VariableBounds3D, Transformation3D, RayBoundsHandling)}
   * with {@link RayBoundsHandling#Ignore}.
   *
   * @param dest           the destination object where the bounding data is added to
   * @param transformation the transformation to apply to all paper entities
   */
  public void addPaperBounds(@NotNull VariableBounds3D dest, @NotNull Transformation3D transformation) {
    addPaperBounds(dest, transformation, RayBoundsHandling.Ignore);
  }

  /**
   * Adds paper space entity bounds for this section.
   * This just defers to {@link #addPaperBounds(VariableBounds3D, Transformation3D, RayBoundsHandling, boolean)}
   * with {@code true} for the catchEx parameter.
   *
   * @param dest              the destination object where the bounding data is added to
   * @param transformation    the transformation to apply to all paper entities
   * @param rayBoundsHandling how to handle rays
   */
  public void addPaperBounds(@NotNull VariableBounds3D dest, @NotNull Transformation3D transformation, @NotNull RayBoundsHandling rayBoundsHandling) {
    addPaperBounds(dest, transformation, rayBoundsHandling, true);
  }

  /**
   * Adds paper space entity bounds for this section.
   *
   * @param dest              the destination object where the bounding data is added to
   * @param transformation    the transformation to apply to all paper entities
   * @param rayBoundsHandling how to handle rays
   * @param catchEx           passed on to the entities' bounds calculation
   */
  public void addPaperBounds(@NotNull VariableBounds3D dest, @NotNull Transformation3D transformation, @NotNull RayBoundsHandling rayBoundsHandling, boolean catchEx) {
    for (AcEntity<?> e : getPaperSpaceEntities()) {
      e.addBounds(dest, transformation, rayBoundsHandling, catchEx);
    }
  }

  /**
   * Calculates and returns the boundary box of this object.
   *
   * @return the boundary box
   */
  @NotNull
  public BoundingBox3D getBoundingBox() {
    return getBoundingBox(RayBoundsHandling.Ignore);
  }

  /**
   * Calculates and returns the boundary box of the entities of the model space.
   *
   * @return the boundary box
   */
  @NotNull
  public BoundingBox3D getModelBoundingBox() {
    // Starts from a new empty box, so with no model entities the box stays empty.
    BoundingBox3D bbox = new BoundingBox3D();
    addModelBounds(bbox, Transformation3D.IDENTITY);
    return bbox;
  }

  /**
   * Calculates and returns the boundary box of the entities of the paper space.
   *
   * @return the boundary box
   */
  @NotNull
  public BoundingBox3D getPaperBoundingBox() {
    BoundingBox3D bbox = new BoundingBox3D();
    addPaperBounds(bbox, Transformation3D.IDENTITY);
    return bbox;
  }

  /**
   * Calculates and returns the boundary box of this object.
   *
   * @param rayBoundsHandling how to handle rays
   * @return the boundary box
   */
  @NotNull
  public BoundingBox3D getBoundingBox(@NotNull RayBoundsHandling rayBoundsHandling) {
    BoundingBox3D bbox = new BoundingBox3D();
    addBounds(bbox, Transformation3D.IDENTITY, rayBoundsHandling);
    return bbox;
  }

  /**
   * Calculates and returns the boundary box of the entities of the model space.
   *
   * @param rayBoundsHandling how to handle rays
   * @return the boundary box
   */
  @NotNull
  public BoundingBox3D getModelBoundingBox(@NotNull RayBoundsHandling rayBoundsHandling) {
    BoundingBox3D bbox = new BoundingBox3D();
    addModelBounds(bbox, Transformation3D.IDENTITY, rayBoundsHandling);
    return bbox;
  }

  /**
   * Calculates and returns the boundary box of the entities of the paper space.
   *
   * @param rayBoundsHandling how to handle rays
   * @return the boundary box
   */
  @NotNull
  public BoundingBox3D getPaperBoundingBox(@NotNull RayBoundsHandling rayBoundsHandling) {
    BoundingBox3D bbox = new BoundingBox3D();
    addPaperBounds(bbox, Transformation3D.IDENTITY, rayBoundsHandling);
    return bbox;
  }


  /**
   * Removes all entities from this section and its collection.
   */
  @Override
  public void clear() {
    super.clear();
    allEntities.clear();
  }

  /**
   * Notes that items are attached to the drawing.
   *
   * @param attachers collection of attach operations
   */
  @Override
  void attach(@NotNull Collection<Runnable> attachers) {
    super.attach(attachers);
    // Entities are attached directly; the attachers collection is only passed to the superclass.
    allEntities.attach();
  }

  /**
   * Sets the owner of all model and paper space entities to the respective block record,
   * creating the block record if necessary.
   */
  @Override
  void resolveReferences() {
    final Drawing drawing = getDrawing();
    // Owner handles are assigned only for R13 and newer drawings; older drawings are left
    // untouched.
    if (drawing.isR13orNewer()) {
      AcBlockRecord mSpaceRecord = drawing.getBlockRecord("*Model_Space");
      // The model space record is always ensured, even with no model entities, and is added as a
      // table entry when created.
      if (mSpaceRecord == null) {
        mSpaceRecord = new AcBlockRecord("*Model_Space", drawing);
        drawing.addTableEntry(mSpaceRecord);
      }
      final AcHandle mSpaceRecordHandle = mSpaceRecord.getHandle();
      for (AcEntity<?> ae : getModelSpaceEntities()) {
        ae.setSoftHandleToOwnerObject(mSpaceRecordHandle);
      }

      AcEntitySet<AcEntity<?>> pSpaceEntities = getPaperSpaceEntitySet();
      // A paper space record is created only when paper space entities exist.
      if (!pSpaceEntities.isEmpty()) {
        AcBlockRecord pSpaceRecord = drawing.getBlockRecord("*Paper_Space");
        if (pSpaceRecord == null) {
          pSpaceRecord = new AcBlockRecord("*Paper_Space", drawing);
          drawing.addTableEntry(pSpaceRecord);
        }
        // Every paper space entity gets a soft owner handle to that record, just as model space
        // entities do.
        final AcHandle pSpaceRecordHandle = pSpaceRecord.getHandle();
        for (AcEntity<?> ae : getPaperSpaceEntitySet()) {
          ae.setSoftHandleToOwnerObject(pSpaceRecordHandle);
        }

      }
    }
  }


}
