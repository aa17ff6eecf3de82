/*
 * Holds the one value an aligned dimension adds to the shared dimension context data: the position
 * of its dimension line. An instance can start empty, be filled from an AcAlignedDimension, or be
 * deep-copied. During DXF reading it handles only the group codes inside its own
 * AcDbAlignedDimensionObjectContextData section and passes everything else to
 * DimensionContextData. During writing it emits that section after the parent's data.
 */
package de.torrino.ac.db.context;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcAlignedDimension;
import de.torrino.ac.db.AcFileObject;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.CoordHelper;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;

/**
 * The context data for an aligned dimension.
 *
 */

public class AlignedDimensionContextData extends DimensionContextData<AlignedDimensionContextData> {

    /**
     * The name of the associated AutoCAD class.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbAlignedDimensionObjectContextData";

    /**
     * Location of the dimension line.
     */
    @NotNull
    private IPoint3D dimensionLinePosition;

    /**
     * Create a new aligned dimension context data object.
     */
    public AlignedDimensionContextData() {
        // Starts at the origin so the @NotNull field holds a point before any DXF groups arrive.
        dimensionLinePosition = IPoint3D.ZERO;
    }

    public AlignedDimensionContextData(@NotNull AcAlignedDimension dimension) {
        super(dimension);
        dimensionLinePosition = dimension.getDimensionLinePosition();
    }

    public AlignedDimensionContextData(@NotNull AlignedDimensionContextData other, @NotNull CloneContext context) {
        super(other, context);
        this.dimensionLinePosition = other.dimensionLinePosition;
    }

    @NotNull
    @Override
    public AlignedDimensionContextData getDeepCopy(@NotNull CloneContext context) {
        return new AlignedDimensionContextData(this, context);
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
        // In DXF, codes 11, 21 and 31 carry the X, Y and Z of one point, so the position is built
        // up over three calls. Outside this section the same codes belong to the parent and go to
        // super.
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
            case 11: case 21: case 31:
                dimensionLinePosition = CoordHelper.set(dimensionLinePosition, groupCode, value);
                return true;
            }
        }
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        // The parent's data and its subclass markers come first. A reader therefore meets this
        // marker before code 11, and it is inside this class's section when the point arrives.
        super.write(writer);
        AcFileObject.writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);
        writer.write(11, dimensionLinePosition);
    }

    @Override
    public boolean isInValidClass(@NotNull DxfReadState state) {
        return state.isInAutocadClass(AUTOCAD_CLASS_NAME) || super.isInValidClass(state);
    }

    @NotNull
    public IPoint3D getDimensionLinePosition() {
        return dimensionLinePosition;
    }

    public void setDimensionLinePosition(@NotNull IPoint3D dimensionLinePosition) {
        this.dimensionLinePosition = dimensionLinePosition;
    }
}
