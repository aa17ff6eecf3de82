/*
 * Reads a polar-grip object. It adds no fields of its own: the grip reader base decodes
 * everything, and this class only creates the object and names its types.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockPolarGrip;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

class DwgBlockPolarGripReader extends DwgBlockGripReader<AcBlockPolarGrip> {

	@Override
	@NotNull
	protected AcBlockPolarGrip create(@NotNull final DwgReader reader) {
		return new AcBlockPolarGrip(reader.getDrawing());
	}

	@Override
	@NotNull
	public String getAcClass() {
		return "AcDbBlockPolarGrip";
	}

	@Override
	@NotNull
	public String getDxfObjectType() {
		return "BLOCKPOLARGRIP";
	}

	@Override
	@NotNull
	public Class<AcBlockPolarGrip> getDecaffClass() {
		return AcBlockPolarGrip.class;
	}

}
