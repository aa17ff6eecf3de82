package de.torrino.ac.database;

// Stores the copied named UCS in a viewport
class ViewFirstRefSetterB
        implements CopyCallback<Ucs>
{
    final Viewport target;

    ViewFirstRefSetterB( Viewport target )
    {
        this.target = target;
    }

    @Override
    public void copied( Ucs ucs )
    {
        target.namedUcsHandle = ucs;
    }
}
