/*
 * Reads plane surfaces. It supplies only the instance and the type names; the stream parsing lives
 * in DwgSurfaceBaseReader.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcPlaneSurface;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

/**
 * DWG object reader.
 */
class DwgPlaneSurfaceReader extends DwgSurfaceBaseReader<AcPlaneSurface>
{
	static final String AC_CLASS = "AcDbPlaneSurface";

	@NotNull
	@Override
	protected AcPlaneSurface create(@NotNull DwgReader reader)
	{
		return new AcPlaneSurface(reader.getDrawing());
	}

	@Override
	@NotNull
	public String getDxfObjectType()
	{
		return "PLANESURFACE";
	}

	@Override
	@NotNull
	public String getAcClass()
	{
		return AC_CLASS;
	}
}
