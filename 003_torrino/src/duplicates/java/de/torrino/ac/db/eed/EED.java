package de.torrino.ac.db.eed;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.groups.DxfByteArrayGroup;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfHandleGroup;
import de.torrino.ac.db.groups.DxfInt16Group;
import de.torrino.ac.db.groups.DxfInt32Group;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.trafo.Coordinates2D;
import de.torrino.trafo.Coordinates3D;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.Vector2D;
import de.torrino.trafo.Vector3D;

import java.util.List;

/**
 * Helper class for extended entity data (EED).<br>
 */
@SuppressWarnings("WeakerAccess")
public final class EED {
  /**
   * Private so the class is never instantiated and serves only as a holder for the static helpers.
   */
  private EED() {
    // NOP
  }

  /**
   * Creates a simple entry for a String.
   *
   * @param s the string to use.
   * @return a non-compounded {@linkplain SimpleExtendedDataEntry} entry
   */
  @NotNull
  public static SimpleExtendedDataEntry createStringEntry(@NotNull String s) {
    // Group code 1000 marks a plain string. addString and
    // ExtendedEntityDataEntryList.addSimpleText use the same code.
    return new SimpleExtendedDataEntry(new DxfStringGroup((short)1000, s));
  }

  /**
   * Creates a simple entry for a Layer.
   *
   * @param layer the layer to use.
   * @return a non-compounded {@linkplain SimpleExtendedDataEntry} entry
   */
  @NotNull
  public static SimpleExtendedDataEntry createLayerEntry(@NotNull AcLayer layer) {
    // Stores the layer name under code 1003, the same value addLayer stores.
    return new SimpleExtendedDataEntry(new DxfStringGroup((short)1003, layer.getName()));
  }

  /**
   * Creates a simple entry for a handle.
   *
   * @param handle the handle to use. May be {@code null}.
   * @return a non-compounded {@linkplain SimpleExtendedDataEntry} entry
   */
  @NotNull
  public static SimpleExtendedDataEntry createHandleEntry(@Nullable AcHandle handle) {
    // A null handle is passed to the group unchanged.
    return new SimpleExtendedDataEntry(new DxfHandleGroup((short)1005, handle));
  }

  /**
   * Creates a simple entry for a 16 bit value.
   *
   * @param value the value to use
   * @return a non-compounded {@linkplain SimpleExtendedDataEntry} entry
   */
  @NotNull
  public static SimpleExtendedDataEntry createInt16Entry(int value) {
    // The cast keeps only the low 16 bits, so values outside -32768..32767 wrap; e.g. 40000 is
    // stored as -25536, and getUInt16 reads it back as 40000.
    return new SimpleExtendedDataEntry(new DxfInt16Group((short)1070, (short)value));
  }

  /**
   * Creates a simple entry for a 32 bit value.
   *
   * @param value the value to use
   * @return a non-compounded {@linkplain SimpleExtendedDataEntry} entry
   */
  @NotNull
  public static SimpleExtendedDataEntry createInt32Entry(int value) {
    return new SimpleExtendedDataEntry(new DxfInt32Group((short)1071, value));
  }

  /**
   * Creates a simple entry for a byte array.
   *
   * @param array the array to use
   * @return a non-compounded {@linkplain SimpleExtendedDataEntry} entry
   */
  @NotNull
  public static SimpleExtendedDataEntry createByteArrayEntry(@NotNull byte[] array) {
    return new SimpleExtendedDataEntry(new DxfByteArrayGroup((short)1004, array));
  }

  /**
   * Creates a simple entry for a floating point value.
   *
   * @param d the value to use
   * @return a non-compounded {@linkplain SimpleExtendedDataEntry} entry
   */
  @NotNull
  public static SimpleExtendedDataEntry createFloatEntry(double d) {
    return new SimpleExtendedDataEntry(new DxfFloatGroup((short)1040, d));
  }

  /**
   * Creates a simple entry for a 2D-Coordinate pair.
   *
   * @param coords the coordinates to use
   * @return a list of non-compounded {@linkplain SimpleExtendedDataEntry} entries
   */
  @NotNull
  public static List<SimpleExtendedDataEntry> createCoord2DEntries(@NotNull Coordinates2D coords) {
    // Both parts use code 1040 in the order X then Y, which is what getPoint2D and getVector2D
    // expect when reading back.
    return Types.asList(
        new SimpleExtendedDataEntry(new DxfFloatGroup((short)1040, coords.getX())),
        new SimpleExtendedDataEntry(new DxfFloatGroup((short)1040, coords.getY())));
  }

