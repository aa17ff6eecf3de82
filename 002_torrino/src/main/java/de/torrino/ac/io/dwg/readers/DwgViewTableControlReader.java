/*
 * Links the DWG view table control object, type 60, to the drawing's existing VIEW table
 * collection. create returns that collection instead of building a new one, and getTableEntryClass
 * tells the base reader that the entries are AcView records.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcTables;
import de.torrino.ac.db.AcView;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Reader for {@code AcDbViewTable}
 *
 * @dwg.objectType 60
 * @dxf.objectType TABLE VIEW
 */
class DwgViewTableControlReader extends DwgTableControlReader<AcView, AcTables.TableCollection<AcView>> {

    /**
     * The DWG object type
     */
    public static final int DWG_OBJECT_TYPE = 60;
    /**
     * Name reported by getDxfObjectType for this table.
     */
    private final static String DXF_OBJECT_TYPE = "TABLE VIEW";

    @NotNull
    @Override
    protected AcTables.TableCollection<AcView> create(@NotNull final Drawing drawing) {
        return drawing.getTables().getTableVIEW();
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
    protected Class<AcView> getTableEntryClass() {
        return AcView.class;
    }
}
