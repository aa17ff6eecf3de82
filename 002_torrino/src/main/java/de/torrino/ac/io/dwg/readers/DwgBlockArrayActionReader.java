/*
 * Reads block array actions. After the common action fields it overwrites each entry of the node
 * connection list already on the object with a connection read from the stream, then reads the row
 * and the column distance.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockArrayAction;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;
import java.util.ListIterator;

/**
 * Reader for array actions.
 */
class DwgBlockArrayActionReader extends DwgBlockActionReader<AcBlockArrayAction>
{
    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo ori, @NotNull AcBlockArrayAction o) throws IOException
    {
        // The shared action data, including influenced element handles and node IDs, precedes the
        // connections in the stream.
        super.readObjectData(reader, ori, o);

        // read node connections
        for (ListIterator iterator = o.getNodeConnections().listIterator(); iterator.hasNext(); /* */ )
        {
            // ListIterator.set needs a preceding next call, so the old element is skipped before
            // it is replaced; the number of connections read is the size of the list the new
            // object starts with, not a count from the stream.
            iterator.next();
            iterator.set(readConnection(reader));
        }

        // Row distance is read before column distance; swapping these two reads would exchange the
        // values.
        final double rowDistance= reader.readBitDouble();
        o.setRowDistance(rowDistance);

        final double columnDistance = reader.readBitDouble();
        o.setColumnDistance(columnDistance);
    }

    @NotNull
    @Override
    protected AcBlockArrayAction create(@NotNull DwgReader reader)
    {
        return new AcBlockArrayAction(reader.getDrawing());
    }

    @NotNull
    @Override
    public String getAcClass()
    {
        return "AcDbBlockArrayAction";
    }

    @NotNull
    @Override
    public String getDxfObjectType()
    {
        return "BLOCKARRAYACTION";
    }

    @NotNull
    @Override
    public Class<AcBlockArrayAction> getDecaffClass()
    {
        return AcBlockArrayAction.class;
    }
}
