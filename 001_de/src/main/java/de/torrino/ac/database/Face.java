package de.torrino.ac.database;

import java.util.Collection;

/**
 * An attribute entity ({@code ATTRIB}).
 */
public class Face extends Attribute3<Face>
{

    /**
     * Constructor.
     *
     * @param doc the containing document.
     */
    Face( de.torrino.autocad.Document doc )
    {
        super( doc );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Face createEmpty( final de.torrino.autocad.Document doc )
    {
        // Must return this same class, so empty copies keep the entity type.
        return new Face( doc );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <S> void accept( final EntityTypes<S> visitor, final S userData )
    {
        visitor.visit( this, userData );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void render( final EntityVisitor visitor )
    {
        visitor.visit( this );
    }

    /**
     * The owner/owned check for native sub-entities of this entity class.
     *
     * @param subTypeKey The sub-type key
     * @return always {@code false}, no sub-entities are allowed.
     */
    @Override
    protected boolean isSubEntityAllowed( de.torrino.autocad.EntityKey subTypeKey )
    {
        // This entity accepts no sub-entities of any kind.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void collectReferences( Collection<Node> toCollect )
    {
        // Adds no references of its own beyond those of the superclass.
        super.collectReferences( toCollect );
    }

    @Override
    public EntityType getRecordType()
    {
        // Record type, DXF name and class name together identify the ATTRIB entity and must stay
        // consistent.
        return EntityTypes.ATTRIB;
    }

    /**
     * {@inheritDoc}
     *
     * @return {@code "ATTRIB"}
     */
    @Override
    public String getTypeName()
    {
        return "ATTRIB";
    }

    /**
     * {@inheritDoc}
     *
     * @return {@code "AcDbAttribute"}
     */
    @Override
    public String getClassName()
    {
        return "AcDbAttribute";
    }

}
