/*
 * Turns a VALUE event from the paper height field into a new Paper for the settings, built from
 * the typed height and the current paper's width and four margins.
 */
package de.torrino.ac.swing.dialogs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import de.torrino.util.measure.Length;
import unnamed.Paper;
import unnamed.PageSpec;

class PaperHeightListener implements PropertyChangeListener {

   final PrintSettings settings;
   
   final PageSetupPanel panel;
   
   PaperHeightListener(PageSetupPanel panel, PrintSettings settings) {
      this.panel = panel;
      this.settings = settings;
   }

   public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getPropertyName().equals("VALUE")) {
         PageSpec pf = settings.getPaperFormat();
         // Only the height comes from the event; for example, a 21 cm wide paper given a height of
         // 30 cm becomes 21 by 30 with its margins unchanged.
         Paper npf = new Paper(pf.getWidth(),
                                                   (Length)evt.getNewValue(),
                                                   pf.getLeft(), pf.getRight(),
                                                   pf.getTop(), pf.getBottom());
         settings.setPaperFormat(npf);
      }
   }
}
