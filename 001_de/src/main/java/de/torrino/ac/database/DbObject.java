package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.util.debug.Debug;

import java.beans.PropertyChangeListener;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import unnamed.SuspendablePropertyChangeSupport;

/**
 * The base class for all AutoCAD database objects.
 */
public abstract class DbObject<T extends DbObject<T>> extends DbObjectBase implements ResultResolver<T>, HandleHolder<T>, PropertyCopier, TypeNameProvider, NodeCollector {
    /**
     * Maps an object to its handle; a null object maps to a null handle.
     */
    public static final unnamed.Converter<Handle,DbObject<?>> HANDLE_EXTRACTOR = new ObjectHandleFunction();

    /**
     * Orders objects by their handles, not by identity or type.
     */
    public static final Comparator<DbObject<?>> OBJECT_COMPARATOR = new ObjectHandleComparator();

    private final Handle handle;

    /**
     * Handles of reactor objects; null while there are none, and kept sorted because it is a
     * TreeSet.
     */
    Set<Handle> reactors;

    private Dictionary xDictionary;

    /**
     * Soft pointer to the owner, read from group 330 outside any brace section.
     */
    Handle ownerObject;

    /* package private */ final SuspendablePropertyChangeSupport propertyChangeSupport = new SuspendablePropertyChangeSupport(this);
    /**
     * Guards activate and deactivate so each runs its hooks only once per transition.
     */
    private boolean activated;

    /**
     * Created lazily the first time an unknown embedded object is met; null otherwise.
     */
    private List<EmbeddedObject> embeddedObjects;

    private PropertyChangeListener propertyChangeListener;

    /**
     * The handle is created bound to this object; its value is assigned later, when group 5 is
     * read or a copy keeps handles.
     */
    protected DbObject(Document db) {
        super(db);
        this.handle = new Handle(this);
    }

    /**
     * Reactors are resolved through the context afterwards, so reactors that are copied later
     * still end up pointing at their copies.
     */
    protected void copyFrom(DbObject<?> from, CopyContext context) {
        super.copyFrom(from, context);

        // make a copy of its dictionary, if any:
        if (from.xDictionary != null)
            this.xDictionary = from.xDictionary.cloneFor(context);

        if (from.reactors != null)
            for (Handle h : from.reactors) {
                context.copyObject(h, CreateMode.DontCreate, new ReactorAddListener(this));
            }
    }

    // overrides super implementation used for embedded objects as well
    @Override
    public PropertyCopier copyWith(unnamed.ReadContext reader) {
        // Reaching this means the reader found embedded data this class does not model; it is kept
        // so it can be written back out unchanged.
        if (embeddedObjects == null) {
            Debug.trace("Encountering unknown embedded object for %0!", this);
            embeddedObjects = new LinkedList<EmbeddedObject>();
        }
        EmbeddedObject eo = new EmbeddedObject(reader.getReaderState(), this);
        embeddedObjects.add(eo);
        return eo;
    }

    public SuspendablePropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    @Override
    public Handle getHandle() {
        return handle;
    }

