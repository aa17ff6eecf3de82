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
 * Spatial filter.
 */
public class AcSpatialFilter extends AcFilter<AcSpatialFilter> {
    public static final String DXF_RECORD_NAME = "SPATIAL_FILTER";
    public static final String AUTOCAD_CLASS_NAME = "AcDbSpatialFilter";

    /**
     * Constant defining the spatial filter dictionary key.
     */
    public static final String DICT_KEY_SPATIAL = "SPATIAL";

    /**
     * The Clip Boundary is a list of 2D points
     */
    private List<Point2D> clipBoundary = new ArrayList<>(2);
    /**
     * Clipping Plane Normal Vector
     */
    private Vector3D clippingPlaneNormal = new Vector3D(IVector3D.Z_AXIS);
    /**
     * Local Origin (wrt. to Clip Boundary Origin) (equals the insert coordinates of the real origin)
     */
    private Point3D localOrigin = new Point3D();
    /**
     * Display of clip bounds?
     */
    private boolean boundaryDisplayEnabled;
    /**
     * Front Clip Plane On ?
     */
    private boolean frontClippingEnabled;
    /**
     * Front Clip Plane Z Value
     */
    private double frontClippingDistance;
    /**
     * Back Clip Plane On ?
     */
    private boolean backClippingEnabled;
    /**
     * Back Clip Plane Z Value
     */
    private double backClippingDistance;
    /**
     * The Inverse Insertion Transform is a 3 x 4 matrix in row-major order. It defines the coordinate
     * system of the clipped block with respect to the coordinate system in which the spatial filter was
     * defined.
     * The origin of the coordinate system of the clipped block within the spatial filter image is defined
     * by the vector C.
     * The axes of the coordinate system of the clipped block within the spatial filter image are the row
     * vectors of the upper left 3 x 3 array of the inverse insertion transform.
     */
    private Matrix4X3 inverseInsertTransform = new Matrix4X3();
    /**
     * The Clip Space Transform is a 3x4 matrix in row-major order that takes points from the filter’s
     * raw (original drawing) coordinate space to the clipping space
     */
    private Matrix4X3 clippingSpaceTransform = new Matrix4X3();

    public AcSpatialFilter(@NotNull Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> handledObject, @NotNull CloneContext ctx) {
        super.deepCopyFrom(handledObject, ctx);
        final AcSpatialFilter src = (AcSpatialFilter) handledObject;
        // Points are copied one by one so the clone shares no mutable point with the source.
        this.clipBoundary = new ArrayList<>(src.clipBoundary.size());
        for (Point2D point : src.clipBoundary) {
            this.clipBoundary.add(new Point2D(point));
        }
        this.clippingPlaneNormal = new Vector3D(src.clippingPlaneNormal);
        this.localOrigin = new Point3D(src.localOrigin);
        this.boundaryDisplayEnabled = src.boundaryDisplayEnabled;
        this.frontClippingEnabled = src.frontClippingEnabled;
        this.frontClippingDistance = src.frontClippingDistance;
        this.backClippingEnabled = src.backClippingEnabled;
        this.backClippingDistance = src.backClippingDistance;
        this.inverseInsertTransform = new Matrix4X3(src.inverseInsertTransform);
        this.clippingSpaceTransform = new Matrix4X3(src.clippingSpaceTransform);
    }

    @Override
    @Nullable
    public AcSpatialFilter getSameObject(@NotNull Drawing targetDrawing) {
        // Never finds a counterpart in another drawing.
        return null;
    }

    @Override
    @NotNull
    protected AcSpatialFilter create(@NotNull Drawing drawing) {
        return new AcSpatialFilter(drawing);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        return version.isR13orNewer();
    }

    /**
     * @return the 2D clip boundary points.
     */
    @NotNull
    public List<IPoint2D> getClipBoundary() {
        // Returns a new list holding the stored points, so adding to or removing from it does not
        // change the boundary.
        return Types.map(new ArrayList<>(clipBoundary.size()), clipBoundary, Types.nullConverter());
    }

    /**
     * Creates and returns the clip boundary as polygon shape.
     * @return the clip boundary shape
     */
    @NotNull
    public PolygonShape getClipBoundaryShape() {
        // Two points are taken as opposite corners of an axis aligned rectangle, e.g. (0,0) and
        // (4,2) give (0,0), (4,0), (4,2), (0,2).
        if (clipBoundary.size() == 2) {
            final PolygonShape shape = GeometryTool.createPolygon(4);
            final Point2D p1 = clipBoundary.get(0);
            final Point2D p2 = clipBoundary.get(1);
            shape.addVertex(p1);
            shape.addVertex(p2.getX(), p1.getY());
            shape.addVertex(p2);
            shape.addVertex(p1.getX(), p2.getY());
            return shape;
        }
        // Any other count, including empty or one point, is used as the polygon vertices
        // unchanged.
        return GeometryTool.createPolygon(clipBoundary);
    }

