/*
 * Reads the text style table controller (type code 52, DXF name "TABLE STYLE"). Instead of
 * building a new collection, create hands back the drawing's existing STYLE table, so entries read
 * later land in that same collection.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcTables;
import de.torrino.ac.db.AcTextStyle;
import de.torrino.annotation.NotNull;

/**
 * Reads a DWG {@code TABLE STYLE} entity.
 */
class DwgTextStyleControlReader extends DwgTableControlReader<AcTextStyle, AcTables.TableCollection<AcTextStyle>> {

    public static final int DWG_OBJECT_TYPE = 52;
    private static final String DXF_OBJECT_TYPE = "TABLE STYLE";

    @NotNull
    @Override
    public String getDxfObjectType() {
        return DXF_OBJECT_TYPE;
    }

    @NotNull
    @Override
    protected AcTables.TableCollection<AcTextStyle> create(@NotNull Drawing drawing) {
        return drawing.getTables().getTableSTYLE();
    }
}
