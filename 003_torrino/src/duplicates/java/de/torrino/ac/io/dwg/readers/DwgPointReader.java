/*
 * Reads point entities. It fills the position, thickness, extrusion direction and the x-axis angle
 * of the point, in that stream order.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcPoint;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;

import java.io.IOException;

/**
 * DWG object reader.
 */
class DwgPointReader extends DwgEntityReader<AcPoint>
{
	public static final int DWG_OBJECT_TYPE = 0x1b;

	@NotNull
	@Override
	protected AcPoint create(@NotNull DwgReader reader)
	{
		return new AcPoint(reader.getDrawing());
	}

	@Override
	protected void readInternalData(@NotNull DwgReader reader, @NotNull ObjectInfo info, @NotNull AcPoint point) throws IOException
	{
		point.setPosition(reader.readBitPoint3D());
		point.setThickness(reader.readBitThickness());
		point.setUpward(reader.readBitExtrusion());
		// The raw double is taken as radians.
		point.setFlatDir(Angle.radians(reader.readBitDouble()));
	}

	@Override
	@NotNull
	public String getDxfObjectType()
	{
		return "POINT";
	}

	@Override
	@NotNull
	public String getAcClass()
	{
		return "AcDbPoint";
	}
}
