package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcTables;
import de.torrino.ac.db.AcUCS;
import de.torrino.annotation.NotNull;

/**
 * Reads a DWG {@code UCS} table itself.
 * This is the table controller and its entries are read using {@link DwgUcsEntryReader}.
 */
class DwgUcsTableControlReader extends DwgTableControlReader<AcUCS, AcTables.TableCollection<AcUCS>> {

    /**
     * Type code of the UCS table control object.
     */
    public static final int DWG_OBJECT_TYPE = 62;
    private static final String DXF_OBJECT_TYPE = "TABLE UCS";

    @NotNull
    @Override
    public String getDxfObjectType() {
        return DXF_OBJECT_TYPE;
    }

    /**
     * Returns the drawing's existing UCS table so entries are added to it.
     */
    @NotNull
    @Override
    protected AcTables.TableCollection<AcUCS> create(@NotNull Drawing drawing) {
        return drawing.getTables().getTableUCS();
    }
}
