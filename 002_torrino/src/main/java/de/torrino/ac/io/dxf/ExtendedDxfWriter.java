/*
 * Wraps another DxfWriter and forwards every group to it. Along the way it counts written groups,
 * reports progress and skips values equal to a given default. Progress is two-phase:
 * startingPreparation resets the counters and preparing is called once per object to set the
 * total. Then startingWrite resets the group count, and startWrite is called per object to advance
 * progress and record the object's start line. Extra overloads write angles in degrees,
 * coordinates as several float groups, handles as strings, colors and enum bit masks. Every group
 * that reaches the wrapped writer, whether through an overload or directly, adds to groupCount.
 */
package de.torrino.ac.io.dxf;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcFileObject;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfGroupConstants;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Empty;
import de.torrino.geom.Angle;
import de.torrino.gimmicks.ProgressShower;
import de.torrino.trafo.Coordinates2D;
import de.torrino.trafo.Coordinates3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.util.EnumBitMask;

import java.util.Arrays;

public class ExtendedDxfWriter implements DxfWriter, DxfFileWriteInfoListener, WritePreparator, DxfGroupConstants {
    private final DxfWriter wrapped;

    /**
     * May be null; all progress reporting is skipped then.
     */
    private final ProgressShower progressShower;
    private final boolean updateStartLines;

    private int currentWritePoints = 0;
    /**
     * Incremented once per preparing call, so it ends up as the number of objects that startWrite
     * counts against.
     */
    private int maxWritePoints;
    /**
     * Number of groups written since startingWrite; it drives the start line given to each object.
     */
    private int groupCount;

    @Nullable
    private AcFileObject latestObjectStarted;

    public ExtendedDxfWriter(@NotNull DxfWriter wrapped) {
        this(wrapped, true, null);
    }

    public ExtendedDxfWriter(@NotNull DxfWriter wrapped, boolean updateStartLines) {
        this(wrapped, updateStartLines, null);
    }

    public ExtendedDxfWriter(@NotNull DxfWriter wrapped, @Nullable ProgressShower progressShower) {
        this(wrapped, true, progressShower);
    }

    public ExtendedDxfWriter(@NotNull DxfWriter wrapped, boolean updateStartLines, @Nullable ProgressShower progressShower) {
        this.wrapped = wrapped;
        this.updateStartLines = updateStartLines;
        this.progressShower = progressShower;
    }

    @Override
    public void preparing(@NotNull AcFileObject object) {
        maxWritePoints++;
    }

    public void startWrite(@NotNull AcFileObject object) {
        if (updateStartLines) {
            // Counts two lines per group: after 5 groups the object's start line is 2 * (5 + 1) =
            // 12, the second line of its own first group.
            object.setStartLine(2 * (groupCount + 1));
        }
        currentWritePoints++;
        if (progressShower != null) {
            // Reports progress as objects started so far out of the total set during preparation.
            progressShower.showProgress(currentWritePoints, maxWritePoints);
        }

        latestObjectStarted = object;
    }

    /**
     * Returns the latest object started.
     *
     * @return an object, perhaps {@code null}
     */
    @Nullable
    public AcFileObject getLatestObjectStarted() {
        return latestObjectStarted;
    }

    /**
     * Returns the type of the latest object type started.
     *
     * @return a String, never {@code null}
     */
    @NotNull
    public String getLatestObjectType() {
        return latestObjectStarted != null ? latestObjectStarted.getObjectType() : "";
    }

    @Override
    @NotNull
    public AcVersion getVersion() {
        return wrapped.getVersion();
    }

    public void write(@NotNull DxfGroup group) throws AcException {
        group.write(wrapped);
        // The group writes itself to the wrapped writer, so this method cannot tell how many
        // groups it emits and counts it as exactly one.
        groupCount++;
    }

    @Override
    public void writeInt16(int gCode, int value) throws AcException {
        wrapped.writeInt16(gCode, value);
        groupCount++;
    }

    public void writeInt16(int gCode, int value, int defaultValue) throws AcException {
        // The default-taking overloads here and below write nothing when the value equals the
        // default, so the group is left out of the output.
        if (value != defaultValue) {
            writeInt16(gCode, value);
        }
    }

    public void writeInt32(int gCode, int value, int defaultValue) throws AcException {
        if (value != defaultValue) {
            writeInt32(gCode, value);
        }
    }

    @Override
    public void writeInt32(int gCode, int value) throws AcException {
        wrapped.writeInt32(gCode, value);
        groupCount++;
    }

    @Override
    public void writeInt64(int gCode, long value) throws AcException {
        wrapped.writeInt64(gCode, value);
        groupCount++;
    }

    @Override
    public void writeUInt16(int gCode, int value) throws AcException {
        wrapped.writeUInt16(gCode, value);
        groupCount++;
    }

    public void writeUInt16(int gCode, int value, int defaultValue) throws AcException {
        if (value != defaultValue) {
            writeUInt16(gCode, value);
        }
    }

