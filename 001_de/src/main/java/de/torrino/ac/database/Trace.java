/*
 * Represents the TRACE entity, relying on PointGroup for its point data and storage. newCopy gives
 * an empty Trace in the target document, the visitor methods dispatch to the Trace overloads,
 * getTypeName reports "TRACE", getEntityType answers with EntityTypes.SOLID, and isSupported
 * returns false for every drawing version.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;


/**
 * The TRACE entity.
 */
public class Trace
        extends PointGroup<Trace>
{
    public Trace(final Document document)
    {
        super(document);
    }

    @Override
    protected Trace newCopy(final Document document)
    {
        return new Trace(document);
    }

    @Override
    public <S> void accept(final EntityTypes<S> visitor,
                            final S state)
    {
        visitor.visit(this, state);
    }

    @Override
    public void render(final EntityVisitor visitor)
    {
        visitor.visit(this);
    }

    // convenience =============================================================

    @Override
    public EntityType getEntityType()
    {
        return EntityTypes.SOLID;
    }

    @Override
    public String getTypeName()
    {
        return "TRACE";
    }

    // internals ===============================================================

    @Override
    protected boolean isSupported(final de.torrino.autocad.DrawingVersion context)
    {
        return false;
    }
}
