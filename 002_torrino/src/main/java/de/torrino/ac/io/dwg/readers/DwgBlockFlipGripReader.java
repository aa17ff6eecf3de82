/*
 * Reads block flip grips: after the common grip fields it reads an integer naming the flip
 * expression node and a 3D vector used as the grip's orientation.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockFlipGrip;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Reader for {@link de.torrino.ac.db.AcBlockFlipGrip}s.
 */
class DwgBlockFlipGripReader extends DwgBlockGripReader<AcBlockFlipGrip>
{
    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo ori, @NotNull AcBlockFlipGrip o) throws IOException
    {
        // Grip fields such as node IDs, position and cycling settings precede the flip-specific
        // data.
        super.readObjectData(reader, ori, o);
        // The node reference is read as a BitLong before the orientation vector.
        final int flipExpressionNode = reader.readBitLong();
        o.setFlipExpressionNode(flipExpressionNode);
        // The orientation is read as a vector, not as a point.
        o.setOrientation(reader.readBitVector3D());
    }

    @NotNull
    @Override
    protected AcBlockFlipGrip create(@NotNull DwgReader reader)
    {
        return new AcBlockFlipGrip(reader.getDrawing());
    }

    @NotNull
    @Override
    public String getAcClass()
    {
        return "AcDbBlockFlipGrip";
    }

    @NotNull
    @Override
    public String getDxfObjectType()
    {
        return "BLOCKFLIPGRIP";
    }

    @NotNull
    @Override
    public Class<AcBlockFlipGrip> getDecaffClass()
    {
        return AcBlockFlipGrip.class;
    }
}
