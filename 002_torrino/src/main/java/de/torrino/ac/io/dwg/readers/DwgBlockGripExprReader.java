/*
 * Reads block grip expressions: after the evaluation expression fields it reads one connection and
 * stores it as the action connection.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockGripExpr;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Reader for {@link AcBlockGripExpr}s.
 */
class DwgBlockGripExprReader extends DwgEvalExprReader<AcBlockGripExpr>
{
    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo ori, @NotNull AcBlockGripExpr o) throws IOException
    {
        // The expression fields come first in the stream.
        super.readObjectData(reader, ori, o);

        o.setActionConnection(readConnection(reader));
    }

    @NotNull
    @Override
    protected AcBlockGripExpr create(@NotNull DwgReader reader)
    {
        // The empty expression object is bound to the reader's drawing.
        return new AcBlockGripExpr(reader.getDrawing());
    }

    @NotNull
    @Override
    public String getAcClass()
    {
        return "AcDbBlockGripExpr";
    }

    @NotNull
    @Override
    public String getDxfObjectType()
    {
        // This DXF object type name differs from the AutoCAD class name returned above.
        return "BLOCKGRIPLOCATIONCOMPONENT";
    }

    @NotNull
    @Override
    public Class<AcBlockGripExpr> getDecaffClass()
    {
        return AcBlockGripExpr.class;
    }
}
