/*
 * Reads ELLIPSE entities: centre, axis vector, upward direction, axis ratio and the start and end
 * angles, in that stream order.
 */
package unnamed;

import de.torrino.ac.database.Ellipse;
import de.torrino.ac.io.dwg.DwgFormatReader;

class EllipseReader extends AbstractObjectCodec<Ellipse> {
  @Override
  protected Ellipse create(DwgFormatReader reader) {
    return new Ellipse(reader.getDocument());
  }

  @Override
  protected void readFields(DwgFormatReader reader, ChunkRecord chunk, Ellipse leader) {
    // The axis is stored as a coordinate read straight from the stream. The ratio follows the two
    // vectors.
    leader.setCenter(reader.readPoint3d());
    leader.setAxis(reader.readCoordinate());
    leader.setUpwardDir(reader.readCoordinate());
    leader.setAspectRatio(reader.readDouble());
    // Both angles are stored in radians in the stream and are wrapped through Angle.fromRadians.
    leader.setStartAngle(Angle.fromRadians(reader.readDouble()));
    leader.setEndAngle(Angle.fromRadians(reader.readDouble()));
  }

  @Override
  public String getDxfName() {
    return "ELLIPSE";
  }

  @Override
  public String getSubclassMarker() {
    return "AcDbEllipse";
  }
}
