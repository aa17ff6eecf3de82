/*
 * Holds the context data that a diametric dimension keeps for one annotation scale. It wraps a
 * DiametricDimensionContextData inside an AnnotationScaleContextData and passes that wrapper to
 * the AcAnnotationScaleContextData base. An instance can be built empty for a drawing, which is
 * the path create takes, or from an existing dimension plus a scale. The two constants supply the
 * DXF record name and the class name.
 */
package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.context.AnnotationScaleContextData;
import de.torrino.ac.db.context.DiametricDimensionContextData;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * This class represents a diametric dimension context data.
 */
public class AcDiametricDimensionContextData
        extends AcAnnotationScaleContextData<
        AcDiametricDimensionContextData,
        DiametricDimensionContextData> {

    public static final String AUTOCAD_CLASS_NAME = "AcDbDiametricDimensionObjectContextData";
    public static final String DXF_RECORD_NAME = "ACDB_DMDIMOBJECTCONTEXTDATA_CLASS";


    public AcDiametricDimensionContextData(@NotNull Drawing drawing) {
        // The drawing-only form pairs the drawing with a default DiametricDimensionContextData and
        // attaches no scale.
        super(drawing, new AnnotationScaleContextData<>(drawing, new DiametricDimensionContextData()));
    }

    public AcDiametricDimensionContextData(@NotNull AcDiametricDimension dimension, @NotNull AcScale scale) {
        // The drawing comes from the dimension, so this object always belongs to the same drawing
        // as the dimension whose data it copies.
        super(dimension.getDrawing(), new AnnotationScaleContextData<>(scale, new DiametricDimensionContextData(dimension)));
    }

    @Override
    @NotNull
    protected AcDiametricDimensionContextData create(@NotNull Drawing drawing) {
        return new AcDiametricDimensionContextData(drawing);
    }

    // ================================================================


    @Override
    public void accept(@NotNull AcObjectVisitor visitor) {
        visitor.visit(this);
    }

    @NotNull
    @Override
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Nullable
    @Override
    public String getMainAutocadClassName() {
        // Although marked nullable, this override always returns the constant.
        return AUTOCAD_CLASS_NAME;
    }
}
