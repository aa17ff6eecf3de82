/*
 * Reads the fields of one cell style while it is the top reader. Code 90 sets the flags, 91 the
 * cell kind and 300 the label. Every other callback reports its value as unhandled, and the
 * visiting and writing callbacks do nothing.
 */
package de.torrino.ac.database;

import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.NestedReader;
import unnamed.ReadContext;
import unnamed.ReaderStacks;

/**
 * Nested reader for one cell style. It is pushed on CELLSTYLE_BEGIN and popped only by
 * CELLSTYLE_END, because onEnd never ends it.
 */
final class CellStyleHandler implements NestedReader {
    private final CellStyle cellStyle;

    final CellStyleMap styleMap;

    CellStyleHandler(CellStyleMap map, CellStyle style) {
        styleMap = map;
        this.cellStyle = style;
    }

    @Override
    public void onChildPopped(ReadContext context, NestedReader child) {

    }

    @Override
    public void visitEntity(ChangeListener listener) {

    }

    @Override
    public void visitTable(CountingWriter writer) {

    }

    @Override
    public boolean onDouble(short code, double value, ReadContext context) {
        return false;
    }

    @Override
    public boolean onShort(short code, short value, ReadContext context) {
        return false;
    }

    @Override
    public boolean onInt(short code, int value, ReadContext context) {
        switch (code) {
            case 90:
                cellStyle.setFlags(value);
                return true;
            case 91:
                // Label is passed as the fallback kind for the value.
                cellStyle.setKind(CellKind.fromValue(value, CellKind.Label));
                return true;
        }
        return false;
    }

    @Override
    public boolean onLong(short code, long value, ReadContext context) {
        return false;
    }

    @Override
    public boolean onString(short code, String value, ReadContext context) {
        switch (code) {
            case 300:
                cellStyle.setLabel(value);
                return true;
            case 309:
                // Any other 309 value reaches break and is reported as unhandled, and the handler
                // stays on the stack.
                if ("CELLSTYLE_END".equals(value)) {
                    ReaderStacks.popStack(context);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onBytes(short code, byte[] value, ReadContext context) {
        return false;
    }

    @Override
    public boolean onEnd(ReadContext context) {
        return false;
    }
}
