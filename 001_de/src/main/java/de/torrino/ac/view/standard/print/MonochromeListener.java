/*
 * Forwards every change of the monochrome check box, on or off, to the preview dialog as
 * updatePreview(true).
 */
package de.torrino.ac.view.standard.print;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Listens for state changes on the monochrome selector.
 */
class MonochromeListener implements ItemListener {

  final PrintPreview dialog;

  final PrintSettingsPanel panel;

  MonochromeListener(PrintSettingsPanel p, PrintPreview pp) {
    panel = p;
    dialog = pp;
  }

  @Override
  public void itemStateChanged(ItemEvent e) {
    panel.dialog.updatePreview(true);
  }

}
