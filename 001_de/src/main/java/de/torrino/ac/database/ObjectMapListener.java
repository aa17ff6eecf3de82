/*
 * Keeps the owner's name-keyed objectMap in step with its item list. The untyped callbacks cast to
 * NamedItem and forward to the typed ones, and list indices are ignored.
 */
package de.torrino.ac.database;

import de.torrino.generics.ActiveListListener;
import unnamed.InfoItem;
import unnamed.NamedItem;

class ObjectMapListener implements ActiveListListener<NamedItem>, InfoItem
{
    final AcdsRecord owner;

    ObjectMapListener( AcdsRecord owner )
    {
        this.owner = owner;
    }

    @Override
    public void itemAdded( int _index, NamedItem newValue )
    {
        owner.objectMap.put( newValue.getName(), newValue );
    }

    @Override
    public void itemRemoved( int _index, NamedItem oldValue )
    {
        // Removal goes by name alone, so when two items share a name, removing either one clears
        // the map entry.
        owner.objectMap.remove( oldValue.getName() );
    }

    @Override
    public void itemExchanged( int _index, NamedItem oldValue, NamedItem newValue )
    {
        // Removing before adding means that after a same-name replacement the new item stays
        // mapped.
        itemRemoved( _index, oldValue );
        itemAdded( _index, newValue );
    }

    @Override
    @SuppressWarnings( {"unchecked"} )
    public void onReplaced( int _index, Object _oldValue, Object _newValue )
    {
        itemExchanged( _index, (NamedItem) _oldValue, (NamedItem) _newValue );
    }

    @Override
    @SuppressWarnings( {"unchecked"} )
    public void onRemoved( int _index, Object _value )
    {
        itemRemoved( _index, (NamedItem) _value );
    }

    @Override
    @SuppressWarnings( {"unchecked"} )
    public void onAdded( int _index, Object _value )
    {
        itemAdded( _index, (NamedItem) _value );
    }
}
