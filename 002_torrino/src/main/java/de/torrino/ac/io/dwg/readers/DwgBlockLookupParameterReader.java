/*
 * Decodes a lookup parameter. The one-point parameter base reads the shared fields first, then
 * this reader takes an action node index and two texts, the name and the description, in stream
 * order.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockLookupParameter;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

class DwgBlockLookupParameterReader extends DwgBlock1PtParameterReader<AcBlockLookupParameter> {

	@Override
	protected void readObjectData(@NotNull final DwgReader reader, @NotNull final ObjectReadInfo info, @NotNull final AcBlockLookupParameter obj) throws IOException {
		// The base must run first because these fields follow the inherited data in the bit
		// stream. Reordering the reads would shift every later value.
		super.readObjectData(reader, info, obj);

		obj.setActionNodeIndex(reader.readBitLong());
		obj.setParameterName(reader.readVariableText());
		obj.setParameterDescription(reader.readVariableText());
	}

	@Override
	@NotNull
	protected AcBlockLookupParameter create(@NotNull final DwgReader reader) {
		return new AcBlockLookupParameter(reader.getDrawing());
	}

	@Override
	@NotNull
	public String getAcClass() {
		return "AcDbBlockLookupParameter";
	}

	@Override
	@NotNull
	public String getDxfObjectType() {
		return "BLOCKLOOKUPPARAMETER";
	}

	@Override
	@NotNull
	public Class<AcBlockLookupParameter> getDecaffClass() {
		return AcBlockLookupParameter.class;
	}

}
