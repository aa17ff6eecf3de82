package de.torrino.ac.database;

import de.torrino.autocad.Document;
import unnamed.CountingWriter;

/**
 * A base class for entities.
 *
 * <p>The essential difference to dbObjects is that entities must be
 * visitable by the {@link Visitor} interface.</p>
 */
public abstract class EntityBase<T extends EntityBase<T>> extends DbObject<T> {

    protected EntityBase(Document context) {
        super(context);
    }

    public void writeFields(CountingWriter writer) {
        // Entities always write their subclass marker.
        write(writer, true);
    }

    /** Writes the object. */
    public void write(CountingWriter writer, boolean writeSubClass) {
        writeHeader(writer);
        if (writeSubClass) {
            writeNonEmpty(writer, getSubclassMarker());
        }
    }

    @Override protected T newCopyIn(CopyContext copyContext, Document newContext) {
        // The target document is not used here; the copy comes from the copy context alone.
        return cloneFor(copyContext);
    }

    public abstract void accept(Visitor visitor);
}
