/*
 * Buffers object-level data as it is read and replays it onto another ObjectAccessor through
 * propagateTo. That data is the handle value, owner, reactor handles, extension dictionary and
 * extended entity data. Only the handle value is copied unconditionally; each other field is
 * copied only when it was set.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcDictionary;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.Collection;
import java.util.LinkedList;

/**
 * A collection point for (combined) object access.
 */
class CollectingObjectAccessor implements ObjectAccessor {

    /**
     * Stays 0 if setHandleValue is never called, and that 0 is still propagated.
     */
    private long handleValue;
    private AcHandle ownerHandle;
    private Collection<AcHandle> reactors;
    private AcDictionary extensionDict;
    private RootExtendedDataEntry rootExtendedDataEntry;

    @Override
    public void acceptOwner(@NotNull AcHandle ownerHandle) {
        this.ownerHandle = ownerHandle;
    }

    @Override
    @Nullable
    public AcHandle getOwner(@NotNull Drawing drawing) {
        return ownerHandle;
    }

    @Override
    public void setHandleValue(long handleValue) {
        this.handleValue = handleValue;
    }

    @Override
    public long getHandleValue() {
        return handleValue;
    }

    @Override
    public void addSoftHandleToOwnerDict(@NotNull AcHandle handle) {
        // Created lazily on the first reactor, so null means none were added and propagateTo skips
        // the loop.
        if (reactors == null) {
            reactors = new LinkedList<>();
        }
        // Duplicates are kept, and handles are replayed to the target in insertion order.
        reactors.add(handle);
    }

    @Override
    public void setExtensionDictionary(@NotNull AcDictionary extensionDict) {
        this.extensionDict = extensionDict;
    }

    //------------------- propagator

    public void propagateTo(@NotNull ObjectAccessor accessor) {
        accessor.setHandleValue(handleValue);
        if (ownerHandle != null) {
            accessor.acceptOwner(ownerHandle);
        }
        if (extensionDict != null) {
            accessor.setExtensionDictionary(extensionDict);
        }
        if (reactors != null) {
            for (AcHandle ah : reactors) {
                accessor.addSoftHandleToOwnerDict(ah);
            }
        }
        // Null when no extended entity data was read, in which case the target's data is left as
        // it was.
        if (rootExtendedDataEntry != null) {
            accessor.setExtendedEntityData(rootExtendedDataEntry);
        }
    }

    @Override
    public void setExtendedEntityData(@NotNull RootExtendedDataEntry rootExtendedDataEntry) {
        this.rootExtendedDataEntry = rootExtendedDataEntry;
    }
}
