package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.context.AlignedDimensionContextData;
import de.torrino.ac.db.context.AnnotationScaleContextData;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Context data for aligned dimensions
 */
public class AcAlignedDimensionContextData extends AcAnnotationScaleContextData<AcAlignedDimensionContextData, AlignedDimensionContextData> {
    /**
     * The AutoCAD class name
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbAlignedDimensionObjectContextData";  //$NON-NLS-1$

    /**
     * The DXF record name
     */
    public static final String DXF_RECORD_NAME = "ACDB_ALDIMOBJECTCONTEXTDATA_CLASS";  //$NON-NLS-1$

    /**
     * Creates a new aligned dimension object context data
     *
     * @param drawing the drawing
     */
    public AcAlignedDimensionContextData(@NotNull Drawing drawing) {
        // Empty context data, used as the target of create() when cloning or reading.
        super(drawing, new AnnotationScaleContextData<>(drawing, new AlignedDimensionContextData()));
    }

    /**
     * Creates a new aligned dimension object context data
     *
     * @param dimension the dimension it refers to
     * @param scale     the scale to use
     */
    public AcAlignedDimensionContextData(@NotNull AcAlignedDimension dimension, @NotNull AcScale scale) {
        // Context data seeded from the current state of the given dimension for one annotation
        // scale.
        super(dimension.getDrawing(), new AnnotationScaleContextData<>(scale, new AlignedDimensionContextData(dimension)));
    }

    @Override
    protected @NotNull AcAlignedDimensionContextData create(@NotNull Drawing nd) {
        return new AcAlignedDimensionContextData(nd);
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
