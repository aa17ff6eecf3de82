package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcTables;
import de.torrino.ac.db.AcVPort;
import de.torrino.annotation.NotNull;

/**
 * Reads a DWG {@code VPORT} table itself.
 * This is the table controller and its entries are read using {@link DwgVPortEntryReader}.
 */
class DwgVPortTableControlReader extends DwgTableControlReader<AcVPort, AcTables.TableCollection<AcVPort>> {

    /**
     * Type code of the viewport table control object.
     */
    public static final int DWG_OBJECT_TYPE = 64;
    private static final String DXF_OBJECT_TYPE = "TABLE VPORT";

    /**
     * Returns the drawing's existing viewport table so entries are added to it.
     */
    @NotNull
    @Override
    protected AcTables.TableCollection<AcVPort> create(@NotNull Drawing drawing) {
        return drawing.getTables().getTableVPORT();
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return DXF_OBJECT_TYPE;
    }
}
