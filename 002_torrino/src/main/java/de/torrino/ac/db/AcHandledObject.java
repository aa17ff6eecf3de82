package de.torrino.ac.db;

import de.torrino.ac.AcDbBridge;
import de.torrino.ac.AcException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.context.AnnotativeSetup;
import de.torrino.ac.db.eed.AcExtendedEntityData;
import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfHandleGroup;
import de.torrino.ac.io.dxf.DxfIOInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.DxfWriteInterface;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Copyable;
import de.torrino.generics.Countable;
import de.torrino.generics.Empty;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.generics.function.Function1;
import de.torrino.util.EnumBitMask;
import de.torrino.util.ac.SwitchablePropertyChangeSupport;
import de.torrino.util.debug.Debug;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * This abstract base class is used for all objects that need a {@link #handle} that
 * identifies them uniquely within the drawing's database.
 */
public abstract class AcHandledObject<T extends AcHandledObject<T>>
        extends AcFileObject
        implements HandledObject, PropertyInfoProvider, DrawingCloneable<T>, EmbeddedObjectHandler
{

    /**
     * Pattern for missing object warnings.
     */
    public static final String UNKNOWN_OBJECT_FORMAT = "%s (unknown)";

    /**
     * A <code>HANDLE_EXTRACTOR</code> can be used to extract handles from handled objects.
     */
    public static final Function1<AcHandle, AcHandledObject<?>> HANDLE_EXTRACTOR =
            object -> (object == null) ? null : object.getHandle();

    /**
     * A comparator ordering objects by their handle
     */
    public static final Comparator<AcHandledObject<?>> BY_HANDLE_COMPARATOR =
            (o1, o2) -> o1.getHandle().compareTo(o2.getHandle());

    /**
     * Helper prefix for I18N keys.
     */
    private static final String I18N_PREFIX = "AcHandledEntity:";

    /**
     * Helper prefix for I18N keys of proxy data.
     */
    private static final String I18N_PROXY_PREFIX = I18N_PREFIX + "DwgProxy:";

    /**
     * Key for the real class name.
     */
    static final String I18N_TAG_PROXY_CLASS = I18N_PROXY_PREFIX + "class";

    /**
     * Key for the real data version.
     */
    static final String I18N_TAG_PROXY_DATA_VERSION = I18N_PROXY_PREFIX + "dataVersion";

    /**
     * Key for the data content of the proxy object.
     */
    static final String I18N_TAG_PROXY_DATA = I18N_PROXY_PREFIX + "data";

    /**
     * Key of the finish read resolver collecting the proxy string data (group code 311) on reading objects.
     */
    private static final String KEY_PROXY_STRING_DATA = "PROXY_STRING_DATA_311";

    /**
     * Property change event key for the active property.
     *
     * @see #activate()
     * @see #isActive()
     */
    public static final String PROPERTY_ACTIVE = "AC.ACTIVE";

    /**
     * The key value for a sub-dictionary of the XDictionary used for roundtrip handling.
     */
    public static final String XDICT_KEY_ROUNDTRIP_XRECORD = "ACAD_XREC_ROUNDTRIP";


    // DXF special constants:

    /**
     * On reading: The next {102} will be marked as "within ACAD_REACTORS" until the next "}".
     */
    protected static final String READING_ACAD_REACTORS = "InAcadReactors";

    /**
     * On reading: The next {102} will be marked as "within ACAD_XDICTIONARY" until the next "}".
     */
    protected static final String READING_ACAD_XDICTIONARY = "InAcadXDict";


    /**
     * To uniquely identify an object of type {@link AcHandledObject} inside a {@link Drawing} we use a handle of
     * type {@link AcHandle}.
     */
    @NotNull
    private final AcHandle handle;

    /**
     * The object reactors of this object, as a sorted set. If there are no reactors, this may be null.
     */
    private Set<AcHandle> persistentReactors;

    /**
     * The optional extension dictionary.
     */
    @SuppressWarnings("HardCodedStringLiteral")
    private AcDictionary extensionDictionary;

    /**
     * Handle to the "owner object".
     */
    private AcHandle softHandleToOwnerObject;

    /**
     * The property change support for this object.
     */
    private final SwitchablePropertyChangeSupport propertyChangeSupport = new SwitchablePropertyChangeSupport(this);

    /**
     * Is this object currently active?
     */
    private boolean active;

    /**
     * {@code true} if the object was created by recomposing.
     */
    private boolean recomposed;

    /**
     * Unknown embedded objects if any.
     */
    private List<UnknownEmbeddedObject> unknownEmbeddedObjects;

    /**
     * The cached property change propagator.
     */
    private PropertyChangeListener propertyChangePropagator;

    /**
     * The concealing owner of this object (if any).
     */
    @SuppressWarnings("HardCodedStringLiteral")
    @Nullable
    protected AcHandledObject<?> concealingOwner;


    protected AcHandledObject(@NotNull Drawing drawing)
    {
        super(drawing);
        // The handle is created here, before any group is read; its value is set later from group
        // 5 (or the subclass code) or by cloning, and the field itself never changes.
        this.handle = new AcHandle(this);
    }

    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context)
    {
        super.deepCopyFrom(source, context);
        // The extension dictionary is always cloned separately, so the clone owns its own
        // dictionary rather than sharing the source's.
        if (source.extensionDictionary != null) {
            extensionDictionary = source.extensionDictionary.createDeepClone(context);
        }

        if (source.persistentReactors != null) {
            // Reactors are never cloned on their behalf; a reactor is only added once something
            // else in the same clone operation produces a clone of it.
            for (AcHandle reactor : source.persistentReactors) {
                context.addCloneListener(
                        reactor, CloneContext.CloneCreation.DontCreate,
                        (oldHandle, newHandle) -> addPersistentReactor(newHandle));
            }
        }
    }

    /**
     * Returns the objects (as {@link UnknownEmbeddedObject}) embedded into this {@link AcHandledObject}
     * that could not be passed to another {@link EmbeddedObjectHandler}.
     *
     * @return the unknown embedded objects or {@code null}
     */
    @Nullable
    public List<UnknownEmbeddedObject> getUnknownEmbeddedObjects()
    {
        return unknownEmbeddedObjects;
    }

    @Override
    @NotNull
    public EmbeddedObjectHandler startEmbeddedObject(@NotNull DxfReadState rs)
    {
        // The list is created lazily, so the error is reported only for the first unknown embedded
        // object of this object, not for each one.
        if (unknownEmbeddedObjects == null)
        {
            Debug.error("Encountering unknown embedded object for %0!", this);
            unknownEmbeddedObjects = new LinkedList<>();
        }
        UnknownEmbeddedObject unknownEmbeddedObject = new UnknownEmbeddedObject(rs.getReadMode(), this);
        unknownEmbeddedObjects.add(unknownEmbeddedObject);
        return unknownEmbeddedObject;
    }

    /**
     * Returns the property change support of this object.
     *
     * @return the property change support.
     *
     * @see #PROPERTY_ACTIVE
     */
    @NotNull
    public SwitchablePropertyChangeSupport getPropertyChangeSupport()
    {
        return propertyChangeSupport;
    }

    /**
     * Fires the given property change event via this object's property change support.
     *
     * @param propertyChangeEvent the change event to fire.
     */
    protected void firePropertyChange(@NotNull PropertyChangeEvent propertyChangeEvent)
    {
        propertyChangeSupport.firePropertyChange(propertyChangeEvent);
    }

    /**
     * Fires a property change via this object's property change support.
     *
     * @param propertyName The programmatic name of the property
     *        that was changed.
     * @param oldValue     The old value of the property.
     * @param newValue     The new value of the property.
     */
    protected void firePropertyChange(@NotNull String propertyName, Object oldValue, Object newValue)
    {
        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Returns the {@link AcHandle handle} that uniquely identifies this object inside the drawing.
     *
     * @return the handle of this object.
     */
    @Override
    @NotNull
    public AcHandle getHandle()
    {
        return handle;
    }

    /**
     * Takes <code>{330}</code> and <code>{102}</code> handles and writes them into the corresponding collections for
     * persistent reactors, extension dictionary etc. pp.
     *
     * @param code  the group code.
     * @param value the group value.
     * @param rs    import connection.
     *
     * @return <code>true</code> if the group was accepted, <code>false</code> otherwise.
     */
    @Override
    public boolean setGroup(short code, @NotNull String value, @NotNull final DxfReadState rs)
    {
        switch (code)
        {
            case 102:
                // Group 102 brackets are only recognised when no other bracket is open; a "}"
                // closes only the bracket this class opened, so brackets opened by subclasses fall
                // through to them.
                if (rs.getCurrentAutocadClass() == null && "{ACAD_REACTORS".equals(value))
                {
                    rs.setCurrentAutocadClass(READING_ACAD_REACTORS);
                    return true;
                }
                if (READING_ACAD_REACTORS.equals(rs.getCurrentAutocadClass()) && "}".equals(value))
                {
                    rs.setCurrentAutocadClass(null);
                    return true;
                }
                if (rs.getCurrentAutocadClass() == null && "{ACAD_XDICTIONARY".equals(value))
                {
                    rs.setCurrentAutocadClass(READING_ACAD_XDICTIONARY);
                    return true;
                }
                if (READING_ACAD_XDICTIONARY.equals(rs.getCurrentAutocadClass()) && "}".equals(value))
                {
                    rs.setCurrentAutocadClass(null);
                    return true;
                }
                break;

            case 330:
                // Inside "{ACAD_REACTORS", each 330 is a reactor handle and not the owner handle,
                // which is why the bracket state is checked before the owner case below.
                if (READING_ACAD_REACTORS.equals(rs.getCurrentAutocadClass()))
                {
                    // The set is created even when the handle value is 0 and nothing is added, so
                    // an empty reactor bracket still leaves a non-null, empty set.
                    if (this.persistentReactors == null)
                    {
                        this.persistentReactors = new TreeSet<>();
                    }
                    final Long hValue = AcHandle.parseHandle(value);
                    // A handle value of 0 means "no object" and is skipped.
                    if (hValue != 0L)
                    {
                        final AcHandle handle = rs.getHandle(hValue);
                        if (handle != null)
                        {
                            this.persistentReactors.add(handle);
                        }
                        else
                        {
                            // The referenced object has not been read yet, so the reactor is added
                            // once the handle becomes known later in the read.
                            rs.addHandleResolver(
                                    hValue,
                                    resolvedHandle -> persistentReactors.add(resolvedHandle));
                        }
                    }
                    return true;
                }
                // A 330 inside the xdictionary bracket is accepted as the dictionary reference but
                // breaks instead of returning, so the group is still offered to the subclass's
                // handling below.
                if (READING_ACAD_XDICTIONARY.equals(rs.getCurrentAutocadClass()))
                {
                    final Long hValue = AcHandle.parseHandle(value);
                    if (hValue != 0L)
                    {
                        final AcHandle handle = rs.getHandle(hValue);
                        if (handle != null)
                        {
                            setExtensionDictionary(handle.getObjectAs(AcDictionary.class));
                        }
                        else
                        {
                            rs.addHandleResolver(
                                    hValue,
                                    resolved -> setExtensionDictionary(resolved.getObjectAs(AcDictionary.class)));
                        }
                    }
                    break;
                }
                // Outside any bracket, group 330 is the soft pointer to the owner object.
                if (rs.getCurrentAutocadClass() == null)
                {
                    // the handle to the owner object
                    final Long hValue = AcHandle.parseHandle(value);
                    if (hValue != 0L)
                    {
                        final AcHandle handle = rs.getHandle(hValue);
                        if (handle != null)
                        {
                            this.softHandleToOwnerObject = handle;
                        }
                        else
                        {
                            rs.addHandleResolver(
                                    hValue,
                                    handle1 -> softHandleToOwnerObject = handle1);
                        }
                    }
                    return true;
                }
                break;


            // Inside the xdictionary bracket, 360 is the hard owner reference to the extension
            // dictionary.
            case 360:
                if (READING_ACAD_XDICTIONARY.equals(rs.getCurrentAutocadClass()))
                {
                    final Long hValue = AcHandle.parseHandle(value);
                    if (hValue != 0L)
                    {
                        final AcHandle handle = rs.getHandle(hValue);
                        if (handle != null)
                        {
                            setExtensionDictionary(handle.getObjectAs(AcDictionary.class));
                        }
                        else
                        {
                            rs.addHandleResolver(
                                    hValue,
                                    resolved -> setExtensionDictionary(resolved.getObjectAs(AcDictionary.class)));
                        }
                    }
                    return true;
                }
        }

        // The handle code defaults to 5 but subclasses may override it; this check comes after the
        // switch, so codes 102, 330 and 360 are claimed by the cases above first whenever they
        // match.
        if (code == getHandleGroupCode())
        {
            this.handle.setValue(AcHandle.parseHandle(value));
            // Registering makes the handle findable for objects read afterwards and triggers
            // resolvers waiting for this value.
            rs.registerHandle(handle);
            return true;
        }

        return super.setGroup(code, value, rs);
    }

    /**
     * Group code under which the handle is read and written; 5 unless a subclass overrides it.
     */
    protected short getHandleGroupCode()
    {
        return 5;
    }

    /**
     * This optional method may be implemented in an object to perform the "late-stage" resolution of pointers
     * to other objects after a file (or part of it) has been read.
     */
    void resolveReferences()
    {
    }

    protected void writeHandles(@NotNull ExtendedDxfWriter ow)
            throws AcException
    {
        final Drawing drawing = getDrawing();
        // Nothing handle-related is written when the drawing does not use handles; the bracketed
        // groups below are written only for R13 and newer.
        if (drawing.isUsingHandles())
        {
            ow.write(getHandleGroupCode(), getHandle());
            if (drawing.isR13orNewer())
            {
                if (extensionDictionary != null)
                {
                    // The output order is: xdictionary bracket, reactor bracket, then owner, which
                    // matches what setGroup accepts on reading.
                    ow.write(102, "{ACAD_XDICTIONARY");
                    ow.write(360, extensionDictionary.getHandle());
                    ow.write(102, "}");
                }
                if (persistentReactors != null)
                {
                    ow.write(102, "{ACAD_REACTORS");
                    for (AcHandle h : this.persistentReactors)
                    {
                        ow.write(330, h);
                    }
                    ow.write(102, "}");
                }
                // The owner pointer is written only from R14 maintenance 6 on, and it is written
                // even when it is null.
                if (ow.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_R14_MAINT_6))
                {
                    ow.write(330, softHandleToOwnerObject);
                }
            }
        }
    }

    /**
     * Returns the handle of the "owner" of this object.
     *
     * @return the owner handle (if any)
     */
    @Nullable
    public AcHandle getSoftHandleToOwnerObject()
    {
        return softHandleToOwnerObject;
    }

    /**
     * Sets the "soft owner" to the new value defined by its handle.
     *
     * @param newOwner the new owner
     */
    void setOwner(@Nullable AcHandledObject<?> newOwner)
    {
        setSoftHandleToOwnerObject((newOwner == null) ? null : newOwner.getHandle());
    }

    /**
     * Returns the owner object (for example an {@link AcDictionary}) of this object or {@code null}.
     *
     * @return the owner object or {@code null}.
     */
    @Nullable
    public AcHandledObject<?> getOwner()
    {
        final AcHandle handle = getSoftHandleToOwnerObject();
        return (handle != null) ? handle.getObject() : null;
    }

    /**
     * Returns the owner object of this object or {@code null},
     * cast into a given class.
     *
     * @param clazz the class to cast the object into
     * @param      <T> the class
     *
     * @return the owner object or {@code null}.
     */
    @Nullable
    public <T extends AcHandledObject<T>> T getOwnerAs(@NotNull Class<T> clazz)
    {
        return getOwnerAs(clazz, LookupFlags.NONE);
    }

    /**
     * Returns the owner object of this object or {@code null},
     * cast into a given class.
     *
     * @param clazz      the class to cast the object into
     * @param lookupFlags flags for the cast operation
     * @param            <T> the class
     *
     * @return the owner object or {@code null}.
     */
    @Nullable
    public <T extends AcHandledObject<T>> T getOwnerAs(@NotNull Class<T> clazz,
                                                       @NotNull EnumBitMask<LookupFlags> lookupFlags)
    {
        final AcHandledObject<?> owner = getOwner();
        return (owner != null) ? owner.as(clazz, lookupFlags) : null;
    }

    /**
     * Sets/changes the "soft handle" to the "owner object".
     *
     * @param softHandleToOwnerObject the new handle to the owner object.
     */
    void setSoftHandleToOwnerObject(@Nullable AcHandle softHandleToOwnerObject)
    {
        // A non-null owner must live in the same drawing; the check runs before the field changes,
        // so a failing check leaves the old owner in place.
        if (softHandleToOwnerObject != null)
        {
            checkSameDrawing(softHandleToOwnerObject.getObject());
        }

        this.softHandleToOwnerObject = softHandleToOwnerObject;
    }

    /**
     * Sets the soft owner, see {@link #setSoftHandleToOwnerObject(AcHandle)}.
     *
     * @param owner new owner object or <code>null</code>.
     */
    void setSoftOwner(@Nullable AcHandledObject<?> owner)
    {
        setSoftHandleToOwnerObject((owner != null) ? owner.getHandle() : null);
    }

    /**
     * Being referenced by a dictionary is recorded as a persistent reactor pointing at that
     * dictionary.
     */
    void addReferrer(@NotNull AcDictionary owner)
    {
        addPersistentReactor(owner.getHandle());
    }

    void removeReferrer(@NotNull AcDictionary owner)
    {
        removePersistentReactor(owner.getHandle());
    }

    /**
     * Adds a persistent reactor to this object.
     *
     * @param handle new "soft handle"
     *
     * @deprecated use {@link #addPersistentReactor(AcHandle)} instead.
     */
    @Deprecated
    void addSoftHandleToOwnerDict(@NotNull AcHandle handle)
    {
        addPersistentReactor(handle);
    }

    /**
     * Adds a persistent reactor to this object.
     *
     * @param handle new persistent reactor.
     */
    void addPersistentReactor(@NotNull AcHandle handle)
    {
        // The reactor set is lazy and sorted, so adding the same handle twice keeps a single
        // entry.
        if (this.persistentReactors == null)
        {
            this.persistentReactors = new TreeSet<>();
        }
        persistentReactors.add(handle);
    }

    /**
     * Adds a persistent reactor to this object.
     *
     * @param object new persistent reactor.
     */
    void addPersistentReactor(@NotNull AcHandledObject<?> object)
    {
        addPersistentReactor(object.getHandle());
    }

    /**
     * Removes a persistent reactor from this object.
     *
     * @param handle "soft handle" to remove
     *
     * @deprecated use {@link #removePersistentReactor(AcHandle)} instead.
     */
    @Deprecated
    void removeSoftHandleToOwnerDict(@NotNull AcHandle handle)
    {
        removePersistentReactor(handle);
    }

    /**
     * Removes a persistent reactor from this object.
     *
     * @param handle persistent reactor to remove.
     */
    void removePersistentReactor(@NotNull AcHandle handle)
    {
        if (persistentReactors != null)
        {
            // The set is dropped back to null once the last reactor is removed, so that null
            // always means "no reactors" and nothing is written for them.
            if (persistentReactors.remove(handle) && persistentReactors.isEmpty())
            {
                persistentReactors = null;
            }
        }
    }

    /**
     * Removes a persistent reactor from this object.
     *
     * @param object persistent reactor to remove.
     */
    void removePersistentReactor(@NotNull AcHandledObject<?> object)
    {
        removePersistentReactor(object.getHandle());
    }

    /**
     * Returns the extension dictionary of the object or creates a new one (and connects it).
     *
     * @return a valid extension dictionary.
     */
    @NotNull
    public AcDictionary requireExtensionDictionary()
    {
        return requireExtensionDictionary(0L);
    }

    /**
     * Returns the extension dictionary of the object or creates a new one (and connects it).
     *
     * @param dictSeeMask a hint for the extension dictionary's handle (used if creating and not yet taken)
     *
     * @return a valid extension dictionary.
     */
    @NotNull
    public AcDictionary requireExtensionDictionary(long dictSeeMask)
    {
        // An existing dictionary is returned as is; the hint is then ignored.
        if (extensionDictionary == null)
        {
            // Extension dictionaries only exist from R13 on; for older drawings this fails instead
            // of creating one.
            if (!getVersion().isR13orNewer())
            {
                throw new AcRuntimeException(
                        "err!UnsupportedInVersion", "XDICT", getVersion());
            }
            extensionDictionary = new AcDictionary(getDrawing());
            // The hint is used only if no object of the drawing already holds that handle value; 0
            // means no hint.
            if (dictSeeMask != 0L && getDrawing().getHandle(dictSeeMask) == null)
            {
                extensionDictionary.getHandle().setValue(dictSeeMask);
            }
            // The new dictionary is hard-owned by this object and points back to it as its soft
            // owner.
            extensionDictionary.setHardOwner(true);
            extensionDictionary.setSoftHandleToOwnerObject(getHandle());

            // An inactive object registers its dictionary later in onActivation, so it is not
            // registered twice.
            if (isActive())
            {
                registerExtensionObject(extensionDictionary);
            }
        }
        return extensionDictionary;
    }

    /**
     * Removes the extension dictionary from the object and {@linkplain #unregisterExtensionObject(AcObject) deletes}
     * it from the drawing's {@link AcObjects}.
     */
    public void removeExtensionDictionary()
    {
        if (extensionDictionary != null)
        {
            unregisterExtensionObject(extensionDictionary);
            extensionDictionary = null;
        }
    }


    // handle the cloning procedure

    /**
     * Creates a complete clone of an object, using a flat clone context.
     *
     * @return the clone object
     */
    @NotNull
    public final T getClone()
    {
        // The flat context makes this a complete clone whose referenced objects are resolved
        // through the same context.
        return createDeepClone(getFlatCloneContext());
    }

    /**
     * Returns the deep clone of this object registered in the context, creating and registering it if necessary.
     *
     * @param cloneContext the clone context to use (can be empty, the method will add any required clones)
     *
     * @return the deep clone.
     */
    @Override
    @NotNull
    public final T getDeepClone(@NotNull final CloneContext cloneContext)
    {
        // A clone already registered for this object is reused, so each object is cloned at most
        // once per context.
        AcHandledObject<?> clone = cloneContext.getRegisteredClone(this);
        if (clone == null)
        {
            clone = createDeepClone(cloneContext);

            // Registers the clone again after createDeepClone has already done so; both
            // registrations name the same pair of handles.
            cloneContext.registerClone(handle, clone.handle);
        }
        // noinspection unchecked
        return (T)clone;
    }

    /**
     * Returns a clone of this object depending on the requested clone creation.
     * If no clone is available yet for shared or no creation, the listener is informed later
     * and {@code null} is returned.
     *
     * @param cloneContext  the {@link CloneContext} of the current operation
     * @param cloneCreation the enumeration type deciding which clone to produce
     * @param publishTo     a {@link CloneReferenceListener} receiving a later registered clone
     *
     * @return a clone of the object or {@code null}
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Nullable
    public T getDeepClone(@NotNull final CloneContext cloneContext,
                          @NotNull final CloneContext.CloneCreation cloneCreation,
                          @NotNull final CloneReferenceListener<? super T> publishTo)
    {
        switch (cloneCreation)
        {
            case SharedCreate:
            case DontCreate:
                // Shared and no creation both prefer an existing clone, then the object with the
                // same identity in the target drawing.
                final AcHandledObject<?> registeredClone = cloneContext.getRegisteredClone(this);
                if (registeredClone != null)
                {
                    return (T)registeredClone;
                }
                // use the same object in the target drawing if it exists
                final AcHandledObject<?> sameObject = getSameObject(cloneContext.getTargetDrawing());
                if (sameObject != null)
                {
                    cloneContext.registerClone(getHandle(), sameObject.getHandle());
                    return (T)sameObject;
                }
                // The raw class is captured so the later callback can cast the clone to this
                // object's own type.
                final Class clazz = getClass();
                cloneContext.addCloneListener(
                        getHandle(),
                        cloneCreation,
                        (oldHandle, newHandle) -> {
                            final AcHandledObject<?> sameObject1 = (AcHandledObject<?>)newHandle.getObjectAs(clazz);
                            if (sameObject1 == null)
                            {
                                Debug.warn("Cannot cast a %0 to a %1!", newHandle.getObject().getObjectType(), clazz);
                            }
                            else
                            {
                                publishTo.cloneRegistered((T)sameObject1);
                            }
                        });
                // No clone exists yet; the caller gets it later through publishTo, if one is ever
                // registered.
                return null;
            case SeparateCreate:
                // Separate creation always makes a new clone, even if one is already registered.
                return createDeepClone(cloneContext);
        }
        // Reached only for a clone creation value not handled above.
        return null;
    }

    /**
     * This is a {@code null}-safe version of {@link #getDeepClone(CloneContext, CloneContext.CloneCreation, CloneReferenceListener)}.
     *
     * @param object       object to clone; may be {@code null}, which returns {@code null}.
     * @param cloneContext the {@link CloneContext} of the current operation
     * @param cloneCreation the enumeration type deciding which clone to produce
     * @param publishTo a {@link CloneReferenceListener} handling the cloning operation
     * @param <H> the class of the cloned object
     *
     * @return a clone of the object or {@code null}
     *
     * @see #getDeepClone(CloneContext, CloneContext.CloneCreation, CloneReferenceListener)
     */
    @Nullable
    public static <H extends AcHandledObject<H>> H getDeepCloneOf(
            @Nullable final H object,
            @NotNull final CloneContext cloneContext,
            @NotNull final CloneContext.CloneCreation cloneCreation,
            @NotNull final CloneReferenceListener<? super H> publishTo)
    {
        if (object == null)
        {
            return null;
        }

        return object.getDeepClone(cloneContext, cloneCreation, publishTo);
    }

    /**
     * Variant of {@link #getDeepClone(CloneContext, CloneContext.CloneCreation, CloneReferenceListener)}
     * returning an alternative value when no clone is available yet.
     *
     * @param alternative  Alternative value if nothing is returned
     * @param cloneContext the {@link CloneContext} of the current operation
     * @param cloneCreation the enumeration type deciding which clone to produce
     * @param publishTo a {@link CloneReferenceListener} handling the cloning operation
     *
     * @return a clone of the object or {@code alternative} if publishing may occur later.
     */
    @NotNull
    public T getDeepClone(
            @NotNull T alternative,
            @NotNull final CloneContext cloneContext,
            @NotNull final CloneContext.CloneCreation cloneCreation,
            @NotNull final CloneReferenceListener<? super T> publishTo)
    {
        final T result = getDeepClone(cloneContext, cloneCreation, publishTo);
        return (result != null) ? result : alternative;
    }

    /**
     * Creates a deep clone for this object in the context's target drawing and registers it in the context.
     *
     * @param cloneContext the clone context to use (can be used to acquire already cloned objects).
     *
     * @return the deep clone of the object.
     */
    @NotNull
    protected final T createDeepClone(@NotNull final CloneContext cloneContext)
    {
        // The clone is created empty in the target drawing and filled afterwards.
        T clone = create(cloneContext.getTargetDrawing());

        // Keeping the handle value is only a request; the clone simply takes the source's value.
        if (cloneContext.isTryingToKeepHandleValues())
        {
            clone.getHandle().setValue(getHandle().getValue());
        }

        // The clone is registered before deepCopyFrom runs, so references back to this object
        // found while copying resolve to this clone instead of recursing.
        cloneContext.registerClone(getHandle(), clone.getHandle());
        clone.deepCopyFrom(this, cloneContext);
        return clone;
    }

    /**
     * Returns the same object in the target drawing if existing.
     *
     * @param targetDrawing the drawing we search the same object in.
     *
     * @return the same object in the drawing or null.
     */
    @Nullable
    public abstract T getSameObject(@NotNull Drawing targetDrawing);

    @NotNull
    protected abstract T create(@NotNull Drawing targetDrawing);

    T createAndRegisterDeepClone(@NotNull CloneContext cloneContext)
    {
        return createAndRegisterDeepClone(cloneContext, cloneContext.getTargetDrawing());
    }

    protected abstract T createAndRegisterDeepClone(@NotNull CloneContext cloneContext,
                                                    @NotNull Drawing targetDrawing);


    // identity

    /**
     * Returns a read-only collection of the handles identifying all the objects that currently <em>refer</em> to this
     * object (i.e. have this object connected with a persistent reactor).
     *
     * @return a view of the persistent reactors of this object.
     *
     * @deprecated use {@link #getPersistentReactors()} instead
     */
    @SuppressWarnings("HardCodedStringLiteral")
    @Deprecated
    @NotNull
    public Set<AcHandle> getSoftHandlesToOwnerDict()
    {
        return getPersistentReactors();
    }

    /**
     * Returns a read-only collection of the handles identifying all the objects that currently <em>refer</em> to this
     * object (i.e. have this object connected with a persistent reactor).
     *
     * @return a view of the persistent reactors of this object.
     */
    @SuppressWarnings("HardCodedStringLiteral")
    @NotNull
    public Set<AcHandle> getPersistentReactors()
    {
        // The view is read-only and never null; with no reactors it is an empty set.
        return (persistentReactors != null) ?
               Collections.unmodifiableSet(persistentReactors) :
               Collections.emptySet();
    }


    @Nullable
    public AcDictionary getExtensionDictionary()
    {
        // A concealed object shows its concealing owner's extension dictionary and not its own.
        if (concealingOwner != null)
        {
            return concealingOwner.getExtensionDictionary();
        }
        return extensionDictionary;
    }

    public void setExtensionDictionary(@Nullable final AcDictionary extensionDictionary)
    {
        // Registration and the dependency listener exist only while the object is active, so only
        // then do they have to be removed or added.
        if (this.extensionDictionary != null && isActive())
        {
            unregisterExtensionObject(this.extensionDictionary);
            unregisterDependency(this.extensionDictionary);
        }
        this.extensionDictionary = extensionDictionary;
        if (extensionDictionary != null && isActive())
        {
            registerExtensionObject(extensionDictionary);
            registerDependency(extensionDictionary);
        }
    }

    @Nullable
    public <E extends AcHandledObject<E>> E getExtensionObject(@NotNull final String key,
                                                               @NotNull final Class<E> clazz)
       {
        final AcDictionary xd = getExtensionDictionary();
        if (xd != null)
        {
            return xd.getObjectAs(key, clazz);
        }
        return null;
    }

    @Override
    public void collectProperties(@NotNull final Consumer<PropertyInfo> collector)
    {
        collector.accept(
                ObjectPropertyInfo.get(
                        "infObjectType",
                        getDxfRecordName()));
        // The file position is only known (greater than 0) for objects that were read from a file.
        if (getStartLine() > 0)
        {
            collector.accept(
                    ObjectPropertyInfo.get(
                            "infFilePos",
                            Integer.valueOf(getStartLine())));
        }

        final AcExtendedEntityData eed = getEED();
        if (eed != null)
        {
            for (RootExtendedDataEntry entry : eed.getRootEntries())
            {
                collector.accept(
                        ObjectPropertyInfo.get(
                                "infEED",
                                entry.getApplicationID(),
                                entry));
            }
        }
        if (getDrawing().isUsingHandles())
        {
            collector.accept(
                    ObjectPropertyInfo.get(
                            "infHandle",
                            getHandle(),
                            getHandleGroupCode()));
        }
        if (getDrawing().isR13orNewer())
        {
            if (softHandleToOwnerObject != null)
            {
                collector.accept(
                        ObjectPropertyInfo.get(
                                "infSoftHandleToOwnerObject",
                                softHandleToOwnerObject,
                                330));
            }
            if (extensionDictionary != null)
            {
                collector.accept(
                        ObjectPropertyInfo.get(
                                "infHardHandleToOwnerDict",
                                extensionDictionary.getHandle(),
                                360));
            }
            if (persistentReactors != null)
            {
                // Reactors are numbered from 0 in handle order, as the set is sorted.
                int i = 0;
                for (AcHandle persistentReactor : persistentReactors)
                {
                    collector.accept(
                            ObjectPropertyInfo.get(
                                    "infSoftHandleToOwnerDict",
                                    new Object[] { i++ }, persistentReactor,
                                    330));
                }
            }
        }

        final AnnotativeSetup as = getAnnotativeSetup();
        if (as != null)
        {
            collector.accept(
                    ObjectPropertyInfo.get(
                            "infAnnotative",
                            as.isAnnotative()));
            collector.accept(
                    ObjectPropertyInfo.get(
                            "infAnnotationAlwaysVisible",
                            as.isAnnotationAlwaysVisible()));
        }
    }

    // output

    @Override
    @NotNull
    public String getObjectType()
    {
        return getDxfRecordName();
    }

    @Override
    public void prepareWrite(@NotNull final WritePreparator preparator)
    {
        super.prepareWrite(preparator);
        preparator.preparing(this);
    }

    protected void writePreamble(@NotNull final ExtendedDxfWriter w)
            throws AcException
    {
        w.startWrite(this);
        w.write(0, getObjectType());
        writeHandles(w);
    }

    // place in a drawing

    final void activate()
    {
        // A second activation is reported and ignored, so onActivation and the event run only once
        // per activation.
        if (active)
        {
            Debug.message("Object activated twice: %0", this);
            return;
        }
        active = true;
        onActivation();
        // The event is only built when someone listens for the active property.
        if (propertyChangeSupport.hasListeners(PROPERTY_ACTIVE))
        {
            propertyChangeSupport.firePropertyChange(PROPERTY_ACTIVE, false, true);
        }
    }

    /**
     * Synchronized so concurrent callers get the same propagator; removing a dependency only works
     * with the same listener instance that was added.
     */
    protected synchronized PropertyChangeListener getPropertyChangePropagator()
    {
        if (propertyChangePropagator == null)
        {
            // Events from other objects are forwarded as this object's own changes; events whose
            // source is this object are not forwarded, which stops them from looping back.
            propertyChangePropagator = event -> {
                if (event.getSource() != this)
                {
                    propertyChangeSupport.firePropertyChange(event);
                }
            };
        }
        return propertyChangePropagator;
    }

    protected void onActivation()
    {
        // Handle registration comes first, so the handle is known before the extension dictionary
        // and class registration follow.
        AcDbBridge.BRIDGE.registerHandle(this);
        if (extensionDictionary != null)
        {
            registerExtensionObject(extensionDictionary);
            registerDependency(extensionDictionary);
        }
        final AcVersion version = getDrawing().getVersion();
        // Classes are only registered from R13 on, and only for types that need a class entry.
        if (version.isR13orNewer() && needsClassRegister(version))
        {
            final AcClasses classes = getDrawing().getClasses();
            assert classes != null;
            classes.registerClassOf(this, version);
        }
    }

    protected void registerExtensionObject(@NotNull final AcObject<?> object)
    {
        final AcObjects objects = getDrawing().getObjects();
        if (objects != null)
        {
            objects.registerExtensionObject(object);
        }
    }

    protected void unregisterExtensionObject(@NotNull final AcObject<?> object)
    {
        final AcObjects objects = getDrawing().getObjects();
        if (objects != null)
        {
            objects.unregisterExtensionObject(object);
        }
    }

    final void deactivate()
    {
        // An object that is not active is reported and left unchanged.
        if (!active)
        {
            Debug.warn("deactivate() called more than once for %0", this);
            return;
        }
        active = false;
        onDeactivation();
        // Unlike activate, this event is fired whether or not anyone listens.
        propertyChangeSupport.firePropertyChange(PROPERTY_ACTIVE, true, false);
    }

    protected void onDeactivation()
    {
        final AcVersion version = getDrawing().getVersion();
        // The class is unregistered whenever the type needs a class entry, without the R13 check
        // made on activation.
        if (needsClassRegister(version))
        {
            final AcClasses classes = getDrawing().getClasses();
            assert classes != null;
            classes.unregisterClassOf(this, version);
        }

        AcDbBridge.BRIDGE.unregisterHandle(this);
        // remove the soft pointer to the owner
        this.softHandleToOwnerObject = null;

        // remove extension dictionary
        if (extensionDictionary != null)
        {
            unregisterExtensionObject(extensionDictionary);
            unregisterDependency(extensionDictionary);
        }

        // remove all persistent reactors
        if (persistentReactors != null)
        {
            // The loop runs over a copy because the set is changed while iterating; afterwards the
            // set is empty but not null.
            for (AcHandle currentHandle : new ArrayList<>(persistentReactors))
            {
                persistentReactors.remove(currentHandle);
            }
        }
    }

    protected void registerDependency(@NotNull final AcHandledObject<?> other)
    {
        // Listeners are only connected in live drawings; the unregister side checks the same
        // condition, so the two stay paired.
        if (getDrawing().isLive())
        {
            other.getPropertyChangeSupport().addPropertyChangeListener(getPropertyChangePropagator());
        }
    }

    /**
     * A table entry is referenced only while this object is active; unregisterTableDependency
     * releases the reference in the opposite order.
     */
    protected void registerTableDependency(@NotNull final AcTableEntry<?> tableEntry)
    {
        registerDependency(tableEntry);
        if (isActive())
        {
            tableEntry.reference();
        }
    }

    protected void unregisterDependency(@NotNull final AcHandledObject<?> other)
    {
        if (getDrawing().isLive())
        {
            other.getPropertyChangeSupport().removePropertyChangeListener(getPropertyChangePropagator());
        }
    }

    protected void unregisterTableDependency(@NotNull final AcTableEntry<?> tableEntry)
    {
        if (isActive())
        {
            tableEntry.unReference();
        }
        unregisterDependency(tableEntry);
    }

    public boolean isActive()
    {
        return active;
    }


    // consistency handling

    /**
     * Checks for name clashes and resolves them with the given resolver.
     *
     * @param nameClashResolver the resolver to register clashes at
     *
     * @return the result of the clash resolution; this default implementation always returns
     *         {@link NameClashResolver.ResolveResult#NoClash}.
     */
    @SuppressWarnings("MethodReturnOfConcreteClass")
    @NotNull
    public NameClashResolver.ResolveResult checkAndResolveNameClash(@NotNull final NameClashResolver nameClashResolver)
    {
        return NameClashResolver.ResolveResult.NoClash;
    }


    // grouping

    /**
     * Casts the object into a different type.
     * This may fail and return null!
     *
     * @param clazz lookup class
     * @param      <S> the type to cast into
     *
     * @return the object casted into the new type.
     * @see #as(Class, EnumBitMask)
     */
    @Nullable
    public final <S extends AcHandledObject<?>> S as(@NotNull final Class<S> clazz)
    {
        return as(clazz, LookupFlags.NONE);
    }

    /**
     * Casts the object into a different type.
     * This may fail and return null! A failed lookup is reported unless
     * {@link LookupFlags#AllowFailure} is set.
     *
     * @param clazz      lookup class
     * @param lookupFlags set flags; may be empty
     * @param            <S> the type to cast into
     *
     * @return the object casted into the new type.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public <S extends AcHandledObject<?>> S as(@NotNull final Class<S> clazz, @NotNull EnumBitMask<LookupFlags> lookupFlags)
    {
        // Failure is reported unless AllowFailure is set, but null is returned either way.
        if (clazz.isInstance(this))
        {
            return clazz.cast(this);
        }
        if (!lookupFlags.isSet(LookupFlags.AllowFailure))
        {
            AcDbBridge.BRIDGE.warnFailedLookup(getHandle(), clazz);
        }
        return null;
    }

    /**
     * This is just a convenience method for dealing with generics in the Java language.
     *
     * @param handledObject     the object to cast.
     * @param clazz lookup class
     * @param      <S> the cast type
     *
     * @return the object casted into another type
     *
     * @see #as(Class)
     */
    @Nullable
    public static <S extends AcHandledObject<S>> S cast(@Nullable final AcHandledObject<?> handledObject,
                                                        @NotNull final Class<S> clazz)
    {
        return cast(handledObject, clazz, LookupFlags.NONE);
    }

    /**
     * This is just a convenience method for dealing with generics in the Java language.
     *
     * @param handledObject     the object to cast.
     * @param clazz lookup class
     * @param lookupFlags flags for the cast operation
     * @param      <S> the cast type
     *
     * @return the object casted into another type
     *
     * @see #as(Class, EnumBitMask)
     */
    @Nullable
    public static <S extends AcHandledObject<S>> S cast(@Nullable final AcHandledObject<?> handledObject,
                                                        @NotNull final Class<S> clazz,
                                                        @NotNull EnumBitMask<LookupFlags> lookupFlags)
    {
        return handledObject != null ? handledObject.as(clazz, lookupFlags) : null;
    }


    /**
     * This function is called when the object was added to a dictionary.
     *
     * @param table     the containing dictionary
     * @param entryName the key by which it is retrievable from the dictionary
     */
    @SuppressWarnings("EmptyMethod")
    void addedToDict(@NotNull final AcDictionary table, @NotNull final String entryName)
    {
    }

    /**
     * Sets the given handle as the owner of this object.
     *
     * @param owner the new owner object.
     */
    public void acceptOwner(@NotNull final AcHandle owner)
    {
        setSoftHandleToOwnerObject(owner);
    }


    // descriptors

    @Override
    public String toString()
    {
        return super.toString() + "#" + handle;
    }

    /**
     * Creates the same descriptor as {@linkplain #toString()} of a {@link AcHandledObject} would.
     *
     * @param handledObject the object to create the descriptor from.
     *
     * @return the constructed identification string
     */
    @NotNull
    public static String toString(@NotNull final AcHandledObject<?> handledObject)
    {
        return AcFileObject.toString(handledObject) + "#" + handledObject.getHandle();
    }

    @SuppressWarnings("SpellCheckingInspection")
    @NotNull
    public String getRuntimeId()
    {
        return getDrawing().getRunTimeId() + "#" + handle;
    }

    protected void writeEEDAndUnknownEmbeddedObjects(@NotNull final ExtendedDxfWriter fw)
            throws AcException
    {
        writeEED(fw);
        if (unknownEmbeddedObjects != null)
        {
            for (UnknownEmbeddedObject emo : unknownEmbeddedObjects)
            {
                emo.write(fw);
            }
        }
    }

    /**
     * Returns the {@linkplain AnnotativeSetup annotative} setup of this entity. If the entity
     * does not have annotative setup, the method will return <code>null</code>.
     *
     * @return the entity's annotative setup.
     */
    @Nullable
    public AnnotativeSetup getAnnotativeSetup()
    {
        return AnnotativeSetup.getFrom(this);
    }

    /**
     * Returns true if the object is annotative.
     *
     * @return <code>true</code> if the object is annotative
     */
    public boolean isAnnotative()
    {
        return AnnotativeSetup.getFromWithFallback(this).isAnnotative();
    }

    /**
     * Returns <code>true</code> if the object is always visible - regardless of the current view scale.
     *
     * @return <code>true</code> if the object is always visible.
     */
    public boolean isAnnotationAlwaysVisible()
    {
        return AnnotativeSetup.getFromWithFallback(this).isAnnotationAlwaysVisible();
    }

    /**
     * Returns <code>true</code> if the object is concealed by another object.
     *
     * @return <code>true</code> if a concealing object exists.
     *
     * @see #getConcealingOwner()
     * @see #concealingOwner
     */
    public boolean isConcealed()
    {
        return concealingOwner != null;
    }

    /**
     * Returns the object that conceals this object. If there is no such thing, the method will return
     * <code>null</code>.
     *
     * @return the concealing object or null.
     *
     * @see #isConcealed()
     * @see #concealingOwner
     */
    @Nullable
    public AcHandledObject<?> getConcealingOwner()
    {
        return concealingOwner;
    }
    
    /**
     * Checks whether this object is a placeholder.
     *
     * @return {@code true} if the object is a placeholder, {@code false} otherwise
     */
    public boolean isPlaceHolder()
    {
        return false;
    }


    // ------------------------------------- helper methods ----------------------------

    /**
     * Fills an {@link ArrayList} with the copy of all {@link Copyable copyable} elements of a {@link Countable}.
     *
     * @param target the info items list
     * @param source a source info items countable
     * @param       <T> the type of the {@link Copyable} elements
     */
    protected static <T extends Copyable<T>> void fill(@NotNull ArrayList<T> target,
                                                       @NotNull Countable<? extends T> source)
    {
        fill(target, source, Copyable::getCopy);
    }

    /**
     * Fills an {@link ArrayList} with the copy of all {@link Copyable copyable} elements of a {@link Collection}.
     *
     * @param target the info items list
     * @param source a source info items {@link Collection}
     * @param       <T> the type of the {@link Copyable} elements
     */
    protected static <T extends Copyable<T>> void fill(@NotNull ArrayList<T> target,
                                                       @NotNull Collection<? extends T> source)
    {
        fill(target, Countable.viewCollection(source));
    }

    /**
     * Fills an {@link ArrayList} with the converted elements of a {@link Countable}.
     *
     * @param target    the info items list
     * @param source    a source info items countable
     * @param copyFunction a {@link Function} copying objects of type <em>S</em> to type <em>T</em>
     * @param             <S> the type of the elements in the source
     * @param             <T> the type of the elements in the target
     */
    protected static <S, T> void fill(@NotNull ArrayList<T> target,
                                      @NotNull Countable<S> source,
                                      @NotNull Function<S, T> copyFunction)
    {
        // The target is cleared first, so it ends up with exactly the converted source elements,
        // in source order and with no spare capacity.
        target.clear();
        target.ensureCapacity(source.size());
        source.forEach(s -> target.add(copyFunction.apply(s)));
        target.trimToSize();
    }

    /**
     * Fills an {@link ArrayList} with the converted elements of a {@link Collection}.
     *
     * @param target    the info items list
     * @param source    a source info items {@link Collection}
     * @param copyFunction a {@link Function} copying objects of type <em>S</em> to type <em>T</em>
     * @param             <S> the type of the elements in the source
     * @param             <T> the type of the elements in the target
     */
    protected static <S, T> void fill(@NotNull ArrayList<T> target,
                                      @NotNull Collection<S> source,
                                      @NotNull Function<S, T> copyFunction)
    {
        fill(target, Countable.viewCollection(source), copyFunction);
    }

    /**
     * Marks the object as <em>recomposed</em>.
     *
     * @see #isRecomposed()
     */
    void recompose()
    {
        this.recomposed = true;
    }

    /**
     * Returns <code>true</code> if this object was marked as recomposed.
     *
     * @return <code>true</code> if recomposed.
     *
     * @see #recompose()
     */
    public boolean isRecomposed()
    {
        return recomposed;
    }

    @NotNull
    public final Set<AcHandle> getReferencedHandles()
    {
        final Set<AcHandle> result = new TreeSet<>();
        // Null handles from collectReferences are dropped; the result is sorted and has no
        // duplicates.
        collectReferences(h -> {
            if (h != null)
            {
                result.add(h);
            }
        });

        return result;
    }

    @SuppressWarnings("HardCodedStringLiteral")
    protected void collectReferences(@NotNull HandleCollector collector)
    {
        collector.addHandles(persistentReactors);
        collector.add(extensionDictionary);
        collector.add(softHandleToOwnerObject);
    }

    /**
     * Deep-clones a list of {@link DxfGroup}s to a new target {@link Drawing} in a {@link CloneContext}.
     *
     * @param source  the source group list
     * @param context the current clone context
     *
     * @return a new {@link List} with cloned groups
     */
    @NotNull
    protected List<DxfGroup> deepCloneGroups(@NotNull final List<DxfGroup> source,
                                             @NotNull final CloneContext context)
    {
        // noinspection MismatchedQueryAndUpdateOfCollection
        final List<DxfGroup> clonedGroups = new ArrayList<>(source.size());
        deepCloneGroups(clonedGroups, source, context);

        return clonedGroups;
    }

    /**
     * Deep-clones a list of {@link DxfGroup}s to a new target {@link Drawing} in a {@link CloneContext}.
     *
     * @param target  the cloned groups
     * @param source  the source group list
     * @param context the current clone context
     */
    protected void deepCloneGroups(@NotNull final List<DxfGroup> target,
                                   @NotNull final List<DxfGroup> source,
                                   @NotNull final CloneContext context)
    {
        final Drawing drawing = getDrawing();
        // Within the same drawing the groups are shared as they are, since handles need no
        // mapping.
        if (context.getTargetDrawing() == drawing)
        {
            target.addAll(source);
            return;
        }

        for (DxfGroup group : source)
        {
            if (group.getType() == DxfGroup.HANDLE)
            {
                // clone group
                final AcHandle handle = group.handleValue(drawing);
                if (handle != null)
                {
                    // A handle group is added as a placeholder at a fixed index and replaced once
                    // the referenced object's clone is registered; if no clone appears, the
                    // placeholder stays.
                    final int groupIndex = target.size();
                    target.add(new DxfHandleGroup(group.getCode()));
                    context.addCloneListener(
                            handle,
                            CloneContext.CloneCreation.SharedCreate,
                            (oldHandle, newHandle) -> target.set(groupIndex, new DxfHandleGroup(group.getCode(), newHandle)));
                }
                else
                {
                    // Handle groups whose handle is not found in this drawing are copied
                    // unchanged.
                    target.add(group);
                }
            }
            else
            {
                target.add(group);
            }
        }
    }

    protected static <T extends AcEntity<T>> void deepCloneEntities(@NotNull AcEntityCollection<T> target,
                                                                    @NotNull AcEntityCollection<T> source,
                                                                    @NotNull CloneContext context)
    {
        // Entities are always created in the context's target drawing, so the target collection
        // has to belong to it.
        assert target.getDrawing() == context.getTargetDrawing();

        for (T sourceEntity : source)
        {
            final T targetEntity = sourceEntity.createDeepClone(context);
            target.addEntity(targetEntity);
        }
    }

    @SuppressWarnings("Duplicates")
    public class ProxyDwgData implements DxfIOInterface, PropertyInfoProvider
    {
        private final short proxyClassId;
        private short applicationClassId;
        private int dwgFormatVersion;
        private int maintenanceDataVersion;
        private boolean originalDxf;
        private long objectDataBitSize;
        @NotNull
        private byte[] objectData;
        private long stringDataBitSize;
        @NotNull
        private byte[] stringData;
        @NotNull
        private final List<AcHandledObject<T>.HandleRef> objectIds = new LinkedList<>();

        ProxyDwgData(
                short proxyClassId)
        {

            this.proxyClassId = proxyClassId;
            objectData = Empty.BYTE_ARRAY;
            stringData = Empty.BYTE_ARRAY;
        }

        void deepCopyFrom(
                @NotNull AcHandledObject<T>.ProxyDwgData source,
                @NotNull CloneContext context)
        {
            assert this.proxyClassId == source.proxyClassId;
            this.applicationClassId = source.applicationClassId;
            this.dwgFormatVersion = source.dwgFormatVersion;
            this.maintenanceDataVersion = source.maintenanceDataVersion;
            this.originalDxf = source.originalDxf;
            this.objectDataBitSize = source.objectDataBitSize;
            // The byte arrays are copied so the source and the clone never share data.
            this.objectData = source.objectData.clone();
            this.stringDataBitSize = source.stringDataBitSize;
            this.stringData = source.stringData.clone();
            for (HandleRef ref : source.objectIds)
            {
                // Object ids are shared with the source; the listeners only make sure that
                // referenced objects are cloned, separately for owned ones and shared otherwise,
                // and they take no action when the clone arrives.
                objectIds.add(ref);
                final AcHandle handle = ref.getHandle();
                if (handle != null)
                {
                    context.addCloneListener(handle,
                                             ref.ownership.isOwner() ?
                                             CloneContext.CloneCreation.SeparateCreate :
                                             CloneContext.CloneCreation.SharedCreate,
                                             (oldHandle, newHandle) -> {
                                             });
                }
            }
        }

        @Override
        public void collectProperties(@NotNull Consumer<PropertyInfo> target)
        {
            final AcClass ownClass = getRepresentedClass();
            target.accept(ObjectPropertyInfo.get(I18N_TAG_PROXY_CLASS,
                                                 Types.notNull(ownClass, "???"),
                                                 ownClass, 91));
            target.accept(
                    ObjectPropertyInfo.get(
                            I18N_TAG_PROXY_DATA_VERSION,
                            String.format("%s.%d", //NON-NLS
                                          AcVersion.getNewerFromDwgVersion(dwgFormatVersion),
                                          getMaintenanceDataVersion()
                            )
                    )
            );
        }

        @NotNull
        public Drawing getDrawing()
        {
            return AcHandledObject.this.getDrawing();
        }

        public short getProxyClassId()
        {
            return proxyClassId;
        }

        public short getApplicationClassId()
        {
            return applicationClassId;
        }

        public void setApplicationClassId(short applicationClassId)
        {
            this.applicationClassId = applicationClassId;
        }

        @Nullable
        public AcClass getApplicationClass()
        {
            return getDrawing().getClassByID(applicationClassId);
        }

        public boolean isOriginalDxf()
        {
            return originalDxf;
        }

        public void setOriginalDxf(boolean originalDxf)
        {
            this.originalDxf = originalDxf;
        }

        public long getObjectDataBitSize()
        {
            return objectDataBitSize;
        }

        public void setObjectData(
                long numBitsInObjectData,
                @NotNull byte[] objectData)
        {
            // verify
            if (numBitsInObjectData < 0)
            {
                throw new IllegalArgumentException("numBits has to be non-negative!");
            }
            // Whole bytes are checked only: 17 bits need 3 bytes, but 2 bytes pass because 17 / 8
            // is 2.
            if (numBitsInObjectData / 8 > objectData.length)
            {
                throw new IllegalArgumentException(
                        String.format("data is not large enough (%d bytes) to hold %d bits!", //NON-NLS
                                      objectData.length, numBitsInObjectData));
            }

            this.objectData = objectData.clone();
            this.objectDataBitSize = numBitsInObjectData;
        }

        public long getStringDataBitSize()
        {
            return stringDataBitSize;
        }

        public void setStringData(
                long numBitsInStringData,
                @NotNull byte[] stringData)
        {
            // verify
            if (numBitsInStringData < 0)
            {
                throw new IllegalArgumentException("numBits has to be non-negative!");
            }
            if (numBitsInStringData / 8 > stringData.length)
            {
                throw new IllegalArgumentException(
                        String.format("data is not large enough (%d bytes) to hold %d bits!", //NON-NLS
                                      stringData.length, numBitsInStringData));
            }

            this.stringData = stringData.clone();
            this.stringDataBitSize = numBitsInStringData;
        }

        public int getDwgFormatVersion()
        {
            return dwgFormatVersion;
        }

        public void setDwgFormatVersion(int dwgFormatVersion)
        {
            this.dwgFormatVersion = dwgFormatVersion;
        }

        public int getMaintenanceDataVersion()
        {
            return maintenanceDataVersion;
        }

        public void setMaintenanceDataVersion(int maintenanceDataVersion)
        {
            // The maintenance version is stored in bits 16 to 23 of the combined value, so it has
            // to fit in 8 bits.
            if (maintenanceDataVersion < 0 || maintenanceDataVersion > 0xff)
            {
                throw new IllegalArgumentException("Version " + maintenanceDataVersion + " is not inside range [0,255]!");
            }
            this.maintenanceDataVersion = maintenanceDataVersion;
        }

        public int getCombinedDataVersion()
        {
            // Example: format 21 and maintenance 3 combine to 21 | (3 << 16) = 196629.
            return dwgFormatVersion | (maintenanceDataVersion << 16);
        }

        public void setCombinedDataVersion(int combinedDataVersion)
        {
            setDwgFormatVersion(combinedDataVersion & 0xffff);
            // The setters run in this order; bits 24 to 31 of the combined value are dropped.
            setMaintenanceDataVersion((combinedDataVersion >>> 16) & 0xff);
        }

        /**
         * Returns the object data. The returned array is a clone of the internal data.
         *
         * @return binary object data.
         */
        @NotNull
        public byte[] getObjectData()
        {
            return objectData.clone();
        }

        @NotNull
        public byte[] getStringData()
        {
            return stringData.clone();
        }

        @NotNull
        public Indexable<AcHandledObject<T>.HandleRef> getObjectIds()
        {
            return Indexable.viewList(objectIds);
        }

        public void addObjectId(@NotNull AcHandle.Ownership ownership, long value)
        {
            objectIds.add(new HandleRef(ownership, value));
        }

        void collectReferences(@NotNull HandleCollector collector)
        {
            objectIds.forEach(h -> collector.add(h.getHandle()));
        }

        @Override
        public boolean setGroup(short code, short value, @NotNull final DxfReadState rs)
        {
            switch (code)
            {
                case 70:
                    // Any non-zero value counts as true.
                    originalDxf = value != 0;
                    return true;

                case 71:
                    this.dwgFormatVersion = value;
                    return true;

            }
            return false;
        }

        @Override
        public boolean setGroup(short code, int value, @NotNull DxfReadState rs)
        {
            switch (code)
            {
                case 90:
                    if (value != proxyClassId)
                    {
                        Debug.warn("PROXY uses incorrect class id %0", value);
                    }
                    return true;

                case 91:
                    applicationClassId = (short)value;
                    return true;

                case 93:
                    // The 32-bit bit count is treated as unsigned and handled like group 161, so a
                    // negative int becomes a large positive size.
                    return setGroup((short)161, 0xffffffffL & value, rs);

                case 94:
                    // Group 94 ends the proxy data and carries nothing to keep.
                    return true;

                case 95:
                    setCombinedDataVersion(value);
                    return true;

                case 97:
                    // This bypasses the 0 to 255 range check of setMaintenanceDataVersion.
                    this.maintenanceDataVersion = value;
                    return true;

            }
            return false;
        }

        @Override
        public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState rs)
        {
            switch (code)
            {
                case 330:
                case 340:
                case 350:
                case 360:
                    AcHandle.Ownership ownership = AcHandle.Ownership.fromGroupCode(code);
                    assert ownership != null;
                    long handleValue = AcHandle.parseHandle(value);
                    objectIds.add(new HandleRef(ownership, handleValue));
                    return true;
            }
            return false;
        }

        @Override
        public boolean setGroup(short code, @NotNull byte[] bytes, @NotNull DxfReadState rs)
        {
            switch (code)
            {
                case 311:
                    // String data may come in several 311 groups; they are joined through one
                    // collector kept under a fixed key, created by the first group.
                    AcFileObject.BinaryDataCollector collector =
                            (AcFileObject.BinaryDataCollector)rs.getFinishReadResolver(AcHandledObject.this, KEY_PROXY_STRING_DATA);
                    if (collector == null)
                    {
                        collector = new VarSizeBinaryDataReader<AcHandledObject<T>.ProxyDwgData>(this)
                        {
                            @Override
                            protected void setData(@NotNull AcHandledObject<T>.ProxyDwgData me, byte[] data)
                            {
                                me.stringData = data;
                            }

                            @Override
                            public boolean isFull()
                            {
                                return false;
                            }
                        };
                        rs.addFinishReadResolver(AcHandledObject.this, KEY_PROXY_STRING_DATA, collector);
                    }
                    collector.addBytes(bytes);
                    return true;
            }
            return false;
        }

        @Override
        public boolean setGroup(short code, long value, @NotNull DxfReadState rs)
        {
            switch (code)
            {
                case 161:
                    // Bits are rounded up to whole bytes, for example 17 bits need (17 + 7) / 8 =
                    // 3 bytes.
                    long numBytesObjectData = (value + 7L) / 8L;
                    // If the size does not fit in an int it is only logged; the bit size and data
                    // then stay unchanged, but the group is still accepted.
                    if (numBytesObjectData < 0L || numBytesObjectData > Integer.MAX_VALUE)
                    {
                        Debug.error("Entity data too large: %0", value);
                    }
                    else
                    {
                        objectDataBitSize = value;
                        rs.addFinishReadResolver(
                                AcHandledObject.this,
                                "BINARY_310",
                                new BinaryDataReader<AcHandledObject<T>.ProxyDwgData>(this, (int)numBytesObjectData)
                                {
                                    @Override
                                    protected void setData(@NotNull AcHandledObject<T>.ProxyDwgData me, byte[] data)
                                    {
                                        me.objectData = data;
                                    }
                                });
                    }
                    return true;

                case 162:
                    long numBytesStringData = (value + 7L) / 8L;
                    if (numBytesStringData < 0L || numBytesStringData > Integer.MAX_VALUE)
                    {
                        Debug.error("String data too large: %0", value);
                    }
                    else
                    {
                        stringDataBitSize = value;
                        // This registers a fixed-size reader under the same key that group 311
                        // looks up, so later 311 groups fill that reader instead of starting a
                        // growing one.
                        rs.addFinishReadResolver(
                                AcHandledObject.this,
                                KEY_PROXY_STRING_DATA,
                                new BinaryDataReader<AcHandledObject<T>.ProxyDwgData>(this, (int)numBytesStringData)
                                {
                                    @Override
                                    protected void setData(@NotNull AcHandledObject<T>.ProxyDwgData me, byte[] data)
                                    {
                                        me.stringData = data;
                                    }
                                });
                    }
                    return true;

            }
            return false;
        }

        @Override
        public boolean setGroup(short code, double value, @NotNull DxfReadState rs)
        {
            return false;
        }

        @Override
        public boolean finishRead(@NotNull DxfReadState rs)
        {
            return true;
        }

        @Override
        public void prepareWrite(@NotNull WritePreparator wp)
        {
            // nothing to do
        }

        @Override
        public void write(@NotNull ExtendedDxfWriter ow)
                throws AcException
        {
            // The class id written is the stored proxyClassId.
            ow.writeInt32(90, proxyClassId);
            ow.writeInt32(91, applicationClassId);
            if (ow.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2000))
            {
                // From 2018 on the versions go into two groups, 71 and 97; from 2000 to before
                // 2018 they are written combined in group 95.
                if (ow.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2018))
                {
                    ow.writeInt16(71, dwgFormatVersion);
                    ow.writeInt32(97, maintenanceDataVersion);
                }
                else
                {
                    ow.writeInt32(95, dwgFormatVersion | (maintenanceDataVersion << 16));
                }
                ow.write(70, originalDxf);
            }
            if (ow.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2010))
            {
                // From 2010 on sizes are written as 64-bit values; string data is written only
                // when it is present.
                if (stringDataBitSize > 0)
                {
                    ow.writeInt64(162, stringDataBitSize);
                    ow.write(311, stringData);
                }
                ow.writeInt64(161, objectDataBitSize);
                if (objectDataBitSize > 0)
                {
                    ow.write(310, objectData);
                }
            }
            else
            {
                // Before 2010 the object bit count is cut down to 32 bits and no string data is
                // written at all.
                ow.writeInt32(93, (int)objectDataBitSize);
                if (objectDataBitSize > 0)
                {
                    ow.write(310, objectData);
                }
            }
            for (HandleRef id : objectIds)
            {
                id.write(ow);
            }
            // Group 94 with value 0 closes the proxy data.
            ow.writeInt32(94, 0);
        }

        @Nullable
        public AcClass getRepresentedClass()
        {
            return getDrawing().getClassByID(applicationClassId);
        }
    }

    public class HandleRef implements DxfWriteInterface
    {
        @NotNull
        private final AcHandle.Ownership ownership;
        /**
         * Only the handle value is stored; it is looked up in the drawing each time, so getHandle
         * returns null while no object holds that value.
         */
        private final long handleRef;

        public HandleRef(@NotNull AcHandle.Ownership ownership, @NotNull AcHandle handle)
        {
            this(ownership, handle.getValue());
        }

        private HandleRef(@NotNull AcHandle.Ownership ownership, long handleRef)
        {
            this.ownership = ownership;
            this.handleRef = handleRef;
        }

        @NotNull
        public AcHandle.Ownership getOwnership()
        {
            return ownership;
        }

        public short getGroupCode()
        {
            return ownership.groupCode;
        }

        @Nullable
        public AcHandle getHandle()
        {
            return AcHandledObject.this.getDrawing().getHandle(handleRef);
        }

        public long getHandleRef()
        {
            return handleRef;
        }

        @Override
        public void prepareWrite(@NotNull WritePreparator wp)
        {
            // nothing to do
        }

        @Override
        public void write(@NotNull ExtendedDxfWriter ow)
                throws AcException
        {
            ow.write(ownership.groupCode, getHandle());
        }

        @NotNull
        public DxfGroup toDxfGroup()
        {
            return new DxfHandleGroup(ownership.groupCode, AcHandledObject.this.getDrawing().getHandle(handleRef));
        }
    }

    @FunctionalInterface
    public interface HandleCollector
    {
        void add(@Nullable AcHandle ref);

        /**
         * Null objects are skipped, so callers can pass fields that may be null.
         */
        default void add(@Nullable AcHandledObject<?> handled)
        {
            if (handled != null)
            {
                add(handled.getHandle());
            }
        }

        default void addHandles(@Nullable Iterable<AcHandle> handles)
        {
            if (handles != null)
            {
                handles.forEach(this::add);
            }
        }

        default void addObjects(@Nullable Iterable<? extends AcHandledObject<?>> objects)
        {
            if (objects != null)
            {
                objects.forEach(this::add);
            }
        }

        default void add(@Nullable final DxfGroup group, @NotNull Drawing drawing)
        {
            // Only handle-typed groups contribute a handle; the looked-up handle may be null,
            // which is passed on as is.
            if (group != null && group.getType() == DxfGroup.HANDLE)
            {
                add(group.handleValue(drawing));
            }
        }

        default void addGroups(@Nullable final Iterable<DxfGroup> groups, @NotNull Drawing drawing)
        {
            if (groups != null)
            {
                groups.forEach(group -> add(group, drawing));
            }
        }
    }
}
