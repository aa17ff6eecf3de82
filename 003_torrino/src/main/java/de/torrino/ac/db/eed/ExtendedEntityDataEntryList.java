package de.torrino.ac.db.eed;

import de.torrino.ac.AcException;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.groups.DxfByteArrayGroup;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfGroupConstants;
import de.torrino.ac.db.groups.DxfInt16Group;
import de.torrino.ac.db.groups.DxfInt32Group;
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
public class ExtendedEntityDataEntryList implements ExtendedDataEntryList, DxfGroupConstants {

  /** The sub-entries. */
  private final List<ExtendedDataEntry> entries = new LinkedList<>();

  /**
   * When true, no list border groups are written or collected, so the sub-entries appear directly
   * in the enclosing list.
   */
  private final boolean inlined;

  public ExtendedEntityDataEntryList() {
    this(false);
  }

  /**
   * Package-private so only this package can create inlined lists.
   */
  ExtendedEntityDataEntryList(boolean inlined) {
    this.inlined = inlined;
  }

  /**
   * Copy constructor for clone.
   *
   * @param eedel the ExtendedEntityDataEntryList to clone
   */
  ExtendedEntityDataEntryList(@NotNull ExtendedEntityDataEntryList eedel) {
    inlined = eedel.inlined;
    // Cloned sub-entries are added in source order, so the copy keeps the original sequence.
    for (ExtendedDataEntry entry : eedel.entries) {
      addSubEntry(entry.getClone());
    }
  }

  /**
   * Copy constructor for clone.
   *
   * @param eedel the ExtendedEntityDataEntryList to clone
   * @param context the clone context to clone handles
   */
  ExtendedEntityDataEntryList(@NotNull ExtendedEntityDataEntryList eedel, @NotNull CloneContext context) {
    inlined = eedel.inlined;
    // The context is passed down so that handle groups in nested entries are cloned through it.
    for (ExtendedDataEntry entry : eedel.entries) {
      addSubEntry(entry.getDeepClone(context));
    }
  }

  @Override
  @NotNull
  public ExtendedDataEntry[] getSubEntries() {
    // Returns a new array on each call; changing it does not affect this list.
    return entries.toArray(EMPTY_EXTENDED_DATA_ENTRY_ARRAY);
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
    return groups.toArray(EMPTY_DXF_GROUP_ARRAY);
  }

  @Override
  public void collectGroups(@NotNull Collection<DxfGroup> groups, boolean includeListBorders) {
    // The open border comes before the children and the close border after them, so nested lists
    // produce matching pairs.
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
    // This list is left unchanged; the result is a new array node, so callers must use the
    // returned value. Per the interface contract, simple children return themselves and are then
    // shared by both trees.
    ExtendedDataEntry[] array = new ExtendedDataEntry[entries.size()];
    int i = 0;
    for (ExtendedDataEntry entry : entries) {
      array[i++] = entry.compress();
    }
    // The inlined flag is carried over so the compressed node writes the same borders.
    return new ExtendedEntityDataEntryArray(array, inlined);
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
    // Appends in constant time, unlike the array variant, which copies on every add.
    entries.add(subentry);
  }

  /**
   * Clears the list of sub-entries.
   * Any later references to those entries
   * are not valid any more.
   */
  @Override
  public void clear() {
    entries.clear();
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

  // Additional methods

  public void addSimpleGroup(@NotNull DxfGroup g) {
    addSubEntry(new SimpleExtendedDataEntry(g));
  }

  public void addSimpleText(@NotNull String t) {
    // Uses the same group codes as the matching EED helpers, so both ways of building entries
    // produce identical groups.
    addSimpleGroup(new DxfStringGroup((short)1000, t));
  }

  public void addSimpleDouble(double d) {
    addSimpleGroup(new DxfFloatGroup((short)1040, d));
  }

  public void addSimpleInt16(int i) {
    // The cast keeps only the low 16 bits, e.g. 40000 is stored as -25536.
    addSimpleGroup(new DxfInt16Group((short)1070, (short)i));
  }

  public void addSimpleInt32(int i) {
    addSimpleGroup(new DxfInt32Group((short)1071, i));
  }

  public void addSimpleByteArray(@NotNull byte[] a) {
    addSimpleGroup(new DxfByteArrayGroup((short)1004, a));
  }

  @Override
  @NotNull
  public ExtendedDataEntry getClone() {
    return new ExtendedEntityDataEntryList(this);
  }

  @Override
  @NotNull
  public ExtendedDataEntry getDeepClone(@NotNull CloneContext context) {
    return new ExtendedEntityDataEntryList(this, context);
  }

  @Override
  @NotNull
  public Iterator<ExtendedDataEntry> iterator() {
    // Iterates a snapshot from getSubEntries, so entries added during iteration are not seen.
    return Types.asList(getSubEntries()).iterator();
  }
}
