/*
 * Reads and writes an OLE2FRAME entity. The reader passes group codes to onShort and onDouble,
 * which keep the OLE type (71) and the lock flag (72), drop the corner coordinates, and hand any
 * other code to the superclass. writeBody emits the application name, both corners, the type and
 * the lock only when preview data exists.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ReadContext;

/**
 * An embedded OLE frame entity.
 */
public class OleEmbed extends OleObject<OleEmbed> {
    private int oleType;
    private boolean locked;

    protected OleEmbed(Document context) {
        super(context);
    }

    @Override
    protected OleEmbed newCopy(Document context) {
        return new OleEmbed(context);
    }

    /**
     * Any nonzero value for code 72 counts as locked, so a value of 2 gives true.
     */
    @Override
    public boolean onShort(short code, short value, ReadContext rctx) {
        switch (code) {
            case 71:
                oleType = value;
                return true;
            case 72:
                locked = (value != 0);
                return true;
        }
        return super.onShort(code, value, rctx);
    }

    /**
     * The six codes are x, y and z of points 10 and 11. They are consumed here instead of reaching
     * the superclass, and the corners written later come from getUpperLeft and getLowerRight.
     */
    @Override
    public boolean onDouble(short code, double value, ReadContext rctx) {
        switch (code) {
            // point coordinates are ignored
            case 10:
            case 11:
            case 20:
            case 21:
            case 30:
            case 31:
                return true;
        }
        return super.onDouble(code, value, rctx);
    }

    @Override
    protected void writeBody(CountingWriter out) {
        // Without preview data the body stays empty, so oleType and locked are not written at all.
        if (hasPreviewData()) {
            out.addString(3, getApplication());
            out.writePoint(10, getUpperLeft());
            out.writePoint(11, getLowerRight());

            out.addShort(71, oleType);
            out.addBoolean(72, locked);
        }
    }

    @Override
    public String getTypeName() {
        return "OLE2FRAME";
    }

    @Override
    protected boolean isSupported(DrawingVersion owner) {
        return true;
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbOle2Frame";
    }

    /**
     * Double dispatch: the visitor's OLE-specific overload runs with the caller's state.
     */
    @Override
    public <S> void accept(EntityTypes<S> visitor, S state) {
        visitor.visit(this, state);
    }

    @Override
    public de.torrino.ac.database.EntityType getEntityType() {
        return EntityTypes.OLE2FRAME;
    }

    @Override
    public void render(EntityVisitor renderVisitor) {
        renderVisitor.visit(this);
    }

    @Override
    public Severity getPersistence() {
        return Severity.Substantial;
    }

    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
        return PrivacyLeakFlags.ALL_VALUES;
    }
}
