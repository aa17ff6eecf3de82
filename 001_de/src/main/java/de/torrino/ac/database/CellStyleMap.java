package de.torrino.ac.database;

import java.util.LinkedList;
import java.util.List;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;
import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.NestedReader;
import unnamed.ReadContext;
import unnamed.ReaderStacks;
import unnamed.TableCellType;

/**
 * Holds an ordered list of table cell styles and reads them through a reader stack kept in the
 * read context. The AcDbCellStyleMap marker creates the stack. TABLEFORMAT_BEGIN appends a new
 * style and pushes it; CELLSTYLE_BEGIN pushes a CellStyleHandler for the last style appended.
 * While the stack has a top reader, every typed callback is forwarded to it. Writing emits the
 * shared fields, then the style count under code 90, then each style in list order.
 */
public class CellStyleMap extends EntityBase {
    /**
     * List order is both reading and writing order, and each new style is given the list size at
     * the time it is created.
     */
    private final List<CellStyle> cellStyles = new LinkedList<>();

    public CellStyleMap(Document document) {
        super(document);
    }

    @Override
    protected void copyFrom(DbObject source, CopyContext copyContext) {
        super.copyFrom(source, copyContext);
        // The cast requires a CellStyleMap source. Each style is duplicated with the CellStyle
        // copy constructor and appended after any styles already held.
        for (CellStyle style : ((CellStyleMap) source).cellStyles) {
            cellStyles.add(new CellStyle(style, copyContext));
        }
    }

    public CellStyleMap createStyleMap(Document document) {
        return null;
    }

    protected CellStyleMap newStyleMap(Document document) {
        return new CellStyleMap(document);
    }

    public List<CellStyle> getCellStyles() {
        return cellStyles;
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbCellStyleMap";
    }

    @Override
    public String getTypeName() {
        return "CELLSTYLEMAP";
    }

    @Override
    public boolean onString(short code, String value, ReadContext context) {
        // Forwarding comes first, so codes 1, 100 and 300 never reach the switch while a nested
        // reader is active. The reader's result is returned even when it is false, so the base
        // class never sees that value.
        NestedReader reader = ReaderStacks.peekStack(context);
        if (reader != null) {
            return reader.onString(code, value, context);
        }
        switch (code) {
            case 1:
                if ("TABLEFORMAT_BEGIN".equals(value)) {
                    // Example: with two styles already read, a third TABLEFORMAT_BEGIN creates a
                    // style with 2, the current size, and makes it the active reader.
                    CellStyle style = new CellStyle(TableCellType.Table, "CELLSTYLE", cellStyles.size());
                    cellStyles.add(style);
                    ReaderStacks.pushStack(context, style);
                    return true;
                }
                if ("CELLSTYLE_BEGIN".equals(value)) {
                    // Attaches to the last style. With an empty list, get(-1) throws
                    // IndexOutOfBoundsException, so a TABLEFORMAT_BEGIN must come first.
                    ReaderStacks.pushStack(context, new CellStyleHandler(this, cellStyles.get(cellStyles.size() - 1)));
                    return true;
                }
                break;
            case 100:
                if ("AcDbCellStyleMap".equals(value)) {
                    // After creating the stack, control falls through to super, so the base class
                    // still sees the marker.
                    ReaderStacks.createStack(context);
                }
                break;
            case 300:
                // A CELLSTYLE value under code 300 at this level is consumed and has no effect.
                if ("CELLSTYLE".equals(value)) {
                    return true;
                }
                break;
        }
        return super.onString(code, value, context);
    }

    @Override
    public boolean onDouble(short code, double value, ReadContext context) {
        NestedReader reader = ReaderStacks.peekStack(context);
        if (reader != null) {
            return reader.onDouble(code, value, context);
        }
        return super.onDouble(code, value, context);
    }

    @Override
    public boolean onShort(short code, short value, ReadContext context) {
        NestedReader reader = ReaderStacks.peekStack(context);
        if (reader != null) {
            return reader.onShort(code, value, context);
        }
        return super.onShort(code, value, context);
    }

    @Override
    public boolean onInt(short code, int value, ReadContext context) {
        NestedReader reader = ReaderStacks.peekStack(context);
        if (reader != null) {
            return reader.onInt(code, value, context);
        }
        // The stored count is skipped, because the list grows as styles are read. This applies
        // only when context.isSectionNamed reports AcDbCellStyleMap.
        if (context.isSectionNamed("AcDbCellStyleMap")) {
            switch(code) {
                case 90:
                    /* number of cell styles */ return true;
            }
        }
        return super.onInt(code, value, context);
    }

    @Override
    public boolean onLong(short code, long value, ReadContext context) {
        NestedReader reader = ReaderStacks.peekStack(context);
        if (reader != null) {
            return reader.onLong(code, value, context);
        }
        return super.onLong(code, value, context);
    }

    @Override
    public boolean onBytes(short code, byte[] value, ReadContext context) {
        NestedReader reader = ReaderStacks.peekStack(context);
        if (reader != null) {
            return reader.onBytes(code, value, context);
        }
        return super.onBytes(code, value, context);
    }

    @Override
    public void visitEntity(ChangeListener listener) {
        super.visitEntity(listener);

        for (CellStyle style : cellStyles) {
            style.visitEntity(listener);
        }
    }

    @Override
    public void visitTable(CountingWriter writer) {
        writeFields(writer);
        // The count is written before the styles, mirroring the code 90 value that is skipped when
        // reading.
        writer.addInt(90, cellStyles.size());
        for (CellStyle style : cellStyles) {
            style.visitTable(writer);
        }
    }

    @Override
    protected boolean isSupported(DrawingVersion type) {
        return true;
    }

    @Override
    public EnumFlags<ProxyCapability> getSupportedTypes() {
        return ProxyCapability.CLONE_WARN_FLAGS;
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    @Override
    public Severity getPersistence() {
        return Severity.Venial;
    }

    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
        return getDefaultKeys().withAll(new PrivacyLeakFlags[]{PrivacyLeakFlags.Name});
    }

    @Override
    protected DbObject newCopy(Document document) {
        // Copies come from newStyleMap, which a subclass can override to return its own type.
        return newStyleMap(document);
    }

    @Override
    public DbObject newObject(Document document) {
        return createStyleMap(document);
    }
}