    @Override
    public boolean onString(short group, String value, unnamed.ReadContext context) {
        // Group 102 opens or closes a brace section, and the section name stored in the context
        // decides what the following 330 and 360 codes mean.
        switch (group) {
            case 102:
                // Sections only open from the top level and only close from their own section, so
                // nested or mismatched braces fall through to the parent class.
                if (context.getSectionName() == null && "{ACAD_REACTORS".equals(value)) {
                    context.setSectionName("InAcadReactors");
                    return true;
                } else if ("InAcadReactors".equals(context.getSectionName()) && "}".equals(value)) {
                    context.setSectionName((String)null);
                    return true;
                } else if (context.getSectionName() == null && "{ACAD_XDICTIONARY".equals(value)) {
                    context.setSectionName("InAcadXDict");
                    return true;
                } else if ("InAcadXDict".equals(context.getSectionName()) && "}".equals(value)) {
                    context.setSectionName((String)null);
                    return true;
                }
                break;
            // Inside reactors, 330 means a reactor; inside the xdictionary section, the
            // xdictionary; at top level, the owner.
            case 330:
                if ("InAcadReactors".equals(context.getSectionName())) {
                    if (reactors == null)
                        reactors = new TreeSet<Handle>();
                    Long handleValue = Handle.parse(value);
                    // A zero handle means no reference and is ignored.
                    if (handleValue != 0) {
                        Handle handle = context.findObject(handleValue);
                        if (handle != null)
                            reactors.add(handle);
                        else
                            context.awaitObject(handleValue, new ReactorAdder(this));
                    }
                    return true;
                } else if ("InAcadXDict".equals(context.getSectionName())) {
                    Long handleValue = Handle.parse(value);
                    if (handleValue != 0) {
                        Handle handle = context.findObject(handleValue);
                        if (handle != null)
                            setXDictionary(handle.getObject(Dictionary.class));
                        else
                            context.awaitObject(handleValue, new XDictOwnerSetter(this));
                    }
                    // Breaks rather than returning true, so the value is also offered to the
                    // handle check and to the parent class.
                    break;
                } else if (context.getSectionName() == null) {
                    Long handleValue = Handle.parse(value);
                    if (handleValue != 0) {
                        Handle h = context.findObject(handleValue);
                        if (h != null)
                            ownerObject = h;
                        else
                            context.awaitObject(handleValue, new OwnerHandleSetter(this));
                    }
                    return true;
                }
                break;
            case 360:
                if ("InAcadXDict".equals(context.getSectionName())) {
                    Long handleValue = Handle.parse(value);
                    if (handleValue != 0) {
                        Handle handle = context.findObject(handleValue);
                        if (handle != null)
                            setXDictionary(handle.getObject(Dictionary.class));
                        else
                            context.awaitObject(handleValue, new HardOwnerSetter(this));
                    }
                    return true;
                }
                break;
        }

        // Checked after the switch so that a subclass handle code other than 5 still works; the
        // handle must be registered before others can resolve references to it.
        if (group == getHandleGroupCode()) {
            handle.setValue(Handle.parse(value));
            context.registerObject(handle);
            return true;
        }

        return super.onString(group, value, context);
    }

    /**
     * Group code for this object's handle; subclasses may override it.
     */
    protected short getHandleGroupCode() {
        return 5;
    }

    protected void writeEntityFields(unnamed.CountingWriter writer) {
        Document database = getDocument();
        // Without handles, no references can be written, so ownership data is skipped too.
        if (database.isHandling()) {
            writer.writeReference(getHandleGroupCode(), getHandle());

            // Write order is xdictionary, reactors, owner, which matches the sections onString
            // expects.
            if (database.isNewFormat()) {
                if (xDictionary != null) {
                    writer.addString(102, "{ACAD_XDICTIONARY");
                    writer.writeReference(360, xDictionary.getHandle());
                    writer.addString(102, "}");
                }

                // add reactors:
                if (reactors != null) {
                    writer.addString(102, "{ACAD_REACTORS");
                    for (Handle r: reactors) {
                        writer.writeReference(330, r);
                    }
                    writer.addString(102, "}");
                }

                // owner object
                if (writer.getTarget().isAtLeast(de.torrino.autocad.DrawingVersion.OWNER))
                    writer.writeReference(330, ownerObject);
            }
        }
    }

    /**
     * Derived from the class name after ".Ac"; for example a class ending in ".AcLINE" gives
     * "LINE". Returns null unless the rest is only uppercase letters and underscores.
     */
    @Override
    public String getTypeName() {
        String cn = getClass().getName();
        int acPos = cn.lastIndexOf(".Ac");
        if (acPos < 0)
            return null;
        // Skips the ".Ac".
        cn = cn.substring(acPos+3);
        StringCharacterIterator si = new StringCharacterIterator(cn);
        for (char ch = si.first(); ch != StringCharacterIterator.DONE; ch = si.next()) {
            if (!Character.isUpperCase(ch) && ch != '_')
                return null;
        }
        return cn;
    }

