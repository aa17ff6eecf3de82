/*
 * Reads the multileader variant of annotation-scale context data from DWG. The inherited reader
 * drives the object and calls readEntityRelatedData with the MLeaderContextData to fill. That hook
 * forwards to the static readContextData. readContextData turns the drawing reader into a
 * bit-stream view tied to this object's handle and lets the context data parse its own fields from
 * it.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcMLeaderContextData;
import de.torrino.ac.db.context.MLeaderContextData;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.base.BitStreamReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * Reader for {@link AcMLeaderContextData}s.
 */
class DwgMLeaderContextDataReader extends DwgAnnotationScaleContextDataReader<AcMLeaderContextData,MLeaderContextData>
{
    @Override
    protected void readEntityRelatedData(@NotNull final DwgReader reader,
                                         @NotNull final ObjectReadInfo info,
                                         @NotNull final AcHandledObject<?> object,
                                         @NotNull final MLeaderContextData contextData) throws IOException
    {
        // The handle value is passed on so that the bit-stream view is created for this very
        // object and not for another one.
        readContextData(reader, contextData, object.getHandle().getValue());
    }

    /**
     * Static and package-visible, so other readers can parse multileader context data the same way
     * without an instance of this class.
     */
    static void readContextData(@NotNull final DwgReader reader,
                                @NotNull final MLeaderContextData contextData,
                                final long handleOfThisObject) throws IOException
    {

        final BitStreamReader bitStreamReader = reader.asBitStreamReader(handleOfThisObject);

        contextData.readInternalDataFrom(bitStreamReader);
    }

    @Override
    public @NotNull String getDxfObjectType()
    {
        return "ACDB_MLEADEROBJECTCONTEXTDATA_CLASS";
    }

    @Override
    public @NotNull String getAcClass()
    {
        return "AcDbMLeaderObjectContextData";
    }

    @Override
    public @Nullable Integer getDwgObjectType()
    {
        // No fixed DWG type number is given for this class, only the DXF and class names above.
        return null;
    }

    @Override
    protected @NotNull AcMLeaderContextData create(@NotNull final DwgReader reader)
    {
        return new AcMLeaderContextData(reader.getDrawing());
    }

    @Override
    public @NotNull Class<AcMLeaderContextData> getDecaffClass()
    {
        return AcMLeaderContextData.class;
    }
}
