/*
 * Reads block alignment parameters, which extend the two-point parameter layout with a single
 * boolean that is stored as the parameter's perpendicular flag.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockAlignmentParameter;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Reader for {@link AcBlockAlignmentParameter}s.
 */
class DwgBlockAlignmentParameterReader extends DwgBlock2PtParameterReader<AcBlockAlignmentParameter>
{
    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo ori, @NotNull AcBlockAlignmentParameter o) throws IOException
    {
        // All two-point parameter fields are read by the base reader before this subclass reads
        // its flag, because the stream stores them first.
        super.readObjectData(reader, ori, o);

        // One bit follows the base fields; true makes the parameter perpendicular, false leaves it
        // not perpendicular.
        final boolean perpendicularityFlag = reader.readBool();
        o.setPerpendicular(perpendicularityFlag);
    }

    @NotNull
    @Override
    protected AcBlockAlignmentParameter create(@NotNull DwgReader reader)
    {
        // The object is created empty and bound to the reader's drawing, then filled by
        // readObjectData.
        return new AcBlockAlignmentParameter(reader.getDrawing());
    }

    @NotNull
    @Override
    public String getAcClass()
    {
        // The class name, the DXF type and the model class below all refer to the alignment
        // parameter.
        return "AcDbBlockAlignmentParameter";
    }

    @NotNull
    @Override
    public String getDxfObjectType()
    {
        return "BLOCKALIGNMENTPARAMETER";
    }

    @NotNull
    @Override
    public Class<AcBlockAlignmentParameter> getDecaffClass()
    {
        return AcBlockAlignmentParameter.class;
    }
}
