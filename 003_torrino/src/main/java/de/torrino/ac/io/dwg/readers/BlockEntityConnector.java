/*
 * Ties entities read for a block to that block's handle. connect hands each entity to an
 * EntityDispatcher built with the handle, and getOwnerHandle reports that same handle as the
 * owner.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * A connector for the entities of a block.
 *
 */
public class BlockEntityConnector implements EntityConnector {

    @NotNull
    private final AcHandle handle;

    BlockEntityConnector(@NotNull AcHandle handle) {
        this.handle = handle;
    }

    @Override
    public void connect(@NotNull DwgReader reader, @NotNull AcEntity<?> entity) {
        // Add it to the owner
        entity.accept(new EntityDispatcher(reader, handle));
    }

    @Override
    @Nullable
    public AcHandle getOwnerHandle(@NotNull Drawing drawing) {
        // The handle must belong to the drawing being asked; this is checked only when assertions
        // are enabled.
        assert drawing == handle.getDrawing();
        return handle;
    }
}
