package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;
import de.torrino.util.debug.Debug;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import unnamed.CollectionUtil;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ReadContext;

/**
 * A dictionary as defined in AutoCAD.
 */
public class Dictionary extends EntityBase<Dictionary>
{
    /**
     * A flag indicating whether newly added elements will be added as hard or soft
     * references.
     */
    private boolean hardOwner;

    /**
     * The policy for duplicate record names.
     */
    private DuplicatePolicy duplicatePolicy;

    /**
     * All objects referenced by this dictionary.
     */
    final Map<String, OwnerReference> entries = new TreeMap<>( String.CASE_INSENSITIVE_ORDER );

    /**
     * Flag set to {@code true} when the dictionary's contents have been loaded.
     */
    private boolean initialized;

    /**
     * Listener reacting on changes of object names
     */
    private final PropertyChangeListener nameListener = new OwnerNameListener( this );

    public Dictionary( Document g )
    {
        // New dictionaries default to soft ownership.
        this( g, false );
    }

    public Dictionary( Document g, boolean hardOwner )
    {
        super( g );
        this.hardOwner = hardOwner;
        // KeepExisting is also the fallback for unknown group 281 values.
        this.duplicatePolicy = DuplicatePolicy.KeepExisting;
    }

    /**
     * Mark this group as initialized.
     */
    void markInitialized()
    {
        initialized = true;
    }

    /**
     * Checks whether a dictionary entry with the given designates key exists.
     *
     * @param key the key to test
     * @return the flag signalling whether the key exists
     */
    public boolean hasEntry( String key )
    {
        // Lookup ignores case because the entry map uses CASE_INSENSITIVE_ORDER.
        return entries.containsKey( key );
    }

    /**
     * Internal use only. In general, you should only modify this map when you are
     * absolutely certain what you're doing.
     */
    Map<String, OwnerReference> getEntryMap()
    {
        // This is the live map, so edits made through it bypass the owner and activation handling
        // in putEntry and removeEntry.
        return entries;
    }

    /**
     * Checks whether this dictionary's entries are loaded.
     *
     * @return a flag indicating whether this dictionary's entries are loaded
     */
    public boolean isInitialized()
    {
        return initialized;
    }

    @Override
    protected void copyFrom( DbObject<?> e, CopyContext k )
    {
        super.copyFrom( e, k );
        Dictionary other = (Dictionary) e;
        initialized = other.initialized;
        hardOwner = other.hardOwner;
        duplicatePolicy = other.duplicatePolicy;
        // Entries are not copied directly. Each referenced object is copied through the context,
        // and EntryReplaceListener re-adds it once the copy exists. hardOwner was just taken from
        // the source, so the create mode follows the source dictionary.
        for (OwnerReference other_entry : other.entries.values())
        {
            Handle ref = other_entry.getOwnerRef();
            // Entries without a handle are left out of the copy.
            if (ref != null)
            {
                k.copyObject( ref, hardOwner ? CreateMode.SeparateCreate
                                             : CreateMode.SharedCreate,
                              new EntryReplaceListener( this, other_entry ) );
            }
        }
    }

    @Override
    public Dictionary newObject( Document g )
    {
        return isInitialized() ? g.getRootDictionary() : null;
    }

    @Override
    protected boolean isSupported( DrawingVersion version )
    {
        return false;
    }

    @Override
    public String getTypeName()
    {
        return "DICTIONARY"; // NON-NLS
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbDictionary"; // NON-NLS
    }

    @Override
    public boolean onString( short groupCode, String value, ReadContext s )
    {
        switch( groupCode )
        {
            case 3:
            {
                // Group 3 names the next entry, and the following 350 or 360 supplies its object.
                s.putAttribute( "pendingEntryName", value );
                return true;
            }
            case 350:
            case 360:
            {
                String attr = (String) s.getAttribute( "pendingEntryName" );
                // A handle with no preceding group 3 name is reported as not handled.
                if (attr != null)
                {
                    Long objRef = Handle.parse( value );
                    // A zero handle adds no entry, but the pending name is still cleared.
                    if (objRef != 0L)
                    {
                        Handle object = s.findObject( objRef );
                        if (object != null)
                        {
                            putEntryByCode( attr, object.getObject(), groupCode );
                        }
                        else
                        {
                            // When the object has not been read yet, the entry is added on
                            // resolution with the same group code.
                            s.awaitObject( objRef, new PendingEntryListener( this, attr, groupCode ) );
                        }
                    }
                    // The name is cleared in every case so it never pairs with a later handle.
                    s.removeAttribute( "pendingEntryName" );
                    return true;
                }
                return false;
            }
        }
        return super.onString( groupCode, value, s );
    }

