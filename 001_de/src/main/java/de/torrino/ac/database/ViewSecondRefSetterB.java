package de.torrino.ac.database;

// Stores the copied orthographic UCS in a viewport
class ViewSecondRefSetterB
        implements ObjectReceiver<Ucs>
{
    final Viewport target;

    ViewSecondRefSetterB( Viewport target )
    {
        this.target = target;
    }

    @Override
    public void receive( Ucs ucs )
    {
        target.orthographicUcsHandle = ucs;
    }
}
