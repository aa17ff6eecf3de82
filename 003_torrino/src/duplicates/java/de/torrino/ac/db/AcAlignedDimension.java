/*
 * Models an aligned dimension on top of the basic aligned dimension, adding its own factory, type
 * tag, visitor dispatch and DXF subclass name. A dimension read from DXF is first gathered into a
 * ProtoDimension and then replayed onto a new instance of this type.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.annotation.NotNull;

/**
 * Aligned dimension.
 *
 */
public class AcAlignedDimension extends AcBasicAlignedDimension<AcAlignedDimension> {

    public AcAlignedDimension(@NotNull Drawing drawing) {
        super(drawing);
    }

    /**
     * Builds an empty dimension in the same drawing, then lets the proto dimension apply its
     * collected groups to it using the current read state.
     */
    AcAlignedDimension(@NotNull ProtoDimension dim, @NotNull DxfReadState readState) throws AcException {
        this(dim.getDrawing());
        dim.replayTo(this, readState);
    }

    @Override
    @NotNull
    protected AcAlignedDimension create(@NotNull Drawing drawing) {
        return new AcAlignedDimension(drawing);
    }

    @Override
    @NotNull
    public AcDimension.Type getDimensionType() {
        return AcDimension.Type.Aligned;
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @NotNull
    @Override
    public String getDimensionSubClassName() {
        return "AcDbAlignedDimension";
    }
}
