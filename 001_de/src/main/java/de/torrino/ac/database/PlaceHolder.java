package de.torrino.ac.database;

import de.torrino.autocad.Document;
import unnamed.CountingWriter;
import unnamed.EnumFlags;

/**
 * A placeholder object ({@code ACDBPLACEHOLDER}), for example the default plot style name. It
 * carries no data of its own.
 */
public class PlaceHolder extends EntityBase<PlaceHolder> {

    /** Proxy capabilities of the ACDBPLACEHOLDER class: none. */
    static final EnumFlags<ProxyCapability> DEFAULT_PROPERTIES = ProxyCapability.VALUES_TYPED;

    public PlaceHolder(Document document) {
        super(document);
    }

    /**
     * A placeholder has no counterpart in another document.
     */
    @Override
    public PlaceHolder newObject(Document destinationDb) {
        return null;
    }

    @Override
    protected PlaceHolder newCopy(Document destinationDb) {
        // An empty new placeholder is a full copy, since the class has no fields of its own.
        return new PlaceHolder(destinationDb);
    }

    @Override
    protected PlaceHolder newCopyIn(CopyContext mappingContext, Document destinationDb) {
        return cloneFor(mappingContext);
    }

    /**
     * Only the header is written: a placeholder carries no data of its own.
     */
    @Override
    public void visitTable(CountingWriter writer) {
        // Nothing follows the header, so the written object is the same for every placeholder.
        write(writer, false);
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getTypeName() {
        return "ACDBPLACEHOLDER";
    }
}
