/*
 * Supplies the DWG reader for the line type table control object. It ties the object type number,
 * the DXF name "TABLE LTYPE" and the class name to the drawing's existing LTYPE table collection.
 * It also names AcLineType as the type of the entries in that table.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcLineType;
import de.torrino.ac.db.AcTables;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

class DwgLineTypeTableControlReader extends DwgTableControlReader<AcLineType, AcTables.TableCollection<AcLineType>> {
    public static final int DWG_OBJECT_TYPE = 0x38;

    private static final String DXF_OBJECT_TYPE = "TABLE LTYPE";

    @NotNull
    @Override
    protected AcTables.TableCollection<AcLineType> create(@NotNull final Drawing drawing) {
        // Returns the drawing's existing LTYPE collection instead of creating one, so the entries
        // read later land in the drawing's own table.
        return drawing.getTables().getTableLTYPE();
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return DXF_OBJECT_TYPE;
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @NotNull
    @Override
    public String getAcClass() {
        return "AcDbSymbolTable";
    }

    @Nullable
    @Override
    protected Class<AcLineType> getTableEntryClass() {
        return AcLineType.class;
    }
}
