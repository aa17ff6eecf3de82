/*
 * Dictionary.onString registers this when a 350 or 360 handle is not yet loaded. Once the object
 * is resolved, it is added under the saved name and group code.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class PendingEntryListener implements ObjectResolver
{
    final String name;
    final short entryCode;
    final Dictionary owner;

    PendingEntryListener( Dictionary owner, String name, short entryCode )
    {
        this.owner = owner;
        this.name = name;
        this.entryCode = entryCode;
    }

    @Override
    public void resolve( Handle object )
    {
        owner.putEntryByCode( name, object.getObject(), entryCode );
    }
}
