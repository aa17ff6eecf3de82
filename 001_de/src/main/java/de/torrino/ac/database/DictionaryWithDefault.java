/*
 * Extends a dictionary with one handle to a default entry, which is read from group code 340,
 * written after the subclass marker and carried along when copying. While reading, a handle not
 * yet known is deferred to a DefaultEntryResolver that fills the field once the object appears.
 * When copying, the context passes the copied handle to a DefaultEntryUpdater. The field is null
 * when no default is set.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

import java.util.Collection;

import unnamed.CountingWriter;
import unnamed.ReadContext;

/**
 * Dictionary with default entry.
 */
public class DictionaryWithDefault extends Dictionary {

    //
    // Standardeintrag.
    //
    Handle defaultEntry;

    public DictionaryWithDefault(final Document doc) {
        super(doc);
    }

    @Override
    protected void copyFrom(final DbObject<?> source, final CopyContext context) {
        super.copyFrom(source, context);
        super.copyFrom(source, context);
        DictionaryWithDefault other = (DictionaryWithDefault) source;
        // Without a default on the source nothing is requested and the field is left untouched;
        // otherwise the updater sets it to the copied handle.
        if (other.defaultEntry!=null) {
            context.copyObject(other.defaultEntry, CreateMode.SharedCreate, new DefaultEntryUpdater(this));
        }
    }

    protected DictionaryWithDefault createInstance(final Document doc) {
        return new DictionaryWithDefault(doc);
    }

    @Override
    public boolean onString(final short gr, final String val, ReadContext context) {
        switch (gr) {
        case 340:
            // Handle
            Long l = Handle.parse(val);
            if (l!=0L) {
                Handle e = context.findObject(l);
                if (e != null) {
                    defaultEntry = e;
                } else {
                    context.awaitObject(l, new DefaultEntryResolver(this));
                }
            }
            return true;

        default:
            return super.onString(gr, val, context);
        }
    }

    /**
     * Gibt die Handle des Default-Eintrags zurück (oder {@code null},
     * wenn kein Default-Eintrag gesetzt ist).
     *
     * @return Die Handle des Default-Eintrags
     */
    public Handle getDefaultEntry() {
        return defaultEntry;
    }

    public void setDefaultEntry(final Handle entry) {
        this.defaultEntry = entry;
    }

    public void setDefaultEntryFrom(final DbObject<?> entry) {
        // A null entry clears the default; otherwise the entry's own handle is stored.
        setDefaultEntry(null == entry ? null : entry.getHandle());
    }

    @Override
    protected boolean isSupported(final de.torrino.autocad.DrawingVersion target) {
        return true;
    }

    @Override
    public void visitTable(final CountingWriter out) {
        super.visitTable(out);
        writeSubclassMarker(out, "AcDbDictionaryWithDefault");
        // Writes code 340 after the base dictionary output, the same code onString reads.
        out.writeReference(340, defaultEntry);
    }

    @Override
    public String getTypeName() {
        return "ACDBDICTIONARYWDFLT";
    }

    @Override
    public void collect(final Collection<Node> children) {
        super.collect(children);
        // Listed only when a default is present.
        if (defaultEntry != null) {
            children.add(ValueEntry.create("infDICT_W_DEFdefault", defaultEntry, 340));
        }
    }

    @Override
    public void accept(final Visitor visitor) {
        visitor.visit(this);
    }

    @Override
    protected Dictionary newCopy(Document doc) {
        return createInstance(doc);
    }
}
