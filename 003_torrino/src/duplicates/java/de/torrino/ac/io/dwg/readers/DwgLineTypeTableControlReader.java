/*
 * Reads the line type table control object (type 56). Instead of building a new object, create
 * returns the drawing's existing LTYPE table collection, so the control data is applied to that
 * shared collection.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcLineType;
import de.torrino.ac.db.AcTables;
import de.torrino.annotation.NotNull;

class DwgLineTypeTableControlReader
	extends DwgTableControlReader<AcLineType, AcTables.TableCollection<AcLineType>> {
	public static final int DWG_OBJECT_TYPE = 56;
	private static final String DXF_OBJECT_TYPE = "TABLE LTYPE";

	@NotNull
	@Override
	public String getDxfObjectType() {
		return DXF_OBJECT_TYPE;
	}

	@NotNull
	@Override
	public String getAcClass() {
		return "AcDbSymbolTable";
	}

	@Override
	@NotNull
	protected AcTables.TableCollection<AcLineType> create( @NotNull Drawing drawing ) {
		return drawing.getTables().getTableLTYPE();
	}
}
