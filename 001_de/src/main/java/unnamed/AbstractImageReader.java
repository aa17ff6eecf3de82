/*
 * Decodes the fields shared by raster image style entities (type T) from a DWG stream and stores
 * them on the image, after AbstractObjectCodec has read the common entity data. Values are read in
 * a fixed stream order, and some are version dependent. The clip boundary layout depends on the
 * boundary type read just before it. Two handle references are then handed to resolvers that link
 * the image to its definition and to its reactor.
 */
package unnamed;

import de.torrino.ac.database.ClipBoundaryType;
import de.torrino.ac.database.DisplayProperty;
import de.torrino.ac.database.ImageBase;
import de.torrino.ac.io.dwg.DwgFormatReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

abstract class AbstractImageReader<T extends ImageBase<T>> extends AbstractObjectCodec<T> {
  @Override
  protected void readFields(DwgFormatReader reader, ChunkRecord chunk, T image) throws IOException {
    image.setClassVersion(reader.readSignedInt());
    image.setInsertPoint(reader.readPoint3d());
    image.setUVector(reader.readCoordinate());
    image.setVVector(reader.readCoordinate());
    image.setImageSize(reader.readVector2dAlt());
    image.setDisplayProperties(DisplayProperty.fromInt(reader.readShort()));
    image.setClippingState(reader.readBit());
    image.setBrightness(reader.readChar());
    image.setContrast(reader.readChar());
    image.setFade(reader.readChar());
    // The clip-outside bit is read only for R2010 and later files; earlier files keep whatever
    // default the image already holds.
    if (reader.isR2010OrLater()) {
      image.setClipOutside(reader.readBit());
    }

    ClipBoundaryType clipBoundaryType = ClipBoundaryType.fromValue(reader.readShort());
    image.setClippingBoundaryType(clipBoundaryType);
    // Rectangular boundaries are two raw 2D points, presumably opposite corners. Polygonal ones
    // carry a point count followed by that many points. Any other type reads nothing more, so the
    // boundary is never set.
    switch (clipBoundaryType) {
      case Rectangular:
        image.setClippingBoundary(Collections2.listOf(new ModelEvent[] {
            reader.readRawPoint2d(), reader.readRawPoint2d()
        }));
        break;

      case Polygonal:
        int pointCount = reader.readSignedInt();
        Collection points = new ArrayList();
        for (int i = 0; i < pointCount; i++) {
          points.add(reader.readRawPoint2d());
        }

        image.setClippingBoundary(points);
        break;

      default:
        break;
    }
    // The image's own handle value is passed to each resolveReference call. The image-definition
    // resolver comes before the reactor resolver, matching the order of the two references in the
    // stream.
    long handleValue = image.getHandle().getValue();
    reader.resolveReference(handleValue, new ImageDefHandler(this, image));
    reader.resolveReference(handleValue, new ImageDefReactorAssigner(this, image));
  }
}
