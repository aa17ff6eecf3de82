/*
 * Reads an id block reference: all insert data through the base reader, then one handle naming a
 * viewport. The viewport is set by a callback once the handle resolves, with the block reference's
 * own handle as owner.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcIdBlockReference;
import de.torrino.ac.db.AcViewport;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * 0 -- ACIDBLOCKREFERENCE entry
 *
 * <pre>
 * Object data contents:
 *
 * // Base class insert data.
 *
 * // This info is from AcDbIdBlockReference.
 * H     AcDbViewport
 * </pre>
 */
class DwgIdBlockReferenceReader extends DwgInsertBaseReader<AcIdBlockReference>
{
    @NotNull
    @Override
    public AcIdBlockReference create(@NotNull DwgReader dwgReader)
    {
        return new AcIdBlockReference(dwgReader.getDrawing());
    }

    @Override
    public void readEntityData(@NotNull DwgReader dwgReader, @NotNull ObjectReadInfo objectReadInfo, @NotNull AcIdBlockReference idBlockReference) throws IOException
    {
        // The base insert fields come first in the stream, so the viewport handle can only be read
        // after super returns.
        super.readEntityData(dwgReader, objectReadInfo, idBlockReference);
        dwgReader.readHandleAndAddResolver(idBlockReference.getHandle().getValue(), h ->
        {
            final AcViewport viewport = h.getObjectAs(AcViewport.class);
            // If the handle resolves to something other than an AcViewport, only a warning
            // labelled VIEWPORT is shown and the reference keeps no viewport.
            if (viewport == null)
            {
                dwgReader.showHandleReferenceWarning(h, "VIEWPORT");
            }
            else
            {
                idBlockReference.setViewport(viewport);
            }
        });
    }

    @Override
    @NotNull
    public String getDxfObjectType()
    {
        return "ACIDBLOCKREFERENCE";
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
        return "AcIdBlockReference";
    }

    @Override
    @NotNull
    public Class<AcIdBlockReference> getDecaffClass()
    {
        return AcIdBlockReference.class;
    }
}
