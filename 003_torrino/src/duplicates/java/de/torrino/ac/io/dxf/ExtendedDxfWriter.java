/*
 * Wraps a DxfWriter and passes every value on to it, while counting the groups it writes. It adds
 * overloads that skip a value equal to a given default, turn null values into placeholders and
 * split points into one group per axis. The counts drive two side effects. During preparation
 * every object raises maxWritePoints. When an object starts writing, its start line is derived
 * from groupCount and progress is reported as currentWritePoints of maxWritePoints.
 * startingPreparation and the preparing calls must come before startWrite, and startingWrite
 * before the first group, because they reset the counters.
 */
package de.torrino.ac.io.dxf;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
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

/**
 * DXF writer wrapper which counts the written groups, optionally records the start lines
 * of the written objects and reports the write progress.
 */
public class ExtendedDxfWriter implements DxfWriter, DxfFileWriteInfoListener, WritePreparator, DxfGroupConstants {
    /**
     * Receives every value; this wrapper never formats values itself.
     */
    private final DxfWriter wrapped;
    /**
     * Number of objects seen by preparing since the last startingPreparation, used as the total in
     * progress reports.
     */
    private int maxWritePoints;
    private final ProgressShower progressShower;

    /**
     * Number of objects whose write has started, reported against maxWritePoints.
     */
    private int currentWritePoints = 0;
    /**
     * Groups forwarded since the last startingWrite; every value-writing method adds the number of
     * groups it passes on, and startWrite derives start lines from it.
     */
    private int groupCount;
    private final boolean updateStartLines;

    /**
     * Standard constructor.
     * @param writer the wrapped real writer
     */
    public ExtendedDxfWriter(@NotNull DxfWriter writer) {
        this(writer, true, null);
    }

    /**
     * Constructor for optionally disabling start line numbering.
     * @param writer the wrapped real writer
     * @param updateStartLines <code>true</code> to update the {@link AcFileObject#setStartLine(int) object's start lines}
     */
    public ExtendedDxfWriter(@NotNull DxfWriter writer, boolean updateStartLines) {
        this(writer, updateStartLines, null);
    }

    /**
     * Constructor with progress shower.
     * @param writer the wrapped real writer
     * @param progressShower an optional {@link ProgressShower} being regularly informed
     *   over the write progress of the current drawing
     */
    public ExtendedDxfWriter(@NotNull DxfWriter writer, @Nullable ProgressShower progressShower) {
        this(writer, true, progressShower);
    }

    /**
     * Full constructor.
     * @param wrapped the wrapped real writer
     * @param updateStartLines <code>true</code> to update the {@link AcFileObject#setStartLine(int) object's start lines}
     * @param progressShower an optional {@link ProgressShower} being regularly informed
     *   over the write progress of the current drawing
     */
    public ExtendedDxfWriter(@NotNull DxfWriter wrapped, boolean updateStartLines, @Nullable ProgressShower progressShower) {
        this.wrapped = wrapped;
        this.updateStartLines = updateStartLines;
        this.progressShower = progressShower;
    }

    // we just count the objects
    @Override
    public void preparing(@NotNull AcFileObject object) {
        // Each prepared object adds one to the progress total; the object itself is not used.
        maxWritePoints++;
    }

    // if conditions are fulfilled, the currently written object will register his start line number...
    public void startWrite(@NotNull AcFileObject object) {
        // DXF text puts each group on two lines, code then value, so after n groups the formula
        // gives 2*(n+1); for example, 5 groups already written gives 12. groupCount is read before
        // any of this object's groups are written, so the number points into the object's first
        // group.
        if (updateStartLines) object.setStartLine(2 * (groupCount + 1));

        // just be nice and cheer ...
        currentWritePoints++;
        // When the third of ten prepared objects starts, this reports 3 of 10; without a
        // preparation pass maxWritePoints stays 0.
        if (progressShower != null) progressShower.showProgress(currentWritePoints, maxWritePoints);
    }

