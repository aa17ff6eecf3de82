/*
 * Holds the one value an angular dimension adds to the shared dimension context data: a definition
 * point, used for both two-line and three-point angular dimensions. An instance can start at the
 * origin, be filled from either dimension kind, or be deep-copied through CloneContext. During DXF
 * reading it takes the point from codes 11, 21 and 31 only inside its
 * AcDbAngularDimensionObjectContextData section and sends every other group to
 * DimensionContextData. During writing it adds that section after the parent's output.
 */
package de.torrino.ac.db.context;

import de.torrino.ac.AcException;
import de.torrino.ac.db.Ac2LineAngularDimension;
import de.torrino.ac.db.Ac3PointAngularDimension;
import de.torrino.ac.db.AcFileObject;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.CoordHelper;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;

/**
 * The context data for an angular dimension.
 *
 */

public class AngularDimensionContextData extends DimensionContextData<AngularDimensionContextData> {

    /**
     * The name of the associated AutoCAD class.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbAngularDimensionObjectContextData";

    /**
     * Definition point.
     */
    @NotNull
    private IPoint3D definitionPoint;

    /**
     * Create a new angular dimension context data object.
     */
    public AngularDimensionContextData() {
        definitionPoint = IPoint3D.ZERO;
    }

    /**
     * Each dimension constructor takes the point from getDefinitionPoint after super has filled
     * the common data. There are two overloads because the two dimension kinds are separate types.
     */
    public AngularDimensionContextData(@NotNull Ac2LineAngularDimension dimension) {
        super(dimension);
        definitionPoint = dimension.getDefinitionPoint();
    }

    public AngularDimensionContextData(@NotNull Ac3PointAngularDimension dimension) {
        super(dimension);
        definitionPoint = dimension.getDefinitionPoint();
    }

    public AngularDimensionContextData(@NotNull AngularDimensionContextData other, @NotNull CloneContext context) {
        super(other, context);
        this.definitionPoint = other.definitionPoint;
    }

    @NotNull
    @Override
    public AngularDimensionContextData getDeepCopy(@NotNull CloneContext context) {
        return new AngularDimensionContextData(this, context);
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
            case 11: case 21: case 31:
                // Each call changes one coordinate through CoordHelper and stores the point it
                // returns; the three codes are the X, Y and Z of the point in DXF.
                definitionPoint = CoordHelper.set(definitionPoint, groupCode, value);
                return true;
            }
        }
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        super.write(writer);
        AcFileObject.writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);
        writer.write(11, definitionPoint);
    }

    @Override
    public boolean isInValidClass(@NotNull DxfReadState state) {
        // Returns true inside this class's section or inside any section the parent accepts, so
        // the reader keeps sending groups to this object across its nested subclass sections.
        return state.isInAutocadClass(AUTOCAD_CLASS_NAME) || super.isInValidClass(state);
    }

    @NotNull
    public IPoint3D getDefinitionPoint() {
        return definitionPoint;
    }

    public void setDefinitionPoint(@NotNull IPoint3D point) {
        // Stores the result of point.getCopy() rather than the argument itself, unlike the
        // constructors, which keep the point object they are given.
        definitionPoint = point.getCopy();
    }
}
