package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcFlaggedTable;
import de.torrino.ac.db.TableFlags;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * The superclass for all readers for table-entry objects.
 *
 * @param <T> the type of data held by table entries of this type
 */
abstract class DwgTableEntryReader<T extends AcFlaggedTable<T>> implements DwgFileObjectReader {
  /**
   * In R2007 and newer, only this bit of the bit short is evaluated.
   */
  private static final int XREF_FLAG_2007 = 256;

  /**
   * Factory method for creating the data.
   *
   * @param reader     the object reader instance to create objects for
   * @param handle     the handle value of the object to create
   * @param entryName  the name of the table entry
   * @return a valid table entry.
   */
  @NotNull
  protected abstract T create(@NotNull DwgReader reader, long handle, @NotNull String entryName);

  /**
   * Reads everything specific to this type of table.
   *
   * @param reader the reader
   * @param data   the object to receive the data
   * @throws IOException on I/O error
   */
  protected abstract void readInternalData(@NotNull DwgReader reader, @NotNull T data) throws IOException;

  @Override
  public void read(@NotNull DwgReader reader, @NotNull ObjectInfo info) throws IOException {
    // The entry's name follows the common data, and create needs both the handle and the name. The
    // proxy collects the common data until the real object exists.
    final ObjectAccessorProxy proxy = new ObjectAccessorProxy(reader);
    ReadHelper.readCommonObjectData(reader, proxy, info);

    final String name = reader.readVariableText();
    final T data = create(reader, proxy.getHandleValue(), name);
    info.setObject(data);
    // From here on, the proxy forwards to the real object.
    proxy.setRealObject(data);

    if (reader.isR2007AndNewer()) {
      // only a single XRef dependent bit is stored in a bit short
      short bitFields = reader.readBitShort();
      if ((bitFields & XREF_FLAG_2007) != 0) {
        data.setFlag(TableFlags.XRefDependent);
      }
    } else {
      if (reader.readBool()) {
        data.setFlag(TableFlags.Referenced);
      }
      // A stored 0 gives -1 and leaves the flag unset; 1 or more sets it.
      if (reader.readBitShort() - 1 >= 0) {
        // =1 means resolved
        // yes - minus 1 is correct!
        data.setFlag(TableFlags.XRefResolved);
      }
      if (reader.readBool()) {
        data.setFlag(TableFlags.XRefDependent);
      }
    }

    readInternalData(reader, data);
    // Resolved only after the type-specific data has been read.
    reader.resolveHandle(data.getHandle());
  }

  @NotNull
  @Override
  public ObjectReadPriority getPriority() {
    return ObjectReadPriority.Highest;
  }

  @Override
  @NotNull
  public abstract Class<T> getDecaffClass();
}
