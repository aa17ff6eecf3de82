package de.torrino.ac.swing.dialogs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import de.torrino.util.measure.Length;
import unnamed.SimplePaperFormat;
import unnamed.PaperFormat;

/**
 * Replaces the paper format by one with the new width, keeping the height and all four margins of
 * the current format.
 */
class PaperWidthListener implements PropertyChangeListener {

   final PrintSettings settings;
   
   final PageSetupPanel panel;
   
   PaperWidthListener(PageSetupPanel panel, PrintSettings settings) {
      this.panel = panel;
      this.settings = settings;
   }

   public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getPropertyName().equals("VALUE")) {
         // Read fresh for each event, so that the height listener's latest change is not lost.
         PaperFormat pf = settings.getPaperFormat();
         SimplePaperFormat npf = new SimplePaperFormat((Length)evt.getNewValue(),
                                                   pf.getHeight(),
                                                   pf.getLeftMargin(), pf.getRightMargin(),
                                                   pf.getTopMargin(), pf.getBottomMargin());
         settings.setPaperFormat(npf);
      }
   }
}
