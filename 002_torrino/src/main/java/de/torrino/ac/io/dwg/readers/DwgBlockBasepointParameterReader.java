/*
 * Reads block basepoint parameters, which are one-point parameters followed by two 3D points
 * stored as the first and second base point.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockBasepointParameter;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Reader for {@link AcBlockBasepointParameter}s.
 */
class DwgBlockBasepointParameterReader extends DwgBlock1PtParameterReader<AcBlockBasepointParameter>
{
    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo ori, @NotNull AcBlockBasepointParameter o) throws IOException
    {
        // The one-point parameter fields come first, so the base reader has to consume them before
        // the two points are read.
        super.readObjectData(reader, ori, o);
        // The two points follow each other directly; their order decides which one becomes the
        // first and which the second base point.
        o.setBasePoint1(reader.readBitPoint3D());
        o.setBasePoint2(reader.readBitPoint3D());
    }

    @NotNull
    @Override
    protected AcBlockBasepointParameter create(@NotNull DwgReader reader)
    {
        // Returns an empty parameter tied to the reader's drawing; the fields are set later by
        // readObjectData.
        return new AcBlockBasepointParameter(reader.getDrawing());
    }

    @NotNull
    @Override
    public String getAcClass()
    {
        return "AcDbBlockBasepointParameter";
    }

    @NotNull
    @Override
    public String getDxfObjectType()
    {
        return "BLOCKBASEPOINTPARAMETER";
    }

    @NotNull
    @Override
    public Class<AcBlockBasepointParameter> getDecaffClass()
    {
        return AcBlockBasepointParameter.class;
    }
}
