package de.torrino.ac.db.eed;

import de.torrino.ac.AcException;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A single extended entity data node.
 */
public class ExtendedEntityDataEntryArray implements ExtendedDataEntryList {

  /** The empty EED array. */
  private static final ExtendedDataEntry[] EMPTY_EXTENDED_DATA_ENTRY_ARRAY = new ExtendedDataEntry[0];

  /** The sub-entries. */
  private ExtendedDataEntry[] entries = EMPTY_EXTENDED_DATA_ENTRY_ARRAY;

  /**
   * When true, no list border groups are written or collected, so the sub-entries appear directly
   * in the enclosing list.
   */
  private final boolean inlined;

  public ExtendedEntityDataEntryArray() {
    entries = new ExtendedDataEntry[0];
    inlined = false;
  }

  /**
   * The given array is kept without copying, so the caller shares it until the next addSubEntry
   * replaces it.
   */
  public ExtendedEntityDataEntryArray(@NotNull ExtendedDataEntry[] entries) {
    this(entries, false);
  }

  /**
   * Package-private so only this package can create inlined nodes, as
   * ExtendedEntityDataEntryList.compress does.
   */
  ExtendedEntityDataEntryArray(@NotNull ExtendedDataEntry[] entries, boolean inlined) {
    this.entries = entries;
    this.inlined = inlined;
  }

  /**
   * Copy constructor for clone.
   *
   * @param eedea the ExtendedEntityDataEntryArray to clone
   */
  ExtendedEntityDataEntryArray(@NotNull ExtendedEntityDataEntryArray eedea) {
    inlined = eedea.inlined;
    this.entries = new ExtendedDataEntry[eedea.entries.length];
    // Each slot is filled independently, so the loop direction does not matter.
    for (int i = entries.length - 1; i >= 0; i--) {
      this.entries[i] = eedea.entries[i].getClone();
    }
  }

  /**
   * Copy constructor for clone.
   *
   * @param eedea the ExtendedEntityDataEntryArray to clone
   * @param context the clone context for handles
   */
  ExtendedEntityDataEntryArray(@NotNull ExtendedEntityDataEntryArray eedea, @NotNull CloneContext context) {
    inlined = eedea.inlined;
    this.entries = new ExtendedDataEntry[eedea.entries.length];
    for (int i = entries.length - 1; i >= 0; i--) {
      // The context is passed down so that handle groups in nested entries are cloned through it.
      this.entries[i] = eedea.entries[i].getDeepClone(context);
    }
  }

  @Override
  @NotNull
  public ExtendedDataEntry[] getSubEntries() {
    // Returns the internal array itself; writing into it changes this node, unlike the copy
    // returned by ExtendedEntityDataEntryList.
    return entries;
  }

  @Override
  @Deprecated
  public DxfGroup[] getGroups() {
    return getGroups(false);
  }

  @Override
  @NotNull
  public DxfGroup[] getGroups(boolean includeListBorders) {
    List<DxfGroup> groups = new LinkedList<>();
    collectGroups(groups, includeListBorders);
    // The zero-length array makes toArray allocate a result of the right size.
    return groups.toArray(EMPTY_DXF_GROUP_ARRAY);
  }

  @Override
  public void collectGroups(@NotNull Collection<DxfGroup> groups, boolean includeListBorders) {
    // The open border comes before the children and the close border after them, so nesting yields
    // matching pairs; e.g. a string plus a nested list holding one float gives {, string, {,
    // float, }, }.
    if (includeListBorders && !inlined) {
      groups.add(new DxfStringGroup(LIST_BORDER_CODE, LIST_OPEN_VALUE));
    }
    for (ExtendedDataEntry entry : entries) {
      entry.collectGroups(groups, includeListBorders);
    }
    if (includeListBorders && !inlined) {
      groups.add(new DxfStringGroup(LIST_BORDER_CODE, LIST_CLOSE_VALUE));
    }
  }

  @Override
  public ExtendedDataEntry compress() {
    // Replaces the entries in place and returns this node, whereas the list implementation builds
    // a new node.
    compressEntriesInline();
    return this;
  }

  /**
   * Compresses the entries of this array inline.
   */
  protected void compressEntriesInline() {
    for (int i = 0; i < entries.length; i++) {
      entries[i] = entries[i].compress();
    }
  }

  /**
   * Prepare the writing of this node.<br>
   * This implementation does nothing.
   *
   * @param wp a preparator for gathering information
   * @see de.torrino.ac.io.dxf.DxfWriteInterface#prepareWrite(de.torrino.ac.io.dxf.WritePreparator)
   */
  @Override
  public void prepareWrite(@NotNull WritePreparator wp) {
    // does nothing.
  }

  /**
   * Writes the node in extended DXF format.
   *
   * @param edxfWriter the extended writer
   */
  @Override
  public void write(@NotNull ExtendedDxfWriter edxfWriter) throws AcException {
    // Border handling mirrors collectGroups with includeListBorders set to true.
    if (!inlined) {
      edxfWriter.write(LIST_BORDER_CODE, LIST_OPEN_VALUE);
    }
    writeList(edxfWriter);
    if (!inlined) {
      edxfWriter.write(LIST_BORDER_CODE, LIST_CLOSE_VALUE);
    }
  }

