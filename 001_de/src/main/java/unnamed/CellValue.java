/*
 * Base for the content of a table cell. While reading, it recognizes the CELLCONTENT framing
 * strings, starts the item list from a count, collects CellContentItem entries and forwards their
 * codes to the newest one. While writing, visitTable emits the same framing around the subclass
 * body and the items. Subclasses supply the content type and the body, and the copy constructor
 * copies items and format through a CopyContext.
 */
package unnamed;

import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.ResultResolver;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A table cell value.
 */
public abstract class CellValue<T extends CellValue<T>> implements ResultResolver<T>, NestedReader {
    /**
     * Null until a count or an item is seen. Code 330 adds items only once this is non-null.
     */
    private List<CellContentItem> items;
    private ContentFormat format = null;

    protected CellValue() {
        super();
    }

    protected CellValue(CellValue<?> source, CopyContext ctx) {
        super();
        if (source.items != null) {
            // Each item is resolved through the context, so item references follow the copy.
            items = new ArrayList<>(source.items.size());
            for (CellContentItem item: source.items) {
                items.add(item.resolve(ctx));
            }
        }
        if (source.format != null) {
            format = new ContentFormat(source.format, ctx);
        }
    }

    public abstract CellContentType getContentType();

    /**
     * Created on first request, so callers always get a non-null format.
     */
    public ContentFormat getFormat() {
        if (format == null) {
            format = new ContentFormat();
        }
        return format;
    }

    public void addItem(CellContentItem item) {
        if (items == null) {
            items = new LinkedList<>();
        }
        items.add(item);
    }

    public boolean onInt(short code, int value, ReadContext ctx) {
        switch (code) {
            case 91:
                // A count of 0 or less leaves items as it was. A positive count starts a new empty
                // list and discards earlier items.
                if (value > 0) {
                    items = new ArrayList<>(value);
                }
                return true;
            default:
                if (items != null) {
                    // Other int codes go to the item added last, such as 92 for its level.
                    return items.get(items.size() - 1).onInt(code, value, ctx);
                } else {
                    return false;
                }
        }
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

    @SuppressWarnings("RedundantThrows")
    @Override
    public boolean onString(short code, String value, ReadContext ctx) {
        switch (code) {
            case 1:
                // Matches only the begin marker. Other strings under code 1 fall through to false.
                if ("CELLCONTENT_BEGIN".equals(value)) {
                    return true;
                }
                break;
            case 301:
                if (items != null) {
                    return items.get(items.size() - 1).onString(code, value, ctx);
                }
                break;
            case 302:
                // Handled only if the value is exactly CONTENT.
                return "CONTENT".equals(value);
            case 309:
                if ("CELLCONTENT_END".equals(value)) {
                    // Ends this reader by popping it from the reader stack. The call still returns
                    // false.
                    ReaderStacks.popStack(ctx);
                }
                break;
            case 330:
                if (items != null) {
                    // Each code 330 starts a new item and passes it the handle, so later codes 301
                    // and 92 go to that item.
                    CellContentItem item = new CellContentItem();
                    items.add(item);
                    return item.onString(code, value, ctx);
                }
                break;
        }
        return false;
    }

    @SuppressWarnings("RedundantThrows")
    @Override
    public boolean onLong(short code, long value, ReadContext ctx) {
        return false;
    }

    @SuppressWarnings("RedundantThrows")
    @Override
    public boolean onBytes(short code, byte[] value, ReadContext ctx) {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onEnd(ReadContext ctx) {
        return false;
    }

    @Override
    public void visitEntity(ChangeListener listener) {
    }

    protected abstract void writeBody(CountingWriter writer);

    @Override
    public void visitTable(CountingWriter writer) {
        // Writes 302 and 1 first, matching the markers onString accepts. Then come the content
        // type mask, the body, the item count and the items, and 309 closes the block. For
        // example, a cell with two items writes count 2, then each item's three values.
        writer.addString(302, "CONTENT");
        writer.addString(1, "CELLCONTENT_BEGIN");
        writer.writeEnumBitmask(90, EnumFlags.ofElement(getContentType()));
        writeBody(writer);
        if (items != null) {
            writer.addInt(91, items.size());
            for (CellContentItem item: items) {
                item.visitTable(writer);
            }
        } else {
            writer.addInt(91, 0);
        }
        writer.addString(309, "CELLCONTENT_END");
    }
}
