package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.generics.util.Counter;
import de.torrino.generics.util.SimpleCounter;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.PolygonShape;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Matrix4X3;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.EnumBitMask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

/**
 * Represents a spatial filter in a {@link Drawing}
 */
public class AcSpatialFilter extends AcFilter<AcSpatialFilter> {
    /**
     * The {@code DXF} class name of this object
     */
    public static final String DXF_RECORD_NAME = "SPATIAL_FILTER";
    /**
     * The registered {@code AutoCAD} class name of this object
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbSpatialFilter";
    /**
     * The default dictionary key for an {@link AcSpatialFilter}.
     */
    public static final String DICT_KEY_SPATIAL = "SPATIAL";

    /** Key format for the temporary read state counter of the matrix values (group 40). */
    private static final String KEY_FORMAT = "SF40_%s";


    /**
     * The clip boundary coordinates (10/ 20)
     */
    private List<Point2D> clipBoundary = new ArrayList<>(2);
    /**
     * The clipping plane normal (210/ 220/ 230)
     */
    private @NotNull Vector3D clippingPlaneNormal = new Vector3D(IVector3D.Z_AXIS);
    /**
     * The local origin (11/ 21/ 31)
     */
    private @NotNull Point3D localOrigin = new Point3D();
    /**
     * Clip boundary display (71)
     */
    private boolean boundaryDisplayEnabled;
    /**
     * Front clipping enabled (72)
     */
    private boolean frontClippingEnabled;
    /**
     * Offset from plane of front clipping plane to local origin (40)
     */
    private double frontClippingDistance;
    /**
     * Back clipping enabled (73)
     */
    private boolean backClippingEnabled;
    /**
     * Offset from plane of back clipping plane to local origin (41)
     */
    private double backClippingDistance;
    /**
     * Inverse transformation matrix used for insertion (40 x 12)
     */
    private @NotNull Matrix4X3 inverseInsertTransform = new Matrix4X3();
    /**
     * Transformation matrix used to transform to clip space (40 x 12)
     */
    private @NotNull Matrix4X3 clippingSpaceTransform = new Matrix4X3();

    /**
     * Constructor setting object's {@code Drawing}
     *
     * @param drawing the owning drawing
     */
    public AcSpatialFilter(final @NotNull Drawing drawing) {
        // The filter is empty after construction: no clip boundary points, a Z-axis plane normal,
        // origin at zero, both clippings off and default matrices.
        super(drawing);
    }

    /**
     * Deeply copy the contents from another object.
     * This is intended for sub-objects only.
     *
     * @param object       the other object to copy the used variables from
     * @param cloneContext the context containing vital information for cloning
     */
    @Override
    protected void deepCopyFrom(final @NotNull AcHandledObject<?> object, final @NotNull CloneContext cloneContext) {
        // The base class copies its own state first; afterwards only the fields declared here are
        // copied.
        super.deepCopyFrom(object, cloneContext);
        AcSpatialFilter sf = (AcSpatialFilter) object;
        {
            // Each point gets its own copy, because reading group 20 changes a stored point's y in
            // place and the source must not be affected.
            clipBoundary = new ArrayList<>(sf.clipBoundary.size());
            for (final Point2D p : sf.clipBoundary) {
                clipBoundary.add(new Point2D(p));
            }
        }
        clippingPlaneNormal = new Vector3D(sf.clippingPlaneNormal);
        localOrigin = new Point3D(sf.localOrigin);
        boundaryDisplayEnabled = sf.boundaryDisplayEnabled;
        frontClippingEnabled = sf.frontClippingEnabled;
        frontClippingDistance = sf.frontClippingDistance;
        backClippingEnabled = sf.backClippingEnabled;
        backClippingDistance = sf.backClippingDistance;
        inverseInsertTransform = new Matrix4X3(sf.inverseInsertTransform);
        clippingSpaceTransform = new Matrix4X3(sf.clippingSpaceTransform);
    }

    /**
     * Gets the same object in the {@code Drawing} matching "this" one;
     * for some objects, the same object may already exist.
     *
     * @param d the {@link Drawing} to get the same object for
     * @return always {@code null}
     */
    @Nullable
    @Override
    public AcSpatialFilter getSameObject(final @NotNull Drawing d) {
        // Spatial filters are never shared between drawings, so a copy always creates a new
        // object.
        return null;
    }

