/*
 * Declares flags read once from Settings and the model scale. It also provides baseName, which
 * CombiTabbedPane uses for tab titles. The panel passes visited points to a delegate model sink
 * when one is present.
 */
package de.torrino.ac.view.swing.combined;

import java.awt.Color;

import javax.swing.JPanel;

import de.torrino.autocad.DefaultLoader;
import de.torrino.autocad.DocumentLoader;
import de.torrino.ac.model.standard.spatial.SpatialConstants;
import de.torrino.i18n.I18n;

import unnamed.Point2;
import unnamed.ModelSink;
import unnamed.Settings;

public class StatisticsPanel extends JPanel implements ModelSink {

  static {
    I18n.addResourceBundle("de.torrino.ac.view.swing.combined.SwingCombiResourceBundle");
  }

  /**
   * Both flags are read from Settings once at class load, default to false, and do not change
   * afterwards.
   */
  static final boolean statsLayer = Settings.getBoolean("stats.layer", false);
  static final boolean statsLineLen = Settings.getBoolean("stats.linelen", false);
  public static final double modelScale = SpatialConstants.SCALE;

  private static final Color okColor = new Color(0xe0, 0xff, 0xe0);
  private static final Color okBorderColor = new Color(0x60, 0x80, 0x60);
  private static final Color errColor = new Color(0xff, 0xe0, 0xe0);
  private static final Color errBorderColor = new Color(0x80, 0x60, 0x60);
  private static final DocumentLoader defaults = DefaultLoader.loader;

  /** Strips everything up to the last path or drive separator. */
  static String baseName(String name) {
    // The last backslash, slash or colon wins, e.g. "C:\dir/x.dxf" gives "x.dxf" and "C:x.dxf"
    // gives "x.dxf". With no separator, including for "", the name is returned unchanged.
    int pos = Math.max(Math.max(name.lastIndexOf('\\'), name.lastIndexOf('/')), name.lastIndexOf(':'));
    if (pos >= 0) {
      return name.substring(1+pos);
    }
    return name;
  }

  private ModelSink delegate;

  @Override
  public void visit(Point2 evt) {
    // Without a delegate, points are dropped.
    if (delegate != null) {
      delegate.visit(evt);
    }
  }
}
