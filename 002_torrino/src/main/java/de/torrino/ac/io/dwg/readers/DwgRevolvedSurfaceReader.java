/*
 * Reads a revolved surface. The common surface data from DwgSurfaceBaseReader comes first. Then
 * follow draft info, solid and close-to-axis flags, axis point and direction, the revolve and
 * start angles, a transform matrix and a reference to the revolved entity, all in that stream
 * order. The helpers readDraftInfo, readMatrix and readAcisEntityReference are inherited, and the
 * surface has no fixed DWG type number.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcRevolvedSurface;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;

import java.io.IOException;

/**
 * Reader for a revolved surface.
 *
 * @see AcRevolvedSurface
 */
public class DwgRevolvedSurfaceReader extends DwgSurfaceBaseReader<AcRevolvedSurface>
{
    @Override
    public void readEntityData(final @NotNull DwgReader reader,
                               final @NotNull ObjectReadInfo info,
                               final @NotNull AcRevolvedSurface surface) throws IOException
    {
        // The base surface data must be read first, because every field below follows it in the
        // stream.
        super.readEntityData(reader, info, surface);
        // The draft info is filled into the surface's existing object rather than set as a new
        // one.
        readDraftInfo(reader, surface.getDraftInfo());
        surface.setSolid(reader.readBool());
        surface.setCloseToAxis(reader.readBool());
        surface.setAxisPoint(reader.readBitPoint3D());
        surface.setAcisVector(reader.readBitVector3D());
        // Both angles are stored in radians.
        surface.setRevolveAngle(Angle.radians(reader.readBitDouble()));
        surface.setStartAngle(Angle.radians(reader.readBitDouble()));
        surface.setRevolvedEntityTransform(readMatrix(reader));
        // The reference is read into the surface's existing revolved-entity object, using the read
        // info as well as the reader.
        readAcisEntityReference(reader, surface.getRevolvedEntity(), info);
    }

    @Override
    public @NotNull AcRevolvedSurface create(final @NotNull DwgReader reader)
    {
        return new AcRevolvedSurface(reader.getDrawing());
    }

    @Override
    public @NotNull String getDxfObjectType()
    {
        return "REVOLVEDSURFACE";
    }

    @Override
    public @Nullable Integer getDwgObjectType()
    {
        return null;
    }

    @Override
    public @NotNull String getAcClass()
    {
        return "AcDbRevolvedSurface";
    }

    @Override
    public @NotNull Class<AcRevolvedSurface> getDecaffClass()
    {
        return AcRevolvedSurface.class;
    }
}
