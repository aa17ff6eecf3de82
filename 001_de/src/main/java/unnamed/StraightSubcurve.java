/*
 * Straight-line subcurve that reads and writes an origin point and a direction, and draws as one
 * segment between the coedge's start and end points.
 */
package unnamed;

public class StraightSubcurve extends SubcurvePrimitive {

    public static final Supplier<StraightSubcurve> FACTORY = new StraightSubcurveFactory();

    private Point2 origin;
    private Vec3 direction;

    public StraightSubcurve() {
        // Do nothing.
    }

    @Override
    public void readBody(final ObjectReader h) throws SatException {
        origin = h.readPoint();
        direction = new Vector3DMutable(h.readVec());
        super.readBody(h);
    }

    @Override
    public void writeBody(final SatWriter pl1) {
        AcisFormat.writePoint(pl1, origin);
        AcisFormat.writePoint(pl1, direction);
        super.writeBody(pl1);
    }

    @Override
    public void draw(final Loop coedge, final DelegatingCurve edge, final Coedge wireNode, final PointSequence ps, final NumericTolerance tc) {

        // Only the coedge's vertices are used and origin and direction play no part, so the drawn
        // segment matches the topology's endpoints.
        ps.add(wireNode.getStartPoint());
        ps.add(wireNode.getEndPoint());
    }

    @Override
    public String nameOf(final int version) {
        return "straight";
    }
}
