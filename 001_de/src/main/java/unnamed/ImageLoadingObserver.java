/*
 * Image observer that asks for further updates until the image is fully loaded or loading is
 * aborted.
 */
package unnamed;

import java.awt.Image;
import java.awt.image.ImageObserver;

final class ImageLoadingObserver implements ImageObserver {
  @Override
  public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
    return (infoflags & (ALLBITS | ABORT)) == 0;
  }
}
