package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.context.AngularDimensionContextData;
import de.torrino.ac.db.context.AnnotationScaleContextData;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Context data for angular dimensions
 */
public class AcAngularDimensionContextData extends AcAnnotationScaleContextData<AcAngularDimensionContextData, AngularDimensionContextData> {
    /**
     * The AutoCAD class name
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbAngularDimensionObjectContextData";  //$NON-NLS-1$

    /**
     * The DXF record name
     */
    public static final String DXF_RECORD_NAME = "ACDB_ANGDIMOBJECTCONTEXTDATA_CLASS";  //$NON-NLS-1$

    /**
     * Creates a new angular dimension object context data
     *
     * @param drawing the drawing
     */
    public AcAngularDimensionContextData(@NotNull Drawing drawing) {
        // Empty context data, used by create() for cloning and reading.
        super(drawing, new AnnotationScaleContextData<>(drawing, new AngularDimensionContextData()));
    }

    /**
     * Creates a new angular dimension object context data
     *
     * @param dimension the dimension it refers to
     * @param scale     the scale to use
     */
    public AcAngularDimensionContextData(@NotNull Ac3PointAngularDimension dimension, @NotNull AcScale scale) {
        // Two constructors exist so that both angular dimension kinds can feed the same context
        // data type.
        super(dimension.getDrawing(), new AnnotationScaleContextData<>(scale, new AngularDimensionContextData(dimension)));
    }

    /**
     * Creates a new angular dimension object context data
     *
     * @param dimension the dimension it refers to
     * @param scale     the scale to use
     */
    public AcAngularDimensionContextData(@NotNull Ac2LineAngularDimension dimension, @NotNull AcScale scale) {
        super(dimension.getDrawing(), new AnnotationScaleContextData<>(scale, new AngularDimensionContextData(dimension)));
    }

    @Override
    protected @NotNull AcAngularDimensionContextData create(@NotNull Drawing nd) {
        return new AcAngularDimensionContextData(nd);
    }

    @Override
    public void accept(@NotNull AcObjectVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public @NotNull String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Override
    public @Nullable String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }
}