  /**
   * Writes the content of this list node in extended DXF format.
   *
   * @param edxfWriter the extended writer
   */
  protected void writeList(@NotNull ExtendedDxfWriter edxfWriter) throws AcException {
    for (ExtendedDataEntry entry : entries) {
      entry.write(edxfWriter);
    }
  }

  /**
   * Add this sub-entry to the end of this list.
   *
   * @param subentry the sub-entry to add.
   */
  @Override
  public void addSubEntry(@NotNull ExtendedDataEntry subentry) {
    // Every add copies the whole array, so adding n entries costs O(n²). Arrays obtained earlier
    // from getSubEntries do not see the new entry.
    ExtendedDataEntry newArray[] = new ExtendedDataEntry[entries.length + 1];
    System.arraycopy(entries, 0, newArray, 0, entries.length);
    newArray[entries.length] = subentry;
    entries = newArray;
  }

  /**
   * Clears the list of sub-entries.
   * Any later references to those entries
   * are not valid any more.
   */
  @Override
  public void clear() {
    // A fresh array is used, so arrays handed out earlier keep their old contents.
    entries = new ExtendedDataEntry[0];
  }

  /**
   * Gets the contents of the first sub-entry as a double value.<br>
   * Simply throws an exception for entity data list entries.
   *
   * @param baseCode the base code that shall be used
   * @return the value.
   * @throws AcException in all cases.
   */
  @Override
  public double doubleValue(int baseCode) throws AcException {
    // List nodes hold no value of their own, so every value getter throws; values are read from
    // the sub-entries instead.
    throw new AcException("err!eedNotSimple");  // NON-NLS
  }

  /**
   * Gets the contents of the first sub-entry as a string.<br>
   * Simply throws an exception for entity data list entries.
   *
   * @param baseCode the base code that shall be used
   * @return the value.
   * @throws AcException in all cases.
   */
  @Override
  public String stringValue(int baseCode) throws AcException {
    throw new AcException("err!eedNotSimple");    // NON-NLS
  }

  /**
   * Gets the first 16 bit value of the data.<br>
   * Simply throws an exception for entity data list entries.
   *
   * @param baseCode the base code that shall be used
   * @return the value.
   * @throws AcException in all cases.
   * @deprecated Use {@link #int16Value(int)}
   */
  @Deprecated
  @Override
  public short intValue(int baseCode) throws AcException {
    throw new AcException("err!eedNotSimple");    // NON-NLS
  }

  /**
   * Gets the first 16 bit value of the data as integer.
   * <dl>
   * <dt><b>Note:</b></dt>
   * <dd>
   * This implementation will simply throw an exception.
   * It might be overwritten by derived classes.
   * </dd>
   * </dl>
   *
   * @param baseCode the base code that shall be used
   * @return the value.
   * @throws AcException in all cases.
   */
  @Override
  public short int16Value(int baseCode) throws AcException {
    throw new AcException("err!eedNotSimple");    // NON-NLS
  }

  /**
   * Gets the first 32 bit value of the data.<br>
   * Simply throws an exception for entity data list entries.
   *
   * @param baseCode the base code that shall be used
   * @return the value.
   * @throws AcException in all cases.
   * @deprecated Use {@link #int32Value(int)}
   */
  @Deprecated
  @Override
  public int longValue(int baseCode) throws AcException {
    throw new AcException("err!eedNotSimple");    // NON-NLS
  }

  /**
   * Gets the first 32 bit value of the data as integer.
   * <dl>
   * <dt><b>Note:</b></dt>
   * <dd>
   * This implementation will simply throw an exception.
   * It might be overwritten by derived classes.
   * </dd>
   * </dl>
   *
   * @param baseCode the base code that shall be used
   * @return the value.
   * @throws AcException in all cases.
   */
  @Override
  public int int32Value(int baseCode) throws AcException {
    throw new AcException("err!eedNotSimple");    // NON-NLS
  }

  /**
   * Gets the first byte array value of the data.<br>
   * Simply throws an exception for entity data list entries.
   *
   * @param baseCode the base code that shall be used
   * @return the value.
   * @throws AcException in all cases.
   */
  @Override
  public byte[] byteArrayValue(int baseCode) throws AcException {
    throw new AcException("err!eedNotSimple");    // NON-NLS
  }

  @Override
  @NotNull
  public ExtendedDataEntry getClone() {
    return new ExtendedEntityDataEntryArray(this);
  }

  @Override
  @NotNull
  public ExtendedDataEntry getDeepClone(@NotNull CloneContext context) {
    return new ExtendedEntityDataEntryArray(this, context);
  }

  @Override
  @NotNull
  public Iterator<ExtendedDataEntry> iterator() {
    return Types.asList(getSubEntries()).iterator();
  }
}
