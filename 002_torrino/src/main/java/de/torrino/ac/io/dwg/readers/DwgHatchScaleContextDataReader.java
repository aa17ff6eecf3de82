package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcHatchScaleContextData;
import de.torrino.ac.db.context.HatchScaleContextData;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * 0 -- ACDB_HATCHSCALECONTEXTDATA_CLASS entry :
 *
 * <pre>
 * Object data contents:
 *
 * HATCHSCALECONTEXTDATA:
 *
 * BS   Number of pattern definition lines (unsigned short)
 *  For each pattern definition line:
 *  BD      Angle
 *  2BD     Base point
 *  2BD     Offset
 *  BS      Number of Dashlenghts (short)
 *  BD      Dashlength{ repeat }
 *
 * BD   Hatch pattern scaling
 * 3BD  Hatch pattern direction
 *
 * Pattern boundary data:
 * BL   # of source boundary paths
 *
 *  For each source boundary path
 *    BL    Boundary path type flag
 *    B     Is unchanged
 *    if Is unchanged == 0 (Path is modified) {
 *            if Boundary path type flag is polyline or annotative {
 *             polyline boundary path as in HATCH
 *            } else {
 *             multi edge boundary path as in HATCH
 *            }
 *     } else {
 *             (Path is not modified)
 *             Do nothing
 *     }
 * </pre>
 */
class DwgHatchScaleContextDataReader extends DwgHatchScaleDataReader<AcHatchScaleContextData, HatchScaleContextData>
{
    @Override
    @NotNull
    public String getDxfObjectType()
    {
        return "ACDB_HATCHSCALECONTEXTDATA_CLASS";
    }

    @Override
    @NotNull
    public String getAcClass()
    {
        return "AcDbHatchScaleContextData";
    }

    @Nullable
    @Override
    public Integer getDwgObjectType()
    {
        // No fixed DWG type number; the object is identified by its class name.
        return null;
    }

    @Override
    @NotNull
    protected AcHatchScaleContextData create(@NotNull DwgReader dwgReader)
    {
        return new AcHatchScaleContextData(dwgReader.getDrawing());
    }

    @Override
    @NotNull
    public Class<AcHatchScaleContextData> getDecaffClass()
    {
        return AcHatchScaleContextData.class;
    }
}
