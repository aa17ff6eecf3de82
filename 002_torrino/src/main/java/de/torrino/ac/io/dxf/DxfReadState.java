package de.torrino.ac.io.dxf;

import de.torrino.ac.AcSettings;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcFileObject;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.io.HandleResolver;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.debug.Debug;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the state of the DXF reading process and the drawing it is applied on, and
 * provides some methods to its access from inside the {@code set} methods.
 */
public class DxfReadState
{
    @NotNull
    private final de.torrino.ac.Drawing drawing;
    private final Map<String,Object> temporaryData = new HashMap<>();
    private final Map<String,Object> persistentData = new HashMap<>();
    private String currentAutocadClass;
    /**
     * Pending actions per object and key. They run at reset(), when their object's group ends,
     * unless runFinishReadResolvers() ran them earlier.
     */
    private final Map<DxfReadInterface, Map<String,Runnable>> finishReadResolvers = new HashMap<>();

    /**
     * Creates a new Read state object with a given drawing.
     * @param drawing the drawing where work shall be applied on
     */
    public DxfReadState(@NotNull Drawing drawing)
    {
        this.drawing = drawing;
    }

    /**
     * Return the drawing where work is applied on.
     */
    @NotNull
    public Drawing getDrawing()
    {
        return drawing;
    }

    @Nullable
    public String getCurrentAutocadClass()
    {
        return currentAutocadClass;
    }

    public void setCurrentAutocadClass(@Nullable final String currentAutocadClass)
    {
        this.currentAutocadClass = currentAutocadClass;
    }

    /**
     * Set from inside set methods when an entity should be replaced by a more specific class. The
     * group loop in DxfGroupAccess clears it and specializes.
     */
    private boolean inNeedOfSpecialization;

    public void setInNeedOfSpecialization()
    {
        this.inNeedOfSpecialization = true;
    }

    public void clearInNeedOfSpecialization()
    {
        this.inNeedOfSpecialization = false;
    }

    public boolean isInNeedOfSpecialization() { return inNeedOfSpecialization; }

    /**
     * Checks whether the drawing is currently in read state for an object whose
     * <code>classname</code> is a given one.
     * @param classname A class name
     * @return <code>true</code> if it is the same as the current class,
     * <code>false</code> else.
     */
    public boolean isInAutocadClass(@NotNull String classname)
    {
        return classname.equals(currentAutocadClass);
    }

    /**
     * Sets temporary data. These are stored until {@link #reset()} is called.
     * @param key the storage key. Any previous data will be over written.
     * @param data the data.
     */
    public void setTemporaryData(@NotNull String key, @NotNull Object data)
    {
        this.temporaryData.put(key, data);
    }

    /**
     * Returns temporary data for a given key, or <code>null</code> if none exists.
     * @param key the storage key
     * @return the stored value
     */
    @Nullable
    public Object getTemporaryData(@NotNull String key)
    {
        return temporaryData.get(key);
    }

    /**
     * Returns temporary data for a given key, or <code>null</code> if none exists
     * or it is on a different data type.
     * @param key the storage key
     * @return the stored value
     */
    @Nullable
    public <T> T getTemporaryData(@NotNull String key, @NotNull Class<T> dataType)
    {
        Object data = getTemporaryData(key);
        if (dataType.isInstance(data)) return dataType.cast(data);
        return null;
    }


    /**
     * Removes temporary data.
     * @param key the storage key
     * @return the stored value
     */
    @Nullable
    public Object removeTemporaryData(@NotNull String key)
    {
        return temporaryData.remove(key);
    }

    /**
     * Removes temporary data.
     * @param key the storage key
     * @return the stored value
     */
    @Nullable
    public <T> T removeTemporaryData(@NotNull String key, @NotNull Class<T> dataType)
    {
        Object data = temporaryData.remove(key);
        if (dataType.isInstance(data)) return dataType.cast(data);
        return null;
    }

