/*
 * Models the ray entity: it names itself RAY with subclass marker AcDbRay, reports
 * EntityTypes.RAY, makes a fresh Ray for each copy and sends both kinds of visitor to their Ray
 * overload. isInfinite and isSupported both return false here, the latter for every drawing
 * version.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;

/**
 * A ray.
 */
public class Ray extends SimpleEntity<Ray> {
    public Ray(Document owner) {
        super(owner);
    }

    @Override
    protected Ray newCopy(Document doc) {
        return new Ray(doc);
    }

    @Override
    public boolean isInfinite() {
        return false;
    }

    @Override
    protected boolean isSupported(de.torrino.autocad.DrawingVersion type) {
        return false;
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbRay";
    }

    @Override
    public <S> void accept(EntityTypes<S> visitor, S parameter) {
        visitor.visit(this, parameter);
    }

    @Override
    public void render(EntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getTypeName() {
        return "RAY";
    }

    @Override
    public de.torrino.ac.database.EntityType getEntityType() {
        return EntityTypes.RAY;
    }

    @Override
    public Severity getPersistence() {
        return Severity.Substantial;
    }
}