    @Override
    public boolean onShort( short groupCode, short value, ReadContext s )
    {
        switch( groupCode )
        {
            // Any non-zero value means hard owner.
            case 280: hardOwner = (value != 0); return true;
            case 281: duplicatePolicy = DuplicatePolicy.fromIndex( value, DuplicatePolicy.KeepExisting ); return true;
        }
        return super.onShort( groupCode, value, s );
    }

    @Override
    public void visitTable( CountingWriter v )
    {
        write( v, true );

        // Both values are omitted when they equal their defaults, with the policy written as its
        // ordinal.
        v.writeBooleanIfChanged( 280, hardOwner, false );
        v.writeIntIfChanged( 281, duplicatePolicy.ordinal(), 0 );
        // Entries are written in case-insensitive key order, as kept by the TreeMap.
        for (OwnerReference entry : entries.values())
        {
            entry.visitTable( v );
        }

        writeExtras( v );
    }

    @Override
    public void collect( Collection<Node> information )
    {
        super.collect( information );
        information.add( ValueEntry.create( "infDICTIONARYhardOwner", hardOwner, 280 ) );
        information.add( ValueEntry.create( "infDICTIONARYduplicateRecordType", duplicatePolicy.getLabel(), new int[] { 281 } ) );
        for (OwnerReference entry : entries.values())
        {
            information.add( ValueEntry.create( "infDICTIONARYentry", new Object[] { entry.getName() }, entry.getOwnerRef(), new int[] { 3, entry.getGroupCode() } ) );
        }
    }

    public boolean isHardOwner()
    {
        return hardOwner;
    }

    public void setHardOwner( boolean hardOwner )
    {
        this.hardOwner = hardOwner;
    }

    public DuplicatePolicy getDuplicatePolicy()
    {
        return duplicatePolicy;
    }

    public void setDuplicatePolicy( DuplicatePolicy duplicatePolicy )
    {
        this.duplicatePolicy = duplicatePolicy;
    }

    public OwnerReference[] getEntryArray()
    {
        // Returns a fresh array, so changing it does not touch the dictionary.
        return entries.values().toArray( new OwnerReference[ entries.size() ] );
    }

    /**
     * Automatically called when dictionary entries are loaded. Will use the group
     * code for the given object pointer.
     *
     * @param name      the entry key
     * @param object    the entry value
     * @param groupCode the group code to add with
     */
    void putEntryByCode( String name, DbObject<?> object, short groupCode )
    {
        // Group 360 marks a hard owning reference and 350 a soft one.
        putEntry( name, object, groupCode == 360 );
    }

    /**
     * Add a new entry to this group, and specify the owner reference type.
     *
     * @param name     the entry key
     * @param object   the entry value
     * @param ownerRef the owner reference type
     */
    void putEntry( String name, DbObject<?> object, boolean ownerRef )
    {
        // Adding the same object again under its key does nothing. A different object replaces the
        // entry after a debug message.
        if (entries.containsKey( name ))
        {
            if (entries.get( name ).getEntity() == object)
            {
                return;
            }
            Debug.c( "Duplicate entry name '%0' in %1", name, this ); // NON-NLS
        }
        OwnerReference ownerref = new OwnerReference( name, object, ownerRef );
        entries.put( name, ownerref );
        // Hard entries set the owner handle and hard owner, while soft entries only register a
        // soft owner.
        if (ownerRef)
        {
            object.setOwnerHandle( getHandle() );
            object.addReactorFromDict( this );
        }
        else
        {
            object.addReactorEntity( this );
        }
        object.onXDictChanged( this, name );
        // Only EntityBase objects are activated, and only when this dictionary already is.
        if (isActivated() && object instanceof EntityBase)
        {
            object.activate();
        }
    }

    /**
     * Add a new entry to this group.
     *
     * @param name   the entry key
     * @param object the entry value
     */
    public void putEntry( String name, DbObject<?> object )
    {
        // The reference type follows this dictionary's hardOwner flag.
        putEntry( name, object, hardOwner );
    }

