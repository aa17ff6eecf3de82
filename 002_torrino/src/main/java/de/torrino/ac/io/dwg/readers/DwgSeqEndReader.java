/*
 * Maps the SEQEND entity, DWG type code 6, to AcSeqEnd. Creation makes an empty object for the
 * drawing, and no entity-specific fields are read.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcSeqEnd;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * {@link AcSeqEnd} reader.
 *
 */
class DwgSeqEndReader extends DwgEntityReader<AcSeqEnd> {

	/** The object type code in a DWG file */
	public static final int DWG_OBJECT_TYPE = 6;

	@NotNull
	@Override
	public AcSeqEnd create(@NotNull final DwgReader dwgReader) {
		return new AcSeqEnd(dwgReader.getDrawing());
	}

	/**
	 * Left empty: no fields follow for a SEQEND, so nothing is consumed here.
	 */
	@Override
	public void readEntityData(@NotNull final DwgReader dwgReader, @NotNull final ObjectReadInfo info, @NotNull final AcSeqEnd object) throws IOException {
		// nothing to read here!
	}

	@NotNull
	@Override
	public String getDxfObjectType() {
		return "SEQEND";
	}

	@Nullable
	@Override
	public Integer getDwgObjectType() {
		return DWG_OBJECT_TYPE;
	}
	
	@NotNull
	@Override
	public String getAcClass() {
		// Reports the generic entity class name rather than a SEQEND-specific one.
		return "AcDbEntity";
	}

	@NotNull
	@Override
	public Class<AcSeqEnd> getDecaffClass() {
		return AcSeqEnd.class;
	}
}
