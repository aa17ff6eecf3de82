/*
 * Holds the BLOCKS section of a drawing as a block set, with an anonymous-block helper registered
 * as a listener on that set so it is told of each block added or removed. Reading fills the set
 * from DXF entities, consumes the section end and then links each block to its block record.
 * Writing emits the section preamble, the blocks and the section end, with prepareWrite run
 * beforehand. Cloning builds a fresh set from the source's set and re-registers the helper.
 * Reference resolution and attachment are delegated to the blocks and the set.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfGroupAccess;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Countable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class AcBlocks extends AcSection implements Countable<AcBlock>
{
    public static final String SECTION_NAME = "BLOCKS";

    @NotNull
    protected AcBlockSet blockSet;
    private final AnonymousBlockHelper anonymousBlockHelper = new AnonymousBlockHelper();


    /**
     * Only R13 and newer drawings get model and paper space blocks, their records and their
     * layouts. With emptyBlocks set, the blocks get no fixed handles and no layouts are created;
     * the block records and the model space record's extension dictionary always get their fixed
     * handles.
     */
    static void addDefaultBlocks(@NotNull AcBlocks blocks, boolean emptyBlocks)
    {
        Drawing drawing = blocks.getDrawing();
        // Pre-R13 drawings get no default blocks, records or layouts from this method.
        if(drawing.isR13orNewer()) {
            // Model space & paper space
            AcBlock modelSpace = drawing.createBlock("*Model_Space");
            if(!emptyBlocks) {
                modelSpace.getHandle().setValue(0x20);
                modelSpace.requireEndblk().getHandle().setValue(0x21, true);
            }
            AcBlock paperSpace = drawing.createBlock("*Paper_Space");
            if(!emptyBlocks) {
                paperSpace.getHandle().setValue(0xd4, true);
                paperSpace.requireEndblk().getHandle().setValue(0xd5, true);
            }

            AcObjects objects = drawing.getObjects();
            assert objects != null;

            {
                AcBlock block = blocks.getBlock("*Paper_Space");
                // The paper space block is looked up again by name in this section before being
                // flagged.
                block.setTile(true);
            }

            AcBlockRecord modelSpaceRecord = drawing.getBlockRecord("*Model_Space");
            if(modelSpaceRecord != null) {
                // The record handles and the model space extension dictionary are set even when
                // emptyBlocks is true.
                modelSpaceRecord.getHandle().setValue(0x1f);
                modelSpaceRecord.requireExtensionDictionary(0x1ce);
                if(!emptyBlocks) {
                    AcLayout modelLayout = objects.createModelLayout(modelSpaceRecord);
                    // Tab order 0 puts the model layout first; the paper space layout created
                    // below gets 1.
                    modelLayout.setTabOrder(0);
                    modelLayout.getHandle().setValue(0x22, true);
                }
            }

            AcBlockRecord paperSpaceRecord = drawing.getBlockRecord("*Paper_Space");
            if(paperSpaceRecord != null) {
                paperSpaceRecord.getHandle().setValue(0xd2);
                if(!emptyBlocks) {
                    AcLayout modelLayout = objects.createLayout("Layout1", paperSpaceRecord);
                    modelLayout.setTabOrder(1);
                    modelLayout.getHandle().setValue(0xd3);
                }
            }
        }

    }

    AcBlocks(@NotNull Drawing drawing)
    {
        super(drawing, SECTION_NAME);

        blockSet = new AcBlockSet(drawing);
        // The helper is registered as soon as the set exists, so it sees every block added
        // afterwards, including those read from DXF.
        blockSet.addObjectCollectionListener(anonymousBlockHelper);
    }

    @NotNull
    public AnonymousBlockHelper getAnonymousBlockHelper()
    {
        return anonymousBlockHelper;
    }

    @Override
    void read(@NotNull DxfGroupAccess dga) throws AcException
    {
        dga.readEntities(blockSet);
        swallowEndsec(dga);

        // connect the blocks with their block records
        for(AcBlock block : blockSet) {
            // Linking happens only after the whole section has been read and ENDSEC consumed, so
            // every block in the set is present first.
            block.associateBlockRecord();
        }
    }

    public AcBlock getBlock(@NotNull String name)
    {
        return blockSet.getBlock(name);
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator wp)
    {
        super.prepareWrite(wp);
        blockSet.prepareWrite(wp);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter w) throws AcException
    {
        writePreamble(w);
        blockSet.write(w);
        writeEndsec(w);
    }

    public void addBlock(@NotNull AcBlock block)
    {
        blockSet.addBlock(block);
    }

    public boolean removeBlock(@NotNull AcBlock block)
    {
        return blockSet.removeEntity(block);
    }

    @Override
    @NotNull
    AcSection createBasicClone(@NotNull Drawing targetDrawing, @NotNull CloneContext cloneContext)
    {
        return new AcBlocks(targetDrawing);
    }

    @Override
    void deepCopyFrom(@NotNull AcSection source, @NotNull CloneContext cloneContext)
    {
        super.deepCopyFrom(source, cloneContext);

        AcBlocks origBlocks = (AcBlocks) source;

        // The copied set is filled before the helper is registered on it. The loop below replays
        // objectAdded for each copied block so the helper still learns about them.
        blockSet = new AcBlockSet(origBlocks.blockSet, cloneContext);
        blockSet.addObjectCollectionListener(anonymousBlockHelper);
        for(AcBlock block : blockSet) {
            anonymousBlockHelper.objectAdded(blockSet, block);
        }
    }

    @NotNull
    public Iterator<AcBlock> getBlockSetIterator()
    {
        return blockSet.iterator();
    }

    @NotNull
    public Collection<AcBlock> getBlocks()
    {
        // Returns a new list, so changes by the caller do not reach the section, though the blocks
        // inside are the same objects.
        return new ArrayList<>(blockSet.getBlocks());
    }

    @Override
    public void clear()
    {
        super.clear();
        blockSet.clear();
    }

    @Override
    void attach(@NotNull Collection<Runnable> tasks)
    {
        super.attach(tasks);

        // The set's attach runs only when the caller executes the collected tasks, after any tasks
        // the superclass added earlier in the collection.
        tasks.add(() -> blockSet.attach());
    }

    @Override
    void resolveReferences()
    {
        for(AcBlock block : blockSet) {
            block.resolveReferences();
        }
    }

    /**
     * Listeners are registered directly on the block set and therefore see the same add and remove
     * notifications as the anonymous-block helper.
     */
    public void addBlockCollectionListener(@NotNull AcObjectCollectionListener<AcBlock> listener)
    {
        blockSet.addObjectCollectionListener(listener);
    }

    public void removeBlockCollectionListener(@NotNull AcObjectCollectionListener<AcBlock> listener)
    {
        blockSet.removeObjectCollectionListener(listener);
    }

    public void removeBlockCollectionListenerByMarker(@NotNull Object marker)
    {
        blockSet.removeObjectCollectionListenerByMarker(marker);
    }


    // Countable<AcBlock>

    @Override
    public int size()
    {
        return blockSet.size();
    }

    @Override
    public Iterator<AcBlock> iterator()
    {
        return blockSet.iterator();
    }
}
