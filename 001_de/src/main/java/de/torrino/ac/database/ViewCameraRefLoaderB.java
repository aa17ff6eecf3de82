package de.torrino.ac.database;

// Sets the named UCS of a viewport once its object is read
class ViewCameraRefLoaderB
        implements unnamed.ObjectResolver
{
    final Viewport target;

    ViewCameraRefLoaderB( Viewport target )
    {
        this.target = target;
    }

    @Override
    public void resolve( Handle handle )
    {
        target.namedUcsHandle = handle.getObject( Ucs.class );
    }
}
