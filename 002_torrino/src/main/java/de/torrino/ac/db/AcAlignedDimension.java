/*
 * Aligned dimension entity that reuses the shared aligned-dimension base. It adds read-from-DXF
 * construction, its type and subclass name, visitor dispatch and per-scale overrides. The
 * dimension line position is not a separate field: it is an alias for the inherited definition
 * point.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.context.AlignedDimensionContextData;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Dict;
import de.torrino.trafo.IPoint3D;

/**
 * An aligned dimension
 *
 * @see AcDimension
 */
public class AcAlignedDimension extends AcBasicAlignedDimension<AcAlignedDimension> {
    /**
     * Constructs a new aligned dimension
     *
     * @param drawing the containing drawing
     */
    public AcAlignedDimension(@NotNull Drawing drawing) {
        super(drawing);
    }

    /**
     * Used while reading DXF. It first builds an empty dimension in the proto's drawing, then
     * replays the group codes the proto collected, so the setGroup overrides see a fully
     * constructed object.
     */
    AcAlignedDimension(@NotNull ProtoDimension py, @NotNull DxfReadState s) throws AcException {
        this(py.getDrawing());
        py.replayTo(this, s);
    }

    @Override
    protected @NotNull AcAlignedDimension create(@NotNull Drawing nd) {
        return new AcAlignedDimension(nd);
    }

    @Override
    public @NotNull Type getDimensionType() {
        return Type.Aligned;
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public @NotNull String getDimensionSubClassName() {
        return "AcDbAlignedDimension";  //$NON-NLS-1$
    }

    /**
     * Gets the dimension line position
     *
     * @return dimension line position
     */
    public @NotNull IPoint3D getDimensionLinePosition() {
        // Reads the inherited definition point, so this value and getDefinitionPoint always match.
        return this.getDefinitionPoint();
    }

    /**
     * Sets the dimension line position
     *
     * @param location the dimension line position
     */
    public void setDimensionLinePosition(@NotNull IPoint3D location) {
        // Writes through to the definition point; any copying is done there, not here.
        this.setDefinitionPoint(location);
    }

    @Override
    public @NotNull Dict<AcScale, AlignedDimensionContextData> getAnnotationScaleOverrides() {
        // Only annotation scale entries of the aligned context data class are taken; each is shown
        // as its entity data, keyed by scale, through a value view rather than a new map.
        return this.<AcAlignedDimensionContextData>getAnnotationScales(AcAlignedDimensionContextData.class)
            .valueView(x -> x.contextData.getEntityData());
    }
}
