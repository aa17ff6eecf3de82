package de.torrino.ac.database;

// Sets the orthographic UCS of a viewport once its object is read
class ViewBackgroundRefLoaderB
        implements unnamed.ObjectResolver
{
    final Viewport target;

    ViewBackgroundRefLoaderB( Viewport target )
    {
        this.target = target;
    }

    @Override
    public void resolve( Handle handle )
    {
        target.orthographicUcsHandle = handle.getObject( Ucs.class );
    }
}
