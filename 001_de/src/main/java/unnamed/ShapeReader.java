/*
 * Reads a SHAPE entity from the DWG stream. It reads the placement, size, angles, thickness, shape
 * number and upward direction in a fixed order. It then defers linking the text style to a
 * ShapeStyleCallback.
 */
package unnamed;

import de.torrino.ac.database.ShapeSymbol;
import de.torrino.ac.io.dwg.DwgFormatReader;

import java.io.IOException;

/**
 * Reads {@link ShapeSymbol} instances from a DWG file.
 *
 */
class ShapeReader extends AbstractObjectCodec<ShapeSymbol> {
  @Override
  protected ShapeSymbol create(DwgFormatReader reader) {
    return reader.createShapeSymbol();
  }

  @Override
  protected void readFields(DwgFormatReader reader, ChunkRecord cr, ShapeSymbol shape) throws IOException {
    shape.setPosition(reader.readPoint3d());
    shape.setSize(reader.readDouble());
    // The stream holds the angle in radians, and it is wrapped as an Angle.
    shape.setRotation(Angle.fromRadians(reader.readDouble()));
    shape.setAspectRatio(reader.readDouble());
    shape.setSlantAngle(Angle.fromRadians(reader.readDouble()));
    shape.setThickness(reader.readDouble());
    shape.setShapeNumber(ByteUtils.toUnsignedInt(reader.readShort()));
    shape.setUpwardDir(reader.readCoordinate());
    // The style link is resolved later; the callback sets the shape's text style only if the
    // handle resolves to a TextStyle, and otherwise only logs a warning.
    reader.resolveReference(shape.getHandle().getValue(), new ShapeStyleCallback(this, shape));
  }

  @Override
  public String getDxfName() {
    return "SHAPE";
  }

  @Override
  public String getSubclassMarker() {
    return "AcDbShape";
  }
}
