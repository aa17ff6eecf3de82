/*
 * A copy callback that replaces the slot at index in the owner's objectList with a NamedItem
 * holding the stored name and the copied object's handle value. The original handle is unused.
 */
package de.torrino.ac.database;

import unnamed.NamedItem;
import unnamed.UInt64Item;

class IndexedObjectSetter implements ObjectCopier
{
    final int index;
    final String name;
    final AcdsRecord owner;

    IndexedObjectSetter( AcdsRecord owner, int index, String name )
    {
        this.owner = owner;
        this.index = index;
        this.name = name;
    }

    @Override
    public void copyTo( Handle _origObject, Handle _newObject )
    {
        owner.objectList.set( index, new NamedItem( name, new UInt64Item( _newObject.getValue() ) ) );
    }
}
