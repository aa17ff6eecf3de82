/*
 * Reads and writes a plane record, origin, normal and, from VERSION_1_3_D, a direction and a
 * forward/reverse flag, then the superclass fields. getMapping builds a local frame from those
 * vectors and returns a PlaneMapping; buildPath uses it to map a coedge's endpoints to a two-point
 * 2D path.
 */
package unnamed;

/**
 * Implementation of the PlaneSurface factory in an ACIS model.
 *
 */
public class PlaneSurface extends SurfaceGeometry {

  /**
   * The flag is read and written as one of two words.
   */
  private static final WireProperty FORWARD_REVERSE = new BoolTagCodec("forward_v", "reverse_v");

  private Point2 planeOrigin;
  private Vec3 planeNormal;
  private Vec3 planeDirection;

  boolean reversed;

  @Override
  public String typeName(int version) {
    return "plane";
  }

  @Override
  public void readFrom(ObjectReader reader) throws SatException {
    planeOrigin = reader.readPoint();
    planeNormal = new Vector3DMutable(reader.readVec());
    // Older files have no direction or flag; the direction stays null and the plane is not
    // reversed.
    if (reader.getVersion() >= VERSION_1_3_D) {
      planeDirection = new Vector3DMutable(reader.readVec());
      reversed = reader.readTagged(FORWARD_REVERSE);
    } else {
      planeDirection = null;
      reversed = false;
    }

    super.readFrom(reader);
  }

  @Override
  public void writeTo(SatWriter writer) {
    AcisFormat.writePoint(writer, planeOrigin);
    AcisFormat.writePoint(writer, planeNormal);
    if (writer.getVersion() >= VERSION_1_3_D) {
      AcisFormat.writePoint(writer, planeDirection);
      writer.writeFlag(FORWARD_REVERSE, reversed);
    }

    super.writeTo(writer);
  }

  @Override
  protected ClosableShape buildPath(Coedge pdxcurve) {
    // A two-point path from the start and end vertices of the pcurve.
    PointMapper converter = getMapping();
    Coords3D startPoint = pdxcurve.getStartPoint();
    Coords3D endPoint = pdxcurve.getEndPoint();

    ClosableShape clipPath = ClipUtils.createClosable(2);
    clipPath.addPoint(converter.toPoint2D(startPoint));
    clipPath.addPoint(converter.toPoint2D(endPoint));

    return clipPath;
  }

  @Override
  public PointMapper getMapping() {
    Point32 planeForward = new Point32(planeDirection);
    planeForward.normalizeInPlace();

    Point32 planeUp = new Point32(planeNormal);
    planeUp.normalizeInPlace();

    // Side is the normalized cross product of normal and direction; reversing flips it, which
    // mirrors the second 2D coordinate.
    Point32 planeSide = planeUp.cross(planeForward);
    planeSide.normalizeInPlace();

    if (reversed) {
      planeSide.scale(-1.0);
    }
    // Subtracts the origin and then projects onto the three axes; with unit axes and origin (1, 2,
    // 3), the point (4, 2, 3) maps to (3, 0, 0).
    Transform3D planeTransform = new AffineTransform3D(
            planeForward.x, planeForward.y, planeForward.z,
            planeSide.x, planeSide.y, planeSide.z,
            planeUp.x, planeUp.y, planeUp.z).multiply(Transforms.inverseTranslation3D(planeOrigin));
    // Uses the transposed axes and then adds the origin back; this undoes planeTransform when the
    // direction is perpendicular to the normal.
    Transform3D inverseTransform = Transforms.translation3DOf((Coords3D) planeOrigin).multiply(new AffineTransform3D(
            planeForward.x, planeSide.x, planeUp.x,
            planeForward.y, planeSide.y, planeUp.y,
            planeForward.z, planeSide.z, planeUp.z));
    return new PlaneMapping(this, planeTransform, inverseTransform);
  }
}
