/*
 * Manages a drawing's BLOCKS section by delegating storage, DXF reading and writing, clearing,
 * attaching and reference resolution to an AcBlockSet. An AnonymousBlockHelper listens to that
 * set, so it must be re-registered whenever the set is replaced, as deepCopyFrom does. The static
 * addDefaultBlocks sets up the model and paper space blocks, block records and, optionally,
 * layouts with fixed handles for R13 or newer drawings.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfGroupAccess;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class AcBlocks extends AcSection {

    public static final String SECTION_NAME = "BLOCKS";

    /**
     * Creates two blocks with name (and handle) <code>"*Model_Space"</code>
     * and <code>"*Paper_Space"</code> for R13 or newer drawings, and
     * optionally the model layout and the layout <code>"Layout1"</code>.
     *
     * @param blocks the {@link AcBlocks} instance
     * @param createLayouts if <code>true</code> the layouts are <b>not</b> created
     */
    static void addDefaultBlocks(@NotNull final AcBlocks blocks, boolean createLayouts) {

        // Older drawings get nothing here; every step below is inside the R13 check.
        final Drawing dwg = blocks.getDrawing();

        // give internal/anonymous names "*Model_Space"/"*Paper_Space"
        if (dwg.isR13orNewer()) {
            AcBlock block = dwg.createBlock("*Model_Space");
            block.getHandle().setValue(0x20);
            block.requireEndblk().getHandle().setValue(0x21);

            block = dwg.createBlock("*Paper_Space");
            block.getHandle().setValue(0xD4);
            block.requireEndblk().getHandle().setValue(0xD5);

            final AcObjects objects = dwg.getObjects();
            assert objects != null;// serious

            // Looks the paper space block up through this section, so the createBlock call above
            // must already have placed it in this section's set.
            blocks.getBlock("*Paper_Space").setTile(true);

            // A block record may be missing; in that case its handles are left alone and its
            // layout is not created.
            AcBlockRecord blk = dwg.getBlockRecord("*Model_Space");
            if (null != blk) {
                blk.getHandle().setValue(0x1F);
                blk.requireExtensionDictionary().getHandle().setValue(0x1CE);
                // Layouts are created only when createLayouts is false. The model layout gets tab
                // order 0 and "Layout1" gets tab order 1.
                if (!createLayouts) {
                    AcLayout lay = objects.createModelLayout(blk);
                    lay.setTabOrder(0);   // model layout
                    lay.getHandle().setValue(0x22);
                }
            }
            blk = dwg.getBlockRecord("*Paper_Space");
            if (null != blk) {
                blk.getHandle().setValue(0xD2);
                if (!createLayouts) {
                    AcLayout lay = objects.createLayout("Layout1", blk);
                    lay.setTabOrder(1);
                    lay.getHandle().setValue(0xD3);
                }
            }
        }
    }

    /**
     * Never <code>null</code>.
     */
    @NotNull
    protected AcBlockSet blockSet;

    private final AnonymousBlockHelper anonymousBlockHelper = new AnonymousBlockHelper();

    AcBlocks(@NotNull final Drawing drawing) {
        super(drawing, SECTION_NAME);
        blockSet = new AcBlockSet(drawing);
        // The helper is notified of each block added to the set from this point on.
        blockSet.addObjectCollectionListener(anonymousBlockHelper);
    }

    @NotNull
    public AnonymousBlockHelper getAnonymousBlockHelper() {
        return anonymousBlockHelper;
    }

    @Override
    void read(@NotNull final DxfGroupAccess reader) throws AcException {
        reader.readEntities(blockSet);
        // The set stops reading at its own terminator, so the section's ENDSEC marker still has to
        // be consumed here.
        swallowEndsec(reader);
    }

    public AcBlock getBlock(@NotNull final String blockName) {
        return blockSet.getBlock(blockName);
    }

    @Override
    public void prepareWrite(@NotNull final WritePreparator writePreparation) {
        super.prepareWrite(writePreparation);
        blockSet.prepareWrite(writePreparation);
    }

    @Override
    public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
        writePreamble(writer);
        blockSet.write(writer);
        writeEndsec(writer);
    }


    public void addBlock(@NotNull final AcBlock block) {
        blockSet.addBlock(block);
    }

    /**
     * Removes a block from this section.
     * @param block the block to remove
     * @return <code>true</code> if correctly removed
     */
    public boolean removeBlock(@NotNull final AcBlock block) {
        return blockSet.removeEntity(block);
    }

    @NotNull
    @Override
    AcSection createBasicClone(@NotNull Drawing destinationDrawing, @NotNull final CloneContext cloneContext) {
        return new AcBlocks(destinationDrawing);
    }

    @Override
    void deepCopyFrom(@NotNull AcSection source, @NotNull final CloneContext cloneContext) {
        super.deepCopyFrom(source, cloneContext);
        final AcBlocks cast = (AcBlocks) source;
        // Replaces the set made by the constructor in createBasicClone. The helper was attached to
        // that discarded set, so it is registered again on the copy.
        blockSet = new AcBlockSet(cast.blockSet, cloneContext);
        blockSet.addObjectCollectionListener(anonymousBlockHelper); // update this.anonymousBlockHelper...
        // The copied blocks were added before the listener existed, so each one is replayed to the
        // helper by hand.
        for (AcBlock block : blockSet) {
            anonymousBlockHelper.objectAdded(blockSet, block);
        }
    }
    
    @NotNull
    public Iterator<AcBlock> getBlockSetIterator() {
        return blockSet.iterator();
    }

    @NotNull
    public Collection<AcBlock> getBlocks() {
        // Built from the set's name map, so it holds one block per upper-cased name; the copy
        // keeps callers from changing that map.
        return new ArrayList<>(blockSet.getBlocks());
    }

    @Override
    public void clear() {
        super.clear();
        blockSet.clear();
    }

    @Override
    void attach(@NotNull Collection<Runnable> finalTasks) {
        super.attach(finalTasks);
        // Attaching the block set is deferred until the caller runs finalTasks, after the super
        // call has queued its own work.
        finalTasks.add(() -> blockSet.attach());
    }

    @Override
    void resolveReferences() {
        for (AcBlock block : blockSet) {
            block.resolveReferences();
        }
    }

    public void addBlockCollectionListener(@NotNull AcObjectCollectionListener<AcBlock> listener) {
        blockSet.addObjectCollectionListener(listener);
    }

    public void removeBlockCollectionListener(@NotNull AcObjectCollectionListener<AcBlock> listener) {
        blockSet.removeObjectCollectionListener(listener);
    }

    /**
     * Block references register anonymous listeners that use themselves as the marker and remove
     * them through this call when deactivated.
     */
    public void removeBlockCollectionListenerByMarker(@NotNull Object marker) {
        blockSet.removeObjectCollectionListenerByMarker(marker);
    }
}
