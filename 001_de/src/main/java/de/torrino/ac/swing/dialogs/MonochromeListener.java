/*
 * Keeps the settings' monochrome flag equal to the panel's checkbox, reading the checkbox itself
 * on every item event rather than the event's state.
 */
package de.torrino.ac.swing.dialogs;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class MonochromeListener implements ItemListener {

   final PrintSettings settings;

   final PageSetupPanel panel;

   MonochromeListener(PageSetupPanel panel, PrintSettings settings) {
      this.panel = panel;
      this.settings = settings;
   }

   public void itemStateChanged(ItemEvent evt) {
      settings.setMonochrome(panel.monochromeCheck.isSelected());
   }
}