    @Override
    public void writeUInt32(int gCode, int value) throws AcException {
        wrapped.writeUInt32(gCode, value);
        groupCount++;
    }

    public void writeUInt32(int gCode, int value, int defaultValue) throws AcException {
        if (value != defaultValue) {
            writeUInt32(gCode, value);
        }
    }

    @Override
    public void writeUInt64(int gCode, long value) throws AcException {
        wrapped.writeUInt64(gCode, value);
        groupCount++;
    }

    public void writeUInt64(int gCode, long value, long defaultValue) throws AcException {
        if (value != defaultValue) {
            writeUInt64(gCode, value);
        }
    }

    @Override
    public void writeFloat(int gCode, double value) throws AcException {
        wrapped.writeFloat(gCode, value);
        groupCount++;
    }

    public void write(int gCode, @NotNull Angle value) throws AcException {
        writeFloat(gCode, value.degrees());
    }

    @Override
    public void write(int gCode, @Nullable String value) throws AcException {
        if (value == null) {
            // A null string is written as an empty value, so a group is still emitted and counted.
            value = "";
        }
        wrapped.write(gCode, value);
        groupCount++;
    }

    @Override
    public void write(int gCode, @NotNull byte[] bytes) throws AcException {
        wrapped.write(gCode, bytes);
        groupCount++;
    }

    public void write(int gCode, @Nullable byte[] bytes, @Nullable byte[] defaultValue) throws AcException {
        // Skipped when both are the same array, including both null, or have equal content; a null
        // value against a non-null default is written as an empty array.
        if (bytes != defaultValue && !(bytes != null && Arrays.equals(bytes, defaultValue))) {
            write(gCode, (bytes != null) ? bytes : Empty.BYTE_ARRAY);
        }
    }

    private static boolean nullEquals(@Nullable Object o1, @Nullable Object o2) {
        return (o1 == null) ? o2 == null : o1.equals(o2);
    }

    private static boolean nullEquals(@Nullable Coordinates2D c1, @Nullable Coordinates2D c2) {
        return TrafoUtil.equals(c1, c2);
    }

    private static boolean nullEquals(@Nullable Coordinates3D c1, @Nullable Coordinates3D c2) {
        return TrafoUtil.equals(c1, c2);
    }

    private static boolean nullEquals(@Nullable String s1, @Nullable String s2) {
        // Strings compare without regard to case, so ABC against a default of abc writes nothing.
        return (s1 == null) ? s2 == null : s1.equalsIgnoreCase(s2);
    }

    /**
     * Writes straight to the wrapped writer, so the count is raised here by the number of groups,
     * with Y at gCode + 10; a gCode of 10 gives groups 10 and 20.
     */
    public void write(int gCode, @NotNull Coordinates2D coordinate) throws AcException {
        wrapped.writeFloat(gCode, coordinate.getX());
        wrapped.writeFloat(gCode + 10, coordinate.getY());

        groupCount += 2;
    }

    public void write(int gCode, Coordinates2D coordinate, @Nullable Coordinates2D defaultValue) throws AcException {
        if (!nullEquals(coordinate, defaultValue)) {
            write(gCode, coordinate);
        }
    }

    /**
     * Writes three float groups, so gCode 10 gives X, Y and Z at 10, 20 and 30, and counts all
     * three.
     */
    public void write(int gCode, @NotNull Coordinates3D coordinate) throws AcException {
        wrapped.writeFloat(gCode, coordinate.getX());
        wrapped.writeFloat(gCode + 10, coordinate.getY());
        wrapped.writeFloat(gCode + 20, coordinate.getZ());

        groupCount += 3;
    }

    public void write(int gCode, Coordinates3D coordinate, @Nullable Coordinates3D defaultValue) throws AcException {
        if (!nullEquals(coordinate, defaultValue)) {
            write(gCode, coordinate);
        }
    }

    @Override
    public void write(int gCode, boolean value) throws AcException {
        wrapped.write(gCode, value);
        groupCount++;
    }

    public void write(int gCode, boolean value, boolean defaultValue) throws AcException {
        if (value != defaultValue) {
            write(gCode, value);
        }
    }

    public void writeFloat(int gCode, double value, double defaultValue) throws AcException {
        // Compares exactly, with no tolerance, so a NaN value is always written.
        if (value != defaultValue) {
            writeFloat(gCode, value);
        }
    }

    public void write(int gCode, @NotNull Angle value, double defaultValue) throws AcException {
        writeFloat(gCode, value.degrees(), defaultValue);
    }

    /**
     * Every color, also 0 (BYBLOCK) and 256 (BYLAYER), is written as one 16-bit integer group.
     */
    public void writeColor(int gCode, short value) throws AcException {
        wrapped.writeInt16(gCode, value);
        groupCount++;
    }

    public void writeColor(int gCode, short value, short defaultValue) throws AcException {
        if (value != defaultValue) {
            writeColor(gCode, value);
        }
    }

