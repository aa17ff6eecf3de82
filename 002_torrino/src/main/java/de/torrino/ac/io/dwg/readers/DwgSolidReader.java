/*
 * Reads SOLID entities, DWG type code 31. The geometry reading comes from the quadrilinear base
 * reader; this class only supplies the AcSolid instance and the type names, and it reports
 * AcDbTrace as its class name.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcSolid;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * {@link AcSolid} reader
 *
 */
class DwgSolidReader extends DwgQuadrilinearBaseReader<AcSolid> {

	/** The object type code in a DWG file */
	public static final int DWG_OBJECT_TYPE = 31;

	@NotNull
	@Override
	public AcSolid create(@NotNull final DwgReader dwgReader) {
		return new AcSolid(dwgReader.getDrawing());
	}

	@NotNull
	@Override
	public String getDxfObjectType() {
		return "SOLID";
	}

	@Nullable
	@Override
	public Integer getDwgObjectType() {
		return DWG_OBJECT_TYPE;
	}
	
	@NotNull
	@Override
	public String getAcClass() {
		return "AcDbTrace";
	}

	@NotNull
	@Override
	public Class<AcSolid> getDecaffClass() {
		return AcSolid.class;
	}
}
