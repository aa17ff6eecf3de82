package unnamed;

/**
 * Implementation of the ACIS transform primitive.
 *
 */
public class SatTransform extends SatEntity {

  /**
   * The three codecs are shared by every instance. readFields and writeFields must use the same
   * codec for each flag.
   */
  private static final WireProperty NO_ROTATE_ROTATE = new BoolTagCodec("no_rotate", "rotate");
  private static final WireProperty NO_REFLECT_REFLECT = new BoolTagCodec("no_reflect", "reflect");
  private static final WireProperty NO_SHEAR_SHEAR = new BoolTagCodec("no_shear", "shear");

  /**
   * Holds the 3x3 part already multiplied by scaleFactor, so the stored vectors and the matrix
   * entries differ by that factor.
   */
  private AffineTransform3D matrix;
  private double scaleFactor;
  private boolean rotated;
  private boolean reflected;
  private boolean sheared;

  @Override
  protected void readFields(ObjectReader reader) throws SatException {
    // The base fields come first in the record, so super must read before the vectors.
    super.readFields(reader);

    Vec3 col1 = new Vector3DMutable(reader.readVec());
    Vec3 col2 = new Vector3DMutable(reader.readVec());
    Vec3 col3 = new Vector3DMutable(reader.readVec());
    Vec3 pos = new Vector3DMutable(reader.readVec());
    scaleFactor = reader.readDouble();

    // Each vector read fills one row, and the position fills the fourth column. The scale
    // multiplies every entry of the 3x3 part; e.g. scale 2 and a first vector (1, 0, 0) give M00 = 2.
    matrix = new AffineTransform3D(
            col1.getX() * scaleFactor, col1.getY() * scaleFactor, col1.getZ() * scaleFactor, pos.getX(),
            col2.getX() * scaleFactor, col2.getY() * scaleFactor, col2.getZ() * scaleFactor, pos.getY(),
            col3.getX() * scaleFactor, col3.getY() * scaleFactor, col3.getZ() * scaleFactor, pos.getZ()
    );

    // Three flags follow the scale in this fixed order. writeFields uses the same order.
    rotated = reader.readTagged(NO_ROTATE_ROTATE);
    reflected = reader.readTagged(NO_REFLECT_REFLECT);
    sheared = reader.readTagged(NO_SHEAR_SHEAR);
  }

  @Override
  protected void writeFields(SatWriter writer) {
    // Must mirror readFields: base fields first, then vectors, scale and flags in the same order.
    super.writeFields(writer);
    // Dividing the 3x3 part by scaleFactor returns the values as they were read.
    writer.writeVector(new Vector3(matrix.getM00() / scaleFactor, matrix.getM01() / scaleFactor, matrix.getM02() / scaleFactor));
    writer.writeVector(new Vector3(matrix.getM10() / scaleFactor, matrix.getM11() / scaleFactor, matrix.getM12() / scaleFactor));
    writer.writeVector(new Vector3(matrix.getM20() / scaleFactor, matrix.getM21() / scaleFactor, matrix.getM22() / scaleFactor));
    writer.writeVector(new Vector3(matrix.getM03(), matrix.getM13(), matrix.getM23()));
    writer.writeDouble(scaleFactor);
    writer.writeFlag(NO_ROTATE_ROTATE, rotated);
    writer.writeFlag(NO_REFLECT_REFLECT, reflected);
    writer.writeFlag(NO_SHEAR_SHEAR, sheared);
  }

  /**
   * Returns the field itself, with the scale already applied to its 3x3 part.
   */
  public Transform3D getMatrix() {
    return matrix;
  }

  @Override
  public String getTypeName(int version) {
    // The name does not depend on the version.
    return "transform";
  }
}
