/*
 * Reads a block parameter with two points: base parameter data, both points, the connection sets
 * with their counts, four grip IDs and a point location. It also provides
 * readParameterRestrictions, a static helper that reads restriction flags, three minimum distances
 * and a list of values.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlock2PtParameter;
import de.torrino.ac.db.AcEvalExpr;
import de.torrino.ac.db.BlockParameterRestrictions;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Empty;
import de.torrino.generics.IntIndexable;
import de.torrino.generics.Primitives;
import de.torrino.util.EnumBitMask;

import java.io.IOException;
import java.util.Arrays;

/**
 * The abstract base class for readers of parameters with two points.
 */

abstract class DwgBlock2PtParameterReader<T extends AcBlock2PtParameter<T>> extends DwgBlockParameterReader<T> {

    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull T parameter) throws IOException {
        super.readObjectData(reader, info, parameter);
        parameter.setPoint1(reader.readBitPoint3D());
        parameter.setPoint2(reader.readBitPoint3D());
        // Each set's count is a short read as unsigned, as in the one-point reader, followed by
        // that many connections.
        for (AcEvalExpr.ParameterNodeConnectionSet connectionSet : parameter.getConnectionSets()) {
            final int count = Primitives.unsigned(reader.readBitShort());
            connectionSet.ensureCapacity(count);
            for (int i = 0; i < count; i++) {
                connectionSet.add(readConnection(reader));
            }
        }
        // Java evaluates the arguments left to right, so the four grip IDs keep their stream
        // order.
        parameter.setGripIds(IntIndexable.viewArray(reader.readBitLong(), reader.readBitLong(), reader.readBitLong(), reader.readBitLong()));
        // An unrecognised location code keeps the parameter's current value.
        parameter.setPointLocation(AcBlock2PtParameter.PointLocation.fromInternal(reader.readBitShort(), parameter.getPointLocation()));
    }

    //
    // Implementation of the abstract methods in DwgObjectReader
    //

    @NotNull
    @Override
    public String getAcClass() {
        return "AcDbBlock2PtParameter";
    }

    // read the parameter restrictions
    static BlockParameterRestrictions readParameterRestrictions(@NotNull DwgReader reader) throws IOException {
        // The layout is flags as a bit long, the minimum distances in X, Y and Z, then a count and
        // that many doubles.
        final int fb1 = reader.readBitLong();
        final EnumBitMask<BlockParameterRestrictions.ValueFlags> flags = BlockParameterRestrictions.ValueFlags.fromInternal(fb1);
        final double minimumDistanceX = reader.readBitDouble();
        final double minimumDistanceY = reader.readBitDouble();
        final double minimumDistanceZ = reader.readBitDouble();
        final int valueCount = reader.readBitLong();
        double[] values;
        // A zero or negative count reads no values and uses the shared empty array.
        if (valueCount > 0) {
            // grow with the data actually read instead of trusting the stored count up front
            values = new double[Math.min(valueCount, 256)];
            for (int i = 0; i < valueCount; i++) {
                // The array doubles but never exceeds the count, so it ends with exactly
                // valueCount entries: for a count of 1000 the lengths are 256, 512 and then 1000.
                // The long product keeps the doubling from overflowing int.
                if (i == values.length) {
                    values = Arrays.copyOf(values, (int) Math.min(valueCount, 2L * values.length));
                }
                values[i] = reader.readBitDouble();
            }
        }
        else {
            values = Empty.DOUBLE_ARRAY;
        }

        // The values array passed here holds exactly the number of values read.
        return new BlockParameterRestrictions(flags, minimumDistanceX, minimumDistanceY, minimumDistanceZ, values);
    }
}
