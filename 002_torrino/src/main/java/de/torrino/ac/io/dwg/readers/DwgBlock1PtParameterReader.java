/*
 * Reads a block parameter with one point. After the base parameter data come the point, then a
 * count and that many connections for each of the parameter's connection sets, and finally the
 * grip node ID.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlock1PtParameter;
import de.torrino.ac.db.AcEvalExpr;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Primitives;

import java.io.IOException;

/**
 * The abstract base class for readers of parameters with one point.
 */

abstract class DwgBlock1PtParameterReader<T extends AcBlock1PtParameter<T>> extends DwgBlockParameterReader<T> {

    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull T parameter) throws IOException {
        super.readObjectData(reader, info, parameter);
        parameter.setPoint(reader.readBitPoint3D());
        // The number of sets is fixed by the parameter itself, while each set stores its own count
        // as a short passed through Primitives.unsigned, so a stored 0xFFFF gives 65535 rather
        // than -1.
        for (AcEvalExpr.ParameterNodeConnectionSet connectionSet : parameter.getConnectionSets()) {
            final int count = Primitives.unsigned(reader.readBitShort());
            // Capacity is reserved once from the count before the connections are added.
            connectionSet.ensureCapacity(count);
            for (int i = 0; i < count; i++) {
                connectionSet.add(readConnection(reader));
            }
        }
        // The grip node ID is read only after every connection set has been consumed.
        parameter.setGripNodeID(reader.readBitLong());
    }

    //
    // Implementation of the abstract methods in DwgObjectReader
    //

    @NotNull
    @Override
    public String getAcClass() {
        return "AcDbBlock1PtParameter";
    }
}
