/*
 * Reads the DWG control object of the VIEW table. Instead of building a new collection, create
 * returns the VIEW table collection the drawing already holds, so this control object is tied to
 * that table. getDxfObjectType reports the name "TABLE VIEW".
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcTables;
import de.torrino.ac.db.AcView;
import de.torrino.annotation.NotNull;

/**
 * DWG reader for a {@link AcTables.TableCollection TableCollection&lt;AcView>} (control object + entries).
 *
 * @see AcView
 */
/* package */class DwgViewTableControlReader
        extends DwgTableControlReader<AcView, AcTables.TableCollection<AcView>> {

    public static final int DWG_OBJECT_TYPE = 60;
    private static final String DXF_OBJECT_TYPE = "TABLE VIEW";

    @Override
    protected @NotNull AcTables.TableCollection<AcView> create(@NotNull final Drawing drawing) {
        return drawing.getTables().getTableVIEW();
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return DXF_OBJECT_TYPE;
    }
}
