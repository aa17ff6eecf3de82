package de.torrino.ac.database;

// Sets the background reference of a view once its object is read
class ViewBackgroundRefLoader implements unnamed.ObjectResolver
{
    final ViewTableRecord target;

    ViewBackgroundRefLoader( ViewTableRecord target )
    {
        this.target = target;
    }

    @Override
    public void resolve( Handle handle )
    {
        target.backgroundRef = handle.getObject( Ucs.class );
    }
}