    /**
     * Creates a fresh object of this type for the owning drawing
     *
     * @param owner the owning {@link Drawing}
     * @return the new object
     */
    @NotNull
    @Override
    protected AcSpatialFilter create(@NotNull Drawing owner) {
        return new AcSpatialFilter(owner);
    }

    /**
     * Returns {@code true} if the object needs to be registered in {@code AcDb:Classes}
     * for the given {@code version}.
     *
     * @param version the drawing version
     * @return {@code true} if registration in {@code AcDb:Classes} is needed, {@code false} otherwise
     */
    @Override
    protected boolean needsClassRegister(final @NotNull AcVersion version) {
        // Registration depends on the version: only R13 and newer drawings need the class entry.
        return version.isR13orNewer();
    }

    /**
     * The list of clipping points
     *
     * @return the list of points. The returned list can be changed
     */
    @NotNull
    public List<IPoint2D> getClipBoundary() {
        // The caller gets a new list that can be changed without touching this filter, but it
        // holds the stored point objects themselves.
        return Types.map(new ArrayList<>(clipBoundary.size()), clipBoundary, Types.nullConverter());
    }

    /**
     * Get the clipping {@link PolygonShape} for this spatial filter.
     *
     * @return the {@link PolygonShape} defining the clip boundary.
     */
    @NotNull
    public PolygonShape getClipBoundaryShape() {
        // Exactly two points are read as opposite corners of an axis-aligned rectangle. For
        // example, (0,0) and (4,2) give the four corners (0,0), (4,0), (4,2), (0,2).
        if (clipBoundary.size() == 2) {
            PolygonShape p = GeometryTool.createPolygon(4);
            IPoint2D pc = clipBoundary.get(0);
            IPoint2D pd = clipBoundary.get(1);
            p.addVertex(pc);
            p.addVertex(pd.getX(), pc.getY());
            p.addVertex(pd);
            p.addVertex(pc.getX(), pd.getY());
            return p;
        } else {
            // Any other count, including zero or one point, is used as a plain polygon outline.
            return GeometryTool.createPolygon(clipBoundary);
        }
    }

    /**
     * Sets the clip boundary
     *
     * @param CliPoints the points defining the boundary
     */
    public void setClipBoundary(final @NotNull Collection<IPoint2D> CliPoints) {
        // Each incoming point is copied, so later changes to the caller's points have no effect
        // here.
        clipBoundary = Types.map(new ArrayList<>(CliPoints.size()), CliPoints, Point2D::new);
    }

    /**
     * The normal vector of the clip plane.
     *
     * @return the normal vector. The returned object can be changed
     */
    @NotNull
    public IVector3D getClippingPlaneNormal() {
        // This is the stored vector itself, so changing it changes this filter.
        return clippingPlaneNormal;
    }

    /**
     * Sets the clip plane normal
     *
     * @param clippingPlaneNormal the new plane normal vector
     */
    public void setClippingPlaneNormal(final @NotNull IVector3D clippingPlaneNormal) {
        this.clippingPlaneNormal = new Vector3D(clippingPlaneNormal);
    }

    /**
     * The origin of the local space
     *
     * @return the origin. The returned object can be changed
     */
    @NotNull
    public IPoint3D getLocalOrigin() {
        // This is the stored point itself, so changing it changes this filter.
        return localOrigin;
    }

    /**
     * Sets the local origin
     *
     * @param localOrigin the new local origin
     */
    public void setLocalOrigin(final @NotNull IPoint3D localOrigin) {
        this.localOrigin = new Point3D(localOrigin);
    }

    /**
     * @return {@code true} if a boundary display is enabled
     */
    public boolean isBoundaryDisplayEnabled() {
        return boundaryDisplayEnabled;
    }

    /**
     * Set the boundary display
     * @param boundaryDisplayEnabled {@code true} to show the boundary
     */
    public void setBoundaryDisplayEnabled(final boolean boundaryDisplayEnabled) {
        this.boundaryDisplayEnabled = boundaryDisplayEnabled;
    }

    /**
     * @return {@code true} if front clipping is enabled
     */
    public boolean isFrontClippingEnabled() {
        return frontClippingEnabled;
    }

    /**
     * Set the front clipping enabled
     * @param frontClippingEnabled {@code true} to enable front clipping
     */
    public void setFrontClippingEnabled(final boolean frontClippingEnabled) {
        this.frontClippingEnabled = frontClippingEnabled;
    }

    /**
     * @return the distance of the front clipping plane from the local origin
     */
    public double getFrontClippingDistance() {
        return frontClippingDistance;
    }

