/*
 * Reads OLE2 frame entities. The instance comes from the reader's factory, and all stream parsing
 * is inherited from DwgOleBaseReader.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcOle2Frame;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

/**
 * DWG object reader.
 */
class DwgOle2FrameReader extends DwgOleBaseReader<AcOle2Frame>
{
	/**
	 * Numeric DWG type code for this object; nothing in this class returns it.
	 */
	public static final int DWG_OBJECT_TYPE = 0x4a;
	static final String AC_CLASS = "AcDbOle2Frame";

	@NotNull
	@Override
	protected AcOle2Frame create(@NotNull DwgReader reader)
	{
		return reader.createOle2Frame();
	}

	@Override
	@NotNull
	public String getDxfObjectType()
	{
		return "OLE2FRAME";
	}

	@Override
	@NotNull
	public String getAcClass()
	{
		return AC_CLASS;
	}
}
