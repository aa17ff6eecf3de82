/*
 * Reads the table control object for application IDs. It supplies the drawing's APPID table
 * collection as the target and AcAppId as the entry class, and the generic table control reader
 * does the rest.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcAppId;
import de.torrino.ac.db.AcTables;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * The DWG object reader for an application id table control.
 */

class DwgApplicationIdTableControlReader extends DwgTableControlReader<AcAppId, AcTables.TableCollection<AcAppId>> {

    public static final int DWG_OBJECT_TYPE = 0x42;
    private static final String DXF_OBJECT_TYPE = "TABLE APPID";

    @NotNull
    @Override
    protected AcTables.TableCollection<AcAppId> create(@NotNull final Drawing drawing) {
        // Returns the table collection already held by the drawing, not a new collection.
        return drawing.getTables().getTableAPPID();
    }

    //
    // Implementation of the abstract methods in DwgObjectReader
    //
    @NotNull
    @Override
    public String getDxfObjectType() {
        return DXF_OBJECT_TYPE;
    }

    @Override
    @Nullable
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @Nullable
    @Override
    protected Class<AcAppId> getTableEntryClass() {
        return AcAppId.class;
    }
}
