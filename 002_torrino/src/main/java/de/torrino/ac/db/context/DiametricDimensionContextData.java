package de.torrino.ac.db.context;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcDiametricDimension;
import de.torrino.ac.db.AcFileObject;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.CoordHelper;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;

/**
 * Extended data for diametric dimensions.
 * Extends the ContextData information of {@link DimensionContextData} with two points.
 * @see DimensionContextData
 */
public class DiametricDimensionContextData extends DimensionContextData<DiametricDimensionContextData> {
    public static final String AUTOCAD_CLASS_NAME = "AcDbDiametricDimensionObjectContextData";
    
    @NotNull private IPoint3D definitionPoint;
    @NotNull private IPoint3D arcLineIntersection;
    
    /**
     * Construct an empty instance
     */
    public DiametricDimensionContextData() {
        this.definitionPoint = this.arcLineIntersection = IPoint3D.ZERO;
    }
    
    /**
     * Construct an instance from the given dimension
     * @param dimension the source for this instance
     */
    public DiametricDimensionContextData(@NotNull AcDiametricDimension dimension) {
        super(dimension);
        // These points are stored as returned by the dimension, while the setters store copies.
        this.definitionPoint = dimension.getDefinitionPoint();
        this.arcLineIntersection = dimension.getArcLineIntersection();
    }
    
    /**
     * Copy constructor
     * @param other partner to copy from
     * @param cloneContext the clone context of this copy / clone
     */
    public DiametricDimensionContextData(@NotNull DiametricDimensionContextData other, @NotNull CloneContext cloneContext) {
        super(other, cloneContext);
        this.definitionPoint = other.definitionPoint;
        this.arcLineIntersection = other.arcLineIntersection;
    }

    @NotNull
    @Override
    public DiametricDimensionContextData getDeepCopy(@NotNull CloneContext cloneContext) {
        return new DiametricDimensionContextData(this, cloneContext);
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState readState) {
        // Points 11 and 12 are accepted only inside this class's section, because the same codes
        // may mean something else in the parent dimension classes.
        if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
                case 11: case 21: case 31:
                    this.definitionPoint = CoordHelper.set(this.definitionPoint, groupCode, value);
                    return true;
                case 12: case 22: case 32:
                    this.arcLineIntersection = CoordHelper.set(this.arcLineIntersection, groupCode, value);
                    return true;
            }
        }
        // Codes that are not matched, or groups outside this section, go to the parent dimension
        // data.
        return super.setGroup(groupCode, value, readState);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter out) throws AcException {
        super.write(out);
        // The parent data is written first and this marker comes after it, so on reading, the
        // points follow the marker that makes this class current.
        AcFileObject.writeSubclassMarker(out, AUTOCAD_CLASS_NAME);
        out.write(11, this.definitionPoint);
        out.write(12, this.arcLineIntersection);
    }

    @Override
    public boolean isInValidClass(@NotNull DxfReadState readState) {
        // Adding the parent's classes keeps groups from the inherited sections routed to this data
        // while they are being read.
        return readState.isInAutocadClass(AUTOCAD_CLASS_NAME) || super.isInValidClass(readState);
    }
    
    /**
     * Get the definition point 11/21/31.
     * @return definition point, not {@code null}
     */
    @NotNull
    public IPoint3D getDefinitionPoint() {
        return definitionPoint;
    }
    
    /**
     * Set the definition point 11/21/31.
     * A copy of the given point is stored.
     * @param definitionPoint new definition point
     */
    public void setDefinitionPoint(@NotNull IPoint3D definitionPoint) {
        this.definitionPoint = definitionPoint.getCopy();
    }
    
    /**
     * Get the arc line intersection point 12/22/32.
     * @return arc line intersection point, not {@code null}
     */
    @NotNull
    public IPoint3D getArcLineIntersection() {
        return arcLineIntersection;
    }
    
    /**
     * Set the arc line intersection point 12/22/32.
     * A copy of the given point is stored.
     * @param arcLineIntersection new arc line intersection point
     */
    public void setArcLineIntersection(@NotNull IPoint3D arcLineIntersection) {
        this.arcLineIntersection = arcLineIntersection.getCopy();
    }
}
