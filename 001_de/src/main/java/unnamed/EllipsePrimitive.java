/*
 * Reads and writes an ellipse subcurve as center, normal, major axis and radius ratio, and
 * tessellates it into a point sequence for a coedge. getTransform builds a matrix that carries the
 * unit circle in the xy plane onto the ellipse. draw inverts that matrix to turn the coedge's
 * start and end vertices into angles, samples the unit circle between them, and maps the samples
 * back into model space. computeSegmentCount decides how many samples the tolerance needs.
 */
package unnamed;

public class EllipsePrimitive extends SubcurvePrimitive {

    public static final Supplier<EllipsePrimitive> FACTORY = new EllipseFactory();

    private Point2 center;
    private Vec3 normal;
    private Vec3 majorAxis;
    private double radiusRatio;

    public EllipsePrimitive() {
        // Do nothing.
    }

    @Override
    public void readBody(final ObjectReader h) throws SatException {
        center = h.readPoint();
        normal = h.readVec();
        majorAxis = h.readVec();
        radiusRatio = h.readDouble();
        super.readBody(h);
    }

    @Override
    public void writeBody(final SatWriter pl1) {
        AcisFormat.writePoint(pl1, center);
        AcisFormat.writePoint(pl1, normal);
        AcisFormat.writePoint(pl1, majorAxis);
        pl1.writeDouble(radiusRatio);
        super.writeBody(pl1);
    }

    @Override
    public String nameOf(final int version) {
        return "ellipse";
    }

    public Coords3D getCenter() {
        return center;
    }

    public Coords3D getNormal() {
        return normal;
    }

    public Coords3D getMajorAxis() {
        return majorAxis;
    }

    public double getRadiusRatio() {
        return radiusRatio;
    }

    @Override
    public void draw(final Loop coedge, final DelegatingCurve edge, final Coedge wireNode, final PointSequence ps, final NumericTolerance tc) {

        final Transform3D mat = getTransform();

        final ParameterRange range = getAttributes();

        final boolean sense = wireNode.isSense();

        final Vertex vertex1 = wireNode.getStartVertex();
        final Vertex vertex2 = wireNode.getEndVertex();

        final ParameterRange rt;
        // With distinct vertices, each vertex is mapped back into the unit-circle frame and its
        // angle taken with atan2, so the arc runs between those two angles.
        if (vertex1 != vertex2) {
            final Transform3D mi = mat.inverse();
            final SatPoint point1 = vertex1.getVertexPoint();
            final SatPoint point2 = vertex2.getVertexPoint();
            final Point2 p1 = point1.transformPrimitive(mi);
            final Point2 p2 = point2.transformPrimitive(mi);
            final double t1 = Math.atan2(p1.getY(), p1.getX());
            final double t2 = Math.atan2(p2.getY(), p2.getX());
            rt = new SimpleRange(t1, t2);
        } else {
            // Equal start and end vertices mean a closed ellipse, so the range spans one full turn
            // from the vertex angle, downward when sense is set and upward otherwise.
            final Transform3D mi = mat.inverse();
            final SatPoint point1 = vertex1.getVertexPoint();
            final Point2 p1 = point1.transformPrimitive(mi);
            final double t1 = Math.atan2(p1.getY(), p1.getX());
            final double t2;
            if (sense) {
                t2 = t1 - (2 * Math.PI);
            } else {
                t2 = t1 + (2 * Math.PI);
            }
            rt = new SimpleRange(t1, t2);
        }

        // The segment count is sized from the major axis length, since the major axis gives the
        // larger radius after scaling.
        final int divs = computeSegmentCount(majorAxis.length(), tc);

        double t1 = rt.getMin();
        double t2 = rt.getMax();

        // Unwraps the end angle so the sweep decreases when sense is set and increases otherwise.
        // Example: a range with min 1 and max 3 and sense set makes t2 = 3 - 2π ≈ -3.28, a sweep
        // of about 4.28 radians downward from 1.
        if (sense) {
            if (t1 < t2) {
                t2 -= (2 * Math.PI);
            }
        } else {
            if (t1 > t2) {
                t2 += 2 * Math.PI;
            }
        }

        final double step = (t2 - t1) / divs;

        final Vector3 v = new Vector3();
        // The first and last points come from the coedge's vertices and not from the sampled
        // curve, so the polyline meets its neighbours exactly; the loop computes only the divs - 1
        // interior points.
        ps.add(wireNode.getStartPoint());
        for (int i = 1; i < divs; i++) {
            final double t = t1 + (i * step);
            v.set(Math.cos(t), Math.sin(t), 0.0);
            // Each unit-circle point (cos t, sin t, 0) is carried by the transform onto the
            // ellipse in model space.
            mat.transformInPlace(v);
            ps.add(v);
        }
        ps.add(wireNode.getEndPoint());
    }

    /**
     * Uses a floor of 16 segments.
     */
    public static int computeSegmentCount(final double r, final NumericTolerance tc) {
        return computeSegmentCount(r, tc, 16);
    }

    /**
     * Picks the chord count so that on a circle of radius r each chord strays from the arc by at
     * most the tolerance: ang is the half-angle of such a chord, so π / ang chords cover a full
     * turn. The result is at least min and rounded up to a multiple of four. Example: r = 10 and
     * eps = 0.01 give ang ≈ 0.0447 and divs ≈ 70.2; ceil gives 71, and (71 + 3) / 4 * 4 gives 72.
     */
    public static int computeSegmentCount(final double r, final NumericTolerance tc, final int min) {
        final double eps = tc.toleranceFor(r);
        final double ang = Math.acos((r - eps) / r);
        final double divs = Math.PI / ang;
        final int idivs = (int) Math.ceil(divs);
        final int idivs4 = Math.max(idivs, min);
        final int f4 = (idivs4 + 3) / 4;
        return 4 * f4;
    }

    /**
     * Combines a translation to the center, a rotation built from the unit major axis, normal ×
     * axis and the unit normal, and a scale of r along x and r times the radius ratio along y.
     * Example: major axis (2,0,0), normal (0,0,1) and ratio 0.5 give the axes x, y and z, with
     * scales 2 and 1.
     */
    public Transform3D getTransform() {
        final Point32 x = new Point32(getMajorAxis());
        final double r = x.length();
        x.scale(1 / r);
        final Point32 z = new Point32(getNormal());
        z.normalizeInPlace();
        final Point32 y = z.cross(x);
        y.normalizeInPlace();
        return Transforms.translation3DOf(this.getCenter()).multiply(
                new AffineTransform3D(x.x, y.x, z.x, x.y, y.y, z.y, x.z, y.z, z.z)).multiply(
                        Transforms.scale3D(r, r * this.getRadiusRatio(), 1.0));
    }
}
