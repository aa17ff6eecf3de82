/*
 * Registers DWG object type 76 with the skipping reader base class, passing false to its
 * constructor. The class reads no fields of its own and only supplies the DXF type name and the
 * class name.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.annotation.NotNull;

/**
 * Reader for ObjectInfo class 76 "LONG_TRANSACTION"
 */
class DwgLongTransactionReader
	extends DwgSkippingReader {
	public static final int DWG_OBJECT_TYPE = 76;

	DwgLongTransactionReader() {
		super( false );
	}

	@NotNull
	@Override
	public String getDxfObjectType() {
		return "LONG_TRANSACTION";
	}

	@NotNull
	@Override
	public String getAcClass() {
		return "AcDbLongTransaction";
	}
}
