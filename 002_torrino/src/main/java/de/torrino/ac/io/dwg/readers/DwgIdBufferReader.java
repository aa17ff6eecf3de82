/*
 * Reads an IDBUFFER: one skipped byte, a count, then that many handles, each registered for
 * resolution with the buffer's handle as owner and added to the buffer through buffer::add.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcIdBuffer;
import de.torrino.ac.io.HandleResolver;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * 0 -- IDBUFFER entry
 *
 * <pre>
 * Object data contents :
 *
 * RC    Unknown (skipped)
 * BS    Number of ids (items)
 * H     Ids[index]
 * </pre>
 */
class DwgIdBufferReader extends DwgObjectReader<AcIdBuffer>
{
    @Override
    @NotNull
    protected AcIdBuffer create(@NotNull DwgReader dwgReader)
    {
        return new AcIdBuffer(dwgReader.getDrawing());
    }

    @Override
    protected void readObjectData(@NotNull DwgReader dwgReader, @NotNull ObjectReadInfo readInfo, @NotNull AcIdBuffer buffer) throws IOException
    {
        final long bufferHandle = buffer.getHandle().getValue();
        // The raw char is read only to move past it; its value is dropped.
        dwgReader.readRawChar();
        // The count is a signed short with no unsigned conversion, so a stored negative value
        // leads to no handles being read.
        final short numEntries = dwgReader.readBitShort();
        // One resolver instance is shared by every handle in the loop.
        final HandleResolver resolver = buffer::add;
        for (int i = 0; i < numEntries; ++i)
        {
            dwgReader.readHandleAndAddResolver(bufferHandle, resolver);
        }
    }

    @Override
    @NotNull
    public String getDxfObjectType()
    {
        return "IDBUFFER";
    }

    @Override
    @Nullable
    public Integer getDwgObjectType()
    {
        return null;
    }

    @Override
    @NotNull
    public String getAcClass()
    {
        return "AcDbIdBuffer";
    }

    @Override
    @NotNull
    public Class<AcIdBuffer> getDecaffClass()
    {
        return AcIdBuffer.class;
    }
}
