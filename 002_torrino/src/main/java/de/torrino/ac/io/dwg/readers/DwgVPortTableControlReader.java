/*
 * Links the DWG viewport table control object, type 64, to the drawing's existing VPORT table
 * collection. create returns that collection instead of building a new one, and getTableEntryClass
 * tells the base reader that the entries are AcVPort records.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcTables;
import de.torrino.ac.db.AcVPort;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Reader for {@code AcDbViewportTable}
 *
 * @dwg.objectType 64
 * @dxf.objectType TABLE VPORT
 */
class DwgVPortTableControlReader extends DwgTableControlReader<AcVPort, AcTables.TableCollection<AcVPort>> {

    /**
     * The DWG object type
     */
    public static final int DWG_OBJECT_TYPE = 64;
    /**
     * Name reported by getDxfObjectType for this table.
     */
    private static final String DXF_OBJECT_TYPE = "TABLE VPORT";

    @NotNull
    @Override
    protected AcTables.TableCollection<AcVPort> create(@NotNull final Drawing drawing) {
        return drawing.getTables().getTableVPORT();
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

    @Nullable
    @Override
    protected Class<AcVPort> getTableEntryClass() {
        return AcVPort.class;
    }
}
