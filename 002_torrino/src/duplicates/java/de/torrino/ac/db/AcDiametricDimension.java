/*
 * Models a diametric dimension entity. Both constructors hand straight to
 * AcBasicDiametricDimension: one builds an empty dimension for a drawing, the other builds it from
 * a ProtoDimension while a DXF file is read. create supplies a blank instance of this exact type,
 * and accept routes visitors to the matching overload. getAnnotationScaleOverrides reads the
 * per-scale AcDiametricDimensionContextData objects and exposes their inner diametric data keyed
 * by scale.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.context.DiametricDimensionContextData;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Dict;

/**
 * This class represents a diametric dimension.
 */
public class AcDiametricDimension extends AcBasicDiametricDimension<AcDiametricDimension> {

    public static final String AUTOCAD_CLASS = "AcDbDiametricDimension";

    public AcDiametricDimension(@NotNull Drawing drawing) {
        super(drawing);
    }

    public AcDiametricDimension(@NotNull ProtoDimension protoDimension, @NotNull DxfReadState readState) throws AcException {
        super(protoDimension, readState);
    }

    @Override
    @NotNull
    protected AcDiametricDimension create(@NotNull Drawing drawing) {
        return new AcDiametricDimension(drawing);
    }

    // ================================================================


    @NotNull
    @Override
    public Type getDimensionType() {
        // Fixed answer, so code that switches on the dimension type treats every instance of this
        // class as a diameter dimension.
        return Type.Diameter;
    }

    @NotNull
    @Override
    public String getDimensionSubClassName() {
        // Reports the diametric dimension subclass name AUTOCAD_CLASS.
        return AUTOCAD_CLASS;
    }

    // ================================================================

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @NotNull
    @Override
    public Dict<AcScale, DiametricDimensionContextData> getAnnotationScaleOverrides() {
        // Only annotation scale objects of class AcDiametricDimensionContextData are selected, and
        // each value is mapped through contextData.getEntityData(), so callers receive the
        // DiametricDimensionContextData rather than the wrapping object.
        return getAnnotationScales(AcDiametricDimensionContextData.class)
                .valueView(v -> v.contextData.getEntityData());
    }
}
