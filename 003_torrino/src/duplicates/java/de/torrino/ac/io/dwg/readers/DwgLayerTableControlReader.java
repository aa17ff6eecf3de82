/*
 * Reader for the layer table control object. Instead of creating a new collection, create returns
 * the drawing's existing layer table, so entries read through this control land in that table.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.AcTables;
import de.torrino.annotation.NotNull;

/**
 * Deserialization for {@link AcLayer AcLayer Table Controls}.
 */
class DwgLayerTableControlReader extends DwgTableControlReader<AcLayer, AcTables.TableCollection<AcLayer>> {
    public static final int DWG_OBJECT_TYPE = 50;
    private static final String DXF_OBJECT_TYPE = "TABLE LAYER";

    @Override
    public @NotNull String getDxfObjectType() {
        return DXF_OBJECT_TYPE;
    }

    @Override
    protected @NotNull AcTables.TableCollection<AcLayer> create(@NotNull Drawing drawing) {
        return drawing.getTables().getTableLAYER();
    }
}
