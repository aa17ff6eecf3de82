/*
 * Models the CIRCLE entity. The class has no fields: its state and its reading come from Circle.
 * It adds only a factory for copies, visitor dispatch, its type name and its persistence and
 * privacy answers.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;
import unnamed.EnumFlags;

/**
 * "CIRCLE" entity.
 */
public class CircleEntity extends Circle<CircleEntity> {

    public CircleEntity(Document document) {
        super(document);
    }

    @Override
    protected CircleEntity newCopy(Document document) {
        return new CircleEntity(document);
    }

    @Override
    protected boolean isSupported(DrawingVersion type) {
        return false;
    }

    /**
     * Double dispatch: the visitor's CIRCLE overload gets this entity and the caller's value
     * unchanged.
     */
    @Override
    public <S> void accept(EntityTypes<S> visitor, S value) {
        visitor.visit(this, value);
    }

    /**
     * Same dispatch for the render visitor, which takes no extra value.
     */
    @Override
    public void render(EntityVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Reports CIRCLE both as record type and as type name, and needs no class entry.
     */
    @Override
    public de.torrino.ac.database.EntityType getEntityType() {
        return EntityTypes.CIRCLE;
    }

    @Override
    public String getTypeName() {
        return "CIRCLE";
    }

    @Override
    public Severity getPersistence() {
        return Severity.Substantial;
    }

    /**
     * Uses the default key set rather than a set of its own.
     */
    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
        return getDefaultKeys();
    }
}
