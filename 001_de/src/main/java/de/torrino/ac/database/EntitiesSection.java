package de.torrino.ac.database;

import de.torrino.autocad.AppException;
import de.torrino.autocad.ReferenceLoadMode;

import java.util.Collection;

import unnamed.BoundingBox;
import unnamed.BoundingBoxImpl;
import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.DxfReader;
import unnamed.Transform3D;

/**
 * The ENTITIES section of a drawing.
 *
 * @see de.torrino.autocad.Document
 */
public class EntitiesSection extends Section implements EntityHost {
    /**
     * Convenience method for doing basic initialization.
     *
     * @param ctxt the {@link de.torrino.autocad.Document} context
     * @return the created {@link EntitiesSection} instance
     */
    static EntitiesSection create(de.torrino.autocad.Document ctxt) {
        return new EntitiesSection(ctxt);
    }

    /**
     * Constructor for doc
     *
     * @param ctxt the {@link de.torrino.autocad.Document} context
     */
    EntitiesSection(de.torrino.autocad.Document ctxt) {
        // The section is named ENTITIES, and that name is used for its header and footer.
        super(ctxt, "ENTITIES");
        // The one list that holds both model and paper space entities; the two space views filter
        // it.
        this.entities = new DefaultEntityGroup<>(ctxt, null);
    }

    @Override
    public ObjectLookup getEntityFactory() {
        // Entities for this section are created through the document's property provider.
        return getContext().getPropertyProvider();
    }

    /**
     * Adds an entity to the document.
     *
     * @param e the entity
     * @return true if successful
     */
    @Override
    public boolean add(AcadEntity<?> e) {
        // Adding goes through the group's EntityHost add, so the result is whatever that add
        // reports.
        return ((EntityHost) this.entities).add(e);
    }

    /**
     * Removes an entity from the document.
     *
     * @param e the entity
     * @return true if successful
     */
    public boolean remove(AcadEntity<?> e) {
        // The entity is removed from the shared list, so it leaves the model or paper space view
        // as well.
        return this.entities.removeEntity(e);
    }

    /**
     * Reads the entities section.
     *
     * @param n the reader
     * @throws AppException if the data is invalid
     */
    @Override
    void readSection(DxfReader n) throws AppException {
        // All entities are read first; the section must then end, or expectEndSection fails.
        n.readEntities(this);
        expectEndSection(n);
    }

    /**
     * Returns a view over all model space entities
     *
     * @return a view over all model space entities
     * @see #getModelSpace()
     */
    public Collection<AcadEntity<?>> getModelSpaceEntities() {
        // The view is read-only, and changes go through add and remove.
        return getModelSpace().getReadOnlyItems();
    }

    /**
     * Returns the model space entities, ordered by the sort table of the "*Model_Space" block record if there is one.
     *
     * @return the sorted entities for the "*Model_Space" entity
     */
    public Collection<AcadEntity<?>> getModelSpaceViewEntities() {
        Collection<AcadEntity<?>> temp = getModelSpaceEntities();
        // An empty collection is returned as is, without looking up the block record.
        if (!temp.isEmpty()) {
            // The block record is looked up by its exact name, and null means the drawing has no
            // such record.
            BlockTableRecord block = getContext().getBlockRecord("*Model_Space");
            if (null != block) {
                SortEntsTable egroup = block.getSortEntsTable();
                // The result is sorted only if the block record and its sort table both exist;
                // otherwise the unsorted view is returned.
                if (null != egroup) return egroup.sortByKeys(temp);
            }
        }
        return temp;
    }

    /**
     * Returns the model entities.
     *
     * @param sorted if {@code true} then the entities will be sorted. This call
     *               is equal to {@link #getModelSpaceViewEntities()}.
     * @return the entities of model space.
     */
    public Collection<AcadEntity<?>> getModelEntities(boolean sorted) {
        // Passing true costs a block lookup and possibly a sort, while false returns the plain
        // view.
        return sorted ? getModelSpaceViewEntities() : getModelSpaceEntities();
    }

    /**
     * Returns a view over all paper space entities
     *
     * @return a view over all paper space entities
     * @see #getPaperSpace()
     */
    public Collection<AcadEntity<?>> getPaperSpaceEntities() {
        // The view is read-only over the same list that model space filters.
        return getPaperSpace().getReadOnlyItems();
    }

