/*
 * Reads placeholder objects, which have no data of their own. Only the common object data from
 * DwgObjectReader is read, and then the object is registered.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcPlaceHolder;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * DWG object reader.
 */
class DwgPlaceHolderReader extends DwgObjectReader<AcPlaceHolder>
{
	public static final int DWG_OBJECT_TYPE = 0x50;

	@NotNull
	@Override
	protected AcPlaceHolder create(@NotNull DwgReader reader)
	{
		return new AcPlaceHolder(reader.getDrawing());
	}

	/**
	 * Empty on purpose: after the common header, a placeholder has nothing to consume from the
	 * stream.
	 */
	@Override
	protected void readInternalData(@NotNull DwgReader reader, @NotNull AcPlaceHolder object) throws IOException
	{
	}

	@Override
	@NotNull
	public String getDxfObjectType()
	{
		return "ACDBPLACEHOLDER";
	}

	@Override
	@NotNull
	public String getAcClass()
	{
		return "AcDbPlaceHolder";
	}
}
