package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.AcadEntity;
import de.torrino.autocad.CadRuntimeException;
import de.torrino.util.debug.Debug;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import unnamed.AffineTransform3D;
import unnamed.ClosableShape;
import unnamed.ClipResult;
import unnamed.ClipUtils;
import unnamed.Collections2;
import unnamed.Coords3D;
import unnamed.DrawableShape;
import unnamed.HomogeneousPoint3D;
import unnamed.NumberUtil;
import unnamed.Path2D;
import unnamed.PathUtils;
import unnamed.Point2;
import unnamed.Point3;
import unnamed.Point32;
import unnamed.PolylineDrawType;
import unnamed.Transform3D;
import unnamed.Transforms;
import unnamed.Vec3;
import unnamed.Vector3;
import unnamed.WindingRule;

/**
 * A skeleton for viewing settings within a 3-dimensional spatial viewer.
 */
public abstract class Camera extends AbstractTransformDrawer {

    /**
     * The origin in WCS (spatial coordinate system).
     */
    protected Point2 origin;

    private Vec3 direction; // WCS
    private Vec3 axis; // WCS
    private double offset;
    protected double startParam;
    private double length;
    protected boolean closed;
    protected boolean clipEnabled;
    protected Transform3D transform;
    protected double scale2;
    private double referenceDistance;
    protected Rectangle2D bounds;
    protected double widthFactor;

    private boolean twoSided;

    protected final Vector3 scratchStart = new Vector3();
    protected final Vector3 scratchEnd = new Vector3();
    protected final Point32 pointBuffer = new Point32();

    /**
     * A cache to hold temporary vectors for drawables.
     */
    protected Vector3[] vertexCache = new Vector3[1024];

    /**
     * Path for the current clipping process.
     */
    protected final Path2D path = ClipUtils.newPath(WindingRule.EvenOdd);

    protected final double[] matrixBuffer = new double[6];
    protected final ClipInterval paramRange = new ClipInterval();

    /**
     * Clip segment to viewing volume
     *
     * @param start starting point of the segment
     * @param end   endpoint of the segment
     * @return {@code true} if the line is valid. If this returns {@code false} the segment is outside the viewing volume.
     */
    protected abstract boolean clipSegment(Vector3 start, Vector3 end);

    /**
     * Clip an arbitrary line resp. ray or segment (both within distance parameter range) to the viewing volume.
     *
     * @param start   starting point
     * @param end     endpoint or direction
     * @param isLabel {@code true} if the line is a label
     * @return clip result enumeration
     */
    protected abstract ClipOutcome clipLine(HomogeneousPoint3D start, HomogeneousPoint3D end, boolean isLabel);

    /**
     * Clip an arbitrary line resp. ray or segment (both within distance parameter range)
     *
     * @param start start of the line in WCS, must have {@link HomogeneousPoint3D#w w} = 1.
     * @param end   a vector defining a direction, will be overridden with the end position. Must have <var>w</var> = 0.
     * @return the outcome enum.
     */
    protected final ClipOutcome clipLineToRange(HomogeneousPoint3D start, HomogeneousPoint3D end) {
        // start must be a point and end a direction. The range parameters are multiples of that
        // direction measured from start.
        assert start.w == 1;
        assert end.w == 0;
        if (paramRange.isFinite()) {
            double x = end.x;
            double y = end.y;
            double z = end.z;
            // end is computed from the unshifted start, so this must come before start moves.
            // Start (0,0,0), direction (2,0,0) and range [0.25, 0.5] give end (1,0,0) and start
            // (0.5,0,0).
            end.x = start.x + paramRange.maxParam * x;
            end.y = start.y + paramRange.maxParam * y;
            end.z = start.z + paramRange.maxParam * z;
            end.w = 1;
            start.x += paramRange.minParam * x;
            start.y += paramRange.minParam * y;
            start.z += paramRange.minParam * z;
            return ClipOutcome.Line;
        }
        // Only the lower bound is finite, so start moves to it and end stays a direction, giving a
        // ray.
        if (NumberUtil.isFinite(paramRange.minParam)) {
            double x = end.x;
            double y = end.y;
            double z = end.z;
            start.x += paramRange.minParam * x;
            start.y += paramRange.minParam * y;
            start.z += paramRange.minParam * z;
            return ClipOutcome.Ray;
        }
        if (NumberUtil.isFinite(paramRange.maxParam)) {
            double x = end.x;
            double y = end.y;
            double z = end.z;
            // Only the upper bound is finite. Start moves to that end and the direction is
            // reversed, so the ray runs toward smaller parameters.
            start.x += paramRange.maxParam * x;
            start.y += paramRange.maxParam * y;
            start.z += paramRange.maxParam * z;
            end.x = -x;
            end.y = -y;
            end.z = -z;
            return ClipOutcome.Ray;
        }
        // Unbounded both ways: both become directions (w = 0), with start holding the negated one,
        // marking an infinite line.
        start.x = -end.x;
        start.y = -end.y;
        start.z = -end.z;
        start.w = 0;
        return ClipOutcome.XLine;
    }

