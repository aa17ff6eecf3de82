package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Attribute.
 *
 */
public class AcAttribute extends AcAttributeBase<AcAttribute> {

    /** The dxf entity type name */
    public static final String ENTITY_TYPE = "ATTRIB";
    /** AutoCAD class name. */
    public static final String AUTOCAD_CLASS_NAME = "AcDbAttribute";
    private AcInsert insert;

    /**
     * Used by create; the owner insert stays null until set.
     */
    AcAttribute(@NotNull Drawing drawing) {
        super(drawing);
    }

    /**
     * Creates a new {@link AcAttribute}.
     *
     * @param attributeBase the attribute base to copy from
     */
    public AcAttribute(@NotNull AcAttributeBase<?> attributeBase) {
        super(attributeBase.getDrawing());
        // Copies with the drawing's flat clone context, so the new attribute keeps references as
        // they are.
        deepCopyFrom(attributeBase, attributeBase.getDrawing().getFlatCloneContext());
    }

    @Override
    @NotNull
    protected AcAttribute create(@NotNull Drawing drawing) {
        return new AcAttribute(drawing);
    }

    @Override
    public <S> void convert(@NotNull AcConverter<S> converter, S context) {
        converter.convert(this, context);
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion acVersion) {
        return false;
    }

    /**
     * Gets the owner insert.
     *
     * @return the owner insert
     */
    @Nullable
    public AcInsert getInsert() {
        return insert;
    }

    /**
     * Set the owner insert.
     *
     * @param insert the owner insert
     */
    void setInsert(@Nullable AcInsert insert) {
        // Kept package private so only code in this package sets the owner insert.
        this.insert = insert;
    }

    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_ATTRIB;
    }

    @NotNull
    @Override
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    @Nullable
    @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }
}