    //
    // the other methods in this class simply delegate their actions to the wrapped writer
    //

    @Override
    public @NotNull AcVersion getVersion() {
        return this.wrapped.getVersion();
    }

    public void write(@NotNull DxfGroup group) throws AcException {
        group.write(this.wrapped);
        groupCount++;
    }

    @Override
    public void writeInt16(int groupCode, int value) throws AcException {
        this.wrapped.writeInt16(groupCode, value);
        // The count rises only after the delegate returns, so a write that throws leaves
        // groupCount unchanged.
        groupCount++;
    }

    /**
     * Like the other default-aware overloads, this writes nothing when the value equals the
     * default, so a value left at its default adds no group.
     */
    public void writeInt16(int groupCode, int value, int defaultValue) throws AcException {
        if (value != defaultValue) writeInt16(groupCode, value);
    }

    public void writeInt32(int groupCode, int value, int defaultValue) throws AcException {
        if (value != defaultValue) writeInt32(groupCode, value);
    }

    @Override
    public void writeInt32(int groupCode, int value) throws AcException {
        this.wrapped.writeInt32(groupCode, value);
        groupCount++;
    }

    @Override
    public void writeInt64(int groupCode, long value) throws AcException {
        this.wrapped.writeInt64(groupCode, value);
        groupCount++;
    }

    @Override
    public void writeUInt16(int groupCode, int value) throws AcException {
        this.wrapped.writeUInt16(groupCode, value);
        groupCount++;
    }

    public void writeUInt16(int groupCode, int value, int defaultValue) throws AcException {
        if (value != defaultValue) writeUInt16(groupCode, value);
    }

    @Override
    public void writeUInt32(int groupCode, int value) throws AcException {
        this.wrapped.writeUInt32(groupCode, value);
        groupCount++;
    }

    public void writeUInt32(int groupCode, int value, int defaultValue) throws AcException {
        if (value != defaultValue) writeUInt32(groupCode, value);
    }

    @Override
    public void writeUInt64(int groupCode, long value) throws AcException {
        this.wrapped.writeUInt64(groupCode, value);
        groupCount++;
    }

    public void writeUInt64(int groupCode, long value, long defaultValue) throws AcException {
        if (value != defaultValue) writeUInt64(groupCode, value);
    }

    @Override
    public void writeFloat(int groupCode, double value) throws AcException {
        this.wrapped.writeFloat(groupCode, value);
        groupCount++;
    }

    public void write(int groupCode, @NotNull Angle angle) throws AcException {
        // Angles go to the float writer in degrees and count as one group.
        writeFloat(groupCode, angle.degrees());
    }

    @Override
    public void write(int groupCode, @Nullable String value) throws AcException {
        // A null string is written as an empty value, so the group is still emitted and counted.
        if (value == null) value = "";
        this.wrapped.write(groupCode, value);
        groupCount++;
    }

    @Override
    public void write(int groupCode, @NotNull byte[] value) throws AcException {
        this.wrapped.write(groupCode, value);
        groupCount++;
    }

    public void write(int groupCode, @Nullable byte[] value, @Nullable byte[] defaultValue) throws AcException {
        // Writes unless both arrays are the same reference or have equal contents; a null value
        // with a non-null default is written as an empty array, while two nulls write nothing.
        if (value != defaultValue && (value == null || !Arrays.equals(value, defaultValue))) {
            write(groupCode, (value == null) ? Empty.BYTE_ARRAY : value);
        }
    }

    private static boolean nullEquals(@Nullable Object o1, @Nullable Object o2) {
        // Null-aware equality: two nulls are equal, and a null never equals a non-null.
        return (o1 == null) ? o2 == null : o1.equals(o2);
    }

