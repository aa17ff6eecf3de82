/*
 * Decodes a point parameter. The one-point parameter base reads first, then a label text, a label
 * description and a label position, in exactly that stream order.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockPointParameter;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

class DwgBlockPointParameterReader extends DwgBlock1PtParameterReader<AcBlockPointParameter> {

	@Override
	protected void readObjectData(@NotNull final DwgReader reader, @NotNull final ObjectReadInfo info, @NotNull final AcBlockPointParameter obj) throws IOException {
		super.readObjectData(reader, info, obj);

		obj.setLabelText(reader.readVariableText());
		obj.setLabelDescription(reader.readVariableText());
		// The position comes after both texts and is read as a bit-coded 3D point.
		obj.setLabelPosition(reader.readBitPoint3D());
	}

	@Override
	@NotNull
	protected AcBlockPointParameter create(@NotNull final DwgReader reader) {
		return new AcBlockPointParameter(reader.getDrawing());
	}

	@Override
	@NotNull
	public String getAcClass() {
		return "AcDbBlockPointParameter";
	}

	@Override
	@NotNull
	public String getDxfObjectType() {
		return "BLOCKPOINTPARAMETER";
	}

	@Override
	@NotNull
	public Class<AcBlockPointParameter> getDecaffClass() {
		return AcBlockPointParameter.class;
	}
}
