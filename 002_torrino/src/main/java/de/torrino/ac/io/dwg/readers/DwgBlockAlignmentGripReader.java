/*
 * Reads block alignment grips: the shared grip fields come from the grip base reader, followed by
 * one 3D point stored as the alignment position.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockAlignmentGrip;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Reader for {@link AcBlockAlignmentGrip}s.
 */
class DwgBlockAlignmentGripReader extends DwgBlockGripReader<AcBlockAlignmentGrip>
{
    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo ori, @NotNull AcBlockAlignmentGrip o) throws IOException
    {
        // The grip, element and expression fields precede the alignment point in the stream, so
        // the base reader must consume them first.
        super.readObjectData(reader, ori, o);
        // read the alignment point for the grip
        o.setAlignmentPosition(reader.readBitPoint3D());
    }

    @NotNull
    @Override
    protected AcBlockAlignmentGrip create(@NotNull DwgReader reader)
    {
        // A new, empty grip is created in the drawing the reader is loading; readObjectData then
        // fills it in.
        return new AcBlockAlignmentGrip(reader.getDrawing());
    }

    @NotNull
    @Override
    public String getAcClass()
    {
        // These three methods name the same type in three places, as an AutoCAD class name, a DXF
        // object type and the model class, and have to agree with each other.
        return "AcDbBlockAlignmentGrip";
    }

    @NotNull
    @Override
    public String getDxfObjectType()
    {
        return "BLOCKALIGNMENTGRIP";
    }

    @NotNull
    @Override
    public Class<AcBlockAlignmentGrip> getDecaffClass()
    {
        return AcBlockAlignmentGrip.class;
    }
}