    public Handle getOwnerHandle() {
        return ownerObject;
    }

    /**
     * Sets the owner object to the given owner.
     * It will call {@link #setOwnerHandle(Handle)} with a handle corresponding to the owner specified
     * (or null, if owner is to be set to null).
     */
    void setOwner(DbObject<?> newOwner) {
        setOwnerHandle(newOwner == null ? null : newOwner.getHandle());
    }

    /**
     * Retrieves the owner as a DbObject.
     * In fact, the owner handle is resolved to an object.
     * @return the original owner as a DbObject or null, if the owner is not set
     */
    public DbObject<?> getOwnerObject() {
        Handle h = getOwnerHandle();
        return h != null ? h.getObject() : null;
    }

    /**
     * Retrieves the owner as the specified object type.
     * If the owner is not set or is not of the required type, <tt>null</tt> will be returned.
     * @param clazz the required object type
     * @param <T> the object type
     * @return the owner
     */
    public <T extends DbObject<T>> T getOwnerAs(Class<T> clazz) {
        DbObject<?> owner = getOwnerObject();
        return owner != null ? owner.asType(clazz) : null;

    }

    /**
     * Changes the value of the internal owner handle.
     * It also registers the new owner object with this object,
     * using the {@link #checkSameDocument(Document, DbObjectBase)} method.
     * @param pendingOwner the (new) pending owner of this object. May be <tt>null</tt>.
     */
    public void setOwnerHandle(Handle pendingOwner) {
        // The new owner is registered before the handle is stored; a null handle only clears the
        // owner.
        if (pendingOwner != null)
            checkSameDocument(getDocument(), pendingOwner.getObject());
        this.ownerObject = pendingOwner;
    }

    void setOwnerEntity(DbObject<?> owner) {
        setOwnerHandle(owner != null ? owner.getHandle() : null);
    }

    void addReactorFromDict(Dictionary newDict) {
        addReactor(newDict.getHandle());
    }

    void removeReactorFromDict(Dictionary newDict) {
        removeReactor(newDict.getHandle());
    }

    void addReactor(Handle r) {
        if (reactors == null)
            reactors = new TreeSet<Handle>();
        reactors.add(r);
    }

    void addReactorEntity(DbObject<?> r) {
        addReactor(r.getHandle());
    }

    void removeReactor(Handle r) {
        // The set goes back to null once it empties, keeping "no reactors" as null, which the
        // writer and collector test for.
        if (reactors != null) {
            if (reactors.remove(r) && reactors.isEmpty())
                reactors = null;
        }
    }

    /**
     * Throws DataException when the file version has no xdictionaries; a new dictionary is
     * hard-owned by this object and is registered at once only if this object is active.
     */
    public Dictionary getOrCreateXDictionary() {
        if (xDictionary == null) {
            if (!getVersion().isR13OrLater())
                throw new de.torrino.ac.AcRuntimeException("err!UnsupportedInVersion", "XDICT", getVersion());

            xDictionary = new Dictionary(getDocument());
            xDictionary.setHardOwner(true);
            xDictionary.setOwnerHandle(getHandle());

            if (isActivated())
                attachXDict(xDictionary);
        }
        return xDictionary;
    }

    public final T getOwnerOrSelf() {
        return newObject(getDocument());
    }

    /**
     * Returns the copy already mapped in the context, or clones once and maps it so repeated calls
     * give the same copy.
     */
    @Override
    public final T resolve(CopyContext context) {
        Handle mapped = context.getObject(handle);
        DbObject<?> me = mapped != null ? mapped.getObject() : null;
        if (me == null) {
            me = cloneFor(context);
            context.replaceObject(handle, me.handle);
        }
        return (T) me;
    }

