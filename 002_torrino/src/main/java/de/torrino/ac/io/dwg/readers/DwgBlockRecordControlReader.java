/*
 * Reads the control object of the block record table. The table control base does the reading, and
 * this subclass supplies the drawing's existing block-record table rather than a new one, plus the
 * entry class used for its entries.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcBlockRecord;
import de.torrino.ac.db.AcTables;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

class DwgBlockRecordControlReader extends DwgTableControlReader<AcBlockRecord, AcTables.TableCollection<AcBlockRecord>> {
	public static final int DWG_OBJECT_TYPE = 48;
	private static final String DXF_OBJECT_TYPE = "TABLE BLOCK_RECORD";

	@Override
	@NotNull
	public String getDxfObjectType() {
		return DXF_OBJECT_TYPE;
	}

	@Override
	@NotNull
	protected AcTables.TableCollection<AcBlockRecord> create(@NotNull final Drawing drawing) {
		return drawing.getTables().getTableBLOCK_RECORD();
	}

	@Nullable
	@Override
	public Integer getDwgObjectType() {
		return DWG_OBJECT_TYPE;
	}

	@Nullable
	@Override
	protected Class<AcBlockRecord> getTableEntryClass() {
		return AcBlockRecord.class;
	}
}
