/*
 * Keeps a document's blocks in an entity group plus a map keyed by upper-cased block name, so name
 * lookups ignore case. Additions go through putBlock, which swaps out an existing block of the
 * same name rather than adding a duplicate. Removal unindexes the block. Each indexed block
 * carries a name listener that rekeys the map when the block is renamed.
 */
package de.torrino.ac.database;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import de.torrino.ac.AcRuntimeException;
import de.torrino.autocad.Document;
import de.torrino.i18n.I18n;

/**
 * Table of blocks, indexed by upper-case block name.
 */
public class BlockTable extends DefaultEntityGroup {
    private static final ObjectLookup entityFactory = new BlockFactory();

    /**
     * Package-visible so that BlockTableNameListener can move entries when a block is renamed.
     */
    final Map<String,Block> blocksByName;
    private final PropertyChangeListener nameListener = new BlockTableNameListener(this);

    //region Construction and initialization
    public BlockTable(Document document) {
        super(document, null);
        this.blocksByName = new HashMap<>();
    }
    //endregion

    public Block findBlock(String name) {
        // A null name gives null. Since the name is upper-cased, "abc" and "ABC" find the same
        // block.
        return (
                name != null && blocksByName != null
        ) ? blocksByName.get(name.toUpperCase()) : null;
    }

    public void addBlock(Block block) {
        addChecked(block);
    }

    /**
     * The map entry and the name listener are added together and removed together in unindexBlock,
     * so only indexed blocks can rekey the map.
     */
    private void indexBlock(Block block) {
        blocksByName.put(block.getBlockName().toUpperCase(), block);
        block.getPropertyChangeSupport().addPropertyChangeListener("ac.namedObject.name", nameListener);
    }

    private void unindexBlock(Block block) {
        blocksByName.remove(block.getBlockName().toUpperCase());
        block.getPropertyChangeSupport().removePropertyChangeListener("ac.namedObject.name", nameListener);
    }

    @Override
    protected boolean addChecked(AcadEntity entity) {
        try {
            return super.addChecked(entity);
        } catch (ClassCastException e) {
            throw new AcRuntimeException("err!Read",
                    I18n.format("err!BlocksNoBlock", entity.getTypeName()),
                    entity.getLineNumber());
        }
    }

    protected void putBlock(Block block) {
        // The document's name clash policy sees the block first. A name already present then
        // counts as a replacement: the index and listener move to the new block and replace swaps
        // it in the group. While the document is still loading, the old block's record gets
        // refreshOwner.
        getContext().getNameClashPolicy().checkClash(block);

        Block existing = findBlock(block.getEntryName());
        if (existing != null && block.getEntryName().equalsIgnoreCase(existing.getEntryName())) {
            if (blocksByName != null) {
                unindexBlock(existing);
                indexBlock(block);
            }
            replace(existing, block);

            BlockTableRecord record = existing.getBlockRecord();
            if (!getContext().isLoaded() && record != null) {
                record.refreshOwner();
            }
        } else {
            if (blocksByName != null) {
                indexBlock(block);
            }
            super.addItem(block);
        }
    }

    protected boolean removeBlock(Block block) {
        // The block is unindexed only when the group actually held it.
        if (super.removeItem(block)) {
            unindexBlock(block);
            return true;
        }
        return false;
    }

    public Collection<Block> getBlocks() {
        // HashMap.values is a live view, so the result follows later changes;
        // BlocksSection.getBlocks copies it.
        return blocksByName.values();
    }

    @Override
    protected boolean removeItem(DbObject e) {
        return removeBlock((Block) e);
    }

    @Override
    protected void addItem(DbObject e) {
        putBlock((Block) e);
    }
}
