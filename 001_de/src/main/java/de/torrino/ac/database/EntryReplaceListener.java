/*
 * A callback for copying a dictionary. Once the copied object exists, putEntryByCode files it
 * under the source entry's name and group code, so an entry with group code 360 stays hard-owned.
 */
package de.torrino.ac.database;

class EntryReplaceListener implements ObjectCopier
{
    final OwnerReference entry;
    final Dictionary owner;

    EntryReplaceListener( Dictionary owner, OwnerReference entry )
    {
        this.owner = owner;
        this.entry = entry;
    }

    @Override
    public void copyTo( Handle from, Handle to )
    {
        owner.putEntryByCode( entry.getName(), to.getObject(), entry.getGroupCode() );
    }
}
