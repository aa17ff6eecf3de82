/*
 * Reads block flip actions: after the common action fields it replaces every entry in the action's
 * existing node connection list with a connection read from the stream, and reads nothing else.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockFlipAction;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;
import java.util.ListIterator;

/**
 * Reader for {@link AcBlockFlipAction}s.
 */
class DwgBlockFlipActionReader extends DwgBlockActionReader<AcBlockFlipAction>
{
    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo ori, @NotNull AcBlockFlipAction o) throws IOException
    {
        // Influenced element handles and node IDs from the action base come before the
        // connections.
        super.readObjectData(reader, ori, o);

        for (ListIterator iterator = o.getNodeConnections().listIterator(); iterator.hasNext(); /* */ )
        {
            // The loop runs once per element already in the list, and next must be called before
            // set, which would otherwise throw IllegalStateException.
            iterator.next();
            iterator.set(readConnection(reader));
        }
    }

    @NotNull
    @Override
    protected AcBlockFlipAction create(@NotNull DwgReader reader)
    {
        return new AcBlockFlipAction(reader.getDrawing());
    }

    @NotNull
    @Override
    public String getAcClass()
    {
        return "AcDbBlockFlipAction";
    }

    @NotNull
    @Override
    public String getDxfObjectType()
    {
        return "BLOCKFLIPACTION";
    }

    @NotNull
    @Override
    public Class<AcBlockFlipAction> getDecaffClass()
    {
        return AcBlockFlipAction.class;
    }
}
