package de.torrino.ac.database;

import de.torrino.autocad.Document;
import unnamed.CountingWriter;

/**
 * An OLE frame entity of the older format ({@code OLEFRAME}).
 */
public class OleFrame extends OleObject<OleFrame> {

    /**
     * The frame belongs to the given document from the start; nothing else is set here.
     */
    public OleFrame(Document context) {
        super(context);
    }

    /**
     * An entity has no counterpart in another document.
     */
    @Override
    public OleFrame newObject(Document destinationDb) {
        return null;
    }

    @Override
    protected OleFrame newCopy(Document destinationDb) {
        return new OleFrame(destinationDb);
    }

    @Override
    protected OleFrame newCopyIn(CopyContext mappingContext, Document destinationDb) {
        return cloneFor(mappingContext);
    }

    /**
     * The older frame carries no data besides the common OLE data.
     */
    @Override
    protected void writeBody(CountingWriter out) {
    }

    @Override
    public String getTypeName() {
        return "OLEFRAME";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbOleFrame";
    }

    @Override
    public <S> void accept(EntityTypes<S> visitor, S state) {
        visitor.visit(this, state);
    }

    @Override
    public void render(EntityVisitor renderVisitor) {
        renderVisitor.visit(this);
    }
}
