package de.torrino.ac.db.eed;

import de.torrino.ac.AcException;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.io.dxf.DxfWriteInterface;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.Collection;

/**
 * A single extended entity data node.
 */
@SuppressWarnings("RedundantThrows")
public interface ExtendedDataEntry extends DxfWriteInterface {

  /** A special constant around sub-lists in the EED structure. */
  short LIST_BORDER_CODE = 1002;

  /** The string for the opening list border */
  String LIST_OPEN_VALUE = "{";

  /** The string for the closing list border */
  String LIST_CLOSE_VALUE = "}";

  /** The empty EED array. */
  ExtendedDataEntry[] EMPTY_EXTENDED_DATA_ENTRY_ARRAY = new ExtendedDataEntry[0];

  /** The empty DXF group array. */
  DxfGroup[] EMPTY_DXF_GROUP_ARRAY = new DxfGroup[0];

  /**
   * Returns the sub-entries of this EED entry.
   * This will return {@code null} if this is a simple entry without subentries.
   *
   * @return the sub-entries of this EED entry or {@code null}.
   */
  @Nullable
  ExtendedDataEntry[] getSubEntries();

  /**
   * Creates an array of simple groups for this extended entity data entry.<br>
   * The returned array will be empty if this data table data has no
   * simple EED data.
   *
   * @return the group list.
   * @deprecated Use {@link #getGroups(boolean)} with explicit information about
   * how to treat list entries.
   */
  @Deprecated
  DxfGroup[] getGroups();

  /**
   * Creates an array of all groups for this extended entity data entry.<br>
   * The returned array will be empty if this data table data has no EED data
   * at all.
   * @param includeListBorders if the group list shall contain the subentry list
   *                           border markers
   * @return the group list.
   */
  @NotNull
  DxfGroup[] getGroups(boolean includeListBorders);

  /**
   * Collects all groups for this extended entity data entry.<br>
   * @param groups the collection of groups to be added to
   * @param includeListBorders if the group list shall contain markers
   * for lists.
   */
  void collectGroups(@NotNull Collection<DxfGroup> groups, boolean includeListBorders);

  /**
   * Compresses the tree under this entry.<br>
   * A compressed entry only contains EED entries that represent simple
   * DxfGroups. An object containing complex sub-entries elsewhere in the
   * EED tree will return a new object that contains a optimized sublist.
   *
   * Simple EED entries return themselves.
   *
   * @return this entry or a compressed copy of this entry.
   */
  ExtendedDataEntry compress();

  /**
   * Gets the contents of the first sub-entry as a double value.
   *
   * @param baseCode the base code that shall be used
   * @return the value.
   * @throws AcException if this entry does not provide such a value
   */
  double doubleValue(int baseCode) throws AcException;

  /**
   * Gets the contents of the first sub-entry as a string.
   *
   * @param baseCode the base code that shall be used
   * @return the value.
   * @throws AcException if this entry does not provide such a value
   */
  String stringValue(int baseCode) throws AcException;

  /**
   * Gets the first 16 bit value of the data.
   *
   * @param baseCode the base code that shall be used
   * @return the value.
   * @throws AcException if this entry does not provide such a value
   * @deprecated Use {@link #int16Value(int)}
   */
  @Deprecated
  short intValue(int baseCode) throws AcException;

  /**
   * Gets the first 16 bit value of the data as integer.
   *
   * @param baseCode the base code that shall be used
   * @return the value.
   * @throws AcException if this entry does not provide such a value
   */
  short int16Value(int baseCode) throws AcException;

  /**
   * Gets the first 32 bit value of the data.
   *
   * @param baseCode the base code that shall be used
   * @return the value.
   * @throws AcException if this entry does not provide such a value
   * @deprecated Use {@link #int32Value(int)}
   */
  @Deprecated
  int longValue(int baseCode) throws AcException;

  /**
   * Gets the first 32 bit value of the data as integer.
   *
   * @param baseCode the base code that shall be used
   * @return the value.
   * @throws AcException if this entry does not provide such a value
   */
  int int32Value(int baseCode) throws AcException;

  /**
   * Gets the first byte array value of the data.
   *
   * @param baseCode the base code that shall be used
   * @return the value.
   * @throws AcException if this entry does not provide such a value
   */
  byte[] byteArrayValue(int baseCode) throws AcException;

  /**
   * Gets a clone of this EED entry.
   *
   * @return a clone.
   */
	@NotNull
	ExtendedDataEntry getClone();

  /**
   * Gets a deep clone of this EED entry.
   *
   * @param context a context for cloning handle groups.
   * @return a clone.
   */
	@NotNull
	ExtendedDataEntry getDeepClone(@NotNull CloneContext context);
}
