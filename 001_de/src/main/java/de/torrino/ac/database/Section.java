/*
 * Handles a DXF section whose contents are not interpreted. The reader first warns, then either
 * keeps every group up to ENDSEC or skips to it, depending on whether the document is read for
 * writing. Kept groups are written back between a SECTION/name header and an ENDSEC footer, and
 * are listed for inspection.
 */
package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import de.torrino.autocad.AppException;
import de.torrino.autocad.BackReferenceLostError;
import de.torrino.autocad.Document;
import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.DxfReader;
import unnamed.GroupValue;
import unnamed.KeywordGroupValue;
import unnamed.ObjectVisitor;
import unnamed.ValueSupplier;

/**
 * This class represents a section for an AutoCAD drawing.
 */
public class Section implements NodeCollector, ObjectVisitor {
    public static final GroupValue SECTION = new KeywordGroupValue((short) 0, "SECTION");
    public static final GroupValue SECTION_END = new KeywordGroupValue((short) 0, "ENDSEC");
    public static final GroupValue EOF = new KeywordGroupValue((short) 0, "EOF");

    /**
     * Held as a supplier from the document's event source; getContext throws
     * BackReferenceLostError once the supplier yields null.
     */
    private final ValueSupplier<Document> documentRef;
    private final String name;
    private List<GroupValue> pairs;

    Section(Document context, String name) {
        this.documentRef = context.getEventSource();
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Document getContext() {
        final Document doc = documentRef.get();
        if (doc == null) {
            throw new BackReferenceLostError();
        }
        return doc;
    }

    void readSection(DxfReader n) throws AppException {
        // Reads the next string from the reader for the warning, before the section body is
        // consumed.
        getContext().warn("warnUnknownSection", n.readString());
        readEntities(n);
    }

    protected void addPair(GroupValue v) {
        if (this.pairs == null) {
            this.pairs = new LinkedList<GroupValue>();
        }
        this.pairs.add(v);
    }

    protected void readEntities(DxfReader n) throws AppException {
        // When reading for writing, keep the raw pairs so they can be written back unchanged,
        // otherwise just skip to the end of the section.
        if (n.getDocument().isReadForWriting()) {
            while (true) {
                GroupValue p = n.readObject();
                // The ENDSEC pair ends the loop and is not stored, because writeFooter emits its
                // own.
                if (p.getGroupCode() == 0 && "ENDSEC".equals(p.valueString())) {
                    break;
                }
                addPair(p);
            }
            return;
        }
        do {
            n.advance();
            if (n.getGroupCode() == 0 && "ENDSEC".equals(n.readRawString()))
                break;
        } while (true);
    }

    protected void expectEndSection(DxfReader n) throws AppException {
        final GroupValue p = n.readObject();
        if (p.getGroupCode() == 0 && "ENDSEC".equals(p.asString())) {
            return;
        }
        Debug.error("Error: Expecting ENDSEC, but got %0.", p);
        // Reports the line two before the reader's current line, which is the start of the
        // two-line code/value pair just read.
        throw new AppException("err!Read", de.torrino.i18n.I18n.getString("err!Syntax"), n.getLineNumber() - 2);
    }

    protected void writeHeader(CountingWriter writer) {
        writer.writeTo(SECTION);
        writer.addString(2, getName());
    }

    protected static void writeFooter(CountingWriter writer) {
        writer.writeTo(SECTION_END);
    }

    @Override
    public void visitEntity(ChangeListener listener) {
    }

    @Override
    public void visitTable(CountingWriter _w) {
        writeHeader(_w);
        if (this.pairs != null) {
            for (GroupValue v : this.pairs) {
                _w.writeTo(v);
            }
        }
        writeFooter(_w);
    }

    void clearState() {
    }

    @Override
    public void collect(Collection<Node> collection) {
        collection.add(ValueEntry.create("infSectionName", name));

        if (pairs == null) return;

        int i = 0;
        for (GroupValue v : pairs) {
            // Entries here are numbered from 1, after one leading entry that holds the section
            // name.
            collection.add(ValueEntry.create("infGroup", new Object[]{++i}, v.getValue(), new int[]{v.getGroupCode()}));
        }
    }

    void addHooks(Collection<Runnable> hooks) {
    }

    protected void registerSection(DbObjectBase object) {
        // Only checks that the object belongs to this section's document; nothing is recorded.
        DbObjectBase.checkSameDocument(getContext(), object);
    }
}
