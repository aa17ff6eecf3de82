/*
 * Turns a VALUE event from the paper width field into a new Paper for the settings, built from the
 * typed width and the current paper's height and four margins.
 */
package de.torrino.ac.swing.dialogs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import de.torrino.util.measure.Length;
import unnamed.Paper;
import unnamed.PageSpec;

class PaperWidthListener implements PropertyChangeListener {

   final PrintSettings settings;
   
   final PageSetupPanel panel;
   
   PaperWidthListener(PageSetupPanel panel, PrintSettings settings) {
      this.panel = panel;
      this.settings = settings;
   }

   public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getPropertyName().equals("VALUE")) {
         PageSpec pf = settings.getPaperFormat();
         // Only the width comes from the event; for example, a paper 30 cm high given a width of
         // 21 cm becomes 21 by 30 with its margins unchanged.
         Paper npf = new Paper((Length)evt.getNewValue(),
                                                   pf.getHeight(),
                                                   pf.getLeft(), pf.getRight(),
                                                   pf.getTop(), pf.getBottom());
         settings.setPaperFormat(npf);
      }
   }
}