    /**
     * Set the distance of the front clipping plane from the local origin
     *
     * @param frontClippingDistance the distance
     */
    public void setFrontClippingDistance(final double frontClippingDistance) {
        this.frontClippingDistance = frontClippingDistance;
    }

    /**
     * @return {@code true} if back clipping is enabled
     */
    public boolean isBackClippingEnabled() {
        return backClippingEnabled;
    }

    /**
     * Set the back clipping enabled
     *
     * @param backClippingEnabled {@code true} to enable back clipping
     */
    public void setBackClippingEnabled(final boolean backClippingEnabled) {
        this.backClippingEnabled = backClippingEnabled;
    }

    /**
     * @return the distance of the back clipping plane from the local origin
     */
    public double getBackClippingDistance() {
        return backClippingDistance;
    }

    /**
     * Set the distance of the back clipping plane from the local origin
     *
     * @param backClippingDistance the distance
     */
    public void setBackClippingDistance(final double backClippingDistance) {
        this.backClippingDistance = backClippingDistance;
    }

    /**
     * @return the inverse insert transform
     */
    @NotNull
    public Matrix4X3 getInverseInsertTransform() {
        // The matrices are copied both when read and when set, unlike the normal and the origin.
        return new Matrix4X3(inverseInsertTransform);
    }

    /**
     * Set the inverse insert transform
     * @param inverseInsertTransform the new transform
     */
    public void setInverseInsertTransform(final @NotNull Matrix4X3 inverseInsertTransform) {
        this.inverseInsertTransform = new Matrix4X3(inverseInsertTransform);
    }

    /**
     * @return the clipping space transform
     */
    @NotNull
    public Matrix4X3 getClippingSpaceTransform() {
        return new Matrix4X3(clippingSpaceTransform);
    }

    /**
     * Set the clipping space transform
     * @param clippingSpaceTransform the new transform
     */
    public void setClippingSpaceTransform(final @NotNull Matrix4X3 clippingSpaceTransform) {
        this.clippingSpaceTransform = new Matrix4X3(clippingSpaceTransform);
    }

