package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcImageBase;
import de.torrino.ac.db.AcImageDef;
import de.torrino.ac.db.AcImageDefReactor;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;
import de.torrino.trafo.IPoint2D;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * dwg reader base class for raster images.
 *
 * @param <T> object type
 */
abstract class DwgImageBaseReader<T extends AcImageBase<T>> extends DwgEntityReader<T>
{

  /**
   * Fields are read strictly in stream order; the version checks decide which optional fields
   * exist, so reordering or dropping a read shifts every later value.
   */
  @Override
  public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull T image) throws IOException
  {
    // 90       BL      Class version
    image.setClassVersion(reader.readBitLong());
    // 10       3BD     "InsPt" Origin 3D point in WCS
    image.setInsertPoint(reader.readBitPoint3D());
    // 11       3BD     U vector 3D point
    image.setUVector(reader.readBitVector3D());
    // 12       3BD     V vector 3D point
    image.setVVector(reader.readBitVector3D());
    // 13       2RD     "ImgSize" Raw double point in pixels
    image.setImageSize(reader.readRawVector2D());
    // 70       BS      Bit flags for display
    image.setDisplayProperties(AcImageBase.DisplayPropertyFlags.fromInternal(reader.readBitShort()));
    // 280      RC      Clipping state
    image.setClipping(reader.readBool());
    // 281      RC      Brightness
    image.setBrightness(reader.readRawChar());
    // 282      RC      Contrast
    image.setContrast(reader.readRawChar());
    // 283      RC      Fade
    image.setFade(reader.readRawChar());
    // R2010 and up
    if (reader.isR2010AndNewer()) {
      // 290      B       Clip mode
      image.setClipOutside(reader.readBool());
    }
    // 71       BS      Clipping boundary type
    AcImageBase.ClippingBoundaryType clippingType = AcImageBase.ClippingBoundaryType.fromInternal(reader.readBitShort());
    // The boundary type must be stored before the switch, because it decides how many points
    // follow in the stream.
    image.setClippingBoundaryType(clippingType);
    // rectangular: two raw points; polygonal:
    // 91       BL      N: number of clipping boundary vertices
    // 14       2RD[N]  Vertex coordinates
    switch (clippingType) {
      case Rectangular:
        // A rectangular boundary always has exactly two raw points, with no count in front.
        image.setClippingBoundary(Types.asList(reader.readRawPoint2D(), reader.readRawPoint2D()));
        break;
      case Polygonal:
        // Only a polygonal boundary carries a vertex count; a count of zero or less reads no
        // points and stores an empty list.
        final Collection<IPoint2D> clippingBoundary = new ArrayList<>();
        final int vertexCount = reader.readBitLong();
        for (int i = 0; i < vertexCount; ++i) {
          clippingBoundary.add(reader.readRawPoint2D());
        }
        image.setClippingBoundary(clippingBoundary);
        break;
      // With no clipping boundary nothing follows, so no boundary list is set.
      default: // none
        break;
    }

    //  340      H       IMAGEDEF (hard pointer)
    //  360      H       IMAGEDEF_REACTOR (hard owner)
    final long handle = image.getHandle().getValue();
    // Handles are resolved later through callbacks, because the target object may not be read yet;
    // the IMAGEDEF handle must be read before the reactor handle.
    reader.readHandleAndAddResolver(handle, (handle1 -> {
      final AcImageDef imageDef = handle1.getObjectAs(AcImageDef.class);
      // A handle that does not point to an IMAGEDEF is only logged and leaves the image without a
      // definition.
      if (imageDef == null) Debug.error("Not an IMAGEDEF: %0!", handle1.getObject());
      else image.setImageDef(imageDef);
    }));
    reader.readHandleAndAddResolver(handle, (handle1 -> {
      final AcImageDefReactor imageDefReactor = handle1.getObjectAs(AcImageDefReactor.class);
      // A wrong target is logged and the reactor stays unset; reading goes on either way.
      if (imageDefReactor == null) Debug.error("Not an IMAGEDEF_REACTOR: %0!", handle1.getObject());
      else image.setImageDefReactor(imageDefReactor);
    }));
  }
}
