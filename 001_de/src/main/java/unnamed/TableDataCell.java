/*
 * Reads and writes one table data cell made of three nested parts: linked data, formatted data and
 * the cell itself. Begin markers under code 1 push the matching part onto the reader stack, so the
 * codes that follow go to that part. When the TABLECELL part is popped, this cell pops itself too.
 * Writing emits the name and then the three parts in the same order.
 */
package unnamed;

import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.ResultResolver;

public class TableDataCell implements ResultResolver<TableDataCell>, NestedReader {
    private final String name;

    private final LinkedTableDataCell linkedData;
    private final FormattedTableDataCell formatData;
    private final TableCell contentRef;

    public TableDataCell() {
        // Default name, written under code 300.
        this("CELL");
    }

    public TableDataCell(String name) {
        this.name = name;
        // All three parts exist from construction, so the begin markers and the visitors never see
        // null.
        linkedData = new LinkedTableDataCell();
        formatData = new FormattedTableDataCell();
        contentRef = new TableCell();
    }

    protected TableDataCell(TableDataCell source, CopyContext ctx) {
        this.name = source.name;
        // Each part is resolved through the context, keeping its references in step with the copy.
        linkedData = source.linkedData.resolve(ctx);
        formatData = source.formatData.resolve(ctx);
        contentRef = source.contentRef.resolve(ctx);
    }

    @Override
    public TableDataCell resolve(CopyContext ctx) {
        return new TableDataCell(this, ctx);
    }

    @SuppressWarnings("RedundantThrows")
    @Override
    public boolean onEnd(ReadContext ctx) {
        // Uses | rather than || so every part's onEnd runs even when an earlier one returns true.
        return linkedData.onEnd(ctx) | formatData.onEnd(ctx) | contentRef.onEnd(ctx);
    }

    @SuppressWarnings("RedundantThrows")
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
        return false;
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
            case 1:
                // Any other begin string returns false and leaves the code unhandled.
                switch (value) {
                    case "LINKEDTABLEDATACELL_BEGIN":
                        ReaderStacks.pushStack(ctx, linkedData);
                        return true;
                    case "FORMATTEDTABLEDATACELL_BEGIN":
                        ReaderStacks.pushStack(ctx, formatData);
                        return true;
                    case "TABLECELL_BEGIN":
                        ReaderStacks.pushStack(ctx, contentRef);
                        return true;
                    default:
                        break;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onBytes(short code, byte[] value, ReadContext ctx) {
        DxfHandler handler = ReaderStacks.peekStack(ctx);
        // Forwards byte data to the part on top of the stack. It skips itself so that it never
        // calls its own onBytes again.
        if (handler != null && handler != this) {
            return handler.onBytes(code, value, ctx);
        }
        return false;
    }

    @Override
    public void visitEntity(ChangeListener listener) {
        linkedData.visitEntity(listener);
        formatData.visitEntity(listener);
        contentRef.visitEntity(listener);
    }

    @Override
    public void visitTable(CountingWriter writer) {
        // Order matches the begin markers: name, then linked, formatted and cell parts.
        writer.addString(300, name);
        linkedData.visitTable(writer);
        formatData.visitTable(writer);
        contentRef.visitTable(writer);
    }

    @Override
    public void onChildPopped(ReadContext ctx, NestedReader child) {
        // Only the TABLECELL part's pop ends this reader. Popping either of the other two parts
        // leaves it on the stack.
        if (child == contentRef) {
            ReaderStacks.popStack(ctx);
        }
    }

    public LinkedTableDataCell getLinkedData() {
        return linkedData;
    }

    public FormattedTableDataCell getFormatData() {
        return formatData;
    }

    public TableCell getContentRef() {
        return contentRef;
    }
}
