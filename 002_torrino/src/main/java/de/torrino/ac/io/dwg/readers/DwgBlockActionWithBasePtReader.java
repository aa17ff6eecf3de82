/*
 * Reads a block action that has a base point: after the parent's fields it reads the base point,
 * two connections, an independence flag and an offset, in that stream order.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockActionWithBasePt;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Reader for actions with a base point.
 *
 * @param <T> the action type
 */
abstract class DwgBlockActionWithBasePtReader<T extends AcBlockActionWithBasePt<T>> extends DwgBlockActionReader<T>
{
    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo ori, @NotNull T o) throws IOException
    {
        // Parent data precedes these fields in the stream, so this call must come first.
        super.readObjectData(reader, ori, o);
        o.setBasePoint(reader.readBitPoint3D());
        o.setConnection1(readConnection(reader));
        o.setConnection2(readConnection(reader));

        final boolean independentFlag = reader.readBool();
        o.setIndependent(independentFlag);

        o.setOffset(reader.readBitVector3D());
    }

    @NotNull
    @Override
    public String getAcClass()
    {
        return "AcDbBlockActionWithBasePt";
    }
}