    /**
     * Creates the clipping transform used to prepare a line for drawing.
     *
     * @return the clipping transform
     */
    protected abstract Transform3D createClipTransform();

    /**
     * When isEnabled() is true the segment only goes through getTransform() and is never clipped.
     * Otherwise it is clipped in current-transform space and then mapped by the clip transform.
     * Returns false only when the segment lies outside the volume.
     */
    @Override
    protected boolean acceptLine(Point2 start, Point2 end, Color style, double thickness) {
        // scratchStart and scratchEnd are shared per camera, so no other drawing call may run on
        // this camera until this one finishes.
        scratchStart.set(start);
        scratchEnd.set(end);
        if (this.isPassthrough()) {
            Transform3D tf = getTransform();
            tf.transformInPlace(scratchStart);
            tf.transformInPlace(scratchEnd);
        } else {
            Transform3D tf = getCurrentTransform();
            tf.transformInPlace(scratchStart);
            tf.transformInPlace(scratchEnd);
            if (clipSegment(scratchStart, scratchEnd)) {
                Transform3D tf2 = createClipTransform();
                tf2.transformInPlace(scratchStart);
                tf2.transformInPlace(scratchEnd);
            } else {
                return false;
            }
        }
        // Depth is dropped after all transforms, so the delegate always receives points in the z =
        // 0 plane.
        scratchStart.z = scratchEnd.z = 0;
        delegate.drawLine(scratchStart, scratchEnd, style, thickness);
        return true;
    }

    /**
     * start is a point and end a direction in homogeneous form. After clipping, an end with w = 0
     * marks a ray or label; any other end marks a plain segment.
     */
    @Override
    protected boolean acceptCurve(Point2 startPoint, Vec3 direction, boolean extendInfinitely, Color color, double lineWeight) {
        HomogeneousPoint3D start = new HomogeneousPoint3D(startPoint);
        HomogeneousPoint3D end = new HomogeneousPoint3D(direction);
        if (this.isPassthrough()) {
            Transform3D tf = getTransform();
            tf.transformInPlace(start);
            tf.transformInPlace(end);
        } else {
            Transform3D tf = getCurrentTransform();
            tf.transformInPlace(start);
            tf.transformInPlace(end);
            ClipOutcome clipResult = clipLine(start, end, extendInfinitely);
            if (clipResult == ClipOutcome.ClippedAway) {
                return false;
            }
            // From here on the flag tells whether the clipped result is infinite in both
            // directions; the caller's value is no longer used.
            extendInfinitely = clipResult == ClipOutcome.XLine;
            Transform3D tf2 = createClipTransform();
            tf2.transformInPlace(start);
            tf2.transformInPlace(end);
        }
        // Convert to affine
        if (end.isAtInfinity()) {
            // If [end] is a direction, draw a ray/label
            if (start.isAtInfinity()) Debug.error("Ray with two vectors!");
            else delegate.drawRay(start.toAffine(), end.toDirection(), extendInfinitely, color, lineWeight);
        } else {
            // Draw a line connecting [start] and [end]
            delegate.drawLine(start.toAffine(), end.toAffine(), color, lineWeight);
        }
        return true;
    }

