package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcTableEntry;
import de.torrino.ac.db.AcTables;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The superclass for all readers for table controller objects.
 *
 * <dl>
 * <dt>DWG</dt>
 * <dd><b>Class:</b> AcDbSymbolTable</dd>
 * </dl>
 *
 * @param <E> the type of table entry this table contains
 * @param <T> the type of data held by table controller objects of this type
 */
abstract class DwgTableControlReader<E extends AcTableEntry<?>, T extends AcTables.TableCollection<E>> implements DwgFileObjectReader {

  /**
   * Factory method for creating the data.
   *
   * @param drawing the drawing for this data
   * @return a valid table controller.
   */
  @NotNull
  protected abstract T create(@NotNull Drawing drawing);

  @Override
  public void read(@NotNull DwgReader reader, @NotNull ObjectInfo info) throws IOException {
    // The object is registered with the info before any data is read.
    final T data = create(reader.getDrawing());
    info.setObject(data);
    ReadHelper.readCommonObjectData(reader, new ObjectWrapperAccessor(reader, data), info);
    readInternally(reader, data);
  }

  /**
   * Reads the internal content of the controller object.
   *
   * @param reader the reader to read from
   * @param data   the object to read
   * @throws IOException on I/O error
   */
  protected void readInternally(@NotNull DwgReader reader, @NotNull T data) throws IOException {
    // Entry handles are read only to advance the stream; their values are not kept here.
    final short numEntries = reader.readBitShort();
    AcHandle handle = data.getHandle();
    for (int i = 0; i < numEntries; ++i) {
      reader.readHandle(handle.getValue());
    }
    // Resolved only after all entry handles have been read.
    reader.resolveHandle(data.getHandle());
  }

  @NotNull
  @Override
  public ObjectReadPriority getPriority() {
    // Controllers are read with the highest priority.
    return ObjectReadPriority.Highest;
  }

  @Override
  @NotNull
  public String getAcClass() {
    return "AcDbSymbolTable";
  }

  @Override
  @NotNull
  public Class<?> getDecaffClass() {
    return AcTables.TableCollection.class;
  }

  @Override
  @Nullable
  public Type getDecaffType() {
    // An unknown entry class yields no parameterized type at all.
    final Class<E> elementClass = getTableEntryClass();
    if (elementClass == null) {
      return null;
    }
    final Type[] actualTypeArguments = new Type[] {elementClass};
    // Describes TableCollection<E>, with E being the concrete entry class of this reader.
    return new ParameterizedType() {
      @Override
      public Type[] getActualTypeArguments() {
        return actualTypeArguments;
      }

      @Override
      public Type getRawType() {
        return getDecaffClass();
      }

      @Override
      public Type getOwnerType() {
        // TableCollection is nested in AcTables, so the owner type is AcTables.
        return getDecaffClass().getEnclosingClass();
      }

      @Override
      public String toString() {
        return getDecaffClass().getTypeName() + "<" + elementClass.getTypeName() + ">";
      }
    };
  }

  /**
   * Returns the class of the table entries in this table control object.
   *
   * @return the entry class, or {@code null} if unknown
   */
  @Nullable
  protected abstract Class<E> getTableEntryClass();
}
