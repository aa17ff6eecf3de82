/*
 * Represents a SOLID entity whose point data comes from PointGroup. newCopy creates an empty
 * SolidEntity in the target document for copying. Visitors are dispatched to their SOLID-specific
 * overloads, and the entity reports the SOLID type constant and record name.
 */
package de.torrino.ac.database;

/**
 * A SOLID entity.
 */
public class SolidEntity
    extends PointGroup<SolidEntity>
{
    /**
     * Creates a new <CODE>SolidEntity</CODE> instance.
     *
     * @param d {@link de.torrino.autocad.Document} instance
     */
    public SolidEntity(final de.torrino.autocad.Document d)
    {
        super(d);
    }

    @Override
    protected SolidEntity newCopy(final de.torrino.autocad.Document newOwner)
    {
        return new SolidEntity(newOwner);
    }

    @Override
    protected boolean isSupported(final de.torrino.autocad.DrawingVersion format)
    {
        // Returns false whatever format is passed.
        return false;
    }


    @Override
    public <S> void accept(final EntityTypes<S> types, final S param)
    {
        // Double dispatch: calls the visit overload for SolidEntity with the caller's parameter.
        types.visit(this, param);
    }

    @Override
    public void render(final EntityVisitor visitor)
    {
        visitor.visit(this);
    }

    @Override
    public EntityType getEntityType()
    {
        return EntityTypes.SOLID;
    }

    @Override
    public String getTypeName()
    {
        return "SOLID";
    }
}