    /**
     * Joins path fragments after clipping.
     *
     * @param contours     original contours
     * @param intersects   all intersections
     * @return new contours
     */
    protected static List<List<PathNode>> stitchContours(List<List<PathNode>> contours, List<ClipEvent> intersects) {
        // With no intersection events the input list itself is returned unchanged.
        int n = intersects.size();
        if (n == 0) return contours;
        // Events are sorted by the 3D position of their vertex, not by parameter. The sort works
        // on a copy, so the caller's event list keeps its order.
        Collections.sort(intersects = new ArrayList<ClipEvent>(intersects));
        List<List<PathNode>> out = new LinkedList<List<PathNode>>();
        List<PathNode> curNodes = new LinkedList<PathNode>();
        ClipEvent cur = intersects.remove(0);
        while(!intersects.isEmpty()) {
            // Each contour the walk passes through is removed from the caller's contours list.
            // Whatever remains at the end is appended to the result unchanged.
            contours.remove(cur.contour);
            curNodes.add(cur.vertex);
            // Find nearest node going along segments
            double mu = Double.MAX_VALUE;
            int muIndex = -1;
            ClipEvent m = null;
            int index = 0;
            for (ClipEvent q : intersects) {
                // The partner must lie on the same contour and have the opposite entering flag, so
                // an entering event only pairs with an exiting one.
                if (q.contour == cur.contour && q.entering ^ cur.entering) {
                    // Distance runs forward along the contour from an entering event and backward
                    // from an exiting one, wrapped by the node count. With 8 nodes, entering at
                    // 6.5 and a candidate at 1.2, the distance is -5.3 + 8 = 2.7.
                    double d = cur.entering ? q.parameter - cur.parameter : cur.parameter - q.parameter;
                    if (d < 0) d += q.contour.size();
                    if (d < mu) {
                        mu = d;
                        muIndex = index;
                        m = q;
                    }
                }
                index++;
            }
            // No partner means the events on this contour do not alternate between entering and
            // exiting.
            if (m == null) throw new CadRuntimeException("Algorithm failure!");
            // Traverse the nodes to the neighbor
            int curNodeCount = cur.contour.size();
            if (cur.entering) {
                // Parameters are in node-index units, so ceil and floor name the first and last
                // whole nodes lying between the two events.
                int i0 = (int)Math.ceil(cur.parameter) % curNodeCount;
                int i1 = (int)Math.floor(m.parameter) % curNodeCount;
                while(i0 != i1) {
                    curNodes.add(cur.contour.get(i0));
                    i0 = (i0 + 1) % curNodeCount;
                }
                curNodes.add(cur.contour.get(i1));
                curNodes.add(m.vertex);
            } else {
                int i0 = (int)Math.floor(cur.parameter) % curNodeCount;
                int i1 = (int)Math.ceil(m.parameter) % curNodeCount;
                // pos points at cur.vertex. Inserting each node there while walking backwards
                // reverses the walk. The result reads m.vertex, then the nodes in forward contour
                // order, then cur.vertex.
                int pos = curNodes.size() - 1;
                while(i0 != i1) {
                    curNodes.add(pos, cur.contour.get(i0));
                    i0 = (i0 + curNodeCount - 1) % curNodeCount;
                }
                curNodes.add(pos, cur.contour.get(i1));
                curNodes.add(pos, m.vertex);
            }
            // Remove used events before switching contour.
            if (0 == (muIndex & 1)) {
                // go back from m to cur: Disconnect curNodes
                if (muIndex == 0) {
                    // At index 0 the collected nodes are emitted as a finished contour, and a
                    // fresh chain starts from the next remaining event.
                    out.add(curNodes);
                    curNodes = new LinkedList<PathNode>();
                    intersects.remove(0);
                    if (!intersects.isEmpty()) cur = intersects.remove(0);
                } else {
                    // m must be removed before its predecessor, which leaves index muIndex - 1
                    // unchanged. The reverse order would shift m down and remove the wrong event.
                    intersects.remove(muIndex);
                    cur = intersects.remove(muIndex - 1);
                }
            } else {
                // Proceed with the event following m and remove m
                cur = intersects.remove(muIndex + 1);
                // The follower is taken out first because removing m first would shift the
                // follower down to muIndex.
                intersects.remove(muIndex);
            }
        }
        out.addAll(contours);
        return out;
    }

