/*
 * Links a hatch to an annotation scale by wrapping HatchScaleContextData in
 * AnnotationScaleContextData. The drawing-only constructor builds empty data, which serves create.
 * The hatch-and-scale constructor fills the data from a given hatch and takes its drawing from
 * that hatch.
 */
package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.context.AnnotationScaleContextData;
import de.torrino.ac.db.context.HatchScaleContextData;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * The DXF ACDB_HATCHSCALECONTEXTDATA_CLASS object, defining an annotation scale context data object for hatches.
 */
public class AcHatchScaleContextData extends AcAnnotationScaleContextData<AcHatchScaleContextData, HatchScaleContextData>
{
    public static final String DXF_RECORD_NAME = "ACDB_HATCHSCALECONTEXTDATA_CLASS";
    public static final String AUTOCAD_CLASS_NAME = "AcDbHatchScaleContextData";

    public AcHatchScaleContextData(@NotNull final Drawing drawing)
    {
        // Empty data tied only to the drawing, to be filled in later by reading or copying.
        super(drawing, new AnnotationScaleContextData<>(drawing, new HatchScaleContextData()));
    }

    public AcHatchScaleContextData(@NotNull final AcHatch hatch, @NotNull final AcScale scale)
    {
        // The drawing comes from the hatch, so hatch and scale are expected to belong to the same
        // drawing.
        super(hatch.getDrawing(), new AnnotationScaleContextData<>(scale, new HatchScaleContextData(hatch)));
    }

    @NotNull
    @Override
    protected AcHatchScaleContextData create(@NotNull final Drawing drawing)
    {
        // Returns a blank instance through the drawing-only constructor.
        return new AcHatchScaleContextData(drawing);
    }

    @Override
    public void accept(@NotNull final AcObjectVisitor visitor)
    {
        visitor.visit(this);
    }

    @NotNull
    @Override
    public String getDxfRecordName()
    {
        return DXF_RECORD_NAME;
    }

    @Nullable
    @Override
    public String getMainAutocadClassName()
    {
        return AUTOCAD_CLASS_NAME;
    }
}
