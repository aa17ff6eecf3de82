/*
 * Reads block linear grips: after the common grip fields it reads one 3D vector and stores it as
 * the grip offset.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockLinearGrip;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Reader for {@link AcBlockLinearGrip}s.
 */
public class DwgBlockLinearGripReader extends DwgBlockGripReader<AcBlockLinearGrip>
{
    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo ori, @NotNull AcBlockLinearGrip o) throws IOException
    {
        // All grip fields come before the offset vector in the stream.
        super.readObjectData(reader, ori, o);
        // read the offset of the grip
        o.setGripOffset(reader.readBitVector3D());
    }

    @NotNull
    @Override
    protected AcBlockLinearGrip create(@NotNull DwgReader reader)
    {
        // Returns an empty grip bound to the reader's drawing, to be filled by readObjectData.
        return new AcBlockLinearGrip(reader.getDrawing());
    }

    @NotNull
    @Override
    public String getAcClass()
    {
        return "AcDbBlockLinearGrip";
    }

    @NotNull
    @Override
    public String getDxfObjectType()
    {
        return "BLOCKLINEARGRIP";
    }

    @NotNull
    @Override
    public Class<AcBlockLinearGrip> getDecaffClass()
    {
        return AcBlockLinearGrip.class;
    }
}
