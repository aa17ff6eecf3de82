/*
 * Reads a lookup-grip object from a DWG stream. It adds no fields of its own: the grip reader base
 * decodes everything, and this class only creates the object and names its types.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockLookupGrip;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

class DwgBlockLookupGripReader extends DwgBlockGripReader<AcBlockLookupGrip> {
	@Override
	@NotNull
	protected AcBlockLookupGrip create(@NotNull final DwgReader reader) {
		return new AcBlockLookupGrip(reader.getDrawing());
	}

	@Override
	@NotNull
	public String getAcClass() {
		return "AcDbBlockLookupGrip";
	}

	@Override
	@NotNull
	public String getDxfObjectType() {
		return "BLOCKLOOKUPGRIP";
	}

	@Override
	@NotNull
	public Class<AcBlockLookupGrip> getDecaffClass() {
		return AcBlockLookupGrip.class;
	}
}
