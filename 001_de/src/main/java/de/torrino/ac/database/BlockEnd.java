package de.torrino.ac.database;

import de.torrino.autocad.DrawingVersion;
import de.torrino.autocad.ReferenceLoadMode;

import unnamed.BoundingBox;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.Transform3D;

/**
 * Entity marking the end of a block.
 */
public class BlockEnd extends AcadEntity<BlockEnd> {

    /**
     * <p>Constructor for BlockEnd.</p>
     *
     * @param ctxt a {@link de.torrino.autocad.Document} object.
     */
    public BlockEnd(de.torrino.autocad.Document ctxt) {
        super(ctxt);
    }

    /** {@inheritDoc} */
    @Override
    protected BlockEnd newCopy(de.torrino.autocad.Document ctxt) {
        return new BlockEnd(ctxt);
    }

    /** {@inheritDoc} */
    @Override
    protected boolean isSupported(de.torrino.autocad.DrawingVersion t) {
        // No entity type is supported, whatever argument is passed.
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isTerminator() {
        // Reported as compound, unlike a plain drawing entity.
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public String getSubclassMarker() {
        return "AcDbBlockEnd";
    }

    /** {@inheritDoc} */
    @Override
    public void visitTable(CountingWriter writer) {
        // Only the common entity data and the extension data are written; ENDBLK has no group
        // codes of its own.
        writeNamedEntity(writer, false);
        writeExtras(writer);
    }

    /** {@inheritDoc} */
    @Override
    protected short getDefaultColorIndex() {
        // Color index 0 is BYBLOCK in the DXF color scheme.
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public void drawWithMode(BoundingBox bbox, Transform3D transform, ReferenceLoadMode externalRef) {
    }

    /** {@inheritDoc} */
    @Override
    public String getTypeName() {
        return "ENDBLK";
    }

    /**
     * Accepts the visitor.
     *
     * @param visitor the visitor to accept
     */
    @Override
    public void render(EntityVisitor visitor) {
        // Dispatches to the visitor overload for BlockEnd.
        visitor.visit(this);
    }

    /** {@inheritDoc} */
    @Override
    public Severity getPersistence() {
        // Venial, unlike the Substantial category reported by the schema and ellipse classes.
        return Severity.Venial;
    }

    /**
     * Returns the property keys of this entity.
     *
     * @return a {@link EnumFlags} object.
     */
    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
        return getDefaultKeys();
    }
}