    private static boolean nullEquals(@Nullable Coordinates2D o1, @Nullable Coordinates2D o2) {
        // Point pairs are compared through TrafoUtil.equals rather than the points' own equals.
        return TrafoUtil.equals(o1, o2);
    }

    private static boolean nullEquals(@Nullable Coordinates3D o1, @Nullable Coordinates3D o2) {
        return TrafoUtil.equals(o1, o2);
    }

    private static boolean nullEquals(@Nullable String s1, @Nullable String s2) {
        // String defaults are compared ignoring case, so "ABC" against a default of "abc" writes
        // nothing.
        return (s1 == null) ? s2 == null : s1.equalsIgnoreCase(s2);
    }

    public void write(int groupCode, @NotNull Coordinates2D point) throws AcException {
        // Calls the wrapped writer directly and adds 2 to groupCount afterwards; X goes to
        // groupCode and Y to groupCode + 10, for example 10 and 20.
        this.wrapped.writeFloat(groupCode, point.getX());
        this.wrapped.writeFloat(groupCode + 10, point.getY());
        groupCount += 2;
    }

    public void write(int groupCode, Coordinates2D point, @Nullable Coordinates2D defaultValue) throws AcException {
        if (!nullEquals(point, defaultValue)) write(groupCode, point);
    }

    public void write(int groupCode, @NotNull Coordinates3D point) throws AcException {
        // Z goes to groupCode + 20, so a base code of 10 writes groups 10, 20 and 30, counted as
        // 3.
        this.wrapped.writeFloat(groupCode, point.getX());
        this.wrapped.writeFloat(groupCode + 10, point.getY());
        this.wrapped.writeFloat(groupCode + 20, point.getZ());
        groupCount += 3;
    }

    public void write(int groupCode, Coordinates3D point, @Nullable Coordinates3D defaultValue) throws AcException {
        if (!nullEquals(point, defaultValue)) write(groupCode, point);
    }
    @Override
    public void write(int groupCode, boolean value) throws AcException {
        this.wrapped.write(groupCode, value);
        groupCount++;
    }

    public void write(int groupCode, boolean value, boolean defaultValue) throws AcException {
        if (value != defaultValue) write(groupCode, value);
    }

    public void writeFloat(int groupCode, double value, double defaultValue) throws AcException {
        // Exact comparison with !=, so a value that differs from the default only by rounding is
        // still written, and NaN is always written since NaN != NaN.
        if (value != defaultValue) writeFloat(groupCode, value);
    }

    public void write(int groupCode, @NotNull Angle angle, double defaultValue) throws AcException {
        // The angle is converted to degrees and then compared with the default, so the default
        // must be given in degrees.
        writeFloat(groupCode, angle.degrees(), defaultValue);
    }

    /**
     * 0x100 (BYLAYER), 0x000 (BYBLOCK) and any other value are written as a 16-bit integer.
     */
    public void writeColor(int groupCode, short aciRGB) throws AcException {
        switch (aciRGB) {
            case 0x100: this.wrapped.writeInt16(groupCode, aciRGB); break;
            case 0x000: this.wrapped.writeInt16(groupCode, aciRGB); break;
            default: this.wrapped.writeInt16(groupCode, aciRGB); break;
        }
        groupCount++;
    }

    public void writeColor(int groupCode, short aciRGB, short defaultACIRgb) throws AcException {
        if (aciRGB != defaultACIRgb) writeColor(groupCode, aciRGB);
    }

    public void writeInt64(int groupCode, long value, long defaultValue) throws AcException {
        if (value != defaultValue) writeInt64(groupCode, value);
    }

    public void write(int groupCode, String value, @Nullable String defaultValue) throws AcException {
        // Uses the case-insensitive String overload of nullEquals; a null value with a non-null
        // default goes to write(int, String) and comes out as an empty string.
        if (!nullEquals(value, defaultValue)) write(groupCode, value);
    }

