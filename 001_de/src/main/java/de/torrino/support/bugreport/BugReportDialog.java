/*
 * Builds a window that shows an ErrorSnapshot in a BugReportPanel above a row with send and cancel
 * buttons. When preferences are given, the window bounds are restored from them. saveAndClose
 * stores the bounds and the panel's divider and then disposes the dialog. The send listener, the
 * cancel listener and the window closer each end the dialog through saveAndClose.
 */
package de.torrino.support.bugreport;

import de.torrino.i18n.I18n;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;

import unnamed.LocalizedButton;
import unnamed.WindowBoundsPreference;

public class BugReportDialog extends JDialog
{
   /**
    * Runs once when the class loads, so the title and button keys resolve before the first
    * constructor looks them up.
    */
   static
   {
      // we need to load this resource bundle for translations
      I18n.addResourceBundle(BugReportResourceBundle.class.getName());
   }

   /**
    * Static, so every dialog shares one bounds setting.
    */
   private final static WindowBoundsPreference bounds = new WindowBoundsPreference("DIA_BUG_REPORT_BOUNDS");

   private final BugReportPanel panel;

   public BugReportDialog(Window parent, ErrorSnapshot bugReport, Preferences preferences)
   {
      super(parent);
      // Closing is left to DialogWindowCloser, added last, so closing the window also saves the
      // bounds before disposing.
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      setTitle(I18n.getString("BugReportDialog.title"));
      this.panel = new BugReportPanel(bugReport, preferences);
      getContentPane().add(this.panel, BorderLayout.CENTER);

      Box buttons = Box.createHorizontalBox();
      buttons.setBorder(BorderFactory.createEtchedBorder());
      getContentPane().add(buttons, BorderLayout.SOUTH);

      buttons.add(Box.createHorizontalGlue());
      JButton okay = new LocalizedButton("BugReportDialog.btSend");
      okay.addActionListener(new SendListener(this, bugReport, preferences));
      buttons.add(okay);
      JButton abort = new LocalizedButton("BugReportDialog.btCancel");
      abort.addActionListener(new CancelListener(this, preferences));
      buttons.add(abort);

      if (preferences != null) {
         bounds.load(preferences);
      }
      // When no stored bounds apply, the dialog takes its packed size and is centred on the parent
      // if there is one.
      if (!bounds.applyBounds(this)) {
         pack();
         if (parent != null) {
            setLocationRelativeTo(parent);
         }
      }
      addWindowListener(new DialogWindowCloser(this, preferences));
   }

   /**
    * With null preferences this only disposes the dialog.
    */
   final void saveAndClose(Preferences preferences)
   {
      if (preferences != null) {
         bounds.saveWindowBounds(preferences, this);
         this.panel.saveDivider(preferences);
      }
      dispose();
   }
}
