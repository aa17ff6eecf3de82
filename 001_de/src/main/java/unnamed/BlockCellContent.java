/*
 * Cell content that points at a block table record. It reads the record handle from group code 340
 * and resolves it at once or later through a callback, copies the reference through a CopyContext,
 * and writes it back under the same code inside the CellValue framing.
 */
package unnamed;

import de.torrino.ac.database.BlockTableRecord;
import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.CreateMode;
import de.torrino.ac.database.Handle;

public class BlockCellContent extends CellValue<BlockCellContent> {
    BlockTableRecord block;

    public BlockCellContent() {
        super();
    }

    public BlockCellContent(BlockCellContent source, CopyContext ctx) {
        super(source, ctx);
        BlockTableRecord contentRef = source.block;
        if (contentRef != null) {
            // Uses an existing copy if the context already has one. Otherwise it asks the context
            // to copy the record as shared, and BlockSharedListener fills in block once the copy
            // exists, so block can stay null until then.
            this.block = ctx.getOrCreate(contentRef);
            if (this.block == null) {
                ctx.copyObject(contentRef.getHandle(), CreateMode.SharedCreate,
                        new BlockSharedListener(this));
            }
        }
    }

    @Override
    public BlockCellContent resolve(CopyContext ctx) {
        return new BlockCellContent(this, ctx);
    }

    public void setBlock(BlockTableRecord block) {
        this.block = block;
    }

    @Override
    public CellContentType getContentType() {
        return CellContentType.Block;
    }

    @Override
    public void onChildPopped(ReadContext ctx, NestedReader child) {
    }

    @SuppressWarnings("RedundantThrows")
    @Override
    public boolean onString(short code, String value, ReadContext ctx) {
        switch (code) {
            case 340:
                // A zero handle leaves block unchanged but still counts as handled.
                Long handle = Handle.parse(value);
                if (handle != 0L) {
                    Handle h = ctx.findObject(handle);
                    if (h != null) {
                        block = h.getObject(BlockTableRecord.class);
                    } else {
                        // The record has not been read yet, so BlockReferenceResolver sets block
                        // when it appears.
                        ctx.awaitObject(handle, new BlockReferenceResolver(this));
                    }
                }
                return true;
            default:
                // All other codes go to CellValue, which handles the content framing and the
                // items.
                return super.onString(code, value, ctx);
        }
    }

    @Override
    protected void writeBody(CountingWriter writer) {
        writer.writeEntityRef(340, block);
    }
}
