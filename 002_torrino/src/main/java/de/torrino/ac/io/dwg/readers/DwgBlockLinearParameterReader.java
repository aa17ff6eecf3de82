/*
 * Reads block linear parameters: after the two-point parameter fields come a name and a
 * description as variable text, a double offset and a block of value restrictions read by the
 * shared readParameterRestrictions helper.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockLinearParameter;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Reader for {@link AcBlockLinearParameter}s.
 */
class DwgBlockLinearParameterReader extends DwgBlock2PtParameterReader<AcBlockLinearParameter>
{
    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo ori, @NotNull AcBlockLinearParameter o) throws IOException
    {
        // The two-point fields must be consumed first so that the name starts at the right stream
        // position.
        super.readObjectData(reader, ori, o);

        // The name is read before the description; both are variable text.
        final String name = reader.readVariableText();
        o.setParameterName(name);

        final String description = reader.readVariableText();
        o.setParameterDescription(description);

        // The offset is a single BitDouble between the description and the restrictions.
        final double offset = reader.readBitDouble();
        o.setParameterOffset(offset);

        // The restrictions are the last data in this layout and are read by a helper from the
        // reader hierarchy.
        o.setValueRestrictions(readParameterRestrictions(reader));
    }

    @NotNull
    @Override
    protected AcBlockLinearParameter create(@NotNull DwgReader reader)
    {
        return new AcBlockLinearParameter(reader.getDrawing());
    }

    @NotNull
    @Override
    public String getAcClass()
    {
        return "AcDbBlockLinearParameter";
    }

    @NotNull
    @Override
    public String getDxfObjectType()
    {
        return "BLOCKLINEARPARAMETER";
    }

    @NotNull
    @Override
    public Class<AcBlockLinearParameter> getDecaffClass()
    {
        return AcBlockLinearParameter.class;
    }
}
