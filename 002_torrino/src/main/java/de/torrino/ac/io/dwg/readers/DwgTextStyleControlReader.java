/*
 * Reads the control object that owns the text style entries, with DWG type code 52. Instead of
 * building a new object, create returns the STYLE table collection that the drawing already has,
 * and getTableEntryClass tells the base class that its entries are AcTextStyle records.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcTables;
import de.torrino.ac.db.AcTextStyle;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Owns {@link AcTextStyle} entries.
 */
class DwgTextStyleControlReader extends DwgTableControlReader<AcTextStyle, AcTables.TableCollection<AcTextStyle>> {

    private static final String DXF_OBJECT_TYPE = "TABLE STYLE";

    public static final int DWG_OBJECT_TYPE = 52;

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

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @Nullable
    @Override
    protected Class<AcTextStyle> getTableEntryClass() {
        return AcTextStyle.class;
    }
}
