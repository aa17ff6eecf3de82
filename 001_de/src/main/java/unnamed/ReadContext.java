package unnamed;

import de.torrino.autocad.Document;
import de.torrino.ac.AcSettings.ReadMode;
import de.torrino.autocad.DrawingVersion;
import de.torrino.ac.database.DbObjectBase;
import de.torrino.ac.database.Handle;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the state shared while reading a document: named attributes,
 * deferred actions and objects registered by id.
 */
public class ReadContext {

    /**
     * One context belongs to each document that is read. Attributes and deferred actions last
     * until the next reset; extras, registered objects and finalizers last until the read ends.
     */
    private final Document document;
    private final Map<String, Object> attributes = new HashMap<>();
    private final Map<String, Object> extras = new HashMap<>();
    /**
     * Name of the section currently being read.
     */
    private String sectionName;
    /**
     * Runnables deferred per handler and name. They are run when the handler
     * is released or the context is reset.
     *
     * @see #defer(GroupHandler, String, Runnable)
     * @see #getDeferred(GroupHandler, String)
     * @see #release(DbObjectBase)
     */
    private final Map<GroupHandler, Map<String, Runnable>> deferred =
            new HashMap<>();

    private final Map<Long, Handle> objectsById = new HashMap<>();
    private final Map<Long, Collection<ObjectResolver>> pendingRefs =
            new HashMap<>();
    private final List<Runnable> finalizers = new LinkedList<>();

    /**
     * Marker set during reading, checked and cleared by the reader.
     */
    private boolean inSection;

    public ReadContext(Document document) {
        super();
        this.document = document;
    }

    /**
     * Request drawing for which this context was built.
     */
    public Document getDocument() {
        return document;
    }

    /**
     * Request current section name.
     *
     * @see #sectionName
     */
    public String getSectionName() {
        return sectionName;
    }

    /**
     * Sets the current section name.
     *
     * @see #sectionName
     */
    public void setSectionName(String track) {
        this.sectionName = track;
    }

    /**
     * Sets the marker.
     *
     * @see #isInSection()
     */
    public void enterSection() {
        inSection = true;
    }

    /**
     * Clears the marker.
     *
     * @see #isInSection()
     */
    public void exitSection() {
        inSection = false;
    }

    /**
     * Indicates whether the marker is set.
     *
     * @return <code><b>true</b></code> if the marker is set
     */
    public boolean isInSection() {
        return inSection;
    }

    /**
     * Throws if name is null; returns false while no section name is set.
     */
    public boolean isSectionNamed(String name) {
        return name.equals(sectionName);
    }

    /**
     * Stores an attribute, cleared on reset.
     */
    public void putAttribute(String key, Object value) {
        attributes.put(key, value);
    }
    
    /**
     * @return attribute, or null if unknown
     */
    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    /**
     * Removes an attribute.
     * @param key the storage key given in `putAttribute`
     * @return the (previous) object associated with this key
     */
    public Object removeAttribute(String key) {
        return attributes.remove(key);
    }

    /**
     * Stores an object which is kept on reset.
     */
    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    /**
     * Returns an object stored with putExtra.
     */
    public Object getExtra(String key) {
        return extras.get(key);
    }

    public void applyTo(DbObjectBase gval) {
        gval.onStart(this);
    }

    /**
     * Runs the deferred runnables of the object and ends its reading.
     */
    public void release(DbObjectBase gval) {
        // The deferred actions are removed before they run, so each one runs once, and onEnd is
        // called after all of them.
        Map<String, Runnable> pending = deferred.remove(gval);
        if (pending != null) {
            for (Runnable dlgt : pending.values()) {
                dlgt.run();
            }
        }
        gval.onEnd(this);
    }

    public void reset() {
        sectionName = null;
        attributes.clear();
        // Deferred actions left over from every handler are run, not dropped, before they are
        // cleared.
        for (Map<String, Runnable> pending : deferred.values()) {
            for (Runnable dlgt : pending.values()) {
                dlgt.run();
            }
        }
        deferred.clear();
    }

    /**
     * Resets and runs all finalizers in the order they were added.
     */
    public void finish() {
        reset();
        // Removing entries before each run means a finalizer added during the loop is also run in
        // the same loop.
        while (!finalizers.isEmpty()) {
            Runnable action = finalizers.remove(0);
            action.run();
        }
    }

    /**
     * Adds a runnable to be run on finish.
     */
    public void addFinalizer(Runnable action) {
        finalizers.add(action);
    }

    /**
     * Deferring a second action under the same owner and name runs the earlier one first, so every
     * deferred action runs exactly once.
     */
    public void defer(GroupHandler owner, String attributeName, Runnable proc) {
        Map<String, Runnable> pending = deferred.get(owner);

        if (pending != null) {
            // a runnable already stored under this name runs before it is replaced
            Runnable prev = pending.get(attributeName);
            if (prev != null) {
                prev.run();
            }
        } else {
            pending = new HashMap<>();
            deferred.put(owner, pending);
        }
        pending.put(attributeName, proc);
    }

    public Runnable getDeferred(
            GroupHandler owner, String attributeName) {
        Map<String, Runnable> pending = deferred.get(owner);
        if (pending != null) {
            return pending.get(attributeName);
        }
        return null;
    }

    public DrawingVersion getTarget() {
        return document.getVersion();
    }

    public boolean acceptsTarget(DrawingVersion type2) {
        return document.getVersion().isAtLeast(type2);
    }

    public ReadMode getReaderState() {
        return document.getReadMode();
    }

    /**
     * Adds an object to the internal object repository.
     *
     * @param obj the object to register
     * @return {@code true} if resolvers were waiting for the object and have
     *         been notified; {@code false} otherwise.
     */
    public boolean registerObject(Handle obj) {
        // A later object with the same id replaces the earlier one. Waiters are removed first, so
        // each waiter is resolved only once.
        objectsById.put(obj.getValue(), obj);
        Collection<ObjectResolver> waiters = pendingRefs.remove(obj.getValue());
        if (waiters != null) {
            for (ObjectResolver resolver : waiters) {
                resolver.resolve(obj);
            }
            return true;
        }
        return false;
    }

    public Handle findObject(Long objectId) {
        return objectsById.get(objectId);
    }

    /**
     * Notifies the listener about the object with the given id, either at
     * once or when the object is registered. An id of 0 is ignored.
     * @param objectId the ID to wait
     * @param listener callback for notification when the object arrives
     */

    public void awaitObject(Long objectId, ObjectResolver listener) {
        // Id 0 is treated as no reference. The listener is never called, and the id is not added
        // to the pending ids.
        if (objectId.longValue() == 0L) {
            return;
        }
        Handle obj = findObject(objectId);
        if (obj != null) {
            listener.resolve(obj);
        } else {
            // defer until the object is registered
            Collection<ObjectResolver> waiters = pendingRefs.get(objectId);
            if (waiters == null) {
                waiters = new LinkedList<>();
                pendingRefs.put(objectId, waiters);
            }
            waiters.add(listener);
        }
    }

    public Set<Long> getPendingIds() {
        // A live view of the map's keys: ids that were awaited but have not been registered yet.
        return pendingRefs.keySet();
    }

}
