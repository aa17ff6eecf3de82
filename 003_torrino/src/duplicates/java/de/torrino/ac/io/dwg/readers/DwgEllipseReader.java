/*
 * Reads an ellipse entity from a DWG stream. create builds an empty AcEllipse bound to the
 * reader's drawing, and readInternalData fills it from six fields in fixed order: center point,
 * axis direction vector, upward vector, aspect ratio, then start and end angles.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcEllipse;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;

import java.io.IOException;

/**
 * Reader implementation for {@link AcEllipse} entities.
 */
class DwgEllipseReader extends DwgEntityReader<AcEllipse>
{
    public static final int DWG_OBJECT_TYPE = 0x23;

    @Override
    @NotNull
    protected AcEllipse create(@NotNull DwgReader reader)
    {
        return new AcEllipse(reader.getDrawing());
    }

    @Override
    protected void readInternalData(@NotNull DwgReader reader, @NotNull ObjectInfo objectInfo,
                                    @NotNull AcEllipse ellipse) throws IOException
    {
        ellipse.setCenter(reader.readBitPoint3D());
        ellipse.setAxisDir(reader.readBitVector3D());
        ellipse.setUpward(reader.readBitVector3D());
        ellipse.setAspectRatio(reader.readBitDouble());
        // Both angles are stored as plain doubles and wrapped as radians, so a stored 3.14159
        // gives a start angle of about a half turn.
        ellipse.setStartAngle(Angle.radians(reader.readBitDouble()));
        ellipse.setEndAngle(Angle.radians(reader.readBitDouble()));
    }

    @Override
    @NotNull
    public String getDxfObjectType()
    {
        return "ELLIPSE";
    }

    @NotNull
    @Override
    public String getAcClass()
    {
        return "AcDbEllipse";
    }
}