    /**
     * Returns the paper space entities, ordered by the sort table of the "*Paper_Space" block record if there is one.
     *
     * @return the sorted entities for the "*Paper_Space" entity
     */
    public Collection<AcadEntity<?>> getPaperSpaceViewEntities() {
        Collection<AcadEntity<?>> temp = getPaperSpaceEntities();
        // Same fallback rules as for model space: empty or without a sort table means unsorted.
        if (!temp.isEmpty()) {
            // The block record is looked up by its exact name, and null means the drawing has no
            // such record.
            BlockTableRecord block = getContext().getBlockRecord("*Paper_Space");
            if (null != block) {
                SortEntsTable egroup = block.getSortEntsTable();
                if (null != egroup) return egroup.sortByKeys(temp);
            }
        }
        return temp;
    }

    /**
     * Returns the paper entities.
     *
     * @param sorted if {@code true} then the entities will be sorted. This call
     *               is equal to {@link #getPaperSpaceViewEntities()}.
     * @return the entities of paper space.
     */
    public Collection<AcadEntity<?>> getPaperEntities(boolean sorted) {
        // Passing true costs a block lookup and possibly a sort, while false returns the plain
        // view.
        return sorted ? getPaperSpaceViewEntities() : getPaperSpaceEntities();
    }

    /**
     * @return the model space group. A cached instance will be returned.
     */
    public EntityGroup<AcadEntity<?>> getModelSpace() {
        // Created on first use and reused afterwards; the flag false selects model space, true
        // paper space.
        if (null == this.modelSpaceEntities) {
            this.modelSpaceEntities = new EntityGroupView<>(this.entities, false);
        }
        return this.modelSpaceEntities;
    }

    /**
     * @return the paper space group. A cached instance will be returned.
     */
    public EntityGroup<AcadEntity<?>> getPaperSpace() {
        // Cached like the model space view, over the same underlying list.
        if (null == this.paperSpaceEntities) {
            this.paperSpaceEntities = new EntityGroupView<>(this.entities, true);
        }
        return this.paperSpaceEntities;
    }

    /**
     * @return the list of all entities in the document
     */
    public EntityGroup<AcadEntity<?>> getAllEntities() {
        // The full list is returned, not a copy, so changes to it show in both space views.
        return this.entities;
    }

    /**
     * Gets number of entities stored in document
     *
     * @return the number of entities
     */
    public int getEntityCount() {
        // Counts all entities, model and paper space together.
        return this.entities.size2();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitEntity(ChangeListener lb) {
        super.visitEntity(lb);
        // Entities are notified after the section itself has been loaded.
        this.entities.visitEntity(lb);
    }

    /**
     * Writes the document.
     */
    @Override
    public void visitTable(CountingWriter writer) {
        writeHeader(writer);
        // Section header, then all entities, then the footer, in that order.
        this.entities.visitTable(writer);
        writeFooter(writer);
    }

    /**
     * Draws the model space entities.
     *
     * @param externalRef how to draw xrefs
     */
    public void drawEntities(BoundingBox bbox, Transform3D transform, ReferenceLoadMode externalRef) {
        // Only model space entities are drawn; paper space does not contribute to the bounds.
        for (AcadEntity<?> e : getModelSpaceEntities()) {
            // Each entity adds its own extents, and xrefs are handled according to externalRef.
            e.drawWithMode(bbox, transform, externalRef);
        }
    }

    /**
     * <p>Simplified drawing command.</p>
     *
     * @param bbox      a {@link BoundingBox} object.
     * @param transform a {@link Transform3D} object.
     */
    public void drawEntities(BoundingBox bbox, Transform3D transform) {
        // External references are ignored in this simplified form.
        drawEntities(bbox, transform, ReferenceLoadMode.Ignore);
    }

    /**
     * Gets the bounds of the document.
     *
     * @return the bounds
     */
    public BoundingBoxImpl getBounds() {
        // A new box is made on each call, so an empty model space gives a box to which nothing was
        // added.
        BoundingBoxImpl bbox = new BoundingBoxImpl();
        // Bounds are gathered by drawing model space with the identity transform and ignoring
        // external references.
        drawEntities(bbox, Transform3D.IDENTITY);
        return bbox;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    void addHooks(Collection<Runnable> pool) {
        super.addHooks(pool);
        // Entities are activated only after the superclass hooks have been added.
        this.entities.activate();
    }

    /**
     * The entity list
     */
    protected DefaultEntityGroup<AcadEntity<?>> entities;

    /**
     * Null until getModelSpace is first called, and then reused for the life of the section.
     */
    private EntityGroup<AcadEntity<?>> modelSpaceEntities;

    /**
     * Null until getPaperSpace is first called, and then reused for the life of the section.
     */
    private EntityGroup<AcadEntity<?>> paperSpaceEntities;
}
