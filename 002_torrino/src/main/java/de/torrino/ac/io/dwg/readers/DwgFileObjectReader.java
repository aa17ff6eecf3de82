package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Comparator;

/**
 * Definition of a DWG object reader.
 * A reader reads an AcFileObject from a DWG file data.
 */
public interface DwgFileObjectReader {
  /**
   * Returns the DXF object type this object reader produces.
   *
   * @return a DXF object type
   */
  @NotNull String getDxfObjectType();

  /**
   * Returns the AutoCAD class name of the content this object reader produces.
   *
   * @return a class name from AutoCAD
   */
  @NotNull String getAcClass();

  /**
   * Returns the decaf class of the content this object reader produces.
   * The decaf class can be an interface, to mark a group of subclasses.
   *
   * @return a decaf class
   */
  @Nullable Class<?> getDecaffClass();

  /**
   * Returns the decaf type of the content this object reader produces.
   * The decaf type can be an interface, to mark a group of subclasses.
   *
   * @return a decaf type
   */
  default @Nullable Type getDecaffType() {
    // By default the type is just the class; implementations can return a more specific generic
    // type.
    return getDecaffClass();
  }

  /**
   * Returns the DWG object type this object reader produces.
   * Some readers should not return a DWG object type, as they should
   * not be used to read standalone objects, but just used from
   * objects reading their data.
   *
   * @return a DWG object type or null
   */
  @Nullable Integer getDwgObjectType();

  /**
   * Reads an AcFileObject from here.
   * Implementations should do type specific work here,
   * e.g. read type specific data, check ranges, handle compatibility stuff and more.
   * <p><b>Note:</b>: while this method unifies the reading of all objects,
   * information about object data end is not directly provided,
   * but can be looked up in the {@link ObjectInfo} object.
   *
   * @param reader the reader to read data from
   * @param info   an object handler providing access to relevant info
   *
   * @throws IOException if an I/O error occurs during reading
   */
  void read(@NotNull DwgReader reader, @NotNull ObjectInfo info) throws IOException;

  /**
   * Returns a reader priority. This method must return the same value during lifetime
   * of a reader.
   *
   * @return a priority
   */
  @NotNull ObjectReadPriority getPriority();

  /**
   * A comparator sorting by priority.
   */
  Comparator<DwgFileObjectReader> PRIORITY_SORTER = Comparator.comparing(DwgFileObjectReader::getPriority);
}
