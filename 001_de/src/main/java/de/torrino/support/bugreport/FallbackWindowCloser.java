package de.torrino.support.bugreport;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

/**
 * A {@link WindowAdapter} which closes a {@link FallbackDialog} and saves
 * its bounds to a preference.
 */
class FallbackWindowCloser extends WindowAdapter
{
   final Preferences preferences;
   final FallbackDialog fallbackDialog;

   FallbackWindowCloser(FallbackDialog fallbackDialog, Preferences preferences)
   {
      this.fallbackDialog = fallbackDialog;
      this.preferences = preferences;
   }

   /**
    * The window close box is routed through saveAndClose, so the bounds are stored exactly as they
    * are for the Close button.
    */
   public void windowClosing(WindowEvent e)
   {
      fallbackDialog.saveAndClose(preferences);
   }
}