    /**
     * Sets a group from a {@code double} value
     *
     * @param groupCode the DXF group code
     * @param value     the group value
     * @param state     the current {@code DXF} read state
     * @return {@code true} if successful; {@code false} otherwise
     */
    @Override
    public boolean setGroup(final short groupCode, final double value, final @NotNull DxfReadState state) {
        // A group 10 starts a new boundary point with y set to 0. The following group 20 fills in
        // that point's y, so a 20 only works after a 10 has been read.
        switch (groupCode) {
            case 10:
                clipBoundary.add(new Point2D(value, 0d));
                return true;
            case 11:
            case 21:
            case 31:
                localOrigin.set(CoordHelper.coordinateForGroup(groupCode), value);
                return true;
            case 20:
                // The y is written into the last added point, so the 10/20 pairs must arrive in
                // order.
                clipBoundary.get(clipBoundary.size() - 1).y = value;
                return true;
            // Group 40 has two meanings. Before group 73 has been read, no counter exists and the
            // value is the front clipping distance. From group 73 on, each 40 is the next of 24
            // matrix values.
            case 40: {
                // The key contains this object's handle, so several filters read from the same
                // file each keep their own counter.
                Counter idx = (Counter) state.getTemporaryData(String.format(KEY_FORMAT, getHandle()));
                if (idx == null) {
                    frontClippingDistance = value;
                } else {
                    final boolean ok;
                    // Values 0 to 11 fill the inverse insert transform row by row (X, Y, Z rows,
                    // each with X, Y, Z, W). Values 12 to 23 fill the clipping space transform in
                    // the same order. This matches the order used by writeMatrix.
                    switch (idx.getValue()) {
                        case 0:
                            inverseInsertTransform.setXX(value);
                            ok = true;
                            break;
                        case 1:
                            inverseInsertTransform.setXY(value);
                            ok = true;
                            break;
                        case 2:
                            inverseInsertTransform.setXZ(value);
                            ok = true;
                            break;
                        case 3:
                            inverseInsertTransform.setXW(value);
                            ok = true;
                            break;
                        case 4:
                            inverseInsertTransform.setYX(value);
                            ok = true;
                            break;
                        case 5:
                            inverseInsertTransform.setYY(value);
                            ok = true;
                            break;
                        case 6:
                            inverseInsertTransform.setYZ(value);
                            ok = true;
                            break;
                        case 7:
                            inverseInsertTransform.setYW(value);
                            ok = true;
                            break;
                        case 8:
                            inverseInsertTransform.setZX(value);
                            ok = true;
                            break;
                        case 9:
                            inverseInsertTransform.setZY(value);
                            ok = true;
                            break;
                        case 10:
                            inverseInsertTransform.setZZ(value);
                            ok = true;
                            break;
                        case 11:
                            inverseInsertTransform.setZW(value);
                            ok = true;
                            break;
                        case 12:
                            clippingSpaceTransform.setXX(value);
                            ok = true;
                            break;
                        case 13:
                            clippingSpaceTransform.setXY(value);
                            ok = true;
                            break;
                        case 14:
                            clippingSpaceTransform.setXZ(value);
                            ok = true;
                            break;
                        case 15:
                            clippingSpaceTransform.setXW(value);
                            ok = true;
                            break;
                        case 16:
                            clippingSpaceTransform.setYX(value);
                            ok = true;
                            break;
                        case 17:
                            clippingSpaceTransform.setYY(value);
                            ok = true;
                            break;
                        case 18:
                            clippingSpaceTransform.setYZ(value);
                            ok = true;
                            break;
                        case 19:
                            clippingSpaceTransform.setYW(value);
                            ok = true;
                            break;
                        case 20:
                            clippingSpaceTransform.setZX(value);
                            ok = true;
                            break;
                        case 21:
                            clippingSpaceTransform.setZY(value);
                            ok = true;
                            break;
                        case 22:
                            clippingSpaceTransform.setZZ(value);
                            ok = true;
                            break;
                        case 23:
                            clippingSpaceTransform.setZW(value);
                            ok = true;
                            break;
                        default:
                            // A 25th matrix value is rejected. The counter is not advanced in that
                            // case.
                            ok = false;
                            break;
                    }
                    if (!ok) {
                        return false;
                    }
                    // The counter is only advanced after a value has been stored, so its value is
                    // always the index of the next matrix entry.
                    idx.add1();
                }
                return true;
            }
            case 41:
                backClippingDistance = value;
                return true;
            case 210:
            case 220:
            case 230:
                this.clippingPlaneNormal.set(CoordHelper.coordinateForGroup(groupCode), value);
                return true;
        }

        return super.setGroup(groupCode, value, state);
    }

    /**
     * Sets a group from a {@code short} value
     *
     * @param groupCode the DXF group code
     * @param value     the group value
     * @param state     the current {@code DXF} read state
     * @return {@code true} if successful; {@code false} otherwise
     */
    @Override
    public boolean setGroup(final short groupCode, final short value, final @NotNull DxfReadState state) {
        switch (groupCode) {
            case 70:
                // The count in group 70 replaces any earlier boundary and only sets the list's
                // initial capacity. The points themselves come from the 10/20 groups that follow.
                clipBoundary = new ArrayList<>(value);
                return true;
            case 71:
                boundaryDisplayEnabled = value != 0;
                return true;
            case 72:
                frontClippingEnabled = value != 0;
                return true;
            case 73:
                backClippingEnabled = value != 0;
                // From here on, every group 40 is read as a matrix value. That is why write emits
                // the back clipping flag before both matrices, and any front clipping distance
                // before this flag.
                state.setTemporaryData(String.format(KEY_FORMAT, getHandle()), new SimpleCounter());
                return true;
        }

        return super.setGroup(groupCode, value, state);
    }

    /**
     * Write the contents into {@code DXF} format
     *
     * @param dxfWriter the writer to write the contents to
     * @throws AcException in case of an error
     */
    @Override
    public void write(final @NotNull ExtendedDxfWriter dxfWriter) throws AcException {
        super.write(dxfWriter);
        // The point count is written first because the reader uses group 70 to start a fresh
        // boundary list.
        dxfWriter.writeUInt16(70, clipBoundary.size());
        for (final Point2D p : clipBoundary) {
            dxfWriter.write(10, p);
        }
        dxfWriter.write(210, clippingPlaneNormal);
        dxfWriter.write(11, localOrigin);
        dxfWriter.write(71, boundaryDisplayEnabled);
        dxfWriter.write(72, frontClippingEnabled);
        // The distances are only written when their clipping is enabled. A disabled front clip
        // therefore writes no group 40 before group 73.
        if (frontClippingEnabled) {
            dxfWriter.writeFloat(40, frontClippingDistance);
        }
        dxfWriter.write(73, backClippingEnabled);
        if (backClippingEnabled) {
            dxfWriter.writeFloat(41, backClippingDistance);
        }
        // The inverse insert transform must come before the clipping space transform, because the
        // reader assigns matrix values 0 to 11 to the inverse insert transform.
        writeMatrix(dxfWriter, inverseInsertTransform);
        writeMatrix(dxfWriter, clippingSpaceTransform);
    }

