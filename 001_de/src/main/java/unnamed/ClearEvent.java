/*
 * Exposes a name, an enabled flag, a ViewKind, and rendering into a BufferedImage of a given size
 * and background.
 */
package unnamed;

import java.awt.Color;
import java.awt.image.BufferedImage;

public interface ClearEvent {
    String getName();

    boolean isEnabled();

    BufferedImage render(int imgSize, Color backGround);

    ViewKind getKind();
}
