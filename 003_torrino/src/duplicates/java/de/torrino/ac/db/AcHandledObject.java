package de.torrino.ac.db;

import de.torrino.ac.AcDbBridge;
import de.torrino.ac.AcException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.eed.AcExtendedEntityData;
import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.function.Function1;
import de.torrino.util.ac.SwitchablePropertyChangeSupport;
import de.torrino.util.debug.Debug;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

public abstract class AcHandledObject<T extends AcHandledObject<T>>
        extends AcFileObject
        implements HandledObject, PropertyInfoProvider, DrawingCloneable<T>, EmbeddedObjectHandler {

    public static final String UNKNOWN_OBJECT_FORMAT = "%s (unknown)";

    public static final Function1<AcHandle, AcHandledObject<?>> HANDLE_EXTRACTOR = object -> object == null ? null : object.getHandle();

    public static final Comparator<AcHandledObject<?>> BY_HANDLE_COMPARATOR
            = (o1, o2) -> o1.getHandle().compareTo(o2.getHandle());

    public static final String PROPERTY_ACTIVE = "AC.ACTIVE";

    public static final String XDICT_KEY_ROUNDTRIP_XRECORD = "ACAD_XREC_ROUNDTRIP";

    protected static final String READING_ACAD_REACTORS  = "InAcadReactors";
    protected static final String READING_ACAD_XDICTIONARY  = "InAcadXDict";

    @NotNull
    private final AcHandle handle;

    /**
     * Persistent reactors attached to this object<br>
     * <rt>DXF: 102 330</rt>
     * (2000 and later)
     */
    private Set<AcHandle> persistentReactors;

    /**
     * the extension dictionary of this object<br>
     * <rt>DXF: 102 360</rt>
     * (13 and later)
     */
    private AcDictionary extensionDictionary;

    /**
     * Soft pointer to owner object<br>
     * <rt>DXF: 330</rt>
     */
    private AcHandle softHandleToOwnerObject;

    private final SwitchablePropertyChangeSupport propertyChangeSupport = new SwitchablePropertyChangeSupport(this);

    private boolean active;

    // available via getUnknownEmbeddedObjects
    private List<UnknownEmbeddedObject> unknownEmbeddedObjects;

    private PropertyChangeListener propertyChangePropagator;

    protected AcHandledObject(@NotNull Drawing model) {
        super(model);
        handle = new AcHandle(this);
    }

    /**
     * Copies the data of the original into this object.<br>
     * Sub classes can override this to copy their specific data.
     *
     * @param original the original
     * @param cloneContext context for the cloning operation
     */
    protected void deepCopyFrom(@NotNull AcHandledObject<?> original, @NotNull CloneContext cloneContext) {
        super.deepCopyFrom(original, cloneContext);
        // copy the extension dictionary
        if (original.extensionDictionary != null) {
            // The dictionary is cloned through the context, so it is registered as a clone and
            // shared references to it map to the same copy.
            extensionDictionary = original.extensionDictionary.createDeepClone(cloneContext);
        }
        // deal with persistent reactors
        if (original.persistentReactors != null) {
            for (final AcHandle handle : original.persistentReactors) {
                // DontCreate: a reactor is only added once the referenced object gets a clone by
                // other means; reactors never cloned are dropped from the copy.
                cloneContext.addCloneListener(
                        handle,
                        CloneContext.CloneCreation.DontCreate,
                        (v_s, v_t) -> addPersistentReactor(v_t));
            }
        }
    }

    @Nullable
    public List<UnknownEmbeddedObject> getUnknownEmbeddedObjects() {
        return unknownEmbeddedObjects;
    }

    @Override
    @NotNull
    public EmbeddedObjectHandler startEmbeddedObject(@NotNull DxfReadState state) {
        // The list is created lazily on the first unknown embedded object, and that first one logs
        // an error; later ones do not.
        if (unknownEmbeddedObjects == null) {
            Debug.error("Encountering unknown embedded object for %0!", this);
            unknownEmbeddedObjects = new LinkedList<>();
        }
        UnknownEmbeddedObject embeddedObject = new UnknownEmbeddedObject(state.getReadMode(), this);
        unknownEmbeddedObjects.add(embeddedObject);
        return embeddedObject;
    }

    /**
     * Returns the property change support for this object.<br>
     *
     * Calling <code>firePropertyChange</code> on the result is not recommended -
     * to do so, use {@link #firePropertyChange(PropertyChangeEvent)} or one of its
     * variants instead.
     * @return the property change support for this object
     */
    @NotNull
    public SwitchablePropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }

    /**
     * Convenience method to fire a property change event
     * @param evt the event to fire
     */
    protected void firePropertyChange(@NotNull PropertyChangeEvent evt) {
        propertyChangeSupport.firePropertyChange(evt);
    }

    /**
     * Convenience method to fire a property change event
     * @param propertyName the property name
     * @param oldValue the old value
     * @param newValue the new value
     */
    protected void firePropertyChange(@NotNull String propertyName, Object oldValue, Object newValue) {
        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    @Override
    @NotNull
    public AcHandle getHandle() {
        return handle;
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String data, @NotNull DxfReadState readState) {

        switch (groupCode) {
            case 102:
                // A 102 group opens or closes a block only when the state matches, so a "}" is
                // consumed only while inside the block it closes; otherwise the group falls
                // through to the handle check and the super class.
                if (readState.getCurrentAutocadClass() == null && "{ACAD_REACTORS".equals(data)) {
                    readState.setCurrentAutocadClass(READING_ACAD_REACTORS);
                    return true;
                }
                if (READING_ACAD_REACTORS.equals(readState.getCurrentAutocadClass()) && "}".equals(data)) {
                    readState.setCurrentAutocadClass(null);
                    return true;
                }
                if (readState.getCurrentAutocadClass() == null && "{ACAD_XDICTIONARY".equals(data)) {
                    readState.setCurrentAutocadClass(READING_ACAD_XDICTIONARY);
                    return true;
                }
                if (READING_ACAD_XDICTIONARY.equals(readState.getCurrentAutocadClass()) && "}".equals(data)) {
                    readState.setCurrentAutocadClass(null);
                    return true;
                }
                break;

            case 330:
                // Inside a {ACAD_REACTORS block, every 330 is a reactor handle, not the owner; the
                // owner 330 is only taken outside any 102 block.
                if (READING_ACAD_REACTORS.equals(readState.getCurrentAutocadClass())) {
                    if (persistentReactors == null) {
                        persistentReactors = new TreeSet<>();
                    }
                    final Long parsedHandle = AcHandle.parseHandle(data);
                    // A value of 0 is treated as "no handle" and skipped, so a zero 330 entry
                    // never becomes a reactor.
                    if (parsedHandle != 0) {
                        final AcHandle otherObject = readState.getHandle(parsedHandle);
                        if (otherObject != null) {
                            persistentReactors.add(otherObject);
                        } else {
                            // The referenced object may not be read yet; the resolver adds the
                            // reactor once its handle is registered later in the file.
                            readState.addHandleResolver(parsedHandle, resolved -> persistentReactors.add(resolved));
                        }
                    }
                    return true;
                } else if (READING_ACAD_XDICTIONARY.equals(readState.getCurrentAutocadClass())) {
                    final Long soughtHandle330 = AcHandle.parseHandle(data);
                    if (soughtHandle330 != 0) {
                        AcHandle handle = readState.getHandle(soughtHandle330);
                        if (handle != null) {
                            setExtensionDictionary(handle.getObjectAs(AcDictionary.class));
                        } else {
                            readState.addHandleResolver(soughtHandle330,
                                    resolved -> setExtensionDictionary(resolved.getObjectAs(AcDictionary.class)));
                        }
                    }
                } else if (readState.getCurrentAutocadClass() == null) {
                    final Long parsedHandle = AcHandle.parseHandle(data);
                    if (parsedHandle != 0) {
                        final AcHandle handle = readState.getHandle(parsedHandle);
                        if (handle != null) {
                            softHandleToOwnerObject = handle;
                        } else {
                            readState.addHandleResolver(
                                    parsedHandle,
                                    resolved -> softHandleToOwnerObject = resolved);
                        }
                    }
                    return true;
                }
                break;

            case 360:
                if (READING_ACAD_XDICTIONARY.equals(readState.getCurrentAutocadClass())) {
                    // handle 360 points to the extension dictionary
                    final Long soughtHandle360 = AcHandle.parseHandle(data);
                    if (soughtHandle360 != 0) {
                        AcHandle handle = readState.getHandle(soughtHandle360);
                        if (handle != null) {
                            setExtensionDictionary(handle.getObjectAs(AcDictionary.class));
                        } else {
                            readState.addHandleResolver(soughtHandle360,
                                    resolved -> setExtensionDictionary(resolved.getObjectAs(AcDictionary.class)));
                        }
                    }
                    return true;
                }
                break;
        }
        // The handle group code is checked after the switch, so a subclass that returns 330 or 360
        // from getHandleGroupCode still has those codes taken by the reactor, dictionary and owner
        // logic first.
        if (groupCode == getHandleGroupCode()) {
            handle.setValue(AcHandle.parseHandle(data));
            // Registering makes this handle findable for later groups in the same read and
            // triggers resolvers waiting on its value.
            readState.registerHandle(handle);
            return true;
        } else {
            return super.setGroup(groupCode, data, readState);
        }
    }

    /**
     * Returns the group code for the handle of this object<br>
     * (5 by default, sub classes may override this)
     *
     * @return {@code 5} by default
     */
    protected short getHandleGroupCode() {
        return 5;
    }

    /**
     * Second stage of file reading.<br>
     * Override this if something isn't possible during the first run.
     */
    void resolveReferences() {
    }

    /**
     * Writes the handle, the extension dictionary, the persistent reactors and
     * the owner handle of this handled object.
     * Needs to be called after the group code 0 and marker is written.
     *
     * @param writer the writer
     * @throws AcException on writing error
     */
    protected void writeHandles(@NotNull ExtendedDxfWriter writer) throws AcException {

        Drawing model = getDrawing();
        // Without handles nothing below is written, including the extension dictionary and
        // reactors.
        if (model.isUsingHandles()) {
            writer.write(getHandleGroupCode(), getHandle());
            // The 102 blocks are only written for R13 and later; earlier drawings lose the
            // extension dictionary and reactors on write.
            if (model.isR13orNewer()) {
                if (extensionDictionary != null) {
                    writer.write(102, "{ACAD_XDICTIONARY");
                    writer.write(360, extensionDictionary.getHandle());
                    writer.write(102, "}");
                }
                if (persistentReactors != null) {
                    writer.write(102, "{ACAD_REACTORS");
                    for (final AcHandle reactor : persistentReactors) {
                        writer.write(330, reactor);
                    }
                    writer.write(102, "}");
                }
                // The owner is written even when null; the writer decides how a null handle is
                // emitted.
                if (writer.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
                    // owner handle
                    writer.write(330, softHandleToOwnerObject);
                }
            }
        }

    }

    /**
     * Returns the soft handle to the owner object<br>
     * <rt>DXF: 330</rt>
     * (2000 and later)
     *
     * @return the handle
     * @see #getOwner()
     */
    @Nullable
    public AcHandle getSoftHandleToOwnerObject() {
        return softHandleToOwnerObject;
    }

    /**
     * Sets the soft handle to the owner object<br>
     * <rt>DXF: 330</rt>
     * (2000 and later)
     * @param handle the owner
     */
    void setOwner(@Nullable AcHandledObject<?> handle) {
        setSoftHandleToOwnerObject(handle == null ? null : handle.getHandle());
    }

    /**
     * Returns the owner object referenced by the soft owner handle<br>
     * <rt>DXF: 330</rt>
     * (2000 and later)
     *
     * @return the owner, or <code>null</code> if none is currently set
     * @see #getSoftHandleToOwnerObject()
     */
    @Nullable
    public AcHandledObject<?> getOwner() {
        final AcHandle softHandleToOwnerObject = getSoftHandleToOwnerObject();
        return softHandleToOwnerObject != null ? softHandleToOwnerObject.getObject() : null;
    }

    /**
     * Returns the owner object as the given type<br>
     * <rt>DXF: 330</rt>
     * (2000 and later)
     *
     * @param ownerType the expected owner type
     * @return the owner, or <code>null</code> if none is currently set or it has a different type
     * @see #getOwner()
     */
    @Nullable
    public <T extends AcHandledObject<T>> T getOwnerAs(@NotNull Class<T> ownerType) {
        final AcHandledObject<?> owner = getOwner();
        return owner != null ? owner.as(ownerType) : null;
    }

    /**
     * Sets the soft handle to the owner object<br>
     * <rt>DXF: 330</rt>
     * (2000 and later)
     * @param handle the owner
     */
    void setSoftHandleToOwnerObject(@Nullable AcHandle handle) {
        if (handle != null) {
            checkSameDrawing(handle.getObject());
        }
        softHandleToOwnerObject = handle;
    }

    /**
     * convenience method to set the soft handle to the owner object<br>
     * <rt>DXF: 330</rt>
     * (2000 and later)
     * @param owner the owner
     */
    void setSoftOwner(@Nullable AcHandledObject<?> owner) {
        setSoftHandleToOwnerObject(owner != null ? owner.getHandle() : null);
    }

    void addReferrer(@NotNull AcDictionary ownerDictionary) {
        addPersistentReactor(ownerDictionary.getHandle());
    }
    void removeReferrer(@NotNull AcDictionary ownerDictionary) {
        removePersistentReactor(ownerDictionary.getHandle());
    }

    /**
     * Adds a soft dictionary reference to this object.
     * @param ownerDictionaryHandle the referring dictionary
     */
    @Deprecated
    void addSoftHandleToOwnerDict(@NotNull AcHandle ownerDictionaryHandle) {
        addPersistentReactor(ownerDictionaryHandle);
    }

    void addPersistentReactor(@NotNull AcHandle ownerDictionaryHandle) {
        if (persistentReactors == null) {
            persistentReactors = new TreeSet<>();
        }
        persistentReactors.add(ownerDictionaryHandle);
    }

    void addPersistentReactor(@NotNull AcHandledObject<?> handledObject) {
        addPersistentReactor(handledObject.getHandle());
    }

    /**
     * Removes a soft dictionary reference to this object.
     * @param ownerDictionaryHandle the referring dictionary
     */
    @Deprecated
    void removeSoftHandleToOwnerDict(@NotNull AcHandle ownerDictionaryHandle) {
        removePersistentReactor(ownerDictionaryHandle);
    }

    void removePersistentReactor(@NotNull AcHandle ownerDictionaryHandle) {
        // The set is reset to null once it empties, so writeHandles skips an empty {ACAD_REACTORS
        // block and getPersistentReactors returns the empty set.
        if (persistentReactors != null && persistentReactors.remove(ownerDictionaryHandle) && persistentReactors.isEmpty()) {
            persistentReactors = null;
        }
    }

    void removePersistentReactor(@NotNull AcHandledObject<?> handledObject) {
        removePersistentReactor(handledObject.getHandle());
    }

    /**
     * Returns the extension dictionary for this object.<br>
     * If it doesn't exist yet, a new dictionary will be created
     * and registered, if this object itself is active
     * @return the dictionary.
     */
    @NotNull
    public AcDictionary requireExtensionDictionary() {
        if (extensionDictionary == null) {
            // Extension dictionaries need R13 or newer, so older drawings get an exception instead
            // of a dictionary.
            if (!getVersion().isR13orNewer()) {
                throw new AcRuntimeException(
                        "err!UnsupportedInVersion",
                        "XDICT",
                        getVersion());
            }
            extensionDictionary = new AcDictionary(getDrawing());
            // The new dictionary is hard-owned and points back to this object as its soft owner,
            // matching what a read file would give.
            extensionDictionary.setHardOwner(true);
            extensionDictionary.setSoftHandleToOwnerObject(getHandle());
            // if we're active, then the dictionary will be, too
            if (isActive()) {
                registerExtensionObject(extensionDictionary);
            }
        }
        return extensionDictionary;
    }

    /**
     * Removes the extension dictionary of this object, if any.<br>
     * Note that you have to make sure that no other objects are relying on it.
     */
    public void removeExtensionDictionary() {
        if (extensionDictionary != null) {
            // Unregistering happens even if this object is inactive, and no dependency listener is
            // removed here, unlike setExtensionDictionary.
            unregisterExtensionObject(extensionDictionary);
            extensionDictionary = null;
        }
    }

    /**
     * Returns a clone of this object in the same drawing,
     * created with the flat clone context.
     *
     * @return the generated clone in the same drawing
     */
    @NotNull
    public final T getClone() {
        return createDeepClone(getFlatCloneContext());
    }

    /**
     * Returns a clone in the target drawing.<br>
     * This will reuse an already registered clone of this object,
     * if available, otherwise a new clone is created and registered.<br>
     *
     * If {@link CloneContext#isTryingToKeepHandleValues()} returns {@code true},
     * then a newly created clone will have the same handle value as the
     * original one, otherwise a new handle will be generated
     *
     * @param cloneContext the clone context
     * @return the clone
     */
    @Override
    @SuppressWarnings("unchecked")
    @NotNull
    public final T getDeepClone(@NotNull CloneContext cloneContext) {
        // Reusing a registered clone keeps shared references pointing to one copy instead of
        // cloning the same object twice.
        AcHandledObject result = cloneContext.getRegisteredClone(this);
        if (result == null) {
            result = createDeepClone(cloneContext);
            // createDeepClone already registers the pair, so this call registers it again with the
            // same handles.
            cloneContext.registerClone(handle, result.handle);
        }
        return (T) result;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public T getDeepClone(
            @NotNull CloneContext cloneContext,
            @NotNull CloneContext.CloneCreation creation,
            @NotNull CloneReferenceListener<? super T> listener) {
        switch (creation) {
            case DontCreate:
            case SharedCreate:
                // first, check if we already are in the 'registered clones' map
                AcHandledObject clonedObject = cloneContext.getRegisteredClone(this);
                if (clonedObject != null) {
                    return (T) clonedObject;
                }
                // ok, we don't have a registered clone,
                // now, let's see, if we do have a clone
                // anyway
                clonedObject = getSameObject(cloneContext.getTargetDrawing());
                if (clonedObject != null) {
                    cloneContext.registerClone(getHandle(), clonedObject.getHandle());
                    return (T) clonedObject;
                }
                // ok, we don't have such a clone, so
                // just register a listener and hope for the best
                final Class clazz = this.getClass();
                cloneContext.addCloneListener(
                        getHandle(),
                        creation,
                        (source, result) -> {
                            final AcHandledObject object = result.getObjectAs(clazz);
                            if (object == null) {
                                Debug.warn("Cannot cast a %0 to a %1!", result.getObject().getObjectType(), clazz);
                            } else {
                                ((CloneReferenceListener) listener).cloneRegistered(object);
                            }
                        });
                // For DontCreate and SharedCreate with no clone yet, null is returned and the
                // result arrives later through the listener.
                break;
            case SeparateCreate:
                return createDeepClone(cloneContext);
        }
        return null;
    }

    @Nullable
    public static <H extends AcHandledObject<H>> H getDeepCloneOf(
            @Nullable H object,
            @NotNull CloneContext cloneContext,
            @NotNull CloneContext.CloneCreation creation,
            @NotNull CloneReferenceListener<? super H> listener) {
        if (object == null) {
            return null;
        }
        return object.getDeepClone(cloneContext, creation, listener);
    }

    @NotNull
    public T getDeepClone(
            @NotNull T fallback,
            @NotNull CloneContext cloneContext,
            @NotNull CloneContext.CloneCreation creation,
            @NotNull CloneReferenceListener<? super T> listener) {
        T result = getDeepClone(cloneContext, creation, listener);
        return result != null ? result : fallback;
    }

    @SuppressWarnings("unchecked")
    @NotNull
    protected final T createDeepClone(@NotNull CloneContext cloneContext) {
        // The new instance is registered before deepCopyFrom runs, so references back to this
        // object met during copying resolve to the new instance instead of recursing.
        final AcHandledObject<T> newInstance = create(cloneContext.getTargetDrawing());
        if (cloneContext.isTryingToKeepHandleValues()) {
            // Keeping the handle value is only asked for; whether it clashes in the target drawing
            // is not checked here.
            newInstance.getHandle().setValue(getHandle().getValue());
        }
        cloneContext.registerClone(getHandle(), newInstance.getHandle());
        newInstance.deepCopyFrom(this, cloneContext);
        return (T) newInstance;
    }

    /**
     * Returns the same object in the target drawing.<br>
     * If there's no same object, <code>null</code> has to be returned
     * @param targetDrawing the target drawing
     * @return the same object in the target object
     */
    @Nullable
    public abstract T getSameObject(@NotNull Drawing targetDrawing);

    @NotNull
    protected abstract T create(@NotNull Drawing targetDrawing);

    /**
     * Clones this object for the target drawing of the clone context and registers
     * the created clone with the clone context.
     *
     * @param cloneContext the clone context
     * @return the cloned object
     */
    T createAndRegisterDeepClone(@NotNull CloneContext cloneContext) {
        return createAndRegisterDeepClone(cloneContext, cloneContext.getTargetDrawing());
    }

    /**
     * Clones this object for the target model and registers the created clone
     * with the clone context<br>
     * This shall call
     * {@link #deepCopyFrom(AcHandledObject, CloneContext)}, which can be called
     * by the sub class's methods if sub objects are cloned that need the super functionality,
     * too
     *
     * @param cloneContext the clone context
     * @param targetModel the clone target model
     * @return the cloned object
     */
    protected abstract T createAndRegisterDeepClone(
            @NotNull CloneContext cloneContext,
            @NotNull Drawing targetModel);

    /**
     * Returns the soft pointers to the owner dictionaries<br>
     * <rt>DXF: 102 330</rt>
     * (R13 and later).<br>
     * There may be several owners of this object.<br>
     * For version prior to R13, this set won't be filled
     * @return the soft pointers to the owner dictionaries
     * @deprecated replaced by {@link #getPersistentReactors()}
     */
    @NotNull
    @Deprecated
    public Set<AcHandle> getSoftHandlesToOwnerDict() {
        return getPersistentReactors();
    }

    /**
     * Returns the persistent reactors to this object<br>
     * <rt>DXF: 102 330</rt><br>
     * (2000 and later)
     * @return unmodifiable set of the persistent reactors, possibly empty
     */
    @NotNull
    public Set<AcHandle> getPersistentReactors() {
        // The view is read-only; changes go through addPersistentReactor and
        // removePersistentReactor so the null-when-empty rule holds.
        return persistentReactors != null ? Collections.unmodifiableSet(persistentReactors) : Collections.<AcHandle>emptySet();
    }

    /**
     * Returns the extension dictionary for this object<br>
     * Returns null if none was set.
     *
     * @return the extension dictionary or null
     */
    @Nullable
    public AcDictionary getExtensionDictionary() {
        return extensionDictionary;
    }

    /**
     * Sets an extension dictionary for this object<br>
     * <rt>DXF: 102 360</rt>
     * (13 and later)<br>
     * If this object is active, the old dictionary is unregistered and the new one registered.
     *
     * @param extensionDictionary the dictionary
     */
    public void setExtensionDictionary(@Nullable AcDictionary extensionDictionary) {
        // Only an active object registered the old dictionary, so only then is it unregistered;
        // the new one is likewise registered only when active.
        if (this.extensionDictionary != null && isActive()) {
            unregisterExtensionObject(this.extensionDictionary);
            unregisterDependency(this.extensionDictionary);
        }

        this.extensionDictionary = extensionDictionary;

        if (extensionDictionary != null && isActive()) {
            registerExtensionObject(extensionDictionary);
            registerDependency(extensionDictionary);
        }
    }

    @Override
    public void collectProperties(final @NotNull Consumer<PropertyInfo> consumer) {
        consumer.accept(ObjectPropertyInfo.get("infObjectType", getDxfRecordName()));
        if (getStartLine() > 0) {
            consumer.accept(ObjectPropertyInfo.get("infFilePos", getStartLine()));
        }
        final AcExtendedEntityData eed = getEED();
        if (eed != null) {
            for (final RootExtendedDataEntry entry : eed.getRootEntries()) {
                consumer.accept(ObjectPropertyInfo.get("infEED", entry.getApplicationID(), entry));
            }
        }
        Drawing model = getDrawing();
        if (model.isUsingHandles()) {
            consumer.accept(ObjectPropertyInfo.get("infHandle", getHandle(), getHandleGroupCode()));
        }
        if (model.isR13orNewer()) {
            if (softHandleToOwnerObject != null) {
                consumer.accept(ObjectPropertyInfo.get("infSoftHandleToOwnerObject", softHandleToOwnerObject, 330));
            }
            if (extensionDictionary != null) {
                consumer.accept(ObjectPropertyInfo.get("infHardHandleToOwnerDict", extensionDictionary.getHandle(), 360));
            }

            if (persistentReactors != null) {
                int idx = 0;
                for (final AcHandle persistentReactor : persistentReactors) {
                    // The running index numbers the reactors in the sorted order of the TreeSet,
                    // starting at 0.
                    consumer.accept(ObjectPropertyInfo.get("infSoftHandleToOwnerDict", new Object[]{idx++}, persistentReactor, 330));
                }
            }
        }
    }

    @Override
    @NotNull
    public String getObjectType() {
        return getDxfRecordName();
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator writePreparator) {
        super.prepareWrite(writePreparator);
        writePreparator.preparing(this);
    }

    /**
     * Writes the object's preamble, which means it starts writing and then
     * writes group 0 and handles.
     * @param writer the writer
     * @throws AcException on writing error
     */
    protected void writePreamble(@NotNull ExtendedDxfWriter writer) throws AcException {
        writer.startWrite(this);
        writer.write(0, getObjectType());
        writeHandles(writer);
    }

    final void activate() {
        // A second activation only logs and returns, so onActivation and the property event run
        // once per activation.
        if (active) {
            Debug.message("Object activated twice: %0", this);
            return;
        }
        active = true;
        onActivation();
        // The event is only built when someone listens to this property, unlike deactivate, which
        // always fires.
        if (propertyChangeSupport.hasListeners(PROPERTY_ACTIVE)) {
            propertyChangeSupport.firePropertyChange(PROPERTY_ACTIVE, false, true);
        }
    }

    /**
     * Returns (and, if necessary, creates) a property change listener which can
     * be registered with other objects to get notified on property change by
     * these.
     * @return a property change listener
     */
    protected synchronized PropertyChangeListener getPropertyChangePropagator() {
        if (propertyChangePropagator == null) {
            // The propagator is created once and reused, so removePropertyChangeListener in
            // unregisterDependency removes the same instance that was added; the method is
            // synchronized so two threads cannot create two different propagators.
            propertyChangePropagator = evt -> {
                // don't propagate property change events from the propagator itself!
                if (evt.getSource() != this) {
                    propertyChangeSupport.firePropertyChange(evt);
                }
            };
        }
        return propertyChangePropagator;
    }

    /**
     * Called when activating the object.<br>
     * Overrides are required to call the super implementation
     * <ul>
     * <li>To register the handle with the bridge</li>
     * <li>To register the extension dictionary, if any</li>
     * <li>To register the class type with the class table, if required by the drawing's version</li>
     * </ul>
     */
    @SuppressWarnings("JavaDoc")
    protected void onActivation() {
        AcDbBridge.BRIDGE.registerHandle(this);

        if (extensionDictionary != null) {
            registerExtensionObject(extensionDictionary);
            registerDependency(extensionDictionary);
        }

        final AcVersion globalVersion = getDrawing().getVersion();
        // Class registration depends on the drawing's version; onDeactivation checks the same
        // condition so register and unregister stay balanced.
        if (needsClassRegister(globalVersion)) {
            final AcClasses classTable = getDrawing().getClasses();
            assert classTable != null;
            classTable.registerClassOf(this, globalVersion);
        }
    }

    protected void registerExtensionObject(@NotNull AcObject<?> object) {
        final AcObjects objects = getDrawing().getObjects();
        // Drawings without an objects section skip registration silently.
        if (objects != null) {
            objects.registerExtensionObject(object);
        }
    }

    protected void unregisterExtensionObject(@NotNull AcObject<?> object) {
        final AcObjects objects = getDrawing().getObjects();
        if (objects != null) {
            objects.unregisterExtensionObject(object);
        }
    }

    final void deactivate() {
        if (!active) {
            Debug.warn("deactivate() called more than once for %0", this);
            return;
        }
        active = false;
        onDeactivation();
        propertyChangeSupport.firePropertyChange(PROPERTY_ACTIVE, true, false);
    }

    /**
     * Called when deactivating the object.<br>
     * Overrides are required to call the super implementation
     * <ul>
     * <li>To unregister the class type, if it was registered before</li>
     * <li>To unregister the handle from the bridge</li>
     * <li>To clean up the owner handle and the persistent reactors</li>
     * <li>To unregister the extension dictionary, if any</li>
     * </ul>
     */
    @SuppressWarnings("JavaDoc")
    protected void onDeactivation() {
        final AcVersion globalVersion = getDrawing().getVersion();
        if (needsClassRegister(globalVersion)) {
            final AcClasses classTable = getDrawing().getClasses();
            assert classTable != null;
            classTable.unregisterClassOf(this, globalVersion);
        }
        AcDbBridge.BRIDGE.unregisterHandle(this);

        // The owner is cleared on deactivation, so an object reactivated later must be given its
        // owner again.
        softHandleToOwnerObject = null;

        if (extensionDictionary != null) {
            unregisterExtensionObject(extensionDictionary);
            unregisterDependency(extensionDictionary);
        }

        if (persistentReactors != null) {
            // Removing through a copy avoids changing the set while iterating it; the set is left
            // empty, not null, so writeHandles would still emit an empty reactor block for it.
            final List<AcHandle> copy = new ArrayList<>(persistentReactors);
            for (AcHandle handle : copy) {
                persistentReactors.remove(handle);
            }
        }
    }

    /**
     * Registers a dependency on another object.<br>
     * This object will listen to the property change support of the
     * other object and will fire its property changes to its own property change
     * support. This is useful for propagating property changes in chained objects. Note
     * that this method is a no-op if the drawing this object is part of is not live!
     * @param object the other object to depend on
     */
    protected void registerDependency(@NotNull AcHandledObject<?> object) {
        // In a drawing that is not live, no listener is added; unregisterDependency checks the
        // same condition so the two stay paired.
        if (getDrawing().isLive()) {
            // make sure we get notified of their property changes
            object.getPropertyChangeSupport().addPropertyChangeListener(getPropertyChangePropagator());
        }
    }

    /**
     * Registers a dependency on an {@link AcTableEntry}.<br>
     * If this object is active, the table entry is referenced, too.
     * @param object the other object to depend on
     */
    protected void registerTableDependency(@NotNull AcTableEntry<?> object) {
        registerDependency(object);
        // Only active objects hold a reference count on the table entry; unregisterTableDependency
        // releases it under the same condition, before removing the listener.
        if (isActive()) {
            object.reference();
        }
    }

    /**
     * Unregisters a dependency on another object, which needs to have been registered via
     * {@link #registerDependency(AcHandledObject)} first<br>
     * Note that this method is a no-op if the drawing this object is part of is not live!
     * @param object the other object to depend on
     */
    protected void unregisterDependency(@NotNull AcHandledObject<?> object) {
        if (getDrawing().isLive()) {
            // deregister from property change listener, as we're not interested anymore
            object.getPropertyChangeSupport().removePropertyChangeListener(getPropertyChangePropagator());
        }
    }

    /**
     * Unregisters a dependency on an {@link AcTableEntry}.<br>
     * If this object is active, the table entry is unreferenced, too.
     * @param object the other object to depend on
     */
    protected void unregisterTableDependency(@NotNull AcTableEntry<?> object) {
        if (isActive()) {
            object.unReference();
        }
        unregisterDependency(object);
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Checks, if the two objects belong to the same drawing.
     * @param first the first object
     * @param second the second object
     * @return whether the two objects are in the same drawing
     */
    protected static boolean sameModel(AcHandledObject<?> first, AcHandledObject<?> second) {
        // Compares drawing identity, not equality.
        return first.getDrawing() == second.getDrawing();
    }

    /**
     * Checks for a name clash and resolves it.<br>
     * The default implementation reports no clash.
     * @param resolver the name clash resolver
     * @return the result of the check
     */
    @NotNull
    public NameClashResolver.ResolveResult checkAndResolveNameClash(@NotNull NameClashResolver resolver) {
        return NameClashResolver.ResolveResult.NoClash;
    }

    @SuppressWarnings({"unchecked", "type", "cast"})
    @Nullable
    public <S extends AcHandledObject<?>> S as(@NotNull Class<S> type) {
        if (type.isInstance(this)) {
            // Returns null instead of throwing when the type does not match, so callers can test
            // and cast in one step.
            return (S) type.cast(this);
        } else {
            return null;
        }
    }

    @SuppressWarnings("type.argument.type.incompatible")
    @Nullable
    public static <S extends AcHandledObject<?>> S cast(@Nullable AcHandledObject<?> object, @NotNull Class<S> type) {
        return object != null ? object.as(type) : null;
    }

    /**
     * Called when the object is added to a dictionary.<br>
     * Sub classes can override this to react on being added.
     * The default implementation does nothing.
     *
     * @param dict the entry's dictionary
     * @param name the name
     */
    @SuppressWarnings("MethodMayBeStatic")
    void addedToDict(@NotNull AcDictionary dict, @NotNull String name) {
    }

    /**
     * Sets the owner of this object.<br>
     * The implementation is identical to {@link #setSoftHandleToOwnerObject(AcHandle)}.
     *
     * @param handle the handle of the owner.
     */
    @SuppressWarnings("JavaDoc")
    public void acceptOwner(@NotNull AcHandle handle) {
        setSoftHandleToOwnerObject(handle);
    }

    @SuppressWarnings("StringBuffer")
    @Override
    public String toString() {
        return super.toString() + '#' + handle;
    }

    /**
     * Returns a string that's viable to reference this object externally,
     * e.g. for debug messages.
     * @return a unique runtime specific identifier
     */
    @NotNull
    public String getRuntimeId() {
        // The drawing's runtime id makes the string distinct across drawings that reuse the same
        // handle value.
        return getDrawing().getRunTimeId() + "#" + handle;
    }

    protected void writeEEDAndUnknownEmbeddedObjects(@NotNull ExtendedDxfWriter writer) throws AcException {
        // Extended entity data is written before the unknown embedded objects, which are written
        // back in the order they were read.
        writeEED(writer);
        if (unknownEmbeddedObjects != null) {
            for (UnknownEmbeddedObject embedded : unknownEmbeddedObjects) {
                embedded.write(writer);
            }
        }
    }

}
