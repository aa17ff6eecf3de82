/*
 * Reads a two-line angular dimension: after the shared dimension fields from DimensionCodec, it
 * reads the text midpoint and four points in fixed stream order.
 */
package unnamed;

import de.torrino.ac.database.DimensionType;
import de.torrino.ac.database.TwoLineAngularDimension;
import de.torrino.ac.io.dwg.DwgFormatReader;

import java.io.IOException;

class AngularDimensionReader extends DimensionCodec<TwoLineAngularDimension> {
  @Override
  protected DimensionType getDimensionObject() {
    return DimensionType.Angular;
  }

  @Override
  protected TwoLineAngularDimension create(DwgFormatReader reader) {
    return new TwoLineAngularDimension(reader.getDocument());
  }

  @Override
  protected void readFields(DwgFormatReader reader, ChunkRecord record,
      TwoLineAngularDimension dimension) throws IOException {
    super.readFields(reader, record, dimension);
    // The text midpoint is read as a raw 2D point, unlike the four 3D points that follow it.
    dimension.setTextMidpoint(reader.readRawPoint2d());
    dimension.setExtLine1Origin(reader.readPoint3d());
    dimension.setExtLine2Origin(reader.readPoint3d());
    dimension.setDimLineLocation(reader.readPoint3d());
    dimension.setDefinitionPoint2(reader.readPoint3d());
  }
}
