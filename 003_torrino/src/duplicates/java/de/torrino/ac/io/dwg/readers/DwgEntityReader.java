package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcEntity;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Specialized implementation for entity objects
 */
abstract class DwgEntityReader<T extends AcEntity<T>> implements DwgFileObjectReader {
    /**
     * Every entity reader has this fixed priority. PRIORITY_SORTER orders readers by it, so
     * overriding it moves this entity type relative to the other object types.
     */
    @Override
    @NotNull
    public ObjectReadPriority getPriority() {
        return ObjectReadPriority.Lowest;
    }

    /**
     * Create the entity to be read
     *
     * @param dwgReader the DWG reader used
     * @return the new entity object
     */
    @NotNull
    protected abstract T create(@NotNull DwgReader dwgReader);

    /**
     * Read the second part of the data used internally
     *
     * @param dwgReader the DWG reader used
     * @param objectInfo the object information (type, size etc.)
     * @param object the object to be read
     *
     * @throws IOException in case of trouble while reading the data
     */
    protected abstract void readInternalData(
        @NotNull DwgReader dwgReader,
        @NotNull ObjectInfo objectInfo,
        @NotNull T object
    ) throws IOException;

    @Override
    public void read(@NotNull DwgReader dwgReader, @NotNull ObjectInfo objectInfo) throws IOException {
        // Create the entity object
        final T entity = create(dwgReader);
        // The entity is attached to the object info before any of its data is read.
        objectInfo.setObject(entity);

        // Read common entity data
        final EntityWrapperAccessor e = new EntityWrapperAccessor(dwgReader, entity);
        // Common data must come first because subclasses use the entity's handle value as the
        // reference base inside readInternalData. The handle is resolved only after all of the
        // entity's own data has been read.
        ReadHelper.readCommonEntityData(dwgReader, e, objectInfo);

        // Read the data used internally
        readInternalData(dwgReader, objectInfo, entity);

        // Resolve the entity handle
        dwgReader.resolveHandle(entity.getHandle());
    }
}