    /**
     * Removes an existing entry with the given key and returns the referred object's
     * handle. If no entry with that key exists, {@code null} is returned.
     *
     * @param key the key for the entry to remove
     * @return the handle of the removed object
     */
    public Handle removeEntry( String key )
    {
        OwnerReference entry = entries.remove( key );
        if (entry == null)
        {
            return null;
        }
        Handle handle = entry.getOwnerRef();
        DbObject<?> obj = entry.getEntity();
        // Only hard entries clear the owner link, and a soft owner registration is left unchanged.
        if (entry.isHard() && obj != null)
        {
            obj.setOwnerHandle( null );
            obj.removeReactorFromDict( this );
        }
        // Deactivation applies to hard and soft entries alike.
        if (isActivated() && obj != null)
        {
            obj.deactivate();
        }
        return handle;
    }

    /**
     * Returns the name of the entry for the given object, or {@code null} if no such
     * entry is found.
     */
    public String getEntryName( DbObject<?> value )
    {
        OwnerReference entry = findEntry( value );
        return entry != null ? entry.getName() : null;
    }

    /**
     * Returns the full entry for the given object, or {@code null} if no such entry is
     * found.
     */
    public OwnerReference findEntry( DbObject<?> object )
    {
        // Linear identity scan. If the object sits under several keys, the first in key order is
        // returned.
        for (Map.Entry<String, OwnerReference> reference_entry : entries.entrySet())
        {
            if (reference_entry.getValue().getEntity() == object)
            {
                return reference_entry.getValue();
            }
        }
        return null;
    }

    public DbObject<?> getEntryObject( String entryName )
    {
        OwnerReference entry = entries.get( entryName );
        return (entry != null) ? entry.getEntity() : null;
    }

    public <T extends DbObject<?>> T getEntryObjectAs( String entryName, Class<T> type )
    {
        DbObject<?> obj = getEntryObject( entryName );
        return (obj != null) ? obj.asType(type) : null;
    }

    void clearEntries()
    {
        // Only empties the map, leaving the owners and activation state of the removed objects
        // untouched.
        entries.clear();
    }

    @Override
    protected void onActivate()
    {
        super.onActivate();
        Document doc = getDocument();
        // Entries are activated only once the document has finished loading.
        if (doc.isLoaded())
        {
            boolean rle = doc.isReadForLiveEditing();
            // Iterates over a copy, so the map may change during activation without breaking the
            // loop.
            for (OwnerReference entry : new ArrayList<>( entries.values() ))
            {
                EntityBase entity = entry.getEntityOfType( EntityBase.class );
                if (entity != null)
                {
                    entity.activate();
                }
                if (rle)
                {
                    DbObject<?> obj = entry.getEntity();
                    if (obj != null)
                    {
                        // In live editing, entry changes are forwarded through this dictionary's
                        // listener, and onDeactivate removes it again.
                        obj.getPropertyChangeSupport().addPropertyChangeListener( getForwardingListener() );
                    }
                }
            }
        }
    }

    @Override
    protected void onDeactivate()
    {
        ObjectsSection objs = getDocument().getObjects();
        assert objs != null;
        List<EntityBase<?>> objectList = objs.getObjects();
        // Entries whose handle appears in the objects section are not deactivated here.
        Set<Handle> objects = new HashSet<>( CollectionUtil.map( objectList, HANDLE_EXTRACTOR ) );
        boolean rle = getDocument().isReadForLiveEditing();
        for (OwnerReference entry : new ArrayList<>( entries.values() ))
        {
            EntityBase entity = entry.getEntityOfType( EntityBase.class );
            if ((entity != null) && !objects.contains( entity.getHandle() ))
            {
                entity.deactivate();
            }
            if (rle)
            {
                DbObject<?> obj = entry.getEntity();
                if (obj != null)
                {
                    obj.getPropertyChangeSupport().removePropertyChangeListener( getForwardingListener() );
                }
            }
        }
        // The base deactivation runs last, after the entries, which is the reverse of the order in
        // onActivate.
        super.onDeactivate();
    }

    @Override
    public void accept( Visitor visitor )
    {
        visitor.visit( this );
    }

    @Override
    public Severity getPersistence()
    {
        return Severity.Substantial;
    }

    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys()
    {
        return getDefaultKeys().with( PrivacyLeakFlags.Name );
    }

    @Override
    protected Dictionary newCopy( Document g )
    {
        return new Dictionary( g );
    }
}
