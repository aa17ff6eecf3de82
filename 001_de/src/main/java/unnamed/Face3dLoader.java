package unnamed;

import de.torrino.ac.database.Face3d;
import de.torrino.ac.io.dwg.DwgFormatReader;

class Face3dLoader extends AbstractObjectCodec<Face3d> {
  @Override
  protected Face3d create(DwgFormatReader reader) {
    return new Face3d(reader.getDocument());
  }

  @Override
  protected void readFields(DwgFormatReader reader, ChunkRecord record, Face3d p) {
    // Flag G selects the face layout: four full points, or the form that derives each corner from
    // the one before.
    if (reader.isR13OrR14()) {
      readFlaggedFace(reader, p);
    } else {
      readPlainFace(reader, p);
    }
  }

  /**
   * Read a face whose corners each follow from the one read before.
   *
   * @param r the source reader
   * @param p the polyface to fill with data
   */
  private void readPlainFace(DwgFormatReader r, Face3d p) {
    // if set, no edge visibility data follows
    boolean skipEdges = r.readBit();

    // whether the third coordinate (z) is zero
    boolean zeroZ = r.readBit();

    // read the first corner's coordinates
    double x = r.readRawDouble();
    double y = r.readRawDouble();
    // When the zero-z bit is set, no z value is read and z is 0.
    double z = zeroZ ? 0 : r.readRawDouble();

    // build a point and read the rest
    Point3 p0 = new Point3(x, y, z);
    // Each later corner is produced by the reader from the corner before it, so this order must be
    // kept.
    Point2 p1 = r.transformPoint3d(p0);
    Point2 p2 = r.transformPoint3d(p1);
    Point2 p3 = r.transformPoint3d(p2);

    // add the corners to the polyface
    p.setCorners(p0, p1, p2, p3);

    // read the edge visibility flags
    if (!skipEdges) {
      // Edge flags are present only when the first bit was clear. Otherwise the polyface's
      // invisible edges are left unchanged.
      short rawStruct = r.readShort();
      p.setInvisibleEdges(rawStruct);
    }
  }

  /**
   * Read a face with four full corner points.
   *
   * @param r the source reader
   * @param p the polyface to fill with data
   */
  private void readFlaggedFace(DwgFormatReader r, Face3d p) {
    // read all four coordinates in one go
    p.setCorners(r.readPoint3d(), r.readPoint3d(),
        r.readPoint3d(), r.readPoint3d());

    // edge visibility flags
    short rawStruct = r.readShort();
    // In this layout the edge flags are always present.
    p.setInvisibleEdges(rawStruct);
  }


  @Override
  public String getDxfName() {
    return "3DFACE";
  }

  @Override
  public String getSubclassMarker() {
    return "AcDbFace";
  }
}
