/*
 * Reads a lofted surface. The surface base reader consumes the shared surface fields, and sixteen
 * bit doubles that follow are then built into the loft entity transformation. getAcClass returns
 * the package-visible AC_CLASS constant.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcLoftedSurface;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.Transformation3D;

import java.io.IOException;

/**
 * Reader for a {@link AcLoftedSurface}
 */
class DwgLoftedSurfaceReader
	extends DwgSurfaceBaseReader<AcLoftedSurface> {
	@NotNull
	static final String AC_CLASS = "AcDbLoftedSurface";

	@Override
	protected void readInternalData(
			@NotNull DwgReader reader,
			@NotNull ObjectInfo objectInfo,
			@NotNull AcLoftedSurface acObject )
			throws IOException {
		super.readInternalData( reader, objectInfo, acObject );
		// Java evaluates method arguments from left to right, so the sixteen reads consume the
		// stream in the order they are written. Reordering the arguments would change which stored
		// value fills which slot of the transformation.
		acObject.setLoftEntityTransformation( Transformation3D.create(
				reader.readBitDouble(), reader.readBitDouble(), reader.readBitDouble(), reader.readBitDouble(),
				reader.readBitDouble(), reader.readBitDouble(), reader.readBitDouble(), reader.readBitDouble(),
				reader.readBitDouble(), reader.readBitDouble(), reader.readBitDouble(), reader.readBitDouble(),
				reader.readBitDouble(), reader.readBitDouble(), reader.readBitDouble(), reader.readBitDouble()
		) );
	}

	@NotNull
	@Override
	protected AcLoftedSurface create( @NotNull DwgReader reader ) {
		return new AcLoftedSurface( reader.getDrawing() );
	}

	@NotNull
	@Override
	public String getDxfObjectType() {
		return "LOFTEDSURFACE";
	}


	@NotNull
	@Override
	public String getAcClass() {
		return AC_CLASS;
	}
}
