/*
 * Marks the end of an entity sequence. It writes only the common entity header and extras, draws
 * nothing, and rejects conversion by logging an error.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;
import de.torrino.util.debug.Debug;

import unnamed.BoundingBox;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.Transform3D;

/**
 * A marker for the end of a sequence.
 */
public class SeqEnd extends AcadEntity<SeqEnd> {
    public SeqEnd(Document context) {
        super(context);
    }

    @Override
    protected SeqEnd newCopy(Document context) {
        return new SeqEnd(context);
    }

    @Override
    protected boolean isSupported(de.torrino.autocad.DrawingVersion t) {
        // Reports no drawing version as supported.
        return false;
    }

    @Override
    public boolean isTerminator() {
        return true;
    }

    @Override
    public <S> void accept(EntityTypes<S> visitor, S o) {
        // The conversion visitor is never called; the call only logs an error.
        Debug.error("OOPS. Trying to convert SEQEND!");
    }

    @Override
    public String getSubclassMarker() {
        return "";
    }

    @Override
    public void visitTable(CountingWriter _w) {
        // Only the shared entity header and extras are written, because the marker has no fields
        // of its own.
        writeNamedEntity(_w, true);
        writeExtras(_w);
    }

    @Override
    public String getTypeName() {
        return "SEQEND";
    }

    @Override
    public void render(EntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public Severity getPersistence() {
        return Severity.Venial;
    }

    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
        return getDefaultKeys();
    }

    @Override
    public void drawWithMode(BoundingBox box, Transform3D t, ReferenceLoadMode mode) {
        // Does nothing.
    }
}