    /**
     * Sets the 2D clip boundary points.
     * @param boundaryPoints the 2D clip boundary points
     */
    public void setClipBoundary(@NotNull Collection<IPoint2D> boundaryPoints) {
        // Each point is copied, so later changes to the caller's points do not affect this filter.
        this.clipBoundary = Types.map(new ArrayList<>(boundaryPoints.size()), boundaryPoints, Point2D::new);
    }

    /**
     * @return the clipping plane normal.
     */
    @NotNull
    public IVector3D getClippingPlaneNormal() {
        // Returned directly, not copied, so changes through a mutable cast reach this filter.
        return clippingPlaneNormal;
    }

    /**
     * Sets the clipping plane normal.
     * @param clippingPlaneNormal the clipping plane normal
     */
    public void setClippingPlaneNormal(@NotNull IVector3D clippingPlaneNormal) {
        this.clippingPlaneNormal = new Vector3D(clippingPlaneNormal);
    }

    /**
     * @return the local origin.
     */
    @NotNull
    public IPoint3D getLocalOrigin() {
        // Returned directly, not copied, like the clipping plane normal.
        return localOrigin;
    }

    /**
     * Sets the local origin.
     * @param localOrigin the local origin
     */
    public void setLocalOrigin(@NotNull IPoint3D localOrigin) {
        this.localOrigin = new Point3D(localOrigin);
    }

    /**
     * @return the boundary display flag.
     */
    public boolean isBoundaryDisplayEnabled() {
        return boundaryDisplayEnabled;
    }

    /**
     * Sets the boundary display flag.
     * @param boundaryDisplayEnabled the boundary display flag
     */
    public void setBoundaryDisplayEnabled(boolean boundaryDisplayEnabled) {
        this.boundaryDisplayEnabled = boundaryDisplayEnabled;
    }

    /**
     * @return a flag showing whether front clipping is enabled or not.
     */
    public boolean isFrontClippingEnabled() {
        return frontClippingEnabled;
    }

    /**
     * Sets the front clipping enabled flag.
     * @param frontClippingEnabled <code>true</code> to enable front clipping
     */
    public void setFrontClippingEnabled(boolean frontClippingEnabled) {
        this.frontClippingEnabled = frontClippingEnabled;
    }

    /**
     * @return the front clipping distance in drawing units.
     */
    public double getFrontClippingDistance() {
        return frontClippingDistance;
    }

    /**
     * Sets the front clipping distance in drawing units.
     * @param frontClippingDistance the front clipping distance in drawing units
     */
    public void setFrontClippingDistance(double frontClippingDistance) {
        this.frontClippingDistance = frontClippingDistance;
    }

    /**
     * @return a flag showing whether back clipping is enabled or not.
     */
    public boolean isBackClippingEnabled() {
        return backClippingEnabled;
    }

    /**
     * Sets the back clipping enabled flag.
     * @param backClippingEnabled <code>true</code> to enable back clipping
     */
    public void setBackClippingEnabled(boolean backClippingEnabled) {
        this.backClippingEnabled = backClippingEnabled;
    }

    /**
     * @return the back clipping distance in drawing units.
     */
    public double getBackClippingDistance() {
        return backClippingDistance;
    }

    /**
     * Sets the back clipping distance in drawing units.
     * @param backClippingDistance the back clipping distance in drawing units
     */
    public void setBackClippingDistance(double backClippingDistance) {
        this.backClippingDistance = backClippingDistance;
    }

    /**
     * Returns the inverse insert transformation.
     * This defines a plane orthogonal to the plane defined by the clip boundary.
     * @return the inverse insert transformation.
     */
    @NotNull
    public Matrix4X3 getInverseInsertTransform() {
        // A copy is returned, so changing it does not alter this filter; the setter copies too.
        return new Matrix4X3(inverseInsertTransform);
    }

    /**
     * Sets the inverse insert transformation.
     * This defines a plane orthogonal to the plane defined by the clip boundary.
     * @param transform the inverse insert transformation
     */
    public void setInverseInsertTransform(@NotNull Matrix4X3 transform) {
        this.inverseInsertTransform = new Matrix4X3(transform);
    }

