/*
 * Holds a block reference's rotation, insertion point and X/Y/Z scale for one annotation scale, as
 * the entity data of AnnotationScaleContextData. It reads only double groups: 50 for rotation,
 * 10/20/30 for the insertion point and 41–43 for scale. Values of other types fall to the
 * interface defaults, which return false. It writes the same codes back. It holds no handle
 * references, so copying ignores the clone context, and the reference, finish and prepare hooks do
 * no work.
 */
package de.torrino.ac.db.context;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcBlockReference;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.CoordHelper;
import de.torrino.ac.db.ObjectPropertyInfo;
import de.torrino.ac.db.PropertyInfo;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;
import de.torrino.trafo.IPoint3D;

import java.util.function.Consumer;

/**
 * ObjectContextData for the Block Reference context, used as
 * {@link AnnotationScaleContextData.EntityRelatedData}.
 * Known values:
 * <table>
 *     <tr><td>50</td><td>double</td><td>rotation in degrees</td></tr>
 *     <tr><td>10,20,30</td><td>IPoint3D</td><td>insertion point</td></tr>
 *     <tr><td>41,42,43</td><td>double, 3x</td><td>scale for X, Y and Z</td></tr>
 * </table>
 */
public class BlockReferenceContextData implements AnnotationScaleContextData.EntityRelatedData<BlockReferenceContextData> {
    /**
     * Rotation is stored as an Angle; the DXF value is in degrees.
     */
    @NotNull private Angle rotation;
    @NotNull private IPoint3D insertionPoint;
    /**
     * The defaults are 1.0 each, so a group that is missing while reading leaves that axis
     * unscaled.
     */
    private double scaleX, scaleY, scaleZ;
    
    /**
     * Create an empty BlockReferenceContextData with rotation=0, insertionPoint=(0,0,0), scale=(1,1,1).
     */
    public BlockReferenceContextData() {
        this.rotation = Angle.ZERO_DEGREES;
        this.insertionPoint = IPoint3D.ZERO;
        this.scaleX = this.scaleY = this.scaleZ = 1.0;
    }
    
    /**
     * Create a BlockReferenceContextData from the current state of a block reference.
     * @param r the block reference to adopt
     */
    public BlockReferenceContextData(@NotNull AcBlockReference<?> r) {
        this.rotation = r.getRotation();
        // The insert point is stored through getCopy(), while the rotation and scales are assigned
        // directly.
        this.insertionPoint = r.getInsertPoint().getCopy();
        this.scaleX = r.getScaleX();
        this.scaleY = r.getScaleY();
        this.scaleZ = r.getScaleZ();
    }
    
    /**
     * Copy constructor
     * @param other partner to copy from, must not be {@code null}
     */
    BlockReferenceContextData(@NotNull BlockReferenceContextData other) {
        this.rotation = other.rotation;
        // Rotation and insertion point are assigned without getCopy, unlike the constructor that
        // adopts a block reference.
        this.insertionPoint = other.insertionPoint;
        this.scaleX = other.scaleX;
        this.scaleY = other.scaleY;
        this.scaleZ = other.scaleZ;
    }

    @NotNull
    @Override
    public BlockReferenceContextData getDeepCopy(@NotNull CloneContext cloneContext) {
        // The clone context is not needed because this data refers to no other objects.
        return new BlockReferenceContextData(this);
    }

    @Override
    public void collectReferences(@NotNull AcHandledObject.HandleCollector collector) {
        // no references on my side...
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState readState) {
        switch (groupCode) {
            case 50:
                // For example, a group 50 value of 90.0 becomes Angle.degrees(90.0).
                this.rotation = Angle.degrees(value);
                break;
            case 10: case 20: case 30:
                // CoordHelper.set returns the point with the coordinate for this code replaced,
                // and the result is assigned back. For example, group 20 with 5.0 changes only Y.
                this.insertionPoint = CoordHelper.set(this.insertionPoint, groupCode, value);
                break;
            case 41:
                this.scaleX = value;
                break;
            case 42:
                this.scaleY = value;
                break;
            case 43:
                this.scaleZ = value;
                break;
            default:
                // Unknown codes return false so that the caller can pass the group on elsewhere.
                return false;
        }
        return true;
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState readState) {
        // Reports true without doing any work, since nothing is resolved after reading.
        return true;
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator writePreparator) {
        // nothing to prepare
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter out) throws AcException {
        // Uses the same codes that setGroup reads, so a write followed by a read restores the
        // rotation, point and scales.
        out.write( 50, this.rotation);
        out.write( 10, this.insertionPoint);
        out.writeFloat(41, this.scaleX);
        out.writeFloat(42, this.scaleY);
        out.writeFloat(43, this.scaleZ);
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> collector) {
        // Each property carries its group codes; the point is given the single code 10, while the
        // others use int arrays.
        collector.accept(ObjectPropertyInfo.get("infINSERTrotation", this.rotation, new int[] { 50 }));
        collector.accept(ObjectPropertyInfo.get("infINSERTinsertPos", this.insertionPoint, 10));
        collector.accept(ObjectPropertyInfo.get("infINSERTscaleX", Double.valueOf(this.scaleX), new int[] { 41 }));
        collector.accept(ObjectPropertyInfo.get("infINSERTscaleY", Double.valueOf(this.scaleY), new int[] { 42 }));
        collector.accept(ObjectPropertyInfo.get("infINSERTscaleZ", Double.valueOf(this.scaleZ), new int[] { 43 }));
    }
    
    @NotNull
    public Angle getRotation() {
        return rotation;
    }
    
    public void setRotation(@NotNull Angle rotation) {
        this.rotation = rotation;
    }
    
    @NotNull
    public IPoint3D getInsertionPoint() {
        return insertionPoint;
    }
    
    public void setInsertionPoint(@NotNull IPoint3D insertionPoint) {
        this.insertionPoint = insertionPoint;
    }
    
    public double getScaleX() {
        return scaleX;
    }
    
    public void setScaleX(double scaleX) {
        this.scaleX = scaleX;
    }
    
    public double getScaleY() {
        return scaleY;
    }
    
    public void setScaleY(double scaleY) {
        this.scaleY = scaleY;
    }
    
    public double getScaleZ() {
        return scaleZ;
    }
    
    public void setScaleZ(double scaleZ) {
        this.scaleZ = scaleZ;
    }
}
