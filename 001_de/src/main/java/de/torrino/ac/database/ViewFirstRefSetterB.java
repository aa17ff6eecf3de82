package de.torrino.ac.database;

// Stores the copied named UCS in a viewport
class ViewFirstRefSetterB
        implements ObjectReceiver<Ucs>
{
    final Viewport target;

    ViewFirstRefSetterB( Viewport target )
    {
        this.target = target;
    }

    @Override
    public void receive( Ucs ucs )
    {
        target.namedUcsHandle = ucs;
    }
}
