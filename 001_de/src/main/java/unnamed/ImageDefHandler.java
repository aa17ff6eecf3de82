/*
 * Resolves the image-definition handle of an image entity and attaches the RasterImageDef it
 * points to.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.ImageBase;
import de.torrino.ac.database.RasterImageDef;
import de.torrino.util.debug.Debug;

class ImageDefHandler implements ObjectResolver {
  final ImageBase imageDef;

  final AbstractImageReader owner;

  ImageDefHandler(AbstractImageReader imageDefReader2, ImageBase imageBase) {
    owner = imageDefReader2;
    imageDef = imageBase;
  }

  @Override
  public void resolve(Handle handle) {
    RasterImageDef rasterImageDef = handle.getObject(RasterImageDef.class);
    // When the handle does not lead to a RasterImageDef, a debug message is logged and the image
    // keeps its current definition.
    if (rasterImageDef == null) {
      Debug.d("Not an IMAGEDEF: %0!", handle.toString());

      return;
    }

    imageDef.setImageDef(rasterImageDef);
  }
}
