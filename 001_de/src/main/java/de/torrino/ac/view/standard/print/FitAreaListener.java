package de.torrino.ac.view.standard.print;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Listens for changes on the Fit Area combo box.
 */
class FitAreaListener implements ItemListener {

  final PrintPreview dialog;
  final PrintSettingsPanel panel;

  FitAreaListener(PrintSettingsPanel p, PrintPreview pp) {
    panel = p;
    dialog = pp;
  }

  @Override
  public void itemStateChanged(ItemEvent e) {
    panel.dialog.updatePreview(false);
  }
}
