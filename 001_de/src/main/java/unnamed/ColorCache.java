/*
 * Maps colour indexes to ARGB values through a palette, and keeps static caches shared by every
 * instance: Color objects, rendered swatch icons and one ColorCache per opaque RGB value. fromRgb
 * and fromColor hand out the shared instance for a colour. toColor turns a Colour into a cached
 * Color by letting the Colour resolve itself against this mapper. createIcon builds on toColor to
 * draw small rounded swatches.
 */
package unnamed;

import de.torrino.ac.database.IndexMapper;
import de.torrino.ac.database.Colour;
import de.torrino.ac.db.AcIndexedColors;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ColorCache
        implements IndexMapper
{
    private static final Map<IconKey, Icon> iconCache = new HashMap<IconKey, Icon>();
    private static final Map<Integer, Color> rgbCache = new SoftValueMap<Integer, Color>();
    private static final Map<Integer, ColorCache> instanceCache = new SoftValueMap<Integer, ColorCache>();

    private final AcIndexedColors palette;
    private final Color[] colors = new Color[256];

    /**
     * These two must stay below the cache maps: static fields initialise in text order, and
     * fromRgb needs instanceCache to exist already.
     */
    private static final ColorCache black = fromRgb(0xff000000);
    private static final ColorCache white = fromRgb(0xffffffff);

    private final Map<Color, Short> indexes = new HashMap<Color, Short>();

    /**
     * A null Colour gives a null Color, which renderIcon turns into a fully transparent image.
     * Icons are keyed on the resolved Color and the text flag, so equal colours reached through
     * different caches share one icon.
     */
    public static Icon createIcon(final Colour c, final ColorCache cache, final boolean text)
    {
        final Color color = c != null ? cache.toColor(c) : null;
        final IconKey key = new IconKey(color, text);
        synchronized (iconCache)
        {
            Icon icon = iconCache.get(key);

            if (icon == null)
            {
                icon = renderIcon(color, text);
                iconCache.put(key, icon);
            }
            return icon;
        }
    }

    public static Icon renderIcon(final Color color, final boolean text)
    {
        // Swatches are 16 pixels high and 24 wide, or 50 wide when the hex code is drawn inside.
        final int w = text ? 50 : 24;
        final BufferedImage image = new BufferedImage(w, 16, BufferedImage.TYPE_INT_ARGB);
        if (color != null)
        {
            final Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(color);
            g.fillRoundRect(0, 0, w - 1, 15, 16, 16);
            g.setColor(Color.black);
            g.drawRoundRect(0, 0, w - 1, 15, 16, 16);

            if (text)
            {
                // The label is black on bright fills and white on dark ones.
                g.setColor(Settings.brightness(color) > 0.5 ? Color.black : Color.white);
                g.setFont(new Font("SansSerif", Font.PLAIN, 10));
                final FontMetrics fm = g.getFontMetrics();
                String s = String.format("#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
                final Rectangle2D rect = fm.getStringBounds(s, g);
                // Centres the label by subtracting the bounds' centre from the swatch middle, e.g.
                // width 50 and a bounds centre x of 20 start the text at x 5.
                g.drawString(s, (float) (w / 2 - rect.getCenterX()), (float) (8 - rect.getCenterY()));
            }
        }
        return new ImageIcon(image);
    }

    public static ColorCache getWhite()
    {
        return white;
    }

    public static ColorCache getBlack()
    {
        return black;
    }

    public static ColorCache fromColor(final Color color)
    {
        return fromRgb(color.getRGB());
    }

    public static ColorCache fromRgb(int rgb)
    {
        // The key forces full alpha, so 0x00123456 and 0x80123456 share one entry, and the
        // instance is built from whichever rgb value arrived first for that key.
        final Integer key = 0xff000000 | (rgb & 0xffffff);
        synchronized (instanceCache)
        {
            ColorCache result = instanceCache.get(key);
            if (result == null)
            {
                result = new ColorCache(rgb);
                instanceCache.put(key, result);
            }
            return result;
        }
    }

    private ColorCache(final int color)
    {
        this(AcIndexedColors.getPhysiologicalCorrected(color));
    }

    public ColorCache(final AcIndexedColors palette)
    {
        this.palette = palette;
    }

    public Color toColor(final Colour colour)
    {
        // The resolved int is used as ARGB with its own alpha, and the Color is cached in a map
        // shared by all instances.
        final int idx = colour.resolve(this);
        synchronized (rgbCache)
        {
            Color color = rgbCache.get(idx);
            if (color == null)
            {
                color = new Color(idx, true);
                rgbCache.put(idx, color);
            }
            return color;
        }
    }

    @Override
    public int map(int i)
    {
        // Indexes outside 1 to 255, such as 0 or 256, fall back to palette entry 7.
        if (i < 1 || i > 255)
        {
            i = 7;
        }
        return palette.getArgb(i);
    }
}