    public void writeKeyword(int groupCode, @NotNull String value) throws AcException {
        // only using capital letters for keywords before ACAD2000 files
        if (!getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2000)) value = value.toUpperCase();
        // Goes through the counting write(int, String), so the keyword counts as one group.
        write(groupCode, value);
    }

    public void write(int groupCode, @Nullable AcHandle handle) throws AcException {
        // A null handle is written as the string "0" and still counted.
        this.wrapped.write(groupCode, (handle != null) ? handle.toString() : "0");
        groupCount++;

    }

    public void write(int groupCode, @Nullable AcHandle handle, @Nullable AcHandle defaultValue) throws AcException {
        // Handles are compared by nullEquals(Object, Object), that is, by their equals method.
        if (!nullEquals(handle, defaultValue)) write(groupCode, handle);
    }

    public void writeHandle(int groupCode, @Nullable AcHandledObject<?> object) throws AcException {
        writeHandle(groupCode, object, true);
    }

    public void writeHandle(int groupCode, @Nullable AcHandledObject<?> object, boolean required) throws AcException {
        // Writes unless the object is both null and optional: a required null object yields "0",
        // and an optional null object yields no group at all.
        if (!(!required && object == null)) {
            this.wrapped.write(groupCode, (object != null) ? object.getHandle().toString() : "0");
            groupCount++;
        }
    }

    public void writeInt16(int groupCode, @Nullable Short value) throws AcException {
        // Boxed overloads write nothing for null, unlike the String and handle writes, which emit
        // placeholders.
        if (value != null) writeInt16(groupCode, value.intValue());
    }

    public void writeInt32(int groupCode, @Nullable Integer value) throws AcException {
        if (value != null) writeInt32(groupCode, value.intValue());
    }

    public void writeFloat(int groupCode, @Nullable Double value) throws AcException {
        if (value != null) writeFloat(groupCode, value.doubleValue());
    }

    public void write(int groupCode, @Nullable Boolean value) throws AcException {
        if (value != null) write(groupCode, value.booleanValue());
    }

    public void write(int groupCode, @NotNull EnumBitMask<?> value, @NotNull EnumBitMask<?> defaultValue) throws AcException {
        // Relies on EnumBitMask.equals; both arguments must be non-null.
        if (!value.equals(defaultValue)) write(groupCode, value);
    }

    public void write(int groupCode, @NotNull EnumBitMask<?> value) throws AcException {
        // Group types 3 and 9 send the low 32 bits to the 16-bit writer, 6 sends them as unsigned
        // 32-bit and 7 sends the low 64 bits; any other type throws AcInternalException and
        // nothing is written.
        switch (DxfGroup.type((short) groupCode).getGroupType()) {
            case 3:
            case 9:
                writeInt16(groupCode, value.getBitMask().low32());
                break;
            case 6:
                writeUInt32(groupCode, value.getBitMask().low32());
                break;
            case 7:
                writeUInt64(groupCode, value.getBitMask().low64());
                break;
            default:
                throw new AcInternalException(String.format("Writing enum bitmask with non-integer group: %d!", groupCode));
        }
    }

    @Override
    public void startingPreparation(@NotNull Drawing drawing) {
        // Resets both progress counters so that a new drawing's preparation counts from zero.
        maxWritePoints = currentWritePoints = 0;
    }

    @Override
    public void startingWrite(@NotNull Drawing drawing) {
        // Start lines are counted per drawing, so the group counter restarts here and not at
        // preparation.
        groupCount = 0;
    }

    @Override
    public void finishedWrite(@NotNull Drawing drawing) {
        if (progressShower != null) {
            // Reports completion as maxWritePoints of maxWritePoints, however many objects
            // actually started.
            progressShower.showProgress(maxWritePoints, maxWritePoints);
        }
    }
    //////// public methods ////////////////////////////////////////////////////////////////////////////////////////////

    public int getGroupCount() {
        // Groups counted since the last startingWrite.
        return groupCount;
    }
}
