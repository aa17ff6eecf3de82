/*
 * Gathers a block record's base point, xref name and description while reading, then copies them
 * with the record's flags onto a block when instrumentBlock is called; setters can run in any
 * order before that.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.db.AcBlock;
import de.torrino.ac.db.AcBlockRecord;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;

/**
 * Collects data of a block record which is later applied to a block.
 */
public class BlockCache {
    @NotNull
    private final AcBlockRecord blockRecord;
    @NotNull
    private IPoint3D basePoint = IPoint3D.ZERO;
    @NotNull
    private String xrefName = "";
    @NotNull
    private String description = "";

    public BlockCache(@NotNull AcBlockRecord blockRecord) {
        this.blockRecord = blockRecord;
    }

    public void instrumentBlock(@NotNull AcBlock block) {
        // The block type is taken from the record's flags, while the other values come from this
        // cache.
        block.setType(blockRecord.getFlags());
        block.setBasePoint(basePoint);
        block.setTypeName(xrefName);
        // The same xref name goes to both the type name and the external setter; values never set
        // stay at their defaults, ZERO and empty strings.
        block.setExternal(xrefName);
        block.setDescription(description);
    }

    public void setBasePoint(@NotNull IPoint3D basePoint) {
        this.basePoint = basePoint;
    }

    public void setDescription(@NotNull String description) {
        this.description = description;
    }

    public void setXrefName(@NotNull String xrefName) {
        this.xrefName = xrefName;
    }

    @NotNull
    public AcBlockRecord getBlockRecord() {
        return blockRecord;
    }
}
