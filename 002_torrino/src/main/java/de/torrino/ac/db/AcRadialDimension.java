package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.context.AnnotationScaleContextData;
import de.torrino.ac.db.context.RadialDimensionContextData;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Dict;

/**
 * Implementation for radial dimensions.
 * <p/>
 * <p>
 * Entity type: <code>AcDbRadialDimension</code>
 * </p>
 */
public class AcRadialDimension extends AcBasicDiametricDimension<AcRadialDimension>
{
    /**
     * <code>AutoCAD</code> name of this class.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbRadialDimension";

    /**
     * Creates an empty Dimension.
     */
    public AcRadialDimension(final @NotNull Drawing drawing)
    {
        super(drawing);
    }

    /**
     * Creates a Dimension entity from the given <code>ProtoDimension</code>.
     *
     * @param proto     the <code>ProtoDimension</code>
     * @param drs       the DXF read state
     */
    public AcRadialDimension(final @NotNull ProtoDimension proto,
                             final @NotNull DxfReadState drs) throws AcException
    {
        // Builds the dimension from data gathered while reading DXF; reading problems surface as
        // AcException.
        super(proto, drs);
    }


    @Override
    protected @NotNull AcRadialDimension create(@NotNull Drawing drawing)
    {
        return new AcRadialDimension(drawing);
    }


    @Override
    public @NotNull Type getDimensionType()
    {
        return Type.Radius;
    }

    @Override
    public @NotNull String getDimensionSubClassName()
    {
        return AUTOCAD_CLASS_NAME;
    }


    @Override
    public void accept(final @NotNull AcEntityVisitor visitor)
    {
        visitor.visit(this);
    }


    /**
     * Each radial context data override is mapped to the RadialDimensionContextData it wraps,
     * keyed by its annotation scale.
     */
    @Override
    public @NotNull Dict<AcScale, RadialDimensionContextData> getAnnotationScaleOverrides()
    {
        return getAnnotationScales(AcRadialDimensionContextData.class).valueView((final AcRadialDimensionContextData acOverride) -> {
            final AnnotationScaleContextData<RadialDimensionContextData> override = acOverride.contextData;
            //noinspection ConstantConditions
            return override.getEntityData();
        });
    }
}
