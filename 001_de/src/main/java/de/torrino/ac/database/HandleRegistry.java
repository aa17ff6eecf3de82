package de.torrino.ac.database;

import java.util.HashSet;
import java.util.Set;

public abstract class HandleRegistry implements Visitor
{
    /**
     * Only handles are stored, so two objects sharing a handle count as one.
     */
    private final Set<Handle> handles = new HashSet<Handle>();

    /**
     * Records the handle of the given object if it is not
     * in the set yet.
     * @param what The object to add
     * @return {@code true} if the object was added, {@code false} if its
     * handle was already present in the set.
     */
    protected boolean tryAddHandle(HandleHolder<?> what) {
        // Returns false for a handle already seen, so each handle is processed at most once.
        final Handle handle = what.getHandle();
        if(handles.contains(handle))
            return false;
        handles.add(handle);
        return true;
    }
}