    /**
     * DontCreate and SharedCreate reuse an existing mapping or a fresh object; when neither is
     * available, resolution is put off and null is returned, and the resolver receives the result
     * later. SeparateCreate always clones.
     */
    public T resolveCopy(CopyContext context, CreateMode createMode, ObjectReceiver<? super T> resolver) {
        DbObject<?> newEntity;

        switch (createMode) {
            case DontCreate:
            case SharedCreate:
                // try to get the entity from the map:
                Handle mapped = context.getObject(getHandle());
                newEntity = mapped != null ? mapped.getObject() : null;
                if (newEntity != null)
                    return (T) newEntity;
                // ah well, what about the clone method of this object?
                newEntity = newObject(context.getDocument());
                if (newEntity != null) {
                    // assign handle and resolve this handle to it immediately:
                    context.replaceObject(getHandle(), newEntity.getHandle());
                    return (T) newEntity;
                }
                Class clazz = getClass();
                context.copyObject(getHandle(), createMode, new CastingResolver(this, clazz, resolver));
                break;

            case SeparateCreate:
                // just clone it:
                return cloneFor(context);
        }

        return null;
    }

    /**
     * A null entity resolves to null without touching the context.
     */
    public static <H extends DbObject<H>> H resolveCopyOf(H entity, CopyContext context, CreateMode createMode, ObjectReceiver<H> resolver) {
        return entity == null ? null : entity.resolveCopy(context, createMode, resolver);
    }

    public T resolveOrDefault(T defaultEntity, CopyContext context, CreateMode create, ObjectReceiver<T> resolver) {
        T result = resolveCopy(context, create, resolver);
        return result != null ? result : defaultEntity;
    }

    /**
     * Creates a specific clone of the current object for the given context.
     * @param context the context in which the clone will reside
     * @return the cloned object
     */
    protected final T cloneFor(CopyContext context) {
        // erzeuge ein neues Objekt:
        T newObject = newCopy(context.getDocument());
        // Handle values are kept only when the context asks for it; otherwise the copy keeps its
        // new handle.
        if (context.keepHandles()) {
            newObject.getHandle().setValue(getHandle().getValue());
        }
        // The mapping is made before copyFrom, so references back to this object during the copy
        // resolve to the new object instead of recursing.
        context.replaceObject(getHandle(), newObject.getHandle());
        newObject.copyFrom(this, context);

        return newObject;
    }

    /**
     * Creates a new object in the specified document.
     *
     * @param destinationDb the document
     * @return the object
     */
    public abstract T newObject(Document destinationDb);

    /**
     * Creates a "copy" of the current object in the given document.
     * @param destinationDb the document the copy has to reside in
     * @return the copy
     */
    protected abstract T newCopy(Document destinationDb);

    T copyInContext(CopyContext context) {
        return newCopyIn(context, context.getDocument());
    }

    /**
     * Creates a copy of the entity in another document.
     * @param mappingContext the mapping context. Objects may use the context to migrate objects (blocks, ...)
     *               to the destination document.
     * @param destinationDb the destination document, where the copy must reside.
     * @return the copy
     */
    protected abstract T newCopyIn(CopyContext mappingContext, Document destinationDb);

    /**
     * Returns the associated XDictionary.
     * @return the entity's xdictionary. May be <tt>null</tt>.
     */
    public Dictionary getXDictionary() {
        return xDictionary;
    }

    /**
     * Sets a new xdictionary.
     * @param newDict the new xdictionary. May be <tt>null</tt>.
     */
    public void setXDictionary(Dictionary newDict) {
        // "unsubscribe" the property change, if possible:
        if (xDictionary != null && isActivated()) {
            detachXDict(xDictionary);
            unsubscribeFrom(xDictionary);
        }
        xDictionary = newDict;
        if (newDict != null && isActivated()) {
            attachXDict(newDict);
            subscribeTo(newDict);
        }
    }

