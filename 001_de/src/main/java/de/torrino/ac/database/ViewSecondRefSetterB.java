package de.torrino.ac.database;

// Stores the copied orthographic UCS in a viewport
class ViewSecondRefSetterB
        implements CopyCallback<Ucs>
{
    final Viewport target;

    ViewSecondRefSetterB( Viewport target )
    {
        this.target = target;
    }

    @Override
    public void copied( Ucs ucs )
    {
        target.orthographicUcsHandle = ucs;
    }
}
