/*
 * Reads a lightweight polyline (object type 77) by handing the work to the shared polyline parser.
 * readInternalData wraps the DWG reader in a BitStreamReaderWrapper, built with the new object's
 * handle value. ProxyStream.readLwPolylineData then reads the vertex and polyline data from that
 * wrapper into the AcLwPolyline.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcLwPolyline;
import de.torrino.ac.io.dwg.BitStreamReaderWrapper;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.base.ProxyStream;
import de.torrino.annotation.NotNull;

import java.io.IOException;

class DwgLwPolylineReader
	extends DwgEntityReader<AcLwPolyline> {
	public static final int DWG_OBJECT_TYPE = 77;
	public static final String AC_CLASS = "AcDbPolyline";

	@Override
	@NotNull
	protected AcLwPolyline create( @NotNull DwgReader reader ) {
		return new AcLwPolyline( reader.getDrawing() );
	}

	@Override
	protected void readInternalData(
			@NotNull DwgReader reader,
			@NotNull ObjectInfo objectInfo,
			@NotNull AcLwPolyline acObject )
			throws IOException {
		// The wrapper is built from acObject's handle, so the handle must already be set when this
		// method runs.
		BitStreamReaderWrapper bsr = new BitStreamReaderWrapper( reader, acObject.getHandle().getValue() );
		ProxyStream.readLwPolylineData( bsr, acObject );
	}

	@NotNull
	@Override
	public String getDxfObjectType() {
		return "LWPOLYLINE";
	}

	@NotNull
	@Override
	public String getAcClass() {
		return AC_CLASS;
	}
}
