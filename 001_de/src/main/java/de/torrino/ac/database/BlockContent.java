/*
 * Wraps leader content that is a block reference. The create factory builds it from a MultiLeader
 * only when the content type uses a block and the block reference, its record and its block are
 * all present; otherwise it returns null. At construction the entry list is filtered down to
 * entries that have a source. draw combines the caller's transform with the block reference's
 * transform, draws the block, and then draws each text run built from the entries with that same
 * combined transform.
 */
package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.torrino.ac.fonts.FontSource;
import de.torrino.ac.database.BlockTableRecord;
import unnamed.BoundingBox;
import unnamed.CollectionUtil;
import unnamed.Predicate;
import unnamed.TableObjectData;
import unnamed.Transform3D;

/**
 * Leader content with a {@link BlockTableRecord}.
 */
public class BlockContent {
    /**
     * Shared and stateless; HasContentFilter keeps only entities whose source is non-null.
     */
    private final static Predicate<DelegatingEntity> contentFilter = new HasContentFilter();

    // ==================================================================================================================
    // members
    private final TableObjectData blockRef;
    private final Block blockData;
    private final List<DelegatingEntity> entries;
    private final CodePage context;

    private BlockContent(TableObjectData blockRef, Block blockData, List<DelegatingEntity> entries, CodePage context) {
        this.blockRef = blockRef;
        this.blockData = blockData;
        // Filtering once here lets buildEntities read d.source without a null check.
        this.entries = CollectionUtil.filter(entries, contentFilter);
        this.context = context;
    }

    /**
     * Returns null at the first missing link in the chain, so callers must expect null, as
     * LeaderGeometry.draw does.
     */
    static BlockContent create(MultiLeader table) {
        // check if the content uses a block
        //noinspection SimplifiableIfStatement
        if (!table.getContentType().getUsesBlock()) {
            return null;
        }

        // check if the content refers to a block
        TableObjectData blockRef = table.getContextData().getBlockContent();
        if (blockRef == null) {
            return null;
        }

        // now look if there is a Block object
        BlockTableRecord reference = blockRef.getBlockRecord();
        if (reference == null) {
            return null;
        }
        Block block = reference.getBlock();
        if (block == null) {
            return null;
        }

        // The document's code page resolves the escapes of the entry texts.
        return new BlockContent(blockRef, block, table.getEntries(), table.getDocument().getCodePage());
    }

    public Block getBlockData() {
        return blockData;
    }

    public Transform3D getBlockTransform() {
        return blockRef.build();
    }

    public List<TextRun> buildEntities(FontSource fontSource) {
        if (entries.isEmpty()) {
            return Collections.emptyList();
        }

        List<TextRun> result = new ArrayList<>(entries.size());
        for (DelegatingEntity d : entries) {
            // An entry with embedded MText gets the entry text through setText, and its display
            // text is used; other entries have their raw text decoded with the stored code page.
            MTextEntity text = d.source.loadEmbeddedMText();
            if (text != null) {
                text.setText(d.getText());
                result.add(new TextRun(text, text.getDisplayText(), fontSource));
            } else {
                result.add(new TextRun(d, MTextLayout.decodeEscapes(context, d.getText()), fontSource));
            }
        }
        return result;
    }

    public void draw(BoundingBox box, Transform3D trans) {
        // first draw the block instance
        Transform3D t = trans.multiply(blockRef.build());
        blockData.drawTo(box, t);

        // A null font source is passed to buildEntities here; a caller needing a specific font
        // must call buildEntities itself.
        for (TextRun run : buildEntities(null)) {
            run.draw(box, t);
        }
    }
}
