/*
 * Region entity backed by the modeler geometry its superclass stores. It reports REGION as its
 * type name and entity type and dispatches itself to visitor callbacks. It computes its bounds by
 * building a table from the stored modeler data.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;
import de.torrino.util.debug.Debug;

import unnamed.BoundingBox;
import unnamed.SatException;
import unnamed.Transform3D;

/**
 * Region entity, stored as modeler geometry.
 */
public class Region extends ModelerGeometry<Region> {

    /**
     * Creates a new region entity.
     *
     * @param document the document the entity belongs to
     */
    public Region(final Document document) {
        super(document);
    }

    @Override
    protected Region newCopy(Document doc) {
        return new Region(doc);
    }

    @Override
    protected boolean isSupported(final de.torrino.autocad.DrawingVersion type) {
        // Reports no drawing version as supported, whatever the argument.
        return false;
    }

    @Override
    public String getTypeName() {
        return "REGION";
    }

    @Override
    public EntityType getEntityType() {
        return EntityTypes.REGION;
    }

    @Override
    public void drawWithMode(final BoundingBox xyzBounds, final Transform3D transform, final ReferenceLoadMode mode) {
        try {
            // Builds a table from the stored modeler data at the superclass tolerance and writes
            // the transformed extents into the bounds. A SatException is logged as a warning, so
            // one unreadable region does not abort the caller.
            readStorage().buildTable(tolerance).writeTo(xyzBounds, transform);
        } catch (SatException e) {
            Debug.warn(e);
        }
    }

    @Override
    public <S> void accept(final EntityTypes<S> entityTypes, final S data) {
        entityTypes.visit(this, data);
    }

    @Override
    public void render(final EntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public Severity getPersistence() {
        return Severity.Substantial;
    }
}
