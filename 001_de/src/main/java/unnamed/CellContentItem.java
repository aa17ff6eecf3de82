/*
 * One item within a cell's content. It reads a reference to an attribute definition, a name and a
 * level from DXF group codes, and resolves the reference at once or later through
 * ItemReferenceResolver. It copies the reference through a CopyContext with ItemSharedListener and
 * writes the three values back in visitTable. CellValue creates the items and feeds them their
 * codes.
 */
package unnamed;

import de.torrino.ac.database.AttributeDefinition;
import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.CreateMode;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.ResultResolver;

/**
 * One cell content item.
 */
public class CellContentItem implements ResultResolver<CellContentItem>, DxfHandler {
    /**
     * Has package access so that ItemReferenceResolver and ItemSharedListener can set it directly.
     */
    AttributeDefinition target;

    private String name;

    private int level;

    public CellContentItem() {
        super();
    }

    /**
     * Unlike BlockCellContent, this always defers the reference. target is null right after
     * construction and is set only when the listener's copyTo runs.
     */
    protected CellContentItem(CellContentItem source, CopyContext ctx) {
        super();
        AttributeDefinition contentRef = source.target;
        if (contentRef != null) {
            ctx.copyObject(contentRef.getHandle(), CreateMode.SharedCreate,
                    new ItemSharedListener(this));
        }
        this.name = source.name;
        this.level = source.level;
    }

    @Override
    public CellContentItem resolve(CopyContext ctx) {
        return new CellContentItem(this, ctx);
    }

    public AttributeDefinition getTarget() {
        return target;
    }

    public void setTarget(AttributeDefinition target) {
        this.target = target;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onDouble(short code, double value, ReadContext ctx) {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onShort(short code, short value, ReadContext ctx) {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onInt(short code, int value, ReadContext ctx) {
        // Only code 92 (level) is taken here. Other codes return false so the caller can route
        // them elsewhere.
        switch (code) {
            case 92:
                level = value;
                return true;
            default:
                return false;
        }
    }

    @SuppressWarnings("RedundantThrows")
    @Override
    public boolean onLong(short code, long value, ReadContext ctx) {
        return false;
    }

    @SuppressWarnings("RedundantThrows")
    @Override
    public boolean onString(short code, String value, ReadContext ctx) {
        switch (code) {
            case 330:
            case 331:
                // Codes 330 and 331 both carry the handle. A zero handle leaves target unchanged
                // but is still reported as handled.
                Long handle = Handle.parse(value);
                if (handle != 0L) {
                    Handle h = ctx.findObject(handle);
                    if (h != null) {
                        target = h.getObject(AttributeDefinition.class);
                    } else {
                        // The referenced object has not been read yet, so the resolver sets target
                        // once it is.
                        ctx.awaitObject(handle, new ItemReferenceResolver(this));
                    }
                }
                return true;
            case 300:
            case 301:
                name = value;
                return true;
            default:
                return false;
        }
    }

    @SuppressWarnings("RedundantThrows")
    @Override
    public boolean onBytes(short code, byte[] value, ReadContext ctx) {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onEnd(ReadContext ctx) {
        // Always true, so ending an item needs no further work.
        return true;
    }

    @Override
    public void visitEntity(ChangeListener listener) {
    }

    @Override
    public void visitTable(CountingWriter writer) {
        // Writes codes 331, 300 and 92, which onString and onInt accept when reading back.
        writer.writeEntityRefOptional(331, target, false);
        writer.writeStringIfChanged(300, name, null);
        writer.addInt(92, level);
    }

}
