/*
 * Base for reading non-entity DWG objects. read creates the object, records it in the ObjectInfo,
 * reads the common data through ReadHelper with an ObjectWrapperAccessor, lets the subclass read
 * its own data, resolves the handle, then adds the object to the drawing's objects.
 * readOnlyObjectData runs only the subclass step, with an anonymous ObjectReadInfo built from the
 * given end position and string stream size that reports isForProxy true; it reads no common data,
 * resolves no handle and adds nothing to the drawing.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcFileObject;
import de.torrino.ac.db.AcObject;
import de.torrino.ac.db.AcObjects;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * Base class to read a DWG file object.
 */
public abstract class DwgObjectReader<T extends AcObject<T>> implements DwgFileObjectReader {
    @Override
    public void read(@NotNull DwgReader reader, @NotNull ObjectInfo info) throws IOException {
        T obj = create(reader);
        // The object is recorded before any data is read, so the ObjectInfo passed to the read
        // steps below already refers to it.
        info.setObject(obj);
        ObjectWrapperAccessor objectInterface = new ObjectWrapperAccessor(reader, obj);
        ReadHelper.readCommonObjectData(reader, objectInterface, info);
        readObjectData(reader, info, obj);
        // The handle is resolved only after both the common and the subclass data are read.
        reader.resolveHandle(obj.getHandle());
        AcObjects objects = reader.getDrawing().getObjects();
        // This check runs only when assertions are enabled; otherwise a null collection fails on
        // the next line.
        assert objects != null;
        addToObjects(objects, obj);
    }

    @NotNull
    public T readOnlyObjectData(@NotNull DwgReader reader, @NotNull DwgFilePosition endDataPos, long textStreamSize) throws IOException {
        AcObject<T> entity = create(reader);
        readObjectData(
                reader,
                new ObjectReadInfo() {
                    @Override
                    public @Nullable AcFileObject getObject() {
                        return entity;
                    }

                    @Override
                    public @NotNull DwgFilePosition getEndDataPosition() {
                        return endDataPos;
                    }

                    @Override
                    public long getStringStreamSize() {
                        return textStreamSize;
                    }

                    @Override
                    public boolean isForProxy() {
                        return true;
                    }
                },
                (T) entity);
        return (T) entity;
    }

    /**
     * Subclasses can override this to register the object elsewhere; by default it goes into the
     * drawing's object collection.
     */
    protected void addToObjects(@NotNull AcObjects objects, @NotNull T obj) {
        objects.addObject(obj);
    }

    protected abstract @NotNull T create(@NotNull DwgReader reader);

    protected abstract void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectReadInfo, @NotNull T acObject) throws IOException;

    @Override
    public @NotNull ObjectReadPriority getPriority() {
        // Object readers default to the lowest priority unless a subclass overrides it.
        return ObjectReadPriority.Lowest;
    }

    @Override
    public abstract @NotNull Class<?> getDecaffClass();
}