    /**
     * Writes the 12 values of a 4x3 matrix as consecutive group 40 entries, row by row, in the
     * order the reader expects.
     */
    private static void writeMatrix(final @NotNull ExtendedDxfWriter dxfWriter, final @NotNull Matrix4X3 matrix)
            throws AcException {
        dxfWriter.writeFloat(40, matrix.getXX());
        dxfWriter.writeFloat(40, matrix.getXY());
        dxfWriter.writeFloat(40, matrix.getXZ());
        dxfWriter.writeFloat(40, matrix.getXW());
        dxfWriter.writeFloat(40, matrix.getYX());
        dxfWriter.writeFloat(40, matrix.getYY());
        dxfWriter.writeFloat(40, matrix.getYZ());
        dxfWriter.writeFloat(40, matrix.getYW());
        dxfWriter.writeFloat(40, matrix.getZX());
        dxfWriter.writeFloat(40, matrix.getZY());
        dxfWriter.writeFloat(40, matrix.getZZ());
        dxfWriter.writeFloat(40, matrix.getZW());
    }

    /**
     * Fills the given {@code consumer} with properties of this item.
     * @param consumer the consumer to register property data with
     */
    @SuppressWarnings("unused")
	@Override
    public void collectProperties(final @NotNull Consumer<PropertyInfo> consumer) {
        super.collectProperties(consumer);
        // The boundary points are numbered starting at 1 in the property list.
        int i = 0;
        for (final Point2D p : clipBoundary) {
            consumer.accept(ObjectPropertyInfo.get("infSpatialFilterBoundaryPoint", new Object[]{++i}, p, 10));
        }
        consumer.accept(ObjectPropertyInfo.get("infSpatialFilterLocalOrigin", localOrigin, 11));
        consumer.accept(ObjectPropertyInfo.get("infSpatialFilterBoundaryDisplay", boundaryDisplayEnabled, 71));
        consumer.accept(ObjectPropertyInfo.get("infSpatialFilterClippingPlaneNormal", clippingPlaneNormal, 210));
        consumer.accept(ObjectPropertyInfo.get("infSpatialFilterFrontClip", frontClippingEnabled, 72));
        if (frontClippingEnabled) {
            consumer.accept(ObjectPropertyInfo.get("infSpatialFilterFrontClipDistance", Double.valueOf(frontClippingDistance), new int[]{40}));
        }
        consumer.accept(ObjectPropertyInfo.get("infSpatialFilterBackClip", backClippingEnabled, 73));
        if (backClippingEnabled) {
            consumer.accept(ObjectPropertyInfo.get("infSpatialFilterBackClipDistance", Double.valueOf(backClippingDistance), new int[]{40}));
        }
        consumer.accept(ObjectPropertyInfo.get("infInverseInsertionTransform", inverseInsertTransform, new int[]{40}));
        consumer.accept(ObjectPropertyInfo.get("infClippingSpaceTransform", clippingSpaceTransform, new int[]{40}));
    }

    /**
     * Returns the {@code AutoCAD} class name of this filter.
     *
     * @return the {@code AutoCAD} class name
     */
    @Override
    @NotNull
    public String getFilterAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    /**
     * Accepts a visitor.
     *
     * @param visitor the visitor implementing the appropriate "visit" methods
     */
    @Override
    public void accept(final @NotNull AcObjectVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Returns the {@code DXF} record name of this object.
     *
     * @return the {@code DXF} record name
     */
    @Override
    @NotNull
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    /**
     * Returns the severity of the object being missing.
     *
     * @return the severity
     */
    @NotNull
    @Override
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
    }

    /**
     * Returns the flags representing all privacy leak levels for this object only
     * when written into binary (DWG) format.
     *
     * @return the flags
     */
    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return getBasicPrivacyLeakFlags();
    }

    /**
     * Returns the flags representing all privacy leak levels for this object only
     * when written into text (DXF) format.
     *
     * @return the flags
     */
    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlags();
    }
}
