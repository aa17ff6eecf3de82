/*
 * Represents the BLOCKS section. It owns a BlockTable, reads block entities into it, writes them
 * between the section header and footer, and forwards lookups, additions and listener registration
 * to it. An AnonymousBlockNamer is attached as a table listener at construction. addHooks adds a
 * task that activates the table. initSpaces seeds a new-format document with model and paper space
 * blocks, their records and, unless skipped, their layouts, each with fixed handle values.
 */
package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.Collection;

import de.torrino.autocad.AppException;
import de.torrino.autocad.Document;
import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.DxfReader;

/**
 * The BLOCKs section class.
 *
 */
public class BlocksSection extends Section {

    //region Statics
    /**
     * Adds model and paper space blocks, their records and layouts to a document of the new format.
     */
    static void initSpaces(BlocksSection section, boolean skipLayouts) {

        Document document = section.getContext();
        // Documents in the old format get nothing from this method.
        if (document.isNewFormat()) {
            // Add model and paper space
            Block modelSpace = document.createBlock("*Model_Space");
            // Fixed handle values are set on each space block and on its end block, which is
            // created here if missing.
            modelSpace.getHandle().setValue(0x20L);
            modelSpace.getOrCreateEndBlock().getHandle().setValue(0x21L);
            Block paperSpace = document.createBlock("*Paper_Space");
            paperSpace.getHandle().setValue(0xD4L);
            paperSpace.getOrCreateEndBlock().getHandle().setValue(0xD5L);

            // Add the layouts
            ObjectsSection objects = document.getObjects();
            // The assert is checked only when assertions are enabled. Otherwise a null objects
            // section fails with NullPointerException once a layout is added.
            assert (objects != null);
            section.getBlock("*Paper_Space").setPaperSpace(true);
            BlockTableRecord modelRecord = document.getBlockRecord("*Model_Space");
            // Records are looked up by name and skipped if absent. The model layout gets tab order
            // 0 and Layout1 gets tab order 1.
            if (modelRecord != null) {
                modelRecord.getHandle().setValue(0x1FL);
                modelRecord.getOrCreateXDictionary().getHandle().setValue(0x1CEL);
                if (!skipLayouts) {
                    Layout modelLayout = objects.ensureModelLayout(modelRecord);
                    modelLayout.setTabOrder(0);
                    modelLayout.getHandle().setValue(0x22L);
                }
            }
            BlockTableRecord paperRecord = document.getBlockRecord("*Paper_Space");
            if (paperRecord != null) {
                paperRecord.getHandle().setValue(0xD2L);
                if (!skipLayouts) {
                    Layout g = objects.addLayout("Layout1", paperRecord);
                    g.setTabOrder(1);
                    g.getHandle().setValue(0xD3L);
                }
            }
        }
    }
    //endregion

    //region Fields
    protected BlockTable blocks;
    private final AnonymousBlockNamer eventHandler = new AnonymousBlockNamer();
    //endregion

    //region Construction and initialization
    BlocksSection(Document document) {
        super(document, "BLOCKS");
        blocks = new BlockTable(document);
        // Registered before any reading, so the namer hears about every block added to the table,
        // including those from readSection.
        blocks.addListener(eventHandler);
    }

    public AnonymousBlockNamer getHandler() {
        return eventHandler;
    }
    //endregion

    @Override
    void readSection(DxfReader reader) throws AppException {

        // Entities are read into the block table, and then expectEndSection requires the section
        // to end.
        reader.readEntities(blocks);

        expectEndSection(reader);
    }

    public Block getBlock(String name) {
        return blocks.findBlock(name);
    }

    @Override
    public void visitEntity(ChangeListener listener) {
        super.visitEntity(listener);
        blocks.visitEntity(listener);
    }

    @Override
    public void visitTable(CountingWriter writer) {
        writeHeader(writer);
        blocks.visitTable(writer);
        writeFooter(writer);
    }

    public void addBlock(Block block) {
        blocks.addBlock(block);
    }

    public boolean containsBlock(Block block) {
        return blocks.removeEntity(block);
    }

    public Collection<Block> getBlocks() {
        // Returns a copy of the live map view, so callers may iterate while the table changes.
        return new ArrayList<>(blocks.getBlocks());
    }

    @Override
    void addHooks(Collection<Runnable> collection) {
        // The extra task activates the block table when the collected hooks run.
        super.addHooks(collection);
        collection.add(new BlocksSectionTask(this));
    }

    public void addBlockListener(ObjectSetListener<Block> listener) {
        blocks.addListener(listener);
    }

    public void notifyObject(Object o) {
        // BaseEntity calls this with itself on deactivation; that is the key its
        // InsertBlockWatcher reports to the table.
        this.blocks.removeListenersFor(o);
    }
}
