/*
 * Reads a multi insert (object type 8) into a plain AcInsert. The insert base reader first
 * consumes the common block reference data. This class then reads the column count, the row count,
 * the column spacing and the row spacing, in that order.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcInsert;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.util.Primitives;

import java.io.IOException;

/**
 * DWG reader for a multi-insert ({@link AcInsert} with multiple rows and cols).
 */
class DwgMInsertReader
	extends DwgInsertBaseReader<AcInsert> {
	public static final int DWG_OBJECT_TYPE = 8;
	private static final String DXF_OBJECT_TYPE = "INSERT (multi)";

	@Override
	@NotNull
	protected AcInsert create( @NotNull DwgReader reader ) {
		return new AcInsert( reader.getDrawing() );
	}

	@Override
	protected void readInternalData( @NotNull DwgReader reader, @NotNull ObjectInfo objectInfo, @NotNull AcInsert acObject )
			throws IOException {
		super.readInternalData( reader, objectInfo, acObject );
		// Both counts are stored as bit shorts and passed through Primitives.unsigned before being
		// set. Columns come before rows in the stream.
		acObject.setCols( Primitives.unsigned( reader.readBitShort() ) );
		acObject.setRows( Primitives.unsigned( reader.readBitShort() ) );
		// The spacings use the same order as the counts: column distance first, then row distance.
		acObject.setColumnDistance( reader.readBitDouble() );
		acObject.setRowDistance( reader.readBitDouble() );
	}

	@Override
	@NotNull
	public String getDxfObjectType() {
		return DXF_OBJECT_TYPE;
	}

	@Override
	@NotNull
	public String getAcClass() {
		return "AcDbBlockReference";
	}
}
