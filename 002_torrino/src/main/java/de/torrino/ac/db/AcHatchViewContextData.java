/*
 * Links a hatch to an annotation scale and an optional viewport through HatchViewContextData
 * wrapped in AnnotationScaleContextData. The drawing-only constructor serves create with empty
 * data. The full constructor takes the hatch, scale and viewport and takes its drawing from the
 * hatch.
 */
package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.context.AnnotationScaleContextData;
import de.torrino.ac.db.context.HatchViewContextData;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * The DXF ACDB_HATCHVIEWCONTEXTDATA_CLASS object, defining an annotation view context data object for hatches.
 */
public class AcHatchViewContextData extends AcAnnotationScaleContextData<AcHatchViewContextData, HatchViewContextData>
{
    public static final String DXF_RECORD_NAME = "ACDB_HATCHVIEWCONTEXTDATA_CLASS";
    public static final String AUTOCAD_CLASS_NAME = "AcDbHatchViewContextData";

    public AcHatchViewContextData(@NotNull final Drawing drawing)
    {
        // Empty view data tied only to the drawing, to be filled later by reading or copying.
        super(drawing, new AnnotationScaleContextData<>(drawing, new HatchViewContextData()));
    }

    public AcHatchViewContextData(@NotNull final AcHatch hatch, @NotNull final AcScale scale, @Nullable final AcViewport viewport)
    {
        // The viewport may be null and is passed as given to HatchViewContextData; the drawing
        // comes from the hatch.
        super(hatch.getDrawing(), new AnnotationScaleContextData<>(scale, new HatchViewContextData(hatch, viewport)));
    }

    @NotNull
    @Override
    protected AcHatchViewContextData create(@NotNull final Drawing drawing)
    {
        // Returns a blank instance through the drawing-only constructor.
        return new AcHatchViewContextData(drawing);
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
