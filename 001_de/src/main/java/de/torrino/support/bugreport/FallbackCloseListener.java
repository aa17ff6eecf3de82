package de.torrino.support.bugreport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

/**
 * {@link ActionListener} listening on actions from the "close" button
 * of a {@link FallbackDialog}.
 */
class FallbackCloseListener implements ActionListener
{
   final FallbackDialog fallbackDialog;
   final Preferences preferences;

   FallbackCloseListener(FallbackDialog fallbackDialog, Preferences preferences)
   {
      this.fallbackDialog = fallbackDialog;
      this.preferences = preferences;
   }

   /**
    * The Close button takes the same path as the window close box, so state is stored either way.
    */
   public void actionPerformed(ActionEvent e)
   {
      fallbackDialog.saveAndClose(preferences);
   }
}
