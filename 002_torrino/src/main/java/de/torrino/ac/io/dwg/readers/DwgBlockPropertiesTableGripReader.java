/*
 * Reads a properties-table grip object. It adds no fields of its own, so the grip reader base does
 * all decoding, and this class only creates the object and supplies its class and DXF names.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockPropertiesTableGrip;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

class DwgBlockPropertiesTableGripReader extends DwgBlockGripReader<AcBlockPropertiesTableGrip> {

	@Override
	@NotNull
	protected AcBlockPropertiesTableGrip create(@NotNull final DwgReader reader) {
		return new AcBlockPropertiesTableGrip(reader.getDrawing());
	}

	@Override
	@NotNull
	public String getAcClass() {
		return "AcDbBlockPropertiesTableGrip";
	}

	@Override
	@NotNull
	public String getDxfObjectType() {
		return "BLOCKPROPERTIESTABLEGRIP";
	}

	@Override
	@NotNull
	public Class<AcBlockPropertiesTableGrip> getDecaffClass() {
		return AcBlockPropertiesTableGrip.class;
	}
}
