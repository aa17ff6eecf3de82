/*
 * On a name change event, moves the dictionary entry from the old name to the new one. Keys
 * compare case-insensitively, and if no entry has the old name nothing changes.
 */
package de.torrino.ac.database;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class OwnerNameListener implements PropertyChangeListener
{
    final Dictionary owner;

    OwnerNameListener( Dictionary owner )
    {
        this.owner = owner;
    }

    @Override
    public void propertyChange( PropertyChangeEvent evt )
    {
        String old_name = (String) evt.getOldValue();
        OwnerReference entry = owner.entries.remove( old_name );
        if (entry != null)
        {
            String name = (String) evt.getNewValue();
            owner.entries.put( name, entry );
        }
    }
}