    public void writeColor(int gColorIndex, int gTrueColor, int gColorName, @NotNull AcColor color) throws AcException {
        // The color index group is always written; the switch only adds groups for true colors and
        // color book colors.
        writeInt16(gColorIndex, color.getBestMatchingColorIndex());
        switch (color.getType()) {
            case TrueColor:
                writeInt32(gTrueColor, color.getValue());
                break;

            case ColorBookColor:
                writeInt32(gTrueColor, color.getValue());
                // A color book color gets both its 32-bit value and its name, so three groups in
                // all.
                write(gColorName, color.getColorName());
                break;

            default:
                // else nothing to add.
                break;
        }
    }

    public void writeInt64(int gCode, long value, long defaultValue) throws AcException {
        if (value != defaultValue) {
            writeInt64(gCode, value);
        }
    }

    public void write(int gCode, String value, @Nullable String defaultValue) throws AcException {
        if (!nullEquals(value, defaultValue)) {
            write(gCode, value);
        }
    }

    public void writeKeyword(int gCode, @NotNull String value) throws AcException {
        // Drawings older than AutoCAD 2000 get the keyword in upper case; newer ones keep it as
        // given.
        if (!getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
            value = value.toUpperCase();
        }
        write(gCode, value);
    }

    // handles
    public void write(int gCode, @Nullable AcHandle value) throws AcException {
        // A null handle is written as the string 0.
        wrapped.write(gCode, (value != null) ? value.toString() : "0");
        groupCount++;
    }

    public void write(int gCode, @Nullable AcHandle value, @Nullable AcHandle defaultValue) throws AcException {
        // Handles are compared with equals, and two nulls count as equal.
        if (!nullEquals(value, defaultValue)) {
            write(gCode, value);
        }
    }

    public void writeHandle(int gCode, @Nullable AcHandledObject<?> value) throws AcException {
        writeHandle(gCode, value, true);
    }

    public void writeHandle(int gCode, @Nullable AcHandledObject<?> value, boolean allowNull) throws AcException {
        // With allowNull false a null object writes nothing; otherwise a null object writes 0 like
        // a null handle.
        if (allowNull || value != null) {
            wrapped.write(gCode, (value != null) ? value.getHandle().toString() : "0");
            groupCount++;
        }
    }

    // convenience methods for unboxing
    public void writeInt16(int gCode, @Nullable Short value) throws AcException {
        // The boxed overloads here and below write nothing for null and unbox anything else.
        if (value != null) {
            writeInt16(gCode, value.shortValue());
        }
    }

    public void writeInt32(int gCode, @Nullable Integer value) throws AcException {
        if (value != null) {
            writeInt32(gCode, value.intValue());
        }
    }

    public void writeFloat(int gCode, @Nullable Double value) throws AcException {
        if (value != null) {
            writeFloat(gCode, value.doubleValue());
        }
    }

    public void write(int gCode, @Nullable Boolean value) throws AcException {
        if (value != null) {
            write(gCode, value.booleanValue());
        }
    }

    public void write(int gCode, @NotNull EnumBitMask<?> newValue, @NotNull EnumBitMask<?> defaultValue) throws AcException {
        if (!newValue.equals(defaultValue)) {
            write(gCode, newValue);
        }
    }

    public void write(int gCode, @NotNull EnumBitMask<?> newValue) throws AcException {
        // The group's type number picks the integer width: 3 and 9 write the low 32 bits through
        // the 16-bit writer, 6 as unsigned 32-bit and 7 as unsigned 64-bit.
        switch (DxfGroup.type((short) gCode).getGroupType()) {
            case 3:
            case 9:
                writeInt16(gCode, newValue.getBitMask().low32());
                break;

            case 6:
                writeUInt32(gCode, newValue.getBitMask().low32());
                break;

            case 7:
                writeUInt64(gCode, newValue.getBitMask().low64());
                break;

            default:
                // Any other group type is not an integer group, so no bit mask can be written to
                // it.
                throw new AcInternalException(String.format("Writing enum bitmask with non-integer group: %d!", gCode));
        }
    }

    /**
     * Called when the Drawing starts the preparation of the objects to be written.
     *
     * @param drawing the drawing to be written
     */
    @Override
    public void startingPreparation(@NotNull Drawing drawing) {
        // Both counters start over before the objects are counted again through preparing.
        currentWritePoints = 0;
        maxWritePoints = 0;
    }

    /**
     * Called when the Drawing starts actually write
     *
     * @param drawing the drawing to be written
     */
    @Override
    public void startingWrite(@NotNull Drawing drawing) {
        // Reset here, after preparation, so that start lines count only groups of the actual
        // write.
        groupCount = 0;
    }

    /**
     * Called on finishing writing a Drawing
     *
     * @param drawing the drawing to be written
     */
    @Override
    public void finishedWrite(@NotNull Drawing drawing) {
        if (progressShower != null) {
            // Reports completion as total out of total, whatever count startWrite reached.
            progressShower.showProgress(maxWritePoints, maxWritePoints);
        }
    }

    /**
     * Returns the number of groups we already wrote
     *
     * @return a number ≥ 0
     */
    public int getGroupCount() {
        return groupCount;
    }
}
