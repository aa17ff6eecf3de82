/*
 * Applies ObjectAccessor calls to an already created handled object. Owner, extension dictionary
 * and extended entity data go straight to the object. Renumbering the handle and registering
 * owner-dictionary soft handles go through the DwgReader, which receives both the object and the
 * value.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcDictionary;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

class ObjectWrapperAccessor implements ObjectAccessor {
    @NotNull
    protected final DwgReader reader;
    @NotNull
    private final AcHandledObject<?> object;

    public ObjectWrapperAccessor(@NotNull DwgReader reader, @NotNull AcHandledObject<?> object) {
        this.reader = reader;
        this.object = object;
    }

    @Override
    public void acceptOwner(@NotNull AcHandle owner) {
        this.object.acceptOwner(owner);
    }

    @Override
    @Nullable
    public AcHandle getOwner(@NotNull Drawing drawing) {
        // The drawing argument is not used. The owner is the object's own soft handle to its owner
        // object.
        return object.getSoftHandleToOwnerObject();
    }

    @Override
    public void setHandleValue(long value) {
        // The object's handle is not changed directly; the reader renumbers it and receives both
        // the handle and the new value.
        reader.renumberHandle(object.getHandle(), value);
    }

    @Override
    public long getHandleValue() {
        return object.getHandle().getValue();
    }

    @Override
    public void addSoftHandleToOwnerDict(@NotNull AcHandle softHandle) {
        // The soft handle is registered through the reader as a persistent reactor of this object.
        reader.addPersitentReactor(object, softHandle);
    }

    @Override
    public void setExtensionDictionary(@NotNull AcDictionary value) {
        object.setExtensionDictionary(value);
    }

    @Override
    public void setExtendedEntityData(@NotNull RootExtendedDataEntry eed) {
        this.object.setRootExtendedDataEntry(eed);
    }
}
