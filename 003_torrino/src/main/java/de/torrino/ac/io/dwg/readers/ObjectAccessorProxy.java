/*
 * Forwards each ObjectAccessor call to a current delegate. The delegate starts as a
 * CollectingObjectAccessor, so owner, handle and data can be given before the real object exists.
 * When setRealObject receives that object, the proxy wraps it in an ObjectWrapperAccessor, passes
 * what was collected to the wrapper, and sends all later calls to it. Callers keep one reference
 * to the proxy throughout.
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

class ObjectAccessorProxy implements ObjectAccessor {
    @NotNull
    private final DwgReader reader;
    @NotNull
    private ObjectAccessor accessor;

    public ObjectAccessorProxy(@NotNull DwgReader reader) {
        accessor = new CollectingObjectAccessor();
        this.reader = reader;
    }

    @Override
    public void acceptOwner(@NotNull AcHandle owner) {
        accessor.acceptOwner(owner);
    }

    @Override
    @Nullable
    public AcHandle getOwner(@NotNull Drawing drawing) {
        return accessor.getOwner(drawing);
    }

    @Override
    public void setHandleValue(long value) {
        accessor.setHandleValue(value);
    }

    @Override
    public long getHandleValue() {
        return accessor.getHandleValue();
    }

    @Override
    public void addSoftHandleToOwnerDict(@NotNull AcHandle softHandle) {
        accessor.addSoftHandleToOwnerDict(softHandle);
    }

    @Override
    public void setExtensionDictionary(@NotNull AcDictionary value) {
        accessor.setExtensionDictionary(value);
    }

    @Override
    public void setExtendedEntityData(@NotNull RootExtendedDataEntry eed) {
        accessor.setExtendedEntityData(eed);
    }

    /**
     * Must be called at most once. On a second call the delegate is already an
     * ObjectWrapperAccessor, and the cast throws ClassCastException.
     */
    public void setRealObject(@NotNull AcHandledObject<?> object) {
        ObjectWrapperAccessor newAccessor = new ObjectWrapperAccessor(reader, object);
        ((CollectingObjectAccessor)accessor).propagateTo(newAccessor);
        accessor = newAccessor;
    }
}
