/*
 * Reads the control object that owns the UCS entries, with DWG type code 62. create returns the
 * UCS table collection that the drawing already has instead of making a new one, and
 * getTableEntryClass tells the base class that its entries are AcUCS records.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcTables;
import de.torrino.ac.db.AcUCS;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Owns {@link AcUCS} entries.
 */
class DwgUcsTableControlReader extends DwgTableControlReader<AcUCS, AcTables.TableCollection<AcUCS>> {

    private static final String DXF_OBJECT_TYPE = "TABLE UCS";
    public static final int DWG_OBJECT_TYPE = 62;

    @NotNull
    @Override
    public String getDxfObjectType() {
        return DXF_OBJECT_TYPE;
    }

    @NotNull
    @Override
    protected AcTables.TableCollection<AcUCS> create(@NotNull Drawing drawing) {
        return drawing.getTables().getTableUCS();
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @Nullable
    @Override
    protected Class<AcUCS> getTableEntryClass() {
        return AcUCS.class;
    }
}
