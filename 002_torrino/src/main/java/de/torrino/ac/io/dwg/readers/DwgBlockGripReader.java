/*
 * Base for grip readers. After the block element fields it reads two node IDs, the grip position,
 * a cycling flag and a cycling weight, and concrete grip readers append their own data.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockGrip;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Base class for the different grip readers.
 */
abstract class DwgBlockGripReader<T extends AcBlockGrip<T>> extends DwgBlockElementReader<T>
{
    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo ori, @NotNull T o) throws IOException
    {
        super.readObjectData(reader, ori, o);

        // The two node IDs are both BitLong values, read in order one then two.
        int bl1 = reader.readBitLong();
        o.setGripNodeId1(bl1);
        int bl2 = reader.readBitLong();
        o.setGripNodeId2(bl2);
        o.setGripPosition(reader.readBitPoint3D());

        // The cycling flag is a single bit, followed by a BitLong weight.
        final boolean bool = reader.readBool();
        o.setCycling(bool);
        final int cyclingWeight = reader.readBitLong();
        o.setCyclingWeight(cyclingWeight);
    }

    @NotNull
    @Override
    public String getAcClass()
    {
        return "AcDbBlockGrip";
    }
}
