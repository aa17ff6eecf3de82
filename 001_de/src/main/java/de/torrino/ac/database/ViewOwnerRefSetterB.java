package de.torrino.ac.database;

// Sets the clipping boundary of a viewport once its object is read
class ViewOwnerRefSetterB
        implements unnamed.ObjectResolver
{
    final Viewport target;

    ViewOwnerRefSetterB( Viewport target )
    {
        this.target = target;
    }

    @Override
    public void resolve( Handle handle )
    {
        target.clippingBoundaryHandle = handle;
    }
}
