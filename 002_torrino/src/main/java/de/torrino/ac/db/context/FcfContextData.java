package de.torrino.ac.db.context;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcTolerance;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.CoordHelper;
import de.torrino.ac.db.ObjectPropertyInfo;
import de.torrino.ac.db.PropertyInfo;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.function.Consumer;

/**
 * An FCF object context data.
 *
 */
public class FcfContextData
        implements AnnotationScaleContextData.EntityRelatedData<FcfContextData> {

    /**
     * Unlike the dimension data, no subclass marker is written with this name.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbFcfObjectContextData";

    /**
     * Insertion point.
     */
    @NotNull
    private IPoint3D insertionPoint = IPoint3D.ZERO;

    /**
     * X Axis direction.
     */
    @NotNull
    private IVector3D xAxisDirection = IVector3D.X_AXIS;
    
    /**
     * Creates an initialized instance filled with default values.
     */
    public FcfContextData() {
        // nothing to do
    }
    
    /**
     * Creates an instance cloned from the given {@link AcTolerance}.
     *
     * @param tolerance the source instance
     */
    public FcfContextData(@NotNull AcTolerance tolerance) {
        // Values are taken as returned by the tolerance, without copying.
        this.insertionPoint = tolerance.getInsertionPoint();
        this.xAxisDirection = tolerance.getXAxisDirection();
    }
    
    /**
     * Creates a copy of an FCF object context data.
     *
     * @param original the original object to clone
     */
    FcfContextData(@NotNull FcfContextData original) {
        // Fields are shared with the original rather than copied.
        this.insertionPoint = original.insertionPoint;
        this.xAxisDirection = original.xAxisDirection;
    }
    
    @NotNull
    @Override
    public FcfContextData getDeepCopy(@NotNull CloneContext ctx) {
        // The clone context is not needed because there are no references to remap.
        return new FcfContextData(this);
    }
    
    @Override
    public void collectReferences(@NotNull AcHandledObject.HandleCollector collector) {
        // no references to collect
    }
    
    @Override
    public boolean setGroup(short code, double value, @NotNull DxfReadState readState) {
        switch (code) {
            case 10: case 20: case 30:
                this.insertionPoint = CoordHelper.set(this.insertionPoint, code, value);
                return true;
            case 11: case 21: case 31:
                this.xAxisDirection = CoordHelper.set(this.xAxisDirection, code, value);
                return true;
            default:
                // Codes other than the two triples go to the interface default.
                return AnnotationScaleContextData.EntityRelatedData.super.setGroup(code, value, readState);
        }
    }
    
    @Override
    public boolean finishRead(@NotNull DxfReadState readState) {
        return true;
    }
    
    @Override
    public void prepareWrite(@NotNull WritePreparator preparator) {
        // nothing to prepare
    }
    
    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        // Writing code 10 and 11 covers all three coordinates of each value, matching the triples
        // read above.
        writer.write(10, this.insertionPoint);
        writer.write(11, this.xAxisDirection);
    }
    
    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> collector) {
        collector.accept(ObjectPropertyInfo.get("infTOLERANCEinsertPoint", this.insertionPoint, 10));
        collector.accept(ObjectPropertyInfo.get("infTOLERANCExAxisDirection", this.xAxisDirection, 11));
    }
    
    /**
     * Gets the insertion point.
     *
     * @return the insertion point (never <code>null</code>)
     */
    @NotNull
    public IPoint3D getInsertionPoint() {
        // Returned without copying, unlike the axis direction getter.
        return this.insertionPoint;
    }
    
    /**
     * Sets the insertion point.
     *
     * @param insertionPoint the insertion point to set
     */
    public void setInsertionPoint(@NotNull IPoint3D insertionPoint) {
        // Stored as given, unlike setXAxisDirection which copies.
        this.insertionPoint = insertionPoint;
    }
    
    /**
     * Gets the X axis direction.
     *
     * @return the X axis direction (never <code>null</code>)
     */
    @NotNull
    public IVector3D getXAxisDirection() {
        // A copy is returned so callers cannot change the stored direction.
        return this.xAxisDirection.getCopy();
    }
    
    /**
     * Sets the X axis direction.
     *
     * @param dir direction to set (will be cloned)
     */
    public void setXAxisDirection(@NotNull IVector3D dir) {
        this.xAxisDirection = dir.getCopy();
    }
}
