package de.torrino.ac.database;

import java.util.Collection;

/**
 * An attribute entity ({@code ATTRIB}).
 */
public class Attribute extends AttributeBase<Attribute>
{

    /**
     * Constructor.
     *
     * @param doc the containing document.
     */
    Attribute( de.torrino.autocad.Document doc )
    {
        // Package-private, so instances come from this package only.
        super( doc );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Attribute newCopy( final de.torrino.autocad.Document doc )
    {
        // Must return this same class, so empty copies keep the entity type.
        return new Attribute( doc );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <S> void accept( final EntityTypes<S> visitor, final S userData )
    {
        // Double dispatch: picks the visitor's ATTRIB overload.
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
     * Whether this entity class needs an entry in the CLASSES section of the given version.
     *
     * @param subTypeKey The file version
     * @return always {@code false}, a native entity needs no class entry.
     */
    @Override
    protected boolean isSupported( de.torrino.autocad.DrawingVersion subTypeKey )
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void collect( Collection<Node> toCollect )
    {
        // Adds no references of its own beyond those of the superclass.
        super.collect( toCollect );
    }

    @Override
    public EntityType getEntityType()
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
        // Overrides the "TEXT" of AttributeBase, so the entity is written as ATTRIB.
        return "ATTRIB";
    }

    /**
     * {@inheritDoc}
     *
     * @return {@code "AcDbAttribute"}
     */
    @Override
    public String getSubclassMarker()
    {
        // Overrides "AcDbText" of AttributeBase; from R13 on, visitTable writes this marker after
        // the AcDbText part.
        return "AcDbAttribute";
    }

}
