package de.torrino.ac.database;

/**
 * A converter which maps dictionary values to dynamically typed dictionary objects
 */
class EntryValueMapper implements unnamed.Converter
{
    /**
     * The view object where dictionary and type are defined.
     */
    final UniqueDictionaryView view;

    /**
     * Constructor.
     *
     * @param uniqueDictionaryView the UniqueDictionaryView context information
     */
    EntryValueMapper( UniqueDictionaryView uniqueDictionaryView )
    {
        view = uniqueDictionaryView;
    }

    /**
     * Convert owner reference to the owned entity of the view's type.
     *
     * @param ref the owner reference; must not be {@code null}
     * @return the entity
     */
    @SuppressWarnings( "unchecked" )
    public DbObject toValue( OwnerReference ref )
    {
        // The entity is fetched as the view's element type.
        return ref.getEntityOfType( view.type );
    }

    @Override
    public Object apply( final Object o )
    {
        // Elements must be OwnerReference instances; anything else throws ClassCastException.
        return toValue( (OwnerReference) o );
    }
}