    /**
     * Collects the information entries of this object.
     *
     * @param collection the list the entries go into. Modifies the collection.
     */
    @Override
    public void collect(Collection<Node> collection) {
        collection.add(ValueEntry.create("infObjectType", getTypeName()));
        // A position of zero or less means the object did not come from a file.
        if (getLineNumber() > 0)
            collection.add(ValueEntry.create("infFilePos", Integer.valueOf(getLineNumber())));

        unnamed.EedEntryList eed = getExtendedData();
        if (eed != null) {
            for (unnamed.NamedGroup ng : eed.toArray()) {
                collection.add(ValueEntry.create("infEED", ng.getName(), ng));
            }
        }

        if (getDocument().isHandling())
            collection.add(ValueEntry.create("infHandle", getHandle(), getHandleGroupCode()));

        if (getDocument().isNewFormat()) {
            if (ownerObject != null)
                collection.add(ValueEntry.create("infSoftHandleToOwnerObject", ownerObject, 330));

            if (xDictionary != null) {
                // create an entry for the xDict handle
                collection.add(ValueEntry.create("infHardHandleToOwnerDict", xDictionary.getHandle(), 360));
            }

            if (reactors != null) {
                // Reactor entries are numbered in the sorted order of their handles.
                int index = 0;
                for (Handle r: reactors)
                    collection.add(ValueEntry.create("infSoftHandleToOwnerDict", new Object[] {Integer.valueOf(index++)}, r, 330));
            }
        }
    }

    @Override
    public String getClassName() {
        String tn = getTypeName();
        return tn != null ? tn : super.getClassName();
    }

    @Override
    public void visitEntity(unnamed.ChangeListener file) {
        super.visitEntity(file);
        file.handle(this);
    }

    protected void writeHeader(unnamed.CountingWriter writer) {
        writer.endBlock(this);

        writer.addString(0, getClassName());

        // create an Object Record
        writeEntityFields(writer);
    }

    /**
     * A second activation is logged and ignored, so onActivate never runs twice.
     */
    final void activate() {
        if (activated) {
            Debug.error("Object activated twice: %0", this);
            return;
        }
        activated = true;
        onActivate();

        // The event is built only when someone listens for it.
        if (propertyChangeSupport.hasListeners("AC.ACTIVE"))
            propertyChangeSupport.firePropertyChange("AC.ACTIVE", false, true);
    }

    /**
     * Synchronized so concurrent callers share one forwarding listener; removing a listener only
     * works with the same instance that was added.
     */
    protected synchronized PropertyChangeListener getForwardingListener() {
        if (propertyChangeListener == null)
            propertyChangeListener = new SourcePropertyForwarder(this);
        return propertyChangeListener;
    }


    protected void onActivate() {
        // notify database subscribers:
        de.torrino.autocad.DatabaseHandler.VISITOR.beginRecord(this);

        // if an xdict exists, subscribe to it
        if (xDictionary != null) {
            attachXDict(xDictionary);
            subscribeTo(xDictionary);
        }

        de.torrino.autocad.DrawingVersion version = getDocument().getVersion();
        if (version.isR13OrLater()) {
            DxfClassTable registry = getDocument().getOrCreateClasses();
            // A document of a version with classes is expected to provide a class table.
            assert registry != null;
            registry.registerObject(this, version);
        }
    }

    protected void attachXDict(Dictionary xDictionary) {
        ObjectsSection hm = getDocument().getObjects();
        if (hm != null)
            hm.addObject(xDictionary);
    }

    protected void detachXDict(Dictionary xDictionary) {
        ObjectsSection hm = getDocument().getObjects();
        if (hm != null)
            hm.removeObject(xDictionary);
    }

