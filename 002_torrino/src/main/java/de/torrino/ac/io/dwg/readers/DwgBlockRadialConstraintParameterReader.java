/*
 * Reads radial constraint parameters. It overrides no decoding, so the stream layout is exactly
 * that of the linear constraint parameter reader, and only the created object type and names
 * differ.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockRadialConstraintParameter;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

class DwgBlockRadialConstraintParameterReader extends DwgBlockLinearConstraintParameterReader<AcBlockRadialConstraintParameter> {

	@Override
	@NotNull
	protected AcBlockRadialConstraintParameter create(@NotNull final DwgReader reader) {
		return new AcBlockRadialConstraintParameter(reader.getDrawing());
	}

	@Override
	@NotNull
	public String getAcClass() {
		return "AcDbBlockRadialConstraintParameter";
	}

	@Override
	@NotNull
	public String getDxfObjectType() {
		return "BLOCKRADIALCONSTRAINTPARAMETER";
	}

	@Override
	@NotNull
	public Class<AcBlockRadialConstraintParameter> getDecaffClass() {
		return AcBlockRadialConstraintParameter.class;
	}
}
