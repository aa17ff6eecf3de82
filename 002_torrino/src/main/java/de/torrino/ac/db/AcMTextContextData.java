package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.context.AnnotationScaleContextData;
import de.torrino.ac.db.context.MTextContextData;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Context data for MTEXT with annotative scaling.
 */
public class AcMTextContextData extends AcAnnotationScaleContextData<AcMTextContextData, MTextContextData> {

    /**
     * The DXF record name.
     */
    public static final String DXF_RECORD_NAME = "ACDB_MTEXTOBJECTCONTEXTDATA_CLASS";

    /**
     * The AutoCAD class name read/written in DXF.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbMTextObjectContextData";

    /**
     * Constructor.
     *
     * @param drawing the Drawing this belongs to
     */
    public AcMTextContextData(@NotNull Drawing drawing) {
        // An empty variant used when reading and by create(). The fields are filled in later by
        // DXF groups.
        super(drawing, new AnnotationScaleContextData<>(drawing, new MTextContextData()));
    }

    /**
     * Constructor from an {@link AcMText}.
     *
     * @param mText the template MText
     * @param scale the initial scale this context data is valid for
     */
    public AcMTextContextData(@NotNull AcMText mText, @NotNull AcScale scale) {
        // Copies the template MText's current state into the context data for the given scale.
        super(mText.getDrawing(), new AnnotationScaleContextData<>(scale, new MTextContextData(mText)));
    }

    // ----- Implementation of AcAnnotationScaleContextData -----

    @Override
    @NotNull
    protected AcMTextContextData create(@NotNull Drawing owner) {
        // Gives the clone framework a blank instance in the target drawing, which is then filled
        // by copying.
        return new AcMTextContextData(owner);
    }

    @Override
    public void accept(@NotNull AcObjectVisitor visitor) {
        visitor.visit(this);
    }

    // ----- Implementation of DxfRecord -----

    @Override
    @NotNull
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Override
    @Nullable
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

}
