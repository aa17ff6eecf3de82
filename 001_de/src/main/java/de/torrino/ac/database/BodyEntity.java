/*
 * Represents the BODY modeler entity. It copies as a new BodyEntity, reports its extrusion as
 * flipped, renders through the visitor's overload for bodies, reports Venial persistence, and
 * draws nothing, so a body adds no extent to a bounding box.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;
import de.torrino.autocad.ReferenceLoadMode;
import unnamed.BoundingBox;
import unnamed.Transform3D;

/**
 * "BODY" entity.
 */
public class BodyEntity extends ModelerGeometry<BodyEntity> {

    public BodyEntity(Document document) {
        super(document);
    }

    @Override
    protected BodyEntity newCopy(Document document) {
        return new BodyEntity(document);
    }

    @Override
    protected boolean isSupported(DrawingVersion type) {
        return false;
    }

    @Override
    public String getTypeName() {
        return "BODY";
    }

    @Override
    public void drawWithMode(BoundingBox boundingBox, Transform3D upwardDir, ReferenceLoadMode mode) {
        // nothing is drawn for bodies
    }

    @Override
    public boolean isExtrusionFlipped() {
        return true;
    }

    @Override
    public void render(EntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public Severity getPersistence() {
        return Severity.Venial;
    }
}
