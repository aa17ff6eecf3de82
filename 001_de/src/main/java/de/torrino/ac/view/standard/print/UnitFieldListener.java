/*
 * An action event from the unit field, such as pressing Enter, calls refreshPreview on the panel's
 * preview dialog.
 */
package de.torrino.ac.view.standard.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UnitFieldListener implements ActionListener {

  final PrintPreview dialog;
  final PrintSettingsPanel panel;

  UnitFieldListener(PrintSettingsPanel p, PrintPreview pp) {
    panel = p;
    dialog = pp;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    panel.dialog.refreshPreview();
  }
}
