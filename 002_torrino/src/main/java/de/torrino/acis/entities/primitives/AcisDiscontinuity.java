/*
 * Holds discontinuity values for the x, y and z components as three double arrays. Each array is
 * stored as a count followed by that many doubles, read and written in the order x, y, z, so the
 * two methods stay symmetric. The getters return views over the arrays, and equality and hashing
 * compare the array contents.
 */
package de.torrino.acis.entities.primitives;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisObject;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;
import de.torrino.generics.DoubleIndexable;
import de.torrino.generics.Empty;

import java.util.Arrays;

/**
 * <p>ACIS discontinuity information for the x, y and z components.</p>
 */
public class AcisDiscontinuity implements AcisObject {
    /**
     * Caps the first allocation so that a huge count in the input does not allocate a huge array
     * before any values are read; the array then grows by doubling as values arrive.
     */
    private static final int INITIAL_READ_CAPACITY = 1024;

    private double[] xInfo;
    private double[] yInfo;
    private double[] zInfo;

    private AcisDiscontinuity() {
    }

    /** Reading constructor */
    public AcisDiscontinuity(@NotNull AcisReader reader) throws AcisException {
        readDataFrom(reader);
    }

    /** Gets information how the {@code x}-component is discontinuous. */
    public @NotNull DoubleIndexable getXInfo() {
        return DoubleIndexable.viewArray(xInfo);
    }

    /** Gets information how the {@code y}-component is discontinuous. */
    public @NotNull DoubleIndexable getYInfo() {
        return DoubleIndexable.viewArray(yInfo);
    }

    /** Gets information how the {@code z}-component is discontinuous. */
    public @NotNull DoubleIndexable getZInfo() {
        return DoubleIndexable.viewArray(zInfo);
    }

    @Override
    public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
        // The order x, y, z must match writeDataTo, or a written object would not read back the
        // same.
        xInfo = readInfo(reader);
        yInfo = readInfo(reader);
        zInfo = readInfo(reader);
    }

    private static double[] readInfo(@NotNull AcisReader reader) throws AcisException {
        int num = reader.readInt();
        // A zero or negative count reads no doubles and yields the shared empty array.
        if (num <= 0) {
            return Empty.DOUBLE_ARRAY;
        }

        double[] values = new double[Math.min(num, INITIAL_READ_CAPACITY)];
        for (int i = 0; i < num; i += 1) {
            if (i == values.length) {
                // Doubling is done in long so it cannot overflow, then clamped to num; for example
                // num = 3000 grows 1024 to 2048 at i = 1024, then to 3000 at i = 2048.
                values = Arrays.copyOf(values, (int) Math.min(num, 2L * values.length));
            }
            values[i] = reader.readDouble();
        }
        return values;
    }

    @Override
    public void writeDataTo(@NotNull AcisWriter writer) {
        writeInfo(writer, xInfo);
        writeInfo(writer, yInfo);
        writeInfo(writer, zInfo);
    }

    private void writeInfo(@NotNull AcisWriter writer, @NotNull double[] xInfo) {
        // The length goes first so readInfo can read the values back; an array read from a
        // negative count is written back as a count of 0.
        writer.writeInt(xInfo.length);
        for (double value : xInfo) {
            writer.writeDouble(value);
        }
    }

    public void dumpTo(@NotNull NamedPropertyList listIn, @NotNull String prefix) {
        // The prefix lets a caller list several discontinuity sets in one property list without
        // clashing names.
        listIn.add(prefix + "X Discontinuity Info", Arrays.toString(xInfo));
        listIn.add(prefix + "Y Discontinuity Info", Arrays.toString(yInfo));
        listIn.add(prefix + "Z Discontinuity Info", Arrays.toString(zInfo));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass, so an instance never equals an instance of a subclass.
        if (o == null || getClass() != o.getClass()) return false;
        AcisDiscontinuity that = (AcisDiscontinuity) o;
        return Arrays.equals(xInfo, that.xInfo) && Arrays.equals(yInfo, that.yInfo) && Arrays.equals(zInfo, that.zInfo);
    }

    @Override
    public int hashCode() {
        int result = Arrays.hashCode(xInfo);
        result = 31 * result + Arrays.hashCode(yInfo);
        result = 31 * result + Arrays.hashCode(zInfo);
        return result;
    }
}
