/*
 * Decodes a SPATIAL_FILTER in a fixed stream order. It reads the boundary points, the clipping
 * plane normal and the local origin. It then reads the display, front-clip and back-clip flags,
 * with a distance present only after a set clip flag. Last come two 3×4 transforms.
 */
package unnamed;

import de.torrino.ac.database.SpatialFilter;
import de.torrino.ac.io.dwg.DwgFormatReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads {@link SpatialFilter} instances from a DWG file.
 *
 */
class SpatialFilterReader extends AbstractEntryCodec<SpatialFilter> {
  @Override
  protected SpatialFilter create(DwgFormatReader reader) {
    return new SpatialFilter(reader.getDocument());
  }

  @Override
  protected void readFields(DwgFormatReader reader, SpatialFilter sf) {
    // The count is a signed short; a negative value makes the ArrayList constructor throw
    // IllegalArgumentException.
    short numPoints = reader.readShort();
    List list = new ArrayList<>(numPoints);
    for (int i = 0; i < numPoints; ++i) {
      list.add(reader.readRawPoint2d());
    }
    sf.setBoundaryPoints(list);

    sf.setClippingPlaneNormal(reader.readCoordinate());
    sf.setLocalOrigin(reader.readPoint3d());

    // Any nonzero short counts as true, so both 1 and -1 turn the boundary display on.
    sf.setBoundaryDisplay(reader.readShort() != 0);
    sf.setFrontClip(reader.readShort() != 0);
    // The distance double follows only when the flag was nonzero; reading it unconditionally would
    // shift every later field.
    if (sf.isFrontClip()) {
      sf.setFrontClipDistance(reader.readDouble());
    }
    sf.setBackClip(reader.readShort() != 0);
    if (sf.isBackClip()) {
      sf.setBackClipDistance(reader.readDouble());
    }

    // The inverse insertion transform comes first and the clipping space transform second, each as
    // twelve doubles.
    sf.setInverseInsertionTransform(readMatrix(reader));
    sf.setClippingSpaceTransform(readMatrix(reader));
  }

  /**
   * Reads twelve doubles as three rows of four, row by row, into an AffineTransform3D.
   */
  private static AffineTransform3D readMatrix(DwgFormatReader reader) {
    double m00 = reader.readDouble();
    double m01 = reader.readDouble();
    double m02 = reader.readDouble();
    double m03 = reader.readDouble();
    double m10 = reader.readDouble();
    double m11 = reader.readDouble();
    double m12 = reader.readDouble();
    double m13 = reader.readDouble();
    double m20 = reader.readDouble();
    double m21 = reader.readDouble();
    double m22 = reader.readDouble();
    double m23 = reader.readDouble();
    // The order is row-major: the fourth value read (m03) is the first row's translation column,
    // and the fifth (m10) starts row two.
    return new AffineTransform3D(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23);
  }

  @Override
  public String getDxfName() {
    return "SPATIAL_FILTER";
  }

  @Override
  public String getSubclassMarker() {
    return "AcDbSpatialFilter";
  }
}
