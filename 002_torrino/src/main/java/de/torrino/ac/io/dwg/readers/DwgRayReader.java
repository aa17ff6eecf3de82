/*
 * Supplies the ray-specific parts of reading: it creates an AcRay and reports its DXF name, DWG
 * type code and class name. The geometry is read by DwgInfiniteLineBaseReader, since no read
 * method is overridden here.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcRay;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Reader for a 3D ray.
 *
 * @see AcRay
 */
class DwgRayReader extends DwgInfiniteLineBaseReader<AcRay>
{
    /** The DWG object type.  */
    public static final int DWG_OBJECT_TYPE = 0x28;


    @Override
    public @NotNull AcRay create(final @NotNull DwgReader reader)
    {
        // The ray is attached to the drawing being read.
        return new AcRay(reader.getDrawing());
    }

    @Override
    public @NotNull String getDxfObjectType()
    {
        return "RAY";
    }

    @Override
    public @Nullable Integer getDwgObjectType()
    {
        return DWG_OBJECT_TYPE;
    }

    @Override
    public @NotNull String getAcClass()
    {
        return "AcDbRay";
    }


    @Override
    public @NotNull Class<AcRay> getDecaffClass()
    {
        return AcRay.class;
    }
}
