package de.torrino.ac.view.standard.print;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Listener on the paper unit combo box allowing to select
 * the unit to display paper sizes.
 */
class PaperUnitListener implements ItemListener {

  final PrintPreview dialog;
  final PrintSettingsPanel panel;

  PaperUnitListener(PrintSettingsPanel p, PrintPreview pp) {
    panel = p;
    dialog = pp;
  }

  @Override
  public void itemStateChanged(ItemEvent e) {
    // Passing false also rewrites the scale field, so it shows the length in the newly chosen
    // unit.
    panel.updateInfo(false);
  }

}
