/*
 * Scales the Swing look-and-feel default fonts by a point offset and refreshes component trees so
 * they show the new fonts. Every Font entry in the UIManager defaults is rewritten with a size
 * scaled relative to the smallest default font, and a static running total of applied offsets is
 * kept. Screen-based initial setup and Ctrl+wheel scaling through FontWheelListener both feed the
 * same adjust routine. Icons load as vector images scaled to the toolbar font or as plain raster
 * images, depending on the file suffix.
 */
package unnamed;

import de.torrino.util.debug.Debug;
import de.torrino.vic.VectorImage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.InputStream;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class FontSizer {

  /**
   * Sum of the offsets actually applied after clamping, read through getSizeOffset.
   */
  private static int sizeOffset;

  public static void adjustFontSizes(int offset) {
    adjustFontSizes(offset, 5);
  }

  public static void adjustFontSizes(int offset, int min) {
    adjustFontSizes(offset, min, EMPTY);
  }

  private static final Component[] EMPTY = new Component[0];

  public static void adjustFontSizes(int offset, Component... components) {
    adjustFontSizes(offset, 5, components);
  }

  public static void adjustFontSizes(int offset, int min, Component... components) {
    if (offset == 0) return;

    int minimumSize = minFontSize();

    // never shrink below the given minimum size
    if (offset < 0) {
      // Example: smallest font 12, offset -9, min 5: 12-9=3 is below 5, so the offset becomes
      // 5-12=-7 and the smallest font lands exactly on 5; if it is already 5, nothing changes.
      if (minimumSize + offset < min) {
        if (minimumSize == min) return;
        offset = min - minimumSize;
      }
    }

    if (offset == 0) return;

    Debug.b("Adjusting font sizes: %0", offset);
    sizeOffset += offset;

    // Scaling is proportional to the smallest font: with smallest 10 and offset 2 the factor is
    // 1.2, so a 15-point font becomes 18.
    float scaleFactor = 1.0f + (float) offset / (float) minimumSize;

    for (Object key : fontKeys()) {
      Object value = UIManager.get(key);
      if (value instanceof Font) {
        Font f = (Font) value;
        float newSize = f.getSize2D() * scaleFactor;
        // Wrapping in FontUIResource marks the value as a look-and-feel default, so updateUI
        // replaces component fonts with it.
        UIManager.put(key, new FontUIResource(f.deriveFont(newSize)));
      }
    }

    // Only the passed components are refreshed here; others keep their old fonts until their UI is
    // updated.
    for (Component c : components) {
      updateUiRecursively(c);
    }
  }

  private static Iterable<?> fontKeys() {
    // Turns each UIManager default key into a string through StringifyFunction and collects them
    // in a TreeSet, giving sorted keys without duplicates.
    return Collections2.transform(new TreeSet<String>(), UIManager.getDefaults().keys(), new StringifyFunction());
  }

  /**
   * Returns the minimum font size for the default fonts.
   */
  public static int minFontSize() {
    // Stays Integer.MAX_VALUE when no default is a Font.
    int result = Integer.MAX_VALUE;
    for (Object key : fontKeys()) {
      Object value = UIManager.get(key);
      if (value instanceof Font) {
        int x = ((Font) value).getSize();
        if (x < result) {
          result = x;
        }
      }
    }
    return result;
  }

  public static void updateUiRecursively(Component c) {
    if (c instanceof Container) {
      Container cc = (Container) c;
      if (cc instanceof JComponent) {
        JComponent jc = (JComponent) cc;
        jc.updateUI();
      }
      // Recurses into every child, including plain AWT containers, so Swing components nested
      // inside them are reached too.
      for (int i = cc.getComponentCount() - 1; i >= 0; --i) {
        updateUiRecursively(cc.getComponent(i));
      }
    }
  }

  public static int getSizeOffset() {
    return sizeOffset;
  }

  public static void addMouseWheelScaling(Window w, Component... cc) {
    Component[] comps = w.getComponents();
    Component[] zz = new Component[comps.length + cc.length];
    System.arraycopy(comps, 0, zz, 0, comps.length);
    System.arraycopy(cc, 0, zz, comps.length, cc.length);
    FontWheelListener listener = new FontWheelListener(zz);
    for (Component c : zz) {
      c.addMouseWheelListener(listener);
    }
  }

  public static int initForDefaultScreen() {
    GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
    GraphicsConfiguration cfg = gd.getDefaultConfiguration();
    return scaleForConfiguration(cfg);
  }

  public static int scaleForConfiguration(GraphicsConfiguration cfg) {
    int t = minFontSize();
    Rectangle bounds = cfg.getBounds();
    int nominalHeight = 128;
    // Example: height 1080, smallest font 12: 1080/12/128 is about 0.70 and rounds to 1, so
    // nothing changes; height 2160, font 8: about 2.11 rounds to 2, giving offset 8, which doubles
    // every font.
    int multiple = (int) Math.round(bounds.getHeight() / t / nominalHeight);
    if (multiple > 1) {
      int rv = t * (multiple - 1);
      Debug.b("Initial setup: %0", rv);
      adjustFontSizes(rv);
      return rv;
    }
    return 0;
  }

  public static Icon loadIcon(String s) {
    // Names ending in .vic in any case are parsed as vector images drawn relative to the ToolBar
    // font; any failure, including a missing resource, is logged and yields null.
    if (s.toLowerCase().endsWith(".vic")) {
      try {
        try (InputStream is = FontSizer.class.getResource(s).openStream()) {
          final VectorImage canvas = ViconParser.parse(is);
          return new FontScaledIcon(canvas, "ToolBar.font", 4.0 / 3.0);
        }
      } catch (Exception e) {
        Debug.d(e);
        return null;
      }
    } else {
      // Other names load as raster images through Settings, with null when no image is found.
      final Image image = Settings.loadImage(s);
      return image == null ? null : new ImageIcon(image);
    }
  }
}
