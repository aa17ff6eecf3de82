package de.torrino.ac.database;

import unnamed.InfoItem;
import unnamed.NamedItem;

/**
 * Keeps owner.objectMap, keyed by name, in step with list changes. The index arguments are not
 * used.
 */
class ObjectMapListener implements InfoItem
{
    final ObjectListOwner owner;

    ObjectMapListener( ObjectListOwner owner )
    {
        this.owner = owner;
    }

    public void putObject( int _index, NamedItem newValue )
    {
        // A later item with the same name overwrites the earlier map entry.
        owner.objectMap.put( newValue.getName(), newValue );
    }

    public void removeObject( int _index, NamedItem oldValue )
    {
        owner.objectMap.remove( oldValue.getName() );
    }

    public void replaceObject( int _index, NamedItem oldValue, NamedItem newValue )
    {
        // Removal comes first, so an item whose name is unchanged keeps its map entry.
        removeObject( _index, oldValue );
        putObject( _index, newValue );
    }

    @Override
    @SuppressWarnings( {"unchecked"} )
    public void onReplaced( int _index, Object _oldValue, Object _newValue )
    {
        replaceObject( _index, (NamedItem) _oldValue, (NamedItem) _newValue );
    }

    @Override
    @SuppressWarnings( {"unchecked"} )
    public void onRemoved( int _index, Object _value )
    {
        removeObject( _index, (NamedItem) _value );
    }

    @Override
    @SuppressWarnings( {"unchecked"} )
    public void onAdded( int _index, Object _value )
    {
        putObject( _index, (NamedItem) _value );
    }
}
