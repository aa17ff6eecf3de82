package de.torrino.ac.swing.dialogs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import de.torrino.util.measure.Length;
import unnamed.SimplePaperFormat;
import unnamed.PaperFormat;

/**
 * Replaces the paper format by one with the new height, keeping the width and all four margins of
 * the current format.
 */
class PaperHeightListener implements PropertyChangeListener {

   final PrintSettings settings;
   
   final PageSetupPanel panel;
   
   PaperHeightListener(PageSetupPanel panel, PrintSettings settings) {
      this.panel = panel;
      this.settings = settings;
   }

   public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getPropertyName().equals("VALUE")) {
         // Read fresh for each event, so that the width listener's latest change is not lost.
         PaperFormat pf = settings.getPaperFormat();
         SimplePaperFormat npf = new SimplePaperFormat(pf.getWidth(),
                                                   (Length)evt.getNewValue(),
                                                   pf.getLeftMargin(), pf.getRightMargin(),
                                                   pf.getTopMargin(), pf.getBottomMargin());
         settings.setPaperFormat(npf);
      }
   }
}