    /**
     * Create new clipping camera with the specified clip transformations.
     *
     * @param delegate consumer for the transformed data
     * @param bounds   bounds of the view in model coordinates
     * @param transform the camera transform
     */
    protected Camera(SpatialPainter delegate, Rectangle2D bounds, Transform3D transform) {
        this(delegate, bounds, transform, true);
    }

    /**
     * Create new clipping camera with the specified clip transformations.
     *
     * @param delegate consumer for the transformed data
     * @param bounds   bounds of the view in model coordinates
     * @param transform the camera transform
     * @param twoSided the initial "two-sided" flag
     */
    protected Camera(SpatialPainter delegate, Rectangle2D bounds, Transform3D transform, boolean twoSided) {
        // Only exact zero extents are replaced; negative widths or heights are kept. The rectangle
        // is copied, so later changes to the caller's bounds do not reach the camera.
        super(delegate);
        // Zero extensions are replaced by 1
        this.bounds = new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth() == 0 ? 1 : bounds.getWidth(), bounds.getHeight() == 0 ? 1 : bounds.getHeight());
        this.transform = transform;
        this.origin = Point2.ORIGIN;
        this.direction = Vec3.NEG_UNIT_Z; // Points into the (-z)-direction
        this.axis = Vec3.UNIT_Y;
        this.offset = 0;
        // With offset 0 and length 1 this matches what updateParameters() derives: -0 / 1 = 0.
        this.startParam = 0;
        this.length  = +1;
        this.closed = true;
        this.clipEnabled = false;
        this.scale2 = 1;
        this.referenceDistance = 1;
        // Zero marks the width factor as unset, and updateParameters() then starts from 1.
        this.widthFactor = 0;
        this.twoSided = twoSided;
    }

    protected Camera(Rectangle2D bounds, Transform3D transform) {
        this(null, bounds, transform);
    }

    /**
     * The transform reference is shared with toCopy, while bounds are copied by the chained
     * constructor. twoSided is set to true by the chain and then overwritten.
     */
    protected Camera(Camera toCopy, SpatialPainter delegate) {
        this(delegate, toCopy.bounds, toCopy.transform);
        this.origin = toCopy.origin.getCopy();
        this.direction = toCopy.direction.getCopy();
        this.axis = toCopy.axis.getCopy();
        this.offset = toCopy.offset;
        this.startParam = toCopy.startParam;
        this.length = toCopy.length;
        this.closed = toCopy.closed;
        this.clipEnabled = toCopy.clipEnabled;
        this.widthFactor = toCopy.widthFactor;
        this.scale2 = toCopy.scale2;
        this.referenceDistance = toCopy.referenceDistance;
        this.twoSided = toCopy.twoSided;
    }

    /**
     * Gets bounds for the view.
     * @return a copy of the bounds
     */
    @Override
    public Rectangle2D getExtent() {
        return (Rectangle2D)bounds.clone();
    }

    /**
     * Keeps length strictly greater than offset and derives startParam from both. Offset 2 with
     * length 1 becomes length 3 and startParam -2/3.
     */
    protected void updateParameters() {

        // Check if length needs to be corrected
        if (length <= offset) length = offset + 1;
        startParam = -offset / length;

        double dx;
        if (0 != widthFactor) {
            dx = widthFactor;
        } else {
            dx = 1;
            widthFactor = 1;
        }
        // Scale the width factor with half the view width
        dx = 0.5 * bounds.getWidth() / dx;
        // Multiplying by 0.5 * width / widthFactor leaves widthFactor at half the bounds width,
        // whatever it held before. Width 10 gives 5, also on repeated calls.
        widthFactor *= dx;
    }

    /**
     * Calculates the axis transform of the camera from its direction and axis.
     *
     * @return the transformation. Never {@code null}.
     */
    public Transform3D getAxisTransform() {
        // The viewing direction is negated before the base transform is built.
        Transform3D d2u = AcadEntity.zeroElevationTransform(direction.divide(-1));
        // The matrix rotates about z using only the x and y of axis, which must have unit length
        // in that plane to give a pure rotation. The default axis (0,1,0) gives the identity.
        return new AffineTransform3D(
                axis.getY(), -axis.getX(), 0,
                axis.getX(), axis.getY(), 0,
                0, 0, 1
        ).multiply(d2u);
    }

    /**
     * Gets the "two-sided" flag.
     *
     * @return the flag value
     */
    public boolean getTwoSided() {
        return this.twoSided;
    }

    /**
     * Sets the "two-sided" flag and updates the parameters.
     *
     * @param twoSided the flag value
     */
    public void setTwoSided(boolean twoSided) {
        this.twoSided = twoSided;
        updateParameters();
    }

    /**
     * Gets the origin of the camera coordinate system in WCS.
     *
     * @return the origin
     */
    public Coords3D getOrigin() {
        return origin;
    }

    /**
     * Sets the origin of the camera coordinate system in WCS.
     *
     * @param position the new position.
     * See {@link #getOrigin()}.
     */
    public void setOrigin(Coords3D position) {
        origin = new Point3(position);
        updateParameters();
    }

    /**
     * Sets the direction vector of the camera coordinate system in WCS.
     * The direction is only changed if the new vector is not collinear with the current direction.
     *
     * @param dir the camera direction vector. Must have non-zero length.
     */
    public void setDirection(Vec3 dir) {
        // Any collinear vector, including the exact opposite direction, leaves the direction
        // unchanged. The zero vector is always collinear and so always reaches the exception. A
        // new direction is stored normalized.
        if (0 != dir.cross(direction).lengthSquared()) direction = dir.normalize();
        else if (dir.lengthSquared() == 0) {
            throw new IllegalArgumentException("Zero length vector not allowed!");
        }
        updateParameters();
    }

    /**
     * Gets the offset of the camera placement in relation to the origin.
     *
     * @return the offset
     */
    public double getOffset() {
        return offset;
    }

    /**
     * Sets the offset of the camera placement relative to the origin.
     *
     * @param offset the offset to the origin.
     */
    public void setOffset(double offset) {
        this.offset = offset;
        updateParameters();
    }

    /**
     * Gets the camera length in Z direction.
     *
     * @return the camera length in Z direction.
     */
    public double getLength() {
        return length;
    }

    /**
     * Sets the camera length in Z direction.
     *
     * @param length the camera length in Z direction.
     */
    public void setLength(double length) {
        this.length = length;
        updateParameters();
    }

    /**
     * Enables or disables the clipping of data at the camera border.
     *
     * @param clipEnabled if set to {@code true} the elements outside the clip region are dropped.
     */
    public void setClipEnabled(boolean clipEnabled) {
        this.clipEnabled = clipEnabled;
    }

    /**
     * Calculate the parameter range for clipping geometry with linear value range.
     *
     * @param demonimator   parameter for demonimator
     * @param nominator     parameter for numerator
     * @param paramRange    the current value range to be constrained by this equation
     * @return true if the resulting parameter range is non-zero.
     */
    protected static boolean clipParameter(double demonimator, double nominator, ClipInterval paramRange) {
        // Narrows paramRange to the parameters t with demonimator * t >= nominator. A positive
        // denominator raises the minimum and a negative one lowers the maximum. Zero keeps the
        // range only if nominator <= 0. Denominator 2 with nominator 1 raises a minimum of 0 to
        // 0.5.
        if (demonimator > 0) {
            double theta = nominator / demonimator;
            // Returns false without changing paramRange. A theta equal to the bound still passes,
            // so a single-point range counts as valid.
            if (theta > paramRange.maxParam) return false; // exiting ray
            if (theta > paramRange.minParam) paramRange.minParam = theta;
        } else if (demonimator < 0) {
            double theta = nominator / demonimator;
            if (theta < paramRange.minParam) return false; // exiting ray
            if (theta < paramRange.maxParam) paramRange.maxParam = theta;
        } else if (nominator > 0) return false;
        return true;
    }

    /**
     * Cache entries are reused by every call, so vectors obtained here may be overwritten by the
     * next transform.
     */
    protected List<Vector3> transformVertices(List<? extends Point2> vertices2d, Transform3D tf) {
        final int n = vertices2d.size();
        // Make sure the cache is large enough
        ensureVertexCapacity(n);
        int i = 0;
        for (Point2 p : vertices2d) {
            // Entries are allocated lazily and kept for later calls.
            if (vertexCache[i] == null) vertexCache[i] = new Vector3(p);
            else vertexCache[i].set(p);
            tf.transformInPlace(vertexCache[i]);
            i++;
        }
        return Collections2.firstN(vertexCache, vertices2d.size());
    }

    protected List<Vector3> collectVertices(List<? extends Point2> vertices2d, Transform3D tf) {
        return transformVertices(vertices2d, tf);
    }

    /**
     * Sets the size of the vector cache.
     *
     * @param n minimum number of vectors required
     */
    protected void ensureVertexCapacity(int n) {
        if (vertexCache.length < n) {
            // Enlarge vector cache
            Vector3[] newCache = new Vector3[2 * n];
            System.arraycopy(vertexCache, 0, newCache, 0, vertexCache.length);
            vertexCache = newCache;
        }
    }

    /**
     * A transformation that maps model coordinates to camera space.
     *
     * @return the camera transform
     */
    public Transform3D getFullTransform() {
        // Scaling by 1 / length maps the camera length to 1. Length 4 scales by 0.25.
        return  Transforms.uniformScale3D(1 / length).multiply(
                getAxisTransform().inverse()).multiply(
                Transforms.inverseTranslation3D(origin)).multiply(transform);
    }

    /**
     * Gets the second scale for 3d items in windows viewer.
     * @return the second scale.
     */
    public double getScale() {
        return scale2;
    }

    /**
     * Sets the second scale for 3d items in windows viewer.
     * @param scale2 the second scale.
     */
    public void setScale2(double scale2) {
        this.scale2 = scale2;
    }

    /**
     * Gets the distance from the eye to the reference plane of the view.
     * @return the reference distance
     */
    public double getDistance() {
        return referenceDistance;
    }

    /**
     * Sets the distance from the eye to the reference plane of the view.
     * @param referenceDistance the reference distance
     */
    public void setReferenceDistance(double referenceDistance) {
        this.referenceDistance = referenceDistance;
    }

    /**
     * Only bounds is cloned here. origin, direction and axis references are shared with the
     * original, and transform is replaced by a copy.
     */
    @Override
    public Object clone() {
        Camera that = (Camera)super.clone();
        that.origin = origin;
        that.direction = direction;
        that.axis = axis;
        that.transform = new AffineTransform3D(transform);
        that.bounds = (Rectangle2D)bounds.clone();
        return that;
    }

    protected abstract DrawableShape<?> clipPath(DrawableShape<?> source, Transform3D tf);

    /**
     * A test on the shape's bounding rectangle decides among drawing unchanged, clipping the path,
     * or dropping the item.
     */
    @Override
    protected boolean acceptItem(TransformedImage shape) {
        if (this.isPassthrough()) {
            delegate.drawImage(shape.transformedBy(getTransform()));
        } else {
            // Check if shape lies within view bounds
            ClipResult cr = computeLayout(ClipUtils.fromRectangle(shape.getShape().getBounds2D()), shape.getTransform());
            DrawableShape<?> dr;
            switch (cr) {
                case Unclipped:
                    // Both bounds and path are already within the view bounds
                    delegate.drawImage(shape.transformedBy(getTransform()));
                    break;
                case Clipped:
                    // Limit path to view bounds
                    dr = clipPath(shape.createRenderable(), Transform3D.IDENTITY);
                    if (dr == null) return false;
                    delegate.drawImage(new TransformedImage(shape.getImage(), dr.getShape(), getTransform().multiply(shape.getTransform())));
                    break;
                case ClippedAway:
                default:
                    // Both bounds and path lie completely outside the view bounds; skip
                    return false;
            }
        }
        return true;
    }

    public abstract double getSize();

    protected List<Vector3> toScreenVertices(List<? extends Point2> vertices2d) {
        return transformVertices(vertices2d, getCurrentTransform());
    }

    protected List<Vector3> toWorldVertices(List<? extends Point2> vertices2d) {
        return collectVertices(vertices2d, getTransform());
    }

    /**
     * Vertices are expected in current-transform space. Translucent colours (alpha below 255) are
     * drawn as connected pieces, opaque ones segment by segment. Returns true if anything was
     * drawn.
     */
    protected boolean drawPolyline2(List<? extends Point2> vertices2d, final Color color, final double thickness, PolylineDrawType drawType) {
        final int n = vertices2d.size();
        if (color.getAlpha() < 255) {
            // Draw polyline using break handling
            List<Vector3> vertices = toScreenVertices(vertices2d);
            // Detect pieces
            List<List<Vector3>> pieces = new LinkedList<List<Vector3>>();
            // The last active piece
            List<Vector3> piece = new ArrayList<Vector3>(n);
            for (int i = 1; i < n; i++) {
                // Values are copied because vertices come from the shared cache and clipSegment
                // works on its arguments in place.
                scratchStart.set(vertices.get(i - 1));
                scratchEnd.set(vertices.get(i));
                if (clipSegment(scratchStart, scratchEnd)) {
                    boolean doCreatePiece = true;
                    if (!piece.isEmpty()) {
                        // A segment continues the piece only if its clipped start equals the last
                        // vertex exactly. A start moved by clipping opens a new piece.
                        if (scratchStart.equals(piece.get(piece.size() - 1))) {
                            piece.add(new Vector3(scratchEnd));
                            doCreatePiece = false;
                        } else {
                            // discontinuity
                            pieces.add(piece);
                            piece = new ArrayList<Vector3>(n);
                        }
                    }
                    if (doCreatePiece) {
                        piece.add(new Vector3(scratchStart));
                        piece.add(new Vector3(scratchEnd));
                    }
                } else if (!piece.isEmpty()) {
                    // discontinuity
                    pieces.add(piece);
                    piece = new ArrayList<Vector3>(n);
                }
            }
            if (!piece.isEmpty()) {
                if (pieces.isEmpty()) {
                    // Just a single piece
                    drawVertexList(piece, color, thickness, drawType);
                    return true;
                } else {
                    // Try to join this piece with first one
                    if (drawType == PolylineDrawType.DrawClosed && pieces.get(0).get(0).equals(piece.get(piece.size() - 1))) {
                        List<Vector3> v = pieces.remove(0);
                        piece.addAll(v.subList(1, v.size()));
                    }
                    pieces.add(piece);
                }
            }
            if (!pieces.isEmpty()) {
                for (List<Vector3> vertices3d : pieces) {
                    // All pieces are drawn as open now
                    drawVertexList(vertices3d, color, thickness, PolylineDrawType.DrawOpen);
                }
                return true;
            }
        } else {
            // Draw polyline as line segments
            List<Vector3> vertices = toScreenVertices(vertices2d);
            boolean success = false;
            for (int i = 1; i < n; i++) {
                success |= drawClippedSegment(vertices.get(i - 1), vertices.get(i), color, thickness);
            }
            if (drawType != PolylineDrawType.DrawOpen) {
                // The closing segment is drawn for every draw type other than DrawOpen.
                success |= drawClippedSegment(vertices.get(n - 1), vertices.get(0), color, thickness);
            }
            return success;
        }
        return false;
    }

    /**
     * Points are in current-transform space. z is cleared only after the clip transform.
     */
    protected boolean drawClippedSegment(Point2 lineStart, Point2 lineEnd, Color color, double lineWeight) {
        scratchStart.set(lineStart);
        scratchEnd.set(lineEnd);
        if (clipSegment(scratchStart, scratchEnd)) {
            Transform3D tf = createClipTransform();
            tf.transformInPlace(scratchStart);
            tf.transformInPlace(scratchEnd);
            scratchStart.z = scratchEnd.z = 0;
            delegate.drawLine(scratchStart, scratchEnd, color, lineWeight);
            return true;
        }
        return false;
    }

    /**
     * Transforms the given vectors in place, so the caller's list holds clip-space points
     * afterwards.
     */
    protected void drawVertexList(List<Vector3> vertices3d, Color color, double lineWeight, PolylineDrawType drawType) {
        Transform3D tf = createClipTransform();
        for (Vector3 v : vertices3d) tf.transformInPlace(v);
        delegate.drawPolyline(vertices3d, color, lineWeight, drawType);
    }

    protected abstract boolean drawPolygon(List<? extends Point2> vertices2d, Color color, PolylineDrawType drawType);

    @Override
    protected boolean acceptPolyline(List<? extends Point2> vertices2d, Color color, double thickness, PolylineDrawType drawType) {
        if (this.isPassthrough()) {
            delegate.drawPolyline(toWorldVertices(vertices2d), color, thickness, drawType);
        } else {
            final int n = vertices2d.size();
            // A single vertex is drawn as a zero-length line. An empty list draws nothing and
            // returns false.
            if (n == 1) {
                // draw point
                return acceptLine(vertices2d.get(0), vertices2d.get(0), color, thickness);
            }
            if (n <= 0) return false;
            if (drawType.isFillable()) {
                return drawPolygon(vertices2d, color, drawType);
            } else {
                // Clip each segment individually
                return drawPolyline2(vertices2d, color, thickness, drawType);
            }
        }
        return true;
    }

    @Override
    protected boolean acceptShape(DrawableShape<?> shape, Color color, double thickness) {
        if (this.isPassthrough()) {
            delegate.drawShape(shape.transformed(getTransform()), color, thickness);
        } else {
            // Test bounds
            ClipResult cr = computeLayout(ClipUtils.fromRectangle(shape.getShape().getBounds2D()), shape.getTransform());
            switch (cr) {
                case Unclipped:
                    // Both bounds and path are already within the view bounds
                    delegate.drawShape(shape.transformed(getTransform()), color, thickness);
                    break;
                case Clipped:
                    // Try to clip the shape
                    if (shape.isSimple()) {
                        if (!drawClipped(shape, color)) return false;
                    } else {
                        // Fallback: Perform full clipping to a list of segments
                        ClosableShape[] contours = PathUtils.flatten(shape.getShape());
                        if (contours.length <= 0) return false;
                        Transform3D tf = shape.getTransform();
                        for (ClosableShape cs : contours) {
                            int l = cs.size();
                            List<Vector3> polygon = new ArrayList<Vector3>(l);
                            for (Point2D p : cs) {
                                Vector3 v = new Vector3(p.getX(), p.getY(), 0);
                                tf.transformInPlace(v);
                                polygon.add(v);
                            }
                            drawPolyline(polygon, color, thickness, cs.isClosed() ? PolylineDrawType.DrawClosed : PolylineDrawType.DrawOpen);
                        }
                    }
                    break;
                case ClippedAway:
                default:
                    Debug.message("Clipped away: %0", shape.describe());
                    // Both bounds and path lie completely outside the view bounds; skip
                    return false;
            }
        }
        return true;
    }

    protected boolean drawClipped(DrawableShape<?> shape, Color color) {
        DrawableShape<?> clipped = clipPath(shape, createClipTransform());
        if (clipped == null) return false;
        delegate.drawShape(clipped, color, Double.NEGATIVE_INFINITY);
        return true;
    }

    @Override
    public void beginGroup() {
        // Pass down
        delegate.beginGroup();
    }

    @Override
    public void endGroup() {
        delegate.endGroup();
    }
}
