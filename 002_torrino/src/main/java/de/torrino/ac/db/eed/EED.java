package de.torrino.ac.db.eed;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.groups.DxfBooleanGroup;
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
 * Tooling class for easy creation of extended data entries (EEDs).
 *
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class EED {
    // Shared instance, so addBoolean appends this same object to every list it is given; altering
    // it would alter every list that holds it.
    public static final SimpleExtendedDataEntry ENTRY_TRUE = new SimpleExtendedDataEntry(
            new DxfBooleanGroup((short) 1070, true)
    );
    // Shared like ENTRY_TRUE; boolean entries use code 1070, the same code as 16-bit integers, so
    // getBoolean reads them back through getInt16.
    public static final SimpleExtendedDataEntry ENTRY_FALSE = new SimpleExtendedDataEntry(
            new DxfBooleanGroup((short) 1070, false)
    );

    // Only static helpers live here; the private constructor keeps instances from being made.
    private EED() {
        // Construction of utility class not allowed
    }

    /**
     * Creates a String EED Entry.
     *
     * @param string the string
     *
     * @return the entry
     */
    @NotNull
    public static SimpleExtendedDataEntry createStringEntry(@NotNull final String string) {
        return new SimpleExtendedDataEntry(
                new DxfStringGroup((short) 1000, string)
        );
    }

    /**
     * Creates a Layer EED Entry.
     *
     * @param layer the layer
     *
     * @return the entry
     */
    @NotNull
    public static SimpleExtendedDataEntry createLayerEntry(@NotNull final AcLayer layer) {
        // Writes the layer name under code 1003, the same value addLayer writes.
        return new SimpleExtendedDataEntry(
                new DxfStringGroup((short) 1003, layer.getName())
        );
    }

    /**
     * Creates a handle EED Entry.
     *
     * @param handle the handle, possibly {@code null}
     *
     * @return the entry
     */
    @NotNull
    public static SimpleExtendedDataEntry createHandleEntry(@Nullable final AcHandle handle) {
        // The handle may be null; the entry is built either way and what it holds then is up to
        // DxfHandleGroup.
        return new SimpleExtendedDataEntry(
                new DxfHandleGroup((short) 1005, handle)
        );
    }

    /**
     * Creates a 16-bit integer EED Entry.
     *
     * @param value the value
     *
     * @return the entry
     */
    @NotNull
    public static SimpleExtendedDataEntry createInt16Entry(final int value) {
        // The cast keeps only the low 16 bits, so 70000 is stored as 4464 and 40000 as -25536;
        // values outside -32768..32767 do not survive the round trip.
        return new SimpleExtendedDataEntry(
                new DxfInt16Group((short) 1070, (short) value)
        );
    }

    /**
     * Creates a boolean entry.
     *
     * @param value the value
     *
     * @return the entry
     */
    @NotNull
    public static SimpleExtendedDataEntry createBooleanEntry(final boolean value) {
        // Shares code 1070 with 16-bit integers; a reader cannot tell the two apart by code alone.
        return new SimpleExtendedDataEntry(
                new DxfBooleanGroup((short) 1070, value)
        );
    }

    /**
     * Creates a 32-bit integer EED Entry.
     *
     * @param value the value
     *
     * @return the entry
     */
    @NotNull
    public static SimpleExtendedDataEntry createInt32Entry(final int value) {
        return new SimpleExtendedDataEntry(
                new DxfInt32Group((short) 1071, value)
        );
    }

    /**
     * Creates a data entry for byte arrays.
     *
     * @param array the array
     *
     * @return the new entry
     */
    @NotNull
    public static SimpleExtendedDataEntry createByteArrayEntry(final @NotNull byte[] array) {
        // The array is passed on as given to DxfByteArrayGroup; whether it is copied depends on
        // that class.
        return new SimpleExtendedDataEntry(
                new DxfByteArrayGroup((short) 1004, array));
    }

    /**
     * Creates a float EED Entry.
     *
     * @param value the value
     *
     * @return the entry
     */
    @NotNull
    public static SimpleExtendedDataEntry createFloatEntry(final double value) {
        return new SimpleExtendedDataEntry(
                new DxfFloatGroup((short) 1040, value)
        );
    }

    /**
     * Creates a distance EED Entry.
     *
     * @param value the value
     *
     * @return the entry
     */
    @NotNull
    public static SimpleExtendedDataEntry createDistanceEntry(final double value) {
        // Same float type as createFloatEntry, only code 1041 marks the value as a distance.
        return new SimpleExtendedDataEntry(
                new DxfFloatGroup((short) 1041, value)
        );
    }

    /**
     * Creates a scaling factor EED Entry.
     *
     * @param value the value
     *
     * @return the entry
     */
    @NotNull
    public static SimpleExtendedDataEntry createScalingEntry(final double value) {
        // Code 1042 marks the value as a scale factor; the stored double is the same.
        return new SimpleExtendedDataEntry(
                new DxfFloatGroup((short) 1042, value)
        );
    }

    /**
     * Create EED Entries for a 2D coordinate.
     *
     * @param coordinates the coordinate
     *
     * @return the entries
     */
    @NotNull
    public static List<SimpleExtendedDataEntry> createCoord2DEntries(final @NotNull Coordinates2D coordinates) {
        // Both components use the plain float code 1040, unlike the 3D helpers which use
        // 1010/1020/1030, so X and Y are told apart only by their order.
        return Types.asList(
                new SimpleExtendedDataEntry(
                        new DxfFloatGroup((short) 1040, coordinates.getX())
                ),
                new SimpleExtendedDataEntry(
                        new DxfFloatGroup((short) 1040, coordinates.getY())
                )
        );
    }

    /**
     * Adds a string to a list.
     *
     * @param list   the list
     * @param string the string
     */
    public static void addString(@NotNull final ExtendedDataEntryList list, @NotNull final String string) {
        list.addSubEntry(
                new SimpleExtendedDataEntry(new DxfStringGroup((short) 1000, string))
        );
    }

    /**
     * Adds a layer to a list.
     *
     * @param list  the list
     * @param layer the layer
     */
    public static void addLayer(@NotNull final ExtendedDataEntryList list, @NotNull final AcLayer layer) {
        // Uses the layer name, as createLayerEntry does.
        list.addSubEntry(
                new SimpleExtendedDataEntry(new DxfStringGroup((short) 1003, layer.getName()))
        );
    }

    /**
     * Adds a 16-bit integer to a list.
     *
     * @param list  the list
     * @param value the 16-bit integer
     */
    public static void addInt16(@NotNull final ExtendedDataEntryList list, final int value) {
        // The cast to short drops the high bits, so for example 65535 is stored as -1.
        list.addSubEntry(
                new SimpleExtendedDataEntry(new DxfInt16Group((short) 1070, (short) value))
        );
    }

    /**
     * Adds a boolean to a list.
     *
     * @param list  the list
     * @param value the boolean
     */
    public static void addBoolean(@NotNull final ExtendedDataEntryList list, final boolean value) {
        // Appends a shared constant rather than a new entry, so many lists may hold the very same
        // object.
        list.addSubEntry(
                value ? ENTRY_TRUE : ENTRY_FALSE
        );
    }

    /**
     * Adds a 32-bit integer to a list.
     *
     * @param list  the list
     * @param value the 32-bit integer
     */
    public static void addInt32(@NotNull final ExtendedDataEntryList list, final int value) {
        list.addSubEntry(
                new SimpleExtendedDataEntry(new DxfInt32Group((short) 1071, value))
        );
    }

    /**
     * Adds a floating-point value to a list.
     *
     * @param list  the list
     * @param value the value
     */
    public static void addFloat(@NotNull final ExtendedDataEntryList list, final double value) {
        list.addSubEntry(
                new SimpleExtendedDataEntry(new DxfFloatGroup((short) 1040, value))
        );
    }

    /**
     * Adds a 2D coordinate to a list.
     *
     * @param list        the list
     * @param coordinates the coordinate
     */
    public static void addCoordinate2D(@NotNull final ExtendedDataEntryList list, @NotNull final Coordinates2D coordinates) {
        // X must come before Y; getPoint2D and getVector2D read X at index and Y at index+1.
        list.addSubEntry(
                new SimpleExtendedDataEntry(new DxfFloatGroup((short) 1040, coordinates.getX()))
        );
        list.addSubEntry(
                new SimpleExtendedDataEntry(new DxfFloatGroup((short) 1040, coordinates.getY()))
        );
    }

    /**
     * Create EED Entries for a 3D coordinate.
     *
     * @param coordinates the coordinate
     *
     * @return the entries
     */
    @NotNull
    public static List<SimpleExtendedDataEntry> createCoord3DEntries(final @NotNull Coordinates3D coordinates) {
        // The codes 1010/1020/1030 are the ones getPoint3D and getVector3D expect, at index,
        // index+1 and index+2 in this order.
        return Types.asList(
                new SimpleExtendedDataEntry(
                        new DxfFloatGroup((short) 1010, coordinates.getX())
                ),
                new SimpleExtendedDataEntry(
                        new DxfFloatGroup((short) 1020, coordinates.getY())
                ),
                new SimpleExtendedDataEntry(
                        new DxfFloatGroup((short) 1030, coordinates.getZ())
                )
        );
    }

    /**
     * Adds a 3D coordinate to a list.
     *
     * @param list        the list
     * @param coordinates the coordinate
     */
    public static void addCoordinate3D(@NotNull final ExtendedDataEntryList list, @NotNull final Coordinates3D coordinates) {
        // Order X, Y, Z must match getPoint3D, which reads three consecutive entries.
        list.addSubEntry(
                new SimpleExtendedDataEntry(new DxfFloatGroup((short) 1010, coordinates.getX()))
        );
        list.addSubEntry(
                new SimpleExtendedDataEntry(new DxfFloatGroup((short) 1020, coordinates.getY()))
        );
        list.addSubEntry(
                new SimpleExtendedDataEntry(new DxfFloatGroup((short) 1030, coordinates.getZ()))
        );
    }

    /**
     * Create EED Entries for a 3D coordinate in world position.
     *
     * @param coordinates the coordinate
     *
     * @return the entries
     */
    @NotNull
    public static List<SimpleExtendedDataEntry> createWorldPositionEntries(final @NotNull Coordinates3D coordinates) {
        // World position uses codes 1011/1021/1031; getPoint3D expects 1010/1020/1030 and cannot
        // read these back.
        return Types.asList(
                new SimpleExtendedDataEntry(
                        new DxfFloatGroup((short) 1011, coordinates.getX())
                ),
                new SimpleExtendedDataEntry(
                        new DxfFloatGroup((short) 1021, coordinates.getY())
                ),
                new SimpleExtendedDataEntry(
                        new DxfFloatGroup((short) 1031, coordinates.getZ())
                )
        );
    }

    /**
     * Adds a 3D coordinate in world position to a list.
     *
     * @param list        the list
     * @param coordinates the coordinate
     */
    public static void addWorldPosition(@NotNull final ExtendedDataEntryList list, @NotNull final Coordinates3D coordinates) {
        // Same order rule as addCoordinate3D, but with the world position codes 1011/1021/1031.
        list.addSubEntry(
                new SimpleExtendedDataEntry(new DxfFloatGroup((short) 1011, coordinates.getX()))
        );
        list.addSubEntry(
                new SimpleExtendedDataEntry(new DxfFloatGroup((short) 1021, coordinates.getY()))
        );
        list.addSubEntry(
                new SimpleExtendedDataEntry(new DxfFloatGroup((short) 1031, coordinates.getZ()))
        );
    }

    /**
     * Create EED Entries for a 3D coordinate in world displacement.
     *
     * @param coordinates the coordinate
     *
     * @return the entries
     */
    @NotNull
    public static List<SimpleExtendedDataEntry> createWorldDisplacementEntries(final @NotNull Coordinates3D coordinates) {
        // World displacement uses codes 1012/1022/1032, so getVector3D cannot read these entries
        // back.
        return Types.asList(
                new SimpleExtendedDataEntry(
                        new DxfFloatGroup((short) 1012, coordinates.getX())
                ),
                new SimpleExtendedDataEntry(
                        new DxfFloatGroup((short) 1022, coordinates.getY())
                ),
                new SimpleExtendedDataEntry(
                        new DxfFloatGroup((short) 1032, coordinates.getZ())
                )
        );
    }

    /**
     * Adds a 3D coordinate in world displacement to a list.
     *
     * @param list        the list
     * @param coordinates the coordinate
     */
    public static void addWorldDisplacement(@NotNull final ExtendedDataEntryList list, @NotNull final Coordinates3D coordinates) {
        // X, Y and Z must be appended in this order, one after another.
        list.addSubEntry(
                new SimpleExtendedDataEntry(new DxfFloatGroup((short) 1012, coordinates.getX()))
        );
        list.addSubEntry(
                new SimpleExtendedDataEntry(new DxfFloatGroup((short) 1022, coordinates.getY()))
        );
        list.addSubEntry(
                new SimpleExtendedDataEntry(new DxfFloatGroup((short) 1032, coordinates.getZ()))
        );
    }

    /**
     * Create EED Entries for a 3D coordinate in world direction.
     *
     * @param coordinates the coordinate
     *
     * @return the entries
     */
    @NotNull
    public static List<SimpleExtendedDataEntry> createWorldDirectionEntries(final @NotNull Coordinates3D coordinates) {
        // World direction uses codes 1013/1023/1033, distinct from the other 3D variants.
        return Types.asList(
                new SimpleExtendedDataEntry(
                        new DxfFloatGroup((short) 1013, coordinates.getX())
                ),
                new SimpleExtendedDataEntry(
                        new DxfFloatGroup((short) 1023, coordinates.getY())
                ),
                new SimpleExtendedDataEntry(
                        new DxfFloatGroup((short) 1033, coordinates.getZ())
                )
        );
    }

    /**
     * Adds a 3D coordinate in world direction to a list.
     *
     * @param list        the list
     * @param coordinates the coordinate
     */
    public static void addWorldDirection(@NotNull final ExtendedDataEntryList list, @NotNull final Coordinates3D coordinates) {
        // X, Y and Z must be appended in this order, one after another.
        list.addSubEntry(
                new SimpleExtendedDataEntry(new DxfFloatGroup((short) 1013, coordinates.getX()))
        );
        list.addSubEntry(
                new SimpleExtendedDataEntry(new DxfFloatGroup((short) 1023, coordinates.getY()))
        );
        list.addSubEntry(
                new SimpleExtendedDataEntry(new DxfFloatGroup((short) 1033, coordinates.getZ()))
        );
    }

    /**
     * Adds a new group to a list.
     * <p>
     * This method opens and adds a new list of groups, and returns this group to the caller for further filling
     * </p>
     *
     * @param list the list
     *
     * @return the new sub group
     */
    @NotNull
    public static ExtendedDataEntryList addSubGroup(final @NotNull ExtendedDataEntryList list) {
        // The sub-list is added before it is filled, so entries added to it later still end up
        // inside the parent list.
        final ExtendedEntityDataEntryList subList = new ExtendedEntityDataEntryList();
        // The parent holds a reference to subList, so entries added to the returned list also
        // appear in the parent.
        list.addSubEntry(subList);
        return subList;
    }

    /**
     * Returns the 16-bit integer value of the specified entry.
     *
     * @param array the entry array
     * @param index the index in the array
     *
     * @return the value.
     *
     * @throws AcException if the entry isn't an integer value.
     */
    public static short getInt16(@NotNull final ExtendedDataEntry[] array, final int index) throws AcException {
        // Throws AcException if the entry is a list or has a different code, so callers must know
        // the layout of the array.
        return array[index].int16Value(1070);
    }

    /**
     * Returns the 16-bit integer value of the specified entry, interpreted as unsigned.
     *
     * @param array the entry array
     * @param index the index in the array
     *
     * @return the value.
     *
     * @throws AcException if the entry isn't an integer value.
     */
    public static int getUInt16(@NotNull final ExtendedDataEntry[] array, final int index) throws AcException {
        // Masking reverses the sign extension: a stored -1 comes back as 65535.
        return array[index].int16Value(1070) & 0xFFFF;
    }

    /**
     * Returns the {@code int} value of the specified entry.
     *
     * @param array the entry array
     * @param index the index in the array
     *
     * @return the value.
     *
     * @throws AcException if the entry isn't an integer value.
     */
    public static int getInt32(@NotNull final ExtendedDataEntry[] array, final int index) throws AcException {
        // An index beyond the array ends in ArrayIndexOutOfBoundsException, not AcException.
        return array[index].int32Value(1071);
    }

    /**
     * Returns the {@code double} value of the specified entry.
     *
     * @param array the entry array
     * @param index the index in the array
     *
     * @return the value.
     *
     * @throws AcException if the entry isn't a float value.
     */
    public static double getFloat(@NotNull final ExtendedDataEntry[] array, final int index) throws AcException {
        // Only code 1040 is accepted; distances (1041) and scales (1042) are rejected by this
        // getter.
        return array[index].doubleValue(1040);
    }

    /**
     * Returns the 2D point at one position in the specified entry list
     *
     * @param array the entry array
     * @param index the index in the array
     *
     * @return the point
     *
     * @throws AcException if the entries aren't float values.
     */
    @NotNull
    public static Point2D getPoint2D(@NotNull final ExtendedDataEntry[] array, final int index) throws AcException {
        // Reads two entries, so index+1 must also exist; this pairs with addCoordinate2D.
        return new Point2D(
                array[index  ].doubleValue(1040),
                array[index+1].doubleValue(1040));
    }

    /**
     * Returns the 2D vector at one position in the specified entry list
     *
     * @param array the entry array
     * @param index the index in the array
     *
     * @return the vector
     *
     * @throws AcException if the entries aren't float values.
     */
    @NotNull
    public static Vector2D getVector2D(@NotNull final ExtendedDataEntry[] array, final int index) throws AcException {
        return new Vector2D(
                array[index  ].doubleValue(1040),
                array[index+1].doubleValue(1040));
    }

    /**
     * Returns the 3D point at one position in the specified entry list
     *
     * @param array the entry array
     * @param index the index in the array
     *
     * @return the point
     *
     * @throws AcException if the entries aren't float values.
     */
    @NotNull
    public static Point3D getPoint3D(@NotNull final ExtendedDataEntry[] array, final int index) throws AcException {
        // Reads three consecutive entries; index+2 must exist and the codes must be exactly
        // 1010/1020/1030.
        return new Point3D(
                array[index  ].doubleValue(1010),
                array[index+1].doubleValue(1020),
                array[index+2].doubleValue(1030));
    }

    /**
     * Returns the 3D vector at one position in the specified entry list
     *
     * @param array the entry array
     * @param index the index in the array
     *
     * @return the vector
     *
     * @throws AcException if the entries aren't float values.
     */
    @NotNull
    public static Vector3D getVector3D(@NotNull final ExtendedDataEntry[] array, final int index) throws AcException {
        // Same layout as getPoint3D; only the result type differs.
        return new Vector3D(
                array[index  ].doubleValue(1010),
                array[index+1].doubleValue(1020),
                array[index+2].doubleValue(1030));
    }

    /**
     * Returns the value at one position in the specified entry list as a boolean
     *
     * @param array the entry array
     * @param index the index in the array
     *
     * @return the boolean value
     *
     * @throws AcException if the entry isn't an integer value.
     * @see SimpleExtendedDataEntry#int16Value(int)
     */
    public static boolean getBoolean(@NotNull final ExtendedDataEntry[] array, final int index) throws AcException {
        // Any nonzero 1070 value counts as true, so an integer such as 5 also reads as true.
        return getInt16(array, index) != 0;
    }

}
