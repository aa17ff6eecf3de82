package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.context.AnnotationScaleContextData;
import de.torrino.ac.db.context.OrdinateDimensionContextData;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Object to carry an {@link OrdinateDimensionContextData} to other places.
 */
public class AcOrdinateDimensionContextData extends AcAnnotationScaleContextData<AcOrdinateDimensionContextData, OrdinateDimensionContextData> {
    /** AutoCAD class name of this class */
    public static final String AUTOCAD_CLASS_NAME = "AcDbOrdinateDimensionObjectContextData";
    /** Name of the record in Dxf files */
    public static final String DXF_RECORD_NAME = "ACDB_ORDDIMOBJECTCONTEXTDATA_CLASS";

    /**
     * Constructor with drawing, initializing with empty {@link OrdinateDimensionContextData}.
     * @param drawing    the drawing this object belongs to
     */
    public AcOrdinateDimensionContextData(@NotNull Drawing drawing) {
        // Starts out with empty data; used when the object is created before being filled in by
        // reading or copying.
        super(drawing, new AnnotationScaleContextData<>(drawing, new OrdinateDimensionContextData()));
    }

    /**
     * Constructor with dimension and scale, initializing the {@link OrdinateDimensionContextData} from the dimension.
     * @param dimension   the dimension
     * @param scale       the scale to use
     */
    public AcOrdinateDimensionContextData(@NotNull AcOrdinateDimension dimension, @NotNull AcScale scale) {
        // Takes the values of the given dimension at the time of the call, tied to the given
        // scale.
        super(dimension.getDrawing(), new AnnotationScaleContextData<>(scale, new OrdinateDimensionContextData(dimension)));
    }

    @Override
    @NotNull
    protected AcOrdinateDimensionContextData create(@NotNull Drawing drawing) {
        return new AcOrdinateDimensionContextData(drawing);
    }

    @Override
    public void accept(@NotNull AcObjectVisitor visitor) {
        visitor.visit(this);
    }

    // =================================================================================================================
    // --- Names and Records

    @Override
    @NotNull
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    /**
     * Gets the basic AutoCAD class name.
     *
     * @return "AcDbOrdinateDimensionObjectContextData"
     */
    @Override
    @Nullable
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

}