    /**
     * Sets persistent data. These are stored during the complete reading process.
     * @param key the storage key. Any previous data will be over written.
     * @param data the data.
     */
    public void setPersistentData(@NotNull String key, @NotNull Object data)
    {
        this.persistentData.put(key, data);
    }

    /**
     * Returns persistent data for a given key, or <code>null</code> if none exists.
     * @param key the storage key
     * @return the stored value
     */
    @Nullable
    public Object getPersistentData(@NotNull String key)
    {
        return persistentData.get(key);
    }

    /**
     * Notify the DXF read state that the last group just read opens a new object.
     * @param fileObject the new entity.
     */
    public void start(@NotNull AcFileObject fileObject)
    {
        fileObject.startReading(this);
    }

    /**
     * Notify the DXF read state that the current object has ended.
     * @param fileObject the finished object.
     */
    public void finish(@NotNull AcFileObject fileObject)
    {
        fileObject.finishRead(this);
    }

    /**
     * Runs all finishReadResolvers for a given object.
     */
    public void runFinishReadResolvers(@NotNull DxfReadInterface dxfReadInterface)
    {
        // Removing the entry first means these actions will not run a second time at the next
        // reset().
        Map<String, Runnable> resolvers = finishReadResolvers.remove(dxfReadInterface);
        if (resolvers == null) return;
        for (Runnable action : resolvers.values())
        {
            action.run();
        }
    }

    /**
     * Resets the state object, running all pending finish read resolvers.
     */
    public void reset()
    {
        // Only per-object state is cleared. Persistent data, handles and pending handle resolvers
        // survive across objects.
        currentAutocadClass = null;
        temporaryData.clear();
        // Each owner's resolvers are removed before they run, so a resolver registered meanwhile
        // is still run by this loop.
        while (!finishReadResolvers.isEmpty())
        {
            DxfReadInterface owner = finishReadResolvers.keySet().iterator().next();
            for (Runnable resolver : finishReadResolvers.remove(owner).values())
            {
                resolver.run();
            }
        }
        finishReadResolvers.clear();
    }

    /**
     * Resets the state object and runs all registered completion runners.
     *
     * This call should be made right before closing the dxf file.
     */
    public void complete()
    {
        reset();
        // Runners are taken from the head one by one, so a runner added during completion is still
        // run in the same loop.
        while (!completionRunners.isEmpty())
        {
            completionRunners.remove(0).run();
        }
    }

    private final List<Runnable> completionRunners = new LinkedList<>();

    /**
     * Adds a {@link Runnable} to the list of finishers that is called when
     * the read operation is finished.
     * @param completionRunner the runnable
     */
    public void addCompletionRunner(@NotNull Runnable completionRunner)
    {
        completionRunners.add(completionRunner);
    }

    /**
     * Adds a {@link Runnable} which is run when the state is reset, i.e.
     * when the current object has ended.
     * A previously registered action for the same owner and key is run immediately
     * and replaced.
     * @param owner the object the action belongs to.
     *              Its current state is only relevant for the key.
     * @param key a unique key that identifies the action
     * @param action the action
     * @see #runFinishReadResolvers(DxfReadInterface)
     */
    public void addFinishReadResolver(@NotNull DxfReadInterface owner, @NotNull String key,
                                      @NotNull Runnable action)
    {
        Map<String, Runnable> resolvers = finishReadResolvers.get(owner);
        if (resolvers != null)
        {
            // Replacing a key runs the old action first, so every registered action runs exactly
            // once.
            Runnable oldAction = resolvers.remove(key);
            if (oldAction != null) oldAction.run();
        }
        else
        {
            resolvers = new HashMap<>();
            finishReadResolvers.put(owner, resolvers);
        }
        resolvers.put(key, action);
    }

