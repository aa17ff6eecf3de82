package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcHelix;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * 0 -- HELIX entry
 *
 * <pre>
 * Object data contents (after the spline data):
 *
 * BL   Major release number
 * BL   Maintenance release number
 * 3BD  Axis base point
 * 3BD  Start point
 * 3BD  Axis direction
 * BD   Radius
 * BD   Turns
 * BD   Turn height
 * B    Handedness
 * RC   Constraint type
 * </pre>
 */
class DwgHelixReader extends DwgSplineBaseReader<AcHelix>
{
    @NotNull
    @Override
    public AcHelix create(@NotNull DwgReader dwgReader)
    {
        return new AcHelix(dwgReader.getDrawing());
    }

    @Override
    public void readEntityData(@NotNull DwgReader dwgReader, @NotNull ObjectReadInfo objectReadInfo, @NotNull AcHelix dwgHelix) throws IOException
    {
        // The spline base data precedes the helix fields, so it must be read first.
        super.readEntityData(dwgReader, objectReadInfo, dwgHelix);
        dwgHelix.setMajorReleaseNumber(dwgReader.readBitLong());
        dwgHelix.setMaintenanceReleaseNumber(dwgReader.readBitLong());
        dwgHelix.setAxisBasePoint(dwgReader.readBitPoint3D());
        dwgHelix.setStartPoint(dwgReader.readBitPoint3D());
        dwgHelix.setAxisDirection(dwgReader.readBitVector3D());
        dwgHelix.setRadius(dwgReader.readBitDouble());
        dwgHelix.setNumberOfTurns(dwgReader.readBitDouble());
        dwgHelix.setTurnHeight(dwgReader.readBitDouble());
        dwgHelix.setRightHanded(dwgReader.readBool());
        // The constraint type is a raw char; the current value is passed as the fallback for an
        // unknown code.
        dwgHelix.setConstrainType(AcHelix.ConstrainType.fromInternal(dwgReader.readRawChar(), dwgHelix.getConstrainType()));
    }

    @Override
    @NotNull
    public String getDxfObjectType()
    {
        return "HELIX";
    }

    @Override
    @Nullable
    public Integer getDwgObjectType()
    {
        // No fixed DWG type number; the object is identified by its class name.
        return null;
    }

    @Override
    @NotNull
    public String getAcClass()
    {
        return "AcDbHelix";
    }

    @Override
    @NotNull
    public Class<AcHelix> getDecaffClass()
    {
        return AcHelix.class;
    }
}
