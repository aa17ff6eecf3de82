package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A dictionary provides a name->entity association.
 * Here we implement a collection view of the dictionary entries.
 */
public class UniqueDictionaryView<T extends DbObject<T> & Clashable> implements NamedCollection<T>
{

    private final Dictionary dictionary;
    /**
     * The class object for dynamic type casting
     */
    final Class<T> type;

    /**
     * Constructor.
     *
     * @param dictionary the dictionary to be mapped
     * @param type       the class object for dynamic type casting
     */
    public UniqueDictionaryView( Dictionary dictionary, Class<T> type )
    {
        this.dictionary = dictionary;
        this.type = type;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int size()
    {
        return dictionary.getEntryMap().size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty()
    {
        return dictionary.getEntryMap().isEmpty();
    }

    /**
     * {@inheritDoc}
     *
     * @param o must be of type {@code T}
     * @return {@code true} iff the entry map contains exactly this object under its name
     */
    @Override
    public boolean contains( Object o )
    {
        // A non-Clashable argument throws ClassCastException instead of returning false.
        final Clashable key = (Clashable) o;
        final OwnerReference ref = dictionary.getEntryMap().get( key.getEntryName() );
        if ( ref == null ) {
            return false;
        } else {
            // Identity check: a different object with the same name is reported as absent.
            return ref.getEntity() == o;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Iterator<T> iterator()
    {
        // Iterates over a copy, so removing through the iterator does not change the dictionary,
        // and later dictionary changes are not seen.
        return snapshot().iterator();
    }

    /**
     * Obtain a type-safe list which contains a snapshot of all known dictionary entries.
     *
     * @return the snapshot list
     */
    private ArrayList<T> snapshot()
    {
        return unnamed.Collections2.transform( new ArrayList<T>( size() ), dictionary.getEntryMap().values(), new EntryValueMapper( this ) );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object[] toArray()
    {
        return snapshot().toArray();
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings( "SuspiciousToArrayCall" )
    @Override
    public Object[] toArray( final Object[] objects )
    {
        return snapshot().toArray( objects );
    }

    /**
     * Type-safe version of {@link #add(Object)}
     *
     * @param ltype entry
     * @return always {@code true}
     */
    public boolean addItem( final T ltype )
    {
        //noinspection unchecked
        dictionary.putEntry( ltype.getEntryName(), ltype, dictionary.isHardOwner() );
        // The owner is set only after the entry is stored. Always returns true, so addAll reports
        // true for any non-empty collection.
        ltype.setOwner( dictionary );
        return true;
    }

    /**
     * {@inheritDoc}
     *
     * @param o the object to be removed precisely. Name equivalence is not sufficient.
     */
    @SuppressWarnings( "SuspiciousMethodCalls" )
    @Override
    public boolean remove( final Object o )
    {
        // The name is looked up for this exact object, so an object that is equal but not the same
        // one is not removed.
        final String name = dictionary.getEntryName( (DbObject<?>)o );
        if ( name == null ) {
            return false;
        } else {
            final Handle handle = dictionary.removeEntry( name );
            if ( handle == null ) {
                return false;
            } else {
                // The owner is cleared only when an entry was actually removed.
                handle.getObject().setOwner( (DbObject<?>) null );
                return true;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean containsAll( final Collection<?> coll )
    {
        return snapshot().containsAll( coll );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean addAll( final Collection<? extends T> coll )
    {
        boolean result = false;
        for ( final Object anItem : coll ) {
            // The unchecked cast does not verify the type, so items of the wrong type are not
            // caught here.
            @SuppressWarnings( "unchecked" ) final T c = (T) anItem;
            if ( addItem( c ) ) {
                result = true;
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     *
     * @param coll the collection of objects to be removed precisely. Name equivalence is not sufficient.
     */
    @Override
    public boolean removeAll( final Collection<?> coll )
    {
        boolean result = false;
        for ( final Object anItem : coll ) {
            if ( remove( anItem ) ) {
                result = true;
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean retainAll( final Collection<?> coll )
    {
        // Always throws; retaining is not supported.
        throw new UnsupportedOperationException( "No retainAll() for UniqueDictionaryView" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear()
    {
        // Owners are cleared before the entries are dropped, because afterwards the references are
        // gone; entries with no owner reference are skipped.
        for ( final OwnerReference ref : dictionary.getEntryArray() ) {
            final Handle handle = ref.getOwnerRef();
            if ( handle != null ) {
                handle.getObject().setOwner( (DbObject<?>) null );
            }
        }
        dictionary.clearEntries();
    }

    /**
     * Get an item by name
     *
     * @param name the requested name
     * @return the corresponding entry, if any
     */
    @Override
    public T getByName( final String name )
    {
        // The stored class narrows the lookup to type T.
        return dictionary.getEntryObjectAs( name, type );
    }

    @SuppressWarnings( "unchecked" )
    @Override
    public boolean add( T item )
    {
        return addItem( item );
    }
}
