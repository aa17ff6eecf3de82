package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;

/**
 * Solid entity: a filled triangle or quadrilateral. Its four-corner handling is inherited from
 * AcQuadrilinearBase; this class supplies the type name, the factory and converter and visitor
 * dispatch.
 */
public class AcSolid extends AcQuadrilinearBase<AcSolid> {
    public static final String ENTITY_TYPE = "SOLID";

    /**
     * Creates a solid entity in the given drawing.
     *
     * @param drawing the drawing
     */
    public AcSolid(@NotNull Drawing drawing) {
        super(drawing);
    }

    @NotNull
    @Override
    protected AcSolid create(@NotNull Drawing drawing) {
        // Returns a new, empty solid for the given drawing.
        return new AcSolid(drawing);
    }

    @Override
    public <S> void convert(@NotNull AcConverter<S> converter, S data) {
        // The static type AcSolid selects the converter's solid overload.
        converter.convert(this, data);
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_SOLID;
    }

    @Override
    @NotNull
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // No class record is needed for any version.
        return false;
    }
}
