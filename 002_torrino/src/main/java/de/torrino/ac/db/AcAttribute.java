package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * An attribute entity.
 * An attribute is a (possibly invisible) text entity inside an {@link AcInsert}.
 *
 * <p>DXF type name: ATTRIB
 */
public class AcAttribute extends AcAttributeBase<AcAttribute> {

    @SuppressWarnings("WeakerAccess")
    public static final String ENTITY_TYPE = "ATTRIB";
    @SuppressWarnings("WeakerAccess")
    public static final String AUTOCAD_CLASS_NAME = "AcDbAttribute";

    /**
     * Null in corrupt drawings. It is set by the readers through setInsert, never by the copy
     * constructor.
     */
    private @Nullable AcInsert insert;

    /**
     * Package-private, because readers create attributes first and attach the insert later.
     */
    AcAttribute(@NotNull Drawing drawing) {
        super(drawing);
    }

    /**
     * Constructor.
     * Use this constructor only, if you know what you're doing!
     * An {@link AcInsert} must be set immediately after creation.
     * @param other another attribute to copy from
     */
    @SuppressWarnings("CopyConstructorMissesField")
    public AcAttribute(@NotNull AcAttributeBase<?> other) {
        super(other.getDrawing());
        // This class does not override deepCopyFrom, so the insert is not copied and stays null
        // until the caller sets it.
        deepCopyFrom(other, other.getDrawing().getFlatCloneContext());
    }

    @Override
    protected @NotNull AcAttribute create(@NotNull Drawing drawing) {
        return new AcAttribute(drawing);
    }


    @Override
    public <S> void convert(@NotNull AcConverter<S> converter, S state) {
        converter.convert(this, state);
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion targetVersion) {
        return false;
    }

    /**
     * Gets the insert this attribute belongs to.
     * Usually, this insert should be set.
     * But it may be missing in corrupt drawings, which is supported by this library.
     * @return the insert or {@code null} if the insert reference is bad
     */
    public @Nullable AcInsert getInsert() {
        return insert;
    }

    /**
     * Sets the insert.
     * This is called while reading a DXF or DWG.
     * @param insert the insert
     */
    /*package-private*/ void setInsert(@Nullable AcInsert insert) {
        this.insert = insert;
    }

    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_ATTRIB;
    }

    @Override
    public @NotNull String getEntityType() {
        return ENTITY_TYPE;
    }

    @Override
    public @Nullable String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    /**
     * Looks up the definition by this attribute's tag in the block of the owning insert. Returns
     * null when there is no insert or the insert has no block.
     */
    public @Nullable AcAttributeDefinition getDefinition() {
        if (insert != null) {
            AcBlock block = insert.getBlock();
            if (block != null) {
                return block.getAttributeDefinition(getAttributeTag());
            }
        }
        return null;
    }

    @Override
    protected void collectReferences(@NotNull HandleCollector hc) {
        super.collectReferences(hc);
        hc.add(insert);
    }
}
