/*
 * Reads 3D solid entities from DWG data. The ACIS-based parent reader parses the shared body
 * first. For R2007 and newer, a history handle follows; it is resolved later through a callback
 * that stores it on the entity. A warning goes to the drawing when the entity ends up flagged as
 * unknown.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.Ac3dSolid;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * A reader for 3d Solids.
 *
 */
class Dwg3dSolidReader extends DwgAcisBasedEntityReader<Ac3dSolid> {
    public static final int DWG_OBJECT_TYPE = 38;

    @Override
    @NotNull
    protected Ac3dSolid create(@NotNull DwgReader reader) {
        return new Ac3dSolid(reader.getDrawing());
    }

    @Override
    protected void readInternalData(@NotNull DwgReader reader, @NotNull ObjectInfo info, @NotNull Ac3dSolid entity) throws IOException {
        // Runs first so that the history handle is read from the position after the base data.
        super.readInternalData(reader, info, entity);

        if (reader.isR2007AndNewer()) {
             /* (1) (R2007+) history ID */
            reader.readHandleAndAddResolver(entity.getHandle().getValue(), entity::setHistoryID);
        }
        // Checked after all reads, so it reflects the state the parent reader left on the entity.
        if (entity.isUnknownEntity()) {
            reader.getDrawing().warnUnknownEntity(entity.getEntityType());
        }
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "3DSOLID";
    }

    @Override
    @NotNull
    public String getAcClass() {
      return "AcDbModelerGeometry";
    }
}