  //
  // The add..Entry functions.
  //

  /**
   * Adds a string entry to the EED entry list.
   *
   * @param entry the list
   * @param s     the string to use
   */
  public static void addString(@NotNull ExtendedDataEntryList entry, @NotNull String s) {
    entry.addSubEntry(new SimpleExtendedDataEntry(new DxfStringGroup((short)1000, s)));
  }

  /**
   * Adds a layer reference to the EED entry list.
   *
   * @param entry the list
   * @param layer the layer to use
   */
  public static void addLayer(@NotNull ExtendedDataEntryList entry, @NotNull AcLayer layer) {
    entry.addSubEntry(new SimpleExtendedDataEntry(new DxfStringGroup((short)1003, layer.getName())));
  }

  /**
   * Adds a 16 bit value to the EED entry.
   *
   * @param entry the entry to add to
   * @param value the value
   */
  public static void addInt16(@NotNull ExtendedDataEntryList entry, int value) {
    // Same 16 bit truncation as createInt16Entry, e.g. 65535 is stored as -1.
    entry.addSubEntry(new SimpleExtendedDataEntry(new DxfInt16Group((short)1070, (short)value)));
  }

  /**
   * Adds a boolean value to the EED entry.<br>
   *
   * This is really a 16 bit value, but kept separate for symmetry to the
   * {@link #getBoolean(ExtendedDataEntry[], int)} method.
   *
   * @param entry the entry to add to
   * @param value the value
   * @see #getBoolean(ExtendedDataEntry[], int)
   */
  public static void addBoolean(@NotNull ExtendedDataEntryList entry, boolean value) {
    // Stores 1 for true and 0 for false; getBoolean reads any nonzero value as true.
    addInt16(entry, value ? 1 : 0);
  }

  /**
   * Adds a 32 bit value to the EED entry.
   *
   * @param entry the entry to add to
   * @param value the value
   */
  public static void addInt32(@NotNull ExtendedDataEntryList entry, int value) {
    entry.addSubEntry(new SimpleExtendedDataEntry(new DxfInt32Group((short)1071, value)));
  }

  /**
   * Adds a double value to the EED entry.
   *
   * @param entry the entry to add to
   * @param value the value
   */
  public static void addFloat(@NotNull ExtendedDataEntryList entry, double value) {
    entry.addSubEntry(new SimpleExtendedDataEntry(new DxfFloatGroup((short)1040, value)));
  }

  /**
   * Adds two double values as coordinates to the EED entry.
   *
   * @param entry  the entry to add to
   * @param coords the coordinates to add
   */
  public static void addCoordinate2D(@NotNull ExtendedDataEntryList entry, @NotNull Coordinates2D coords) {
    // X must be added before Y, because the readers take X at index and Y at index + 1.
    entry.addSubEntry(new SimpleExtendedDataEntry(new DxfFloatGroup((short)1040, coords.getX())));
    entry.addSubEntry(new SimpleExtendedDataEntry(new DxfFloatGroup((short)1040, coords.getY())));
  }

  /**
   * Creates a simple entry for a 3D-Coordinate set.
   *
   * @param coords the coordinates to use
   * @return a list of non-compounded {@linkplain SimpleExtendedDataEntry} entries
   */
  @NotNull
  public static List<SimpleExtendedDataEntry> createCoord3DEntries(@NotNull Coordinates3D coords) {
    // Unlike 2D coordinates, each axis has its own code (1010, 1020, 1030), and getPoint3D and
    // getVector3D ask for exactly this order.
    return Types.asList(
        new SimpleExtendedDataEntry(new DxfFloatGroup((short)1010, coords.getX())),
        new SimpleExtendedDataEntry(new DxfFloatGroup((short)1020, coords.getY())),
        new SimpleExtendedDataEntry(new DxfFloatGroup((short)1030, coords.getZ()))
    );
  }

  /**
   * Adds three double values as coordinates to the EED entry.
   *
   * @param entry  the entry to add to
   * @param coords the coordinates to add
   */
  public static void addCoordinate3D(@NotNull ExtendedDataEntryList entry, @NotNull Coordinates3D coords) {
    // The order X, Y, Z must match the readers, which expect codes 1010, 1020 and 1030 at index,
    // index + 1 and index + 2.
    entry.addSubEntry(new SimpleExtendedDataEntry(new DxfFloatGroup((short)1010, coords.getX())));
    entry.addSubEntry(new SimpleExtendedDataEntry(new DxfFloatGroup((short)1020, coords.getY())));
    entry.addSubEntry(new SimpleExtendedDataEntry(new DxfFloatGroup((short)1030, coords.getZ())));
  }

