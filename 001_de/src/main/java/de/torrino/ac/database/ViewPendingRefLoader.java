package de.torrino.ac.database;

// Sets the pending reference of a view once its object is read
class ViewPendingRefLoader implements unnamed.ObjectResolver
{
    final ViewTableRecord target;

    ViewPendingRefLoader( ViewTableRecord target )
    {
        this.target = target;
    }

    @Override
    public void resolve( Handle handle )
    {
        target.pendingRef = handle;
    }
}