    /**
     * Returns the stored resolver for a given object/key tuple, or
     * <code>null</code> if no resolver is known.
     * @param owner the owner object
     * @param key the key to identify the action
     * @return the action or <code>null</code>
     * @see #addFinishReadResolver(DxfReadInterface, String, Runnable)
     */
    @Nullable
    public Runnable getFinishReadResolver(@NotNull DxfReadInterface owner, @NotNull String key)
    {
        Map<String, Runnable> resolvers = finishReadResolvers.get(owner);
        return resolvers != null ? resolvers.get(key) : null;
    }

    /**
     * Returns the version of the drawing being currently read.
     * @return the version
     */
    @NotNull
    public AcVersion getVersion()
    {
        return drawing.getVersion();
    }


    /**
     * Checks whether the current version is matched by a given version.
     * @param version The "comparison" version
     * @return <code>true</code> if this object's version is equal or newer than the
     * passed version.
     */
    public boolean isVersionSameOrNewer(@NotNull final AcVersion version)
    {
        return drawing.getVersion().isSameOrNewer(version);
    }

    /**
     * Returns the current {@link AcSettings.ReadMode}.
     * @return the read mode.
     */
    @NotNull
    public AcSettings.ReadMode getReadMode()
    {
        return drawing.getReadMode();
    }

    // -----------------------------------------------------------------------------------------
    //                                   Handles
    // -----------------------------------------------------------------------------------------

    private final Map<Long, AcHandle> handleMap = new HashMap<>();

    /**
     * Adds the entry to the handle map and resolves all pending resolvers waiting
     * for it.
     * @return <code>true</code> if pending resolvers were resolved, <code>false</code> else
     */
    public boolean registerHandle(@NotNull AcHandle handle)
    {
        AcHandle oldHandle = handleMap.get(handle.getValue());
        // A second registration of the same handle object is allowed silently. A different object
        // with the same value is logged, and the newer one replaces it in the map.
        if (oldHandle != null && oldHandle != handle)
        {
            Debug.error("Duplicate objects for handle %0: %1 and %2!",
                    AcHandle.toString(handle.getValue()),
                    oldHandle.getObject(), handle.getObject());
        }
        handleMap.put(handle.getValue(), handle);
        // Waiting resolvers are removed once handled, so they are not kept among the unresolved
        // references.
        Collection<HandleResolver> resolvers = handleResolver.remove(handle.getValue());
        if (resolvers != null)
        {
            for (HandleResolver resolver : resolvers) resolver.resolveTo(handle);
            return true;
        }
        return false;
    }

    /**
     * Tries to resolve a handle. If the handle is unknown, <code>null</code> is
     * returned.
     * @param value a handle value
     * @return the Handle or <code>null</code>
     */
    @Nullable
    public AcHandle getHandle(@NotNull Long value)
    {
        // Handles already known to the drawing take precedence over those registered during this
        // read.
        AcHandle handle = drawing.getHandle(value);
        return handle != null ? handle : handleMap.get(value);
    }

    private final Map<Long, Collection<HandleResolver>> handleResolver = new HashMap<>();

    /**
     * Calls {@link HandleResolver#resolveTo(AcHandle)} as soon as the handle
     * with the given ID has been registered.<br>
     * @param value  the handle value to resolve. If this is 0 (NULL handle),
     *               the resolver is discarded.
     * @param resolver the resolver
     */
    public void addHandleResolver(@NotNull Long value, @NotNull HandleResolver resolver)
    {
        // Handle value 0 is the NULL handle and is never resolved or recorded as unresolved.
        if (value == 0) return;
        AcHandle handle = getHandle(value);
        if (handle != null)
        {
            resolver.resolveTo(handle);
        }
        else
        {
            // Several resolvers can wait for the same handle; they run in order of registration
            // once registerHandle() sees it.
            handleResolver.computeIfAbsent(value, key -> new LinkedList<>()).add(resolver);
        }
    }

    /**
     * Returns a set of unresolved handles... (but may be called earlier!)
     * @return the handle set
     */
    @NotNull
    public Set<Long> getUnresolvedReferences()
    {
        // This is the live key set, so it changes as more handles are registered later on.
        return handleResolver.keySet();
    }
}
