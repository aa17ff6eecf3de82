/*
 * Reads ordinate dimensions. The shared dimension fields come first, then three 3D points and one
 * flag byte. Only the lowest bit of that byte is used, and it marks the dimension as an X
 * ordinate.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcDimension;
import de.torrino.ac.db.AcOrdinateDimension;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * DWG object reader.
 */
class DwgOrdinateDimensionReader extends DwgBasicDimensionReader<AcOrdinateDimension>
{

	public static final int DWG_OBJECT_TYPE = 0x14;

	@NotNull
	@Override
	protected AcOrdinateDimension create(@NotNull DwgReader reader)
	{
		return new AcOrdinateDimension(reader.getDrawing());
	}

	@NotNull
	@Override
	protected AcDimension.Type getDimensionType()
	{
		return AcDimension.Type.Ordinate;
	}

	@Override
	protected void readInternalData(@NotNull DwgReader reader, @NotNull ObjectInfo info, @NotNull AcOrdinateDimension dimension) throws IOException
	{
		// The superclass fields precede the ordinate-specific ones in the stream, so this call
		// must stay first.
		super.readInternalData(reader, info, dimension);
		dimension.setDefinitionPoint(reader.readBitPoint3D());
		dimension.setFeatureLocation(reader.readBitPoint3D());
		dimension.setLeaderEndPoint(reader.readBitPoint3D());
		// One raw byte follows the points; every bit except 0x01 is ignored.
		int flags = reader.readRawChar();
		if ((flags & 0x01) != 0)
		{
			AcDimension.TypeFlags flags2 = dimension.getTypeFlags();
			// The result of set is written back with setTypeFlags, so the other flags already on
			// the dimension are kept.
			dimension.setTypeFlags(flags2.set(AcDimension.TypeFlags.OrdinateX));
		}
	}
}
