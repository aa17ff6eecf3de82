/*
 * Exports the current view as an SVG file. It asks for a target through a save chooser limited to
 * .svg and confirms before overwriting an existing file. It sizes the image from a configured side
 * length and the view's aspect ratio. The context's hit tester then draws into an SvgDrawer
 * writing to a file stream. setContext must be called before the action runs, since every step
 * reads the context. Exceptions are shown in an error dialog, and the wait cursor is reset in
 * every case.
 */
package de.torrino.ac.swing.optional;

import de.torrino.app.swing.AppContext;
import de.torrino.app.swing.ContextAction;
import de.torrino.gimmicks.swing.I18nAction;
import de.torrino.gimmicks.swing.SingleExtensionFileFilter;
import de.torrino.i18n.I18n;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import unnamed.SvgDrawer;
import unnamed.Settings;

/**
 * Action that writes the loaded model as SVG file.
 */
public class SVGSaveAction extends I18nAction implements ContextAction {
  static {
    I18n.addResourceBundle("de.torrino.ac.swing.dialogs.DialogsResourceBundle");
  }

  private AppContext context;

  public SVGSaveAction() {
    super("actionSaveSVG");
  }
  
  /**
   * Sets the context to process
   * @param context the context
   */
  @Override
  public void setContext(AppContext context) {
     this.context = context;
  }

  public void actionPerformed(ActionEvent e) {
    // The finally block resets the cursor even when one of the early returns below leaves the
    // method.
    try {
      context.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  
      final JFileChooser fc = new JFileChooser();
      fc.setDialogTitle(I18n.getString("Save as SVG"));
  
      final SingleExtensionFileFilter svgFilter = new SingleExtensionFileFilter(".svg");
      fc.addChoosableFileFilter(svgFilter);
      fc.setFileFilter(svgFilter);
    
      final int returnVal = fc.showSaveDialog(context.getFrame());
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        File file = null;
        file = svgFilter.getFileWithExtension(fc.getSelectedFile());
        if (file.exists()) {
          if (JOptionPane.showConfirmDialog(context.getFrame(), I18n.format("msgAskFileOverwrite", file.getPath()),
                                            I18n.getString("diaOverwrite", (Locale) null),
                                            JOptionPane.YES_NO_OPTION)
            != JOptionPane.YES_OPTION)
            return;
        }
        final OutputStream stream;
        try {
          // The existence check above and the stream both use the path the filter returns.
          stream = new FileOutputStream(file);
        } catch (IOException ex) {
          JOptionPane.showMessageDialog(context.getFrame(), I18n.format("err!openFile", file.getPath(), getLocale()));
          return;
        }
        
        // Settings may contain an overwrite value for the size of the file.
        int side = Settings.getInt("svg.side.length", 1000);
        // A configured value of 1 or less falls back to 1000.
        if (side <= 1)
          side = 1000;
        
        final int fileWidth, fileHeight;
        final double zoom1 = context.getViewAspectRatio();
        // The longer image edge gets side pixels and the shorter edge is rounded up. Example: side
        // 1000 with ratio 3.0 gives 1000 by ceil(333.33) = 334, and ratio 0.5 gives 500 by 1000.
        if (zoom1 > 1.0) {
          fileWidth = side;
          fileHeight = (int) Math.ceil((double) side / zoom1);
        } else {
          fileWidth = (int) Math.ceil((double) side * zoom1);
          fileHeight = side;
        }

        final SvgDrawer drawer = new SvgDrawer(stream, fileWidth, fileHeight);
        // The drawer's finish is called after drawing and before the stream is closed.
        context.getHitTester().test(drawer, fileWidth, fileHeight, false, 0, context.getProgressListener());
        drawer.finish();
        stream.close();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      JOptionPane.showMessageDialog(context.getFrame(), ex.getMessage(), I18n.getString("diaError", (Locale) null), JOptionPane.ERROR_MESSAGE);
    } finally {
      context.getFrame().setCursor(Cursor.getDefaultCursor());
    }
  }

  protected Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
