/*
 * Reads hatch view context data: the full hatch scale context block via the superclass, followed
 * by a viewport reference, a view direction, a pattern rotation and a boolean flag. The fields are
 * read in stream order, so the super call must come first or every later value would be read from
 * the wrong position.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcHatchViewContextData;
import de.torrino.ac.db.AcViewport;
import de.torrino.ac.db.context.HatchViewContextData;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;

import java.io.IOException;

/**
 * 0 -- ACDB_HATCHVIEWCONTEXTDATA_CLASS entry:
 *
 * <pre>
 * Object data contents:
 *
 * HATCHSCALECONTEXTDATA:
 *
 * (same as in ACDB_HATCHSCALECONTEXTDATA_CLASS)
 *
 * HATCHVIEWCONTEXTDATA:
 *
 * H    Viewport
 * 3BD  View direction
 * BD   Pattern rotation
 * B    Flag
 * </pre>
 */
class DwgHatchViewContextDataReader extends DwgHatchScaleDataReader<AcHatchViewContextData, HatchViewContextData>
{
    @Override
    protected void readEntityRelatedData(@NotNull DwgReader dwgReader, @NotNull ObjectReadInfo readInfo, @NotNull AcHandledObject<?> acEntity, @NotNull HatchViewContextData acHatchViewContextData) throws IOException
    {
        super.readEntityRelatedData(dwgReader, readInfo, acEntity, acHatchViewContextData);
        // The viewport handle is consumed from the stream now but applied through a callback owned
        // by the entity's handle; a target that is not an AcViewport only triggers a warning
        // tagged with this reader's DXF type and leaves the viewport unset.
        dwgReader.readHandleAndAddResolver(acEntity.getHandle().getValue(), h ->
        {
            final AcViewport viewport = h.getObjectAs(AcViewport.class);
            if (viewport == null)
            {
                dwgReader.showHandleReferenceWarning(h, getDxfObjectType());
            }
            else
            {
                acHatchViewContextData.setViewport(viewport);
            }
        });
        acHatchViewContextData.setViewDirection(dwgReader.readBitVector3D());
        // The stored double is taken as radians.
        acHatchViewContextData.setPatternRotation(Angle.radians(dwgReader.readBitDouble()));
        acHatchViewContextData.setFlag(dwgReader.readBool());
    }

    @NotNull
    @Override
    public String getDxfObjectType()
    {
        return "ACDB_HATCHVIEWCONTEXTDATA_CLASS";
    }

    @Override
    @NotNull
    public String getAcClass()
    {
        return "AcDbHatchViewContextData";
    }

    @Nullable
    @Override
    public Integer getDwgObjectType()
    {
        // Null means no fixed DWG type number, where HATCH and GROUP return 78 and 72.
        return null;
    }

    @Override
    @NotNull
    protected AcHatchViewContextData create(@NotNull DwgReader dwgReader)
    {
        return new AcHatchViewContextData(dwgReader.getDrawing());
    }

    @Override
    @NotNull
    public Class<AcHatchViewContextData> getDecaffClass()
    {
        return AcHatchViewContextData.class;
    }
}
