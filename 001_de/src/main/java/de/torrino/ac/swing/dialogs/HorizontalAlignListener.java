/*
 * Turns the horizontal alignment combo's selected index into the settings' alignment value: Left
 * gives -1, Center 0 and Right 1.
 */
package de.torrino.ac.swing.dialogs;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class HorizontalAlignListener implements ItemListener {

   final PrintSettings settings;

   final PageSetupPanel panel;

   HorizontalAlignListener(PageSetupPanel panel, PrintSettings settings) {
      this.panel = panel;
      this.settings = settings;
   }

   public void itemStateChanged(ItemEvent evt) {
      // Any other index, such as -1 when nothing is selected, keeps the default of 0.
      int alignment = 0;
      switch (panel.horizontalAlign.getSelectedIndex()) {
         case 0: alignment = -1; break;
         case 1: alignment = 0; break;
         case 2: alignment = 1; break;
      }
      settings.setHorizontalAlignment(alignment);
   }
}
