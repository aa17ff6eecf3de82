package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.AcFileObject;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * A specialized abstract DWG-object reader.
 *
 * @param <T> the entity type this reader produces
 */
public abstract class DwgEntityReader<T extends AcEntity<T>> implements DwgFileObjectReader {

  /**
   * Creates an instance of the entity this reader can read.
   *
   * @return a new instance of the object this reader reads data to
   */
  public abstract @NotNull T create(@NotNull DwgReader reader);

  /**
   * Reads data for the given object. This method gets called from
   * {@link #read(DwgReader, ObjectInfo)} after the common entity reading.
   *
   * @param reader   the reader to read data from
   * @param objectInfo an object handler providing access to relevant info
   * @param object   the object to read data to
   *
   * @throws IOException if an I/O error occurs during reading
   */
  protected abstract void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectInfo, @NotNull T object) throws IOException;

  /**
   * Reads an entity from here, including the common entity data.
   * Type specific data is read by {@link #readEntityData(DwgReader, ObjectReadInfo, AcEntity)}.
   * <p><b>Note:</b>: while this method unifies the reading of all objects,
   * information about object data end is not directly provided,
   * but can be looked up in the {@link ObjectInfo} object.
   *
   * @param reader the reader to read data from
   * @param info   an object handler providing access to relevant info
   *
   * @throws IOException if an I/O error occurs during reading
   */
  @SuppressWarnings("unchecked")
  @Override
  public void read(@NotNull DwgReader reader, @NotNull ObjectInfo info) throws IOException {
    // The entity is registered with the info before the common data is read, so anything reached
    // during that step can already find it.
    AcEntity<?> entity = create(reader);
    info.setObject(entity);
    // Common entity data precedes the type specific data in the stream, so this call must come
    // first.
    ReadHelper.readCommonEntityData(reader, new EntityWrapperAccessor(reader, entity), info);
    readEntityData(reader, info, (T) entity);
    // The handle is only resolved after all data is read, so resolvers never see a partly filled
    // entity.
    reader.resolveHandle(entity.getHandle());
  }

  /**
   * Reads only the type specific data of an entity, e.g. for a proxy.
   * <p>
   * The difference to {@link #read(DwgReader, ObjectInfo)} is that this method
   * reads no common entity data, and that the end position of the
   * entity data has to be provided by the caller.
   *
   * @param reader      the reader to read data from
   * @param endDataPos  the end of entity data
   * @param textBitSize the size of the text data stream
   *
   * @return the newly created and read entity
   *
   * @throws IOException if an I/O error occurs during reading
   */
  @SuppressWarnings("unchecked")
  @NotNull
  public T readOnlyEntityData(@NotNull DwgReader reader, @NotNull DwgFilePosition endDataPos, long textBitSize) throws IOException {
    // For proxies only the type specific data is read; no handle is resolved and the object is not
    // registered with any info.
    final AcEntity<?> entity = create(reader);
    readEntityData(reader, new ObjectReadInfo() {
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
        return textBitSize;
      }

      @Override
      public boolean isForProxy() {
        // Marks the read as proxy data so subclasses can tell it from a normal read.
        return true;
      }
    }, (T) entity);
    return (T) entity;
  }

  @Override
  public @NotNull ObjectReadPriority getPriority() {
    // Entity readers sort last among readers ordered by priority.
    return ObjectReadPriority.Lowest;
  }

  /**
   * Returns the DECAF Java class of the content this object reader produces.
   * The Java class can be an interface, to mark a group of subclasses.
   *
   * @return a Java class
   */
  @Override
  public abstract @NotNull Class<T> getDecaffClass();
}
