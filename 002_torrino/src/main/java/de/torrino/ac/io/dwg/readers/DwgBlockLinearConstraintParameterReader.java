/*
 * Base for linear constraint parameter readers. After the constraint parameter fields it reads the
 * constraint name and description, a double value, an integer type, a vector and a counted list of
 * offsets, which it stores as an indexable of doubles.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockLinearConstraintParameter;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.generics.ExpandableDoubleIndexable;
import de.torrino.generics.Primitives;

import java.io.IOException;

/**
 * Base class for linear constraint parameters.
 *
 * @param <T> the parameter type
 */
abstract class DwgBlockLinearConstraintParameterReader<T extends AcBlockLinearConstraintParameter<T>> extends DwgBlockConstraintParameterReader<T>
{
    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo ori, @NotNull T o) throws IOException
    {
        // The dependency handle and the two-point fields are read by the superclasses before any
        // linear constraint data.
        super.readObjectData(reader, ori, o);

        // The name and the description are two separate variable text strings read in this order.
        final String constraintName = reader.readVariableText();
        o.setLinearConstraintName(constraintName);

        final String constraintDescription = reader.readVariableText();
        o.setLinearConstraintDescription(constraintDescription);

        final double constraintValue = reader.readBitDouble();
        o.setLinearConstraintValue(constraintValue);

        // The type is stored as a raw integer; no check is made on its range.
        final int constraintType = reader.readBitLong();
        o.setLinearConstraintType(constraintType);

        o.setLinearConstraintVector(reader.readBitVector3D());

        // The BitShort count goes through Primitives.unsigned and is used as the array length, and
        // that many BitDouble offsets are read; a count of zero gives an empty array and no
        // further reads.
        final int offsetCount = Primitives.unsigned(reader.readBitShort());
        final double[] offsets = new double[offsetCount];
        for (int i=0; i<offsets.length; i++)
        {
            final double offset = reader.readBitDouble();
            offsets[i] = offset;
        }
        // The filled array is handed to ExpandableDoubleIndexable.from only after every offset has
        // been read.
        o.setLinearConstraintOffsets(ExpandableDoubleIndexable.from(offsets));
    }

    @NotNull
    @Override
    public String getAcClass()
    {
        return "AcDbBlockLinearConstraintParameter";
    }
}