    /**
     * Mirror of activate: a second call is logged and ignored.
     */
    final void deactivate() {
        if (!activated) {
            Debug.warn("deactivate() called more than once for %0", this);
            return;
        }

        activated = false;
        onDeactivate();

        propertyChangeSupport.firePropertyChange("AC.ACTIVE", true, false);
    }

    protected void onDeactivate() {
        de.torrino.autocad.DrawingVersion version = getDocument().getVersion();
        if (version.isR13OrLater()) {
            DxfClassTable controller = getDocument().getOrCreateClasses();
            assert controller != null;
            controller.releaseObject(this, version);
        }

        // notify database subscribers:
        de.torrino.autocad.DatabaseHandler.VISITOR.endRecord(this);

        // remove the owner handle
        ownerObject = null;

        if (xDictionary != null) {
            detachXDict(xDictionary);
            unsubscribeFrom(xDictionary);
        }

        // Iterates over a copy so that removing entries does not disturb iteration; the set is
        // left empty rather than null.
        if (reactors != null) {
            // make a copy of them:
            ArrayList<Handle> dummy = new ArrayList<Handle>(reactors);
            for (Handle r: dummy) {
                reactors.remove(r);
            }
        }
    }

    protected void subscribeTo(DbObject<?> sourceObject) {
        // The listener is added only when the document forwards events; unsubscribeFrom checks the
        // same flag so that add and remove stay paired.
        if (getDocument().isReadForLiveEditing()) {
            sourceObject.getPropertyChangeSupport().addPropertyChangeListener(getForwardingListener());
        }
    }

    protected void attach(SymbolTableRecord<?> table) {
        subscribeTo(table);
        if (isActivated())
            table.addReference();
    }

    protected void unsubscribeFrom(DbObject<?> sourceObject) {
        if (getDocument().isReadForLiveEditing()) {
            sourceObject.getPropertyChangeSupport().removePropertyChangeListener(getForwardingListener());
        }
    }

    protected void detach(SymbolTableRecord<?> table) {
        // Entries are deactivated before unsubscribing, the reverse of attach.
        if (isActivated())
            table.checkReferenceBalance();
        unsubscribeFrom(table);
    }

    public boolean isActivated() {
        return activated;
    }

    /**
     * Returns this object as a specific type.
     * If this object is not appropriate for the specific type, <tt>null</tt> is returned.
     * @param targetType the required type
     * @param <T> the required type
     * @return this object as the required type or <tt>null</tt>.
     */
    @SuppressWarnings("unchecked")
    public <T extends DbObject<?>> T asType(Class<T> targetType) {
        return targetType.isInstance(this) ? (T) this : null;
    }

    /**
     * Callback method for changes of the xdictionary.
     * @param newDict the dictionary
     * @param key the key that changed within the dictionary
     */
    void onXDictChanged(Dictionary newDict, String key) {
        // no implementation required
    }

    public void assignOwnerHandle(Handle handle) {
        setOwnerHandle(handle);
    }

    @Override
    public String toString() {
        return super.toString() + "#" + handle;
    }

    /**
     * Returns a human-readable description of the entity.
     * It returns the document's name plus the entity's handle.
     *
     * @return the document's name, followed by '#' and the handle
     */
    public String getDescription() {
        return getDocument().describe() + '#' + handle;
    }

    /**
     * Writes the extended data and then the embedded objects this class does not model, in the
     * order they were read.
     */
    protected void writeExtras(unnamed.CountingWriter writer) {
        writeExtendedData(writer);
        if (embeddedObjects != null)
            for (EmbeddedObject eo : embeddedObjects) {
                eo.visitTable(writer);
            }
    }

    /**
     * Embedded objects follow their parent in the order they were read.
     */
    protected void writeWithEmbedded(unnamed.CountingWriter writer) {
        // write the object...
        visitTable(writer);
        // write any possible embedded objects:
        if (embeddedObjects != null)
            for (EmbeddedObject eo : embeddedObjects) {
                eo.visitTable(writer);
            }
    }
}
