package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.context.AnnotationScaleContextData;
import de.torrino.ac.db.context.RadialDimensionContextData;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
* Entity type: Class <code>AcDbRadialDimensionObjectContextData</code>
 */
public class AcRadialDimensionContextData extends AcAnnotationScaleContextData<AcRadialDimensionContextData, RadialDimensionContextData>
{
    public static final String AUTOCAD_CLASS_NAME = "AcDbRadialDimensionObjectContextData";
    /**
     * The DXF record name differs from the AutoCAD class name; each is returned by its own getter.
     */
    public static final String DXF_RECORD_NAME = "ACDB_RADIMOBJECTCONTEXTDATA_CLASS";

    /**
     * Creates a new data object for default radial dimension.
     */
    public AcRadialDimensionContextData(final @NotNull Drawing drawing)
    {
        // Default data object with fresh radial dimension data and no scale given.
        super(drawing, new AnnotationScaleContextData<>(drawing, new RadialDimensionContextData()));
    }

    /**
     * Creates a new data object as an annotation scale override for the given radial dimension and annotation scale.
     *
     * @param dim   the main dimension
     * @param scale the annotation scale to use
     */
    public AcRadialDimensionContextData(final @NotNull AcRadialDimension dim, final @NotNull AcScale scale)
    {
        // Override for one annotation scale, with its data built from the given dimension.
        super(dim.getDrawing(), new AnnotationScaleContextData<>(scale, new RadialDimensionContextData(dim)));
    }

    @Override
    protected @NotNull AcRadialDimensionContextData create(@NotNull Drawing drawing)
    {
        return new AcRadialDimensionContextData(drawing);
    }

    @Override
    public void accept(final @NotNull AcObjectVisitor visitor)
    {
        visitor.visit(this);
    }

    @Override
    public @NotNull String getDxfRecordName()
    {
        return DXF_RECORD_NAME;
    }

    @Override
    public @Nullable String getMainAutocadClassName()
    {
        return AUTOCAD_CLASS_NAME;
    }
}