    /**
     * Returns the clip space transformation.
     * This defines a plane parallel to the plane defined by the clip boundary.
     * @return the clip space transformation.
     */
    @NotNull
    public Matrix4X3 getClippingSpaceTransform() {
        return new Matrix4X3(clippingSpaceTransform);
    }

    /**
     * Sets the clip space transformation.
     * This defines a plane parallel to the plane defined by the clip boundary.
     * @param transform the clip space transformation
     */
    public void setClippingSpaceTransform(@NotNull Matrix4X3 transform) {
        this.clippingSpaceTransform = new Matrix4X3(transform);
    }

    /**
     * Various double value groups not yet handled.
     *
     * @param groupCode the dxf group code
     * @param value     value parsed
     * @param info      dxf read state
     * @return <code>true</code> if data was handled
     */
    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState info) {
        switch (groupCode) {
            case 10:
                // Group 10 starts a new boundary point with Y still 0; the following group 20
                // completes it.
                clipBoundary.add(new Point2D(value, 0));
                return true;
            case 11:
                localOrigin.setX(value);
                return true;
            case 20:
                // Assumes group 10 came first; a 20 with no preceding 10 fails on the empty list.
                clipBoundary.get(clipBoundary.size()-1).setY(value);
                return true;
            case 21:
                localOrigin.setY(value);
                return true;
            case 31:
                localOrigin.setZ(value);
                return true;
            case 41:
                backClippingDistance = value;
                return true;
            // group 40 is used both for the front clipping distance and for the matrix values,
            // which are distinguished by the counter registered when reading group 73
            case 40:
                // The counter is stored per handle, so matrix values of one filter never advance
                // the counter of another filter read in the same pass.
                final Counter matrixPosition = (Counter) info.getTemporaryData(String.format(KEY_FORMAT, getHandle()));
                // No counter means group 73 has not been read yet, so this 40 is the front
                // clipping distance, which write() emits before group 73.
                if (matrixPosition == null) {
                    frontClippingDistance = value;
                } else {
                    // Positions 0 to 11 fill the inverse insert transform row by row, 12 to 23 the
                    // clip space transform, in the same order writeMatrix() emits them.
                    switch (matrixPosition.getValue()) {
                        case 0: inverseInsertTransform.setXX(value); break;
                        case 1: inverseInsertTransform.setXY(value); break;
                        case 2: inverseInsertTransform.setXZ(value); break;
                        case 3: inverseInsertTransform.setXW(value); break;
                        case 4: inverseInsertTransform.setYX(value); break;
                        case 5: inverseInsertTransform.setYY(value); break;
                        case 6: inverseInsertTransform.setYZ(value); break;
                        case 7: inverseInsertTransform.setYW(value); break;
                        case 8: inverseInsertTransform.setZX(value); break;
                        case 9: inverseInsertTransform.setZY(value); break;
                        case 10: inverseInsertTransform.setZZ(value); break;
                        case 11: inverseInsertTransform.setZW(value); break;
                        case 12: clippingSpaceTransform.setXX(value); break;
                        case 13: clippingSpaceTransform.setXY(value); break;
                        case 14: clippingSpaceTransform.setXZ(value); break;
                        case 15: clippingSpaceTransform.setXW(value); break;
                        case 16: clippingSpaceTransform.setYX(value); break;
                        case 17: clippingSpaceTransform.setYY(value); break;
                        case 18: clippingSpaceTransform.setYZ(value); break;
                        case 19: clippingSpaceTransform.setYW(value); break;
                        case 20: clippingSpaceTransform.setZX(value); break;
                        case 21: clippingSpaceTransform.setZY(value); break;
                        case 22: clippingSpaceTransform.setZZ(value); break;
                        case 23: clippingSpaceTransform.setZW(value); break;
                        // A 25th matrix value is left unhandled and the counter is not advanced,
                        // so every further 40 is also refused.
                        default: return false;
                    }
                    // Advance only after a value was stored, so the position always equals the
                    // number of matrix values read so far.
                    matrixPosition.add1();
                }
                return true;
            case 210:
                clippingPlaneNormal.setX(value);
                return true;
            case 220:
                clippingPlaneNormal.setY(value);
                return true;
            case 230:
                clippingPlaneNormal.setZ(value);
                return true;
            default:
                return super.setGroup(groupCode, value, info);
        }
    }

    /**
     * Keys for temporary use in reader.
     */
    private static final String KEY_FORMAT = "SF40_%s";

    /**
     * Various 16-bit value groups not yet handled.
     *
     * @param groupCode the dxf group code
     * @param value     value parsed
     * @param info      dxf read state
     * @return <code>true</code> if data was handled
     */
    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState info) {
        switch (groupCode) {
            case 70:
                // The count only sizes the list and drops points read before it; the points
                // actually read come from the following groups 10 and 20.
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
                // Group 73 is written just before the matrices, so a fresh counter from here
                // switches every later group 40 to matrix reading, starting at position 0.
                info.setTemporaryData(String.format(KEY_FORMAT, getHandle()), new SimpleCounter());
                return true;
            default:
                return super.setGroup(groupCode, value, info);
        }
    }

    /**
     * Writes all not yet handled values.
     *
     * @param out output
     * @throws AcException in case of failures
     */
    @Override
    public void write(@NotNull ExtendedDxfWriter out) throws AcException {
        super.write(out);
        out.writeUInt16(70, clipBoundary.size());
        for (Point2D p : clipBoundary) {
            out.write(10, p);
        }
        out.write(210, clippingPlaneNormal);
        out.write(11, localOrigin);
        out.write(71, boundaryDisplayEnabled);
        out.write(72, frontClippingEnabled);
        // The front distance is written only when enabled, and before group 73, so the reader
        // still takes it as the distance and not as a matrix value.
        if (frontClippingEnabled) out.writeFloat(40, frontClippingDistance);
        out.write(73, backClippingEnabled);
        // The back distance uses group 41, which setGroup reads back as the back clipping
        // distance.
        if (backClippingEnabled) out.writeFloat(41, backClippingDistance);

        // The order matters: the reader assigns the first 12 values of group 40 to the inverse
        // insert transform and the next 12 to the clip space transform.
        writeMatrix(out, inverseInsertTransform);
        writeMatrix(out, clippingSpaceTransform);
    }

    /**
     * Writes the 12 matrix values, each with group code 40.
     *
     * @param out output
     * @param matrix matrix to be written
     * @throws AcException in case of failures
     */
    private static void writeMatrix(@NotNull ExtendedDxfWriter out, @NotNull Matrix4X3 matrix) throws AcException {
        out.writeFloat(40, matrix.getXX());
        out.writeFloat(40, matrix.getXY());
        out.writeFloat(40, matrix.getXZ());
        out.writeFloat(40, matrix.getXW());
        out.writeFloat(40, matrix.getYX());
        out.writeFloat(40, matrix.getYY());
        out.writeFloat(40, matrix.getYZ());
        out.writeFloat(40, matrix.getYW());
        out.writeFloat(40, matrix.getZX());
        out.writeFloat(40, matrix.getZY());
        out.writeFloat(40, matrix.getZZ());
        out.writeFloat(40, matrix.getZW());
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> consumer) {
        super.collectProperties(consumer);
        // Clip Boundary
        {
            int i = 0;
            for (Point2D p : clipBoundary) {
                // Boundary points are numbered starting at 1 for display.
                consumer.accept(ObjectPropertyInfo.get("infSpatialFilterBoundaryPoint", new Object[]{++i}, p, 10));
            }
        }
        // Local Origin
        consumer.accept(ObjectPropertyInfo.get("infSpatialFilterLocalOrigin", localOrigin,
                11));
        consumer.accept(ObjectPropertyInfo.get("infSpatialFilterBoundaryDisplay", boundaryDisplayEnabled,
                71));
        // Clip Plane Normal
        consumer.accept(ObjectPropertyInfo.get("infSpatialFilterClippingPlaneNormal", clippingPlaneNormal,
                210));
        // Front Clipping Plane
        consumer.accept(ObjectPropertyInfo.get("infSpatialFilterFrontClip", frontClippingEnabled,
                72));
        if (frontClippingEnabled) {
            consumer.accept(ObjectPropertyInfo.get("infSpatialFilterFrontClipDistance", frontClippingDistance,
                    40));
        }
        // Back Clipping Plane
        consumer.accept(ObjectPropertyInfo.get("infSpatialFilterBackClip", backClippingEnabled,
                73));
        if (backClippingEnabled) {
            // Reported under group 40, though write() emits the back distance as group 41.
            consumer.accept(ObjectPropertyInfo.get("infSpatialFilterBackClipDistance", backClippingDistance,
                    40));
        }
        // Inverse Transformation Matrix
        consumer.accept(ObjectPropertyInfo.get("infInverseInsertionTransform", inverseInsertTransform,
                new int[]{40}));
        // Clip Space Transformation Matrix
        consumer.accept(ObjectPropertyInfo.get("infClippingSpaceTransform", clippingSpaceTransform,
                new int[]{40}));
    }

    @Override
    public @NotNull String getFilterAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public void accept(@NotNull AcObjectVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public @NotNull String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Override
    public @NotNull MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return getBasicPrivacyLeakFlags();
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlags();
    }
}
