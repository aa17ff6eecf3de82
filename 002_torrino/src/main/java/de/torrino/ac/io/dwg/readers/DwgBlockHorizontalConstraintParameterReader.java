/*
 * Reads horizontal constraint parameters; the whole field layout comes from the linear constraint
 * parameter reader, and this class only supplies the object type and its names.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockHorizontalConstraintParameter;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

/**
 * Reader for {@link AcBlockHorizontalConstraintParameter}s.
 */
public class DwgBlockHorizontalConstraintParameterReader extends DwgBlockLinearConstraintParameterReader<AcBlockHorizontalConstraintParameter>
{
    @NotNull
    @Override
    protected AcBlockHorizontalConstraintParameter create(@NotNull DwgReader reader)
    {
        // No readObjectData override exists here, so the inherited linear constraint layout fills
        // this object.
        return new AcBlockHorizontalConstraintParameter(reader.getDrawing());
    }

    @NotNull
    @Override
    public String getAcClass()
    {
        // The class name, DXF type and model class returned by these methods must all describe the
        // horizontal variant.
        return "AcDbBlockHorizontalConstraintParameter";
    }

    @NotNull
    @Override
    public String getDxfObjectType()
    {
        return "BLOCKHORIZONTALCONSTRAINTPARAMETER";
    }

    @NotNull
    @Override
    public Class<AcBlockHorizontalConstraintParameter> getDecaffClass()
    {
        return AcBlockHorizontalConstraintParameter.class;
    }
}
