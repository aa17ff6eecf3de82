/*
 * Renders an icon with a one-pixel black frame around content supplied by a subclass, caching the
 * last result and reusing it while size and background both match.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

public abstract class BorderedIcon implements ClearEvent {
    private int size;
    private Color color;
    private BufferedImage cachedImage;

    @Override
    public BufferedImage render(int size, Color background) {
        return renderBordered(size, background);
    }

    protected BufferedImage renderBordered(int size, Color background) {
        // cachedImage is checked first, so color is never read before the first render has set it.
        if (cachedImage != null && this.size == size && color.equals(background)) {
            // image up-to-date
            return cachedImage;
        }
        BufferedImage image;
        // Content is two pixels smaller so it fits inside the frame, e.g. 30x30 content inside a
        // 32x32 icon.
        image = renderContent(size - 2, background);
        cachedImage = Settings.createImage(size, size, 2);
        Graphics g = cachedImage.getGraphics();
        g.setColor(Color.black);
        g.drawRect(0, 0, size - 1, size - 1);
        g.drawImage(image, 1, 1, Settings.IMAGE_OBSERVER);
        g.dispose();
        this.size = size;
        this.color = background;
        return cachedImage;
    }

    /**
     * Creates image content
     * @param size size of the image
     * @param background background color
     * @return icon contents
     */
    protected abstract BufferedImage renderContent(int size, Color background);
}