  //
  // The get..Value functions.
  //

  /**
   * Gets a signed short value from a list.
   *
   * @param list  the list containing the value
   * @param index the index of the value to use
   * @return the value
   * @throws AcException in case of missing data or wrong data type
   */
  public static short getInt16(@NotNull ExtendedDataEntry[] list, int index) throws AcException {
    // The index is not range-checked here, so an index outside the array raises
    // ArrayIndexOutOfBoundsException rather than AcException.
    return list[index].int16Value(1070);
  }

  /**
   * Gets an unsigned short value from a list.
   *
   * @param list  the list containing the value
   * @param index the index of the value to use
   * @return the value
   * @throws AcException in case of missing data or wrong data type
   */
  public static int getUInt16(@NotNull ExtendedDataEntry[] list, int index) throws AcException {
    // Masking turns the signed short into the range 0..65535, e.g. a stored -1 yields 65535.
    return list[index].int16Value(1070) & 0xFFFF;
  }

  /**
   * Gets a 32 bit value from a list.
   *
   * @param list  the list containing the value
   * @param index the index of the value to use
   * @return the value
   * @throws AcException in case of missing data or wrong data type
   */
  public static int getInt32(@NotNull ExtendedDataEntry[] list, int index) throws AcException {
    return list[index].int32Value(1071);
  }

  /**
   * Gets a double value from a list.
   *
   * @param list  the list containing the value
   * @param index the index of the value to use
   * @return the value
   * @throws AcException in case of missing data or wrong data type
   */
  public static double getFloat(@NotNull ExtendedDataEntry[] list, int index) throws AcException {
    return list[index].doubleValue(1040);
  }

  /**
   * Gets a two-part value as a point from a list.
   *
   * @param list  the list containing the value
   * @param index the index of the first part of the value to use
   * @return the value
   * @throws AcException in case of missing data or wrong data type
   */
  @NotNull
  public static Point2D getPoint2D(@NotNull ExtendedDataEntry[] list, int index) throws AcException {
    // Requires index + 1 < list.length, and both entries must answer code 1040.
    return new Point2D(list[index].doubleValue(1040), list[index + 1].doubleValue(1040));
  }

  /**
   * Gets a two-part value as a vector from a list.
   *
   * @param list  the list containing the value
   * @param index the index of the first part of the value to use
   * @return the value
   * @throws AcException in case of missing data or wrong data type
   */
  @NotNull
  public static Vector2D getVector2D(@NotNull ExtendedDataEntry[] list, int index) throws AcException {
    return new Vector2D(list[index].doubleValue(1040), list[index + 1].doubleValue(1040));
  }

  /**
   * Gets a three-part value as a point from a list.
   *
   * @param list  the list containing the value
   * @param index the index of the first part of the value to use
   * @return the value
   * @throws AcException in case of missing data or wrong data type
   */
  @NotNull
  public static Point3D getPoint3D(@NotNull ExtendedDataEntry[] list, int index) throws AcException {
    // Requires three consecutive entries starting at index, each matching its own axis code; by
    // the entry contract a mismatch throws AcException.
    return new Point3D(
        list[index].doubleValue(1010),
        list[index + 1].doubleValue(1020),
        list[index + 2].doubleValue(1030)
    );
  }

  /**
   * Gets a three-part value as a vector from a list.
   *
   * @param list  the list containing the value
   * @param index the index of the first part of the value to use
   * @return the value
   * @throws AcException in case of missing data or wrong data type
   */
  @NotNull
  public static Vector3D getVector3D(@NotNull ExtendedDataEntry[] list, int index) throws AcException {
    return new Vector3D(
        list[index].doubleValue(1010),
        list[index + 1].doubleValue(1020),
        list[index + 2].doubleValue(1030)
    );
  }

  /**
   * Gets a boolean value from a list.<br>
   * Actually the value is expected to be stored as a 16 bit integer.
   *
   * @param list  the list containing the value
   * @param index the index of the first part of the value to use
   * @return the value
   * @throws AcException in case of missing data or wrong data type
   */
  public static boolean getBoolean(@NotNull ExtendedDataEntry[] list, int index) throws AcException {
    // Any nonzero 16 bit value counts as true, e.g. 2 or -1.
    return getInt16(list, index) != 0;
  }

}
