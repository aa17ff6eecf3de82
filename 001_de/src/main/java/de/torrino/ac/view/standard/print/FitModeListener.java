/*
 * Keeps the scaling controls in step with the fit-page radio: fit-page enables the fit-area label
 * and combo and disables the unit label and field, and fixed scale does the reverse.
 */
package de.torrino.ac.view.standard.print;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;

class FitModeListener implements ItemListener {

  final PrintPreview dialog;
  final JLabel fitAreaLabel;
  final PrintSettingsPanel panel;
  final JLabel unitLabel;

  FitModeListener(PrintSettingsPanel p, PrintPreview pp, JLabel unitLabel, JLabel fitAreaLabel) {
    panel = p;
    dialog = pp;
    this.fitAreaLabel = fitAreaLabel;
    this.unitLabel = unitLabel;
  }

  @Override
  public void itemStateChanged(ItemEvent e) {
    boolean selected = panel.fitPageRadio.isSelected();
    unitLabel.setEnabled(!selected);
    panel.unitField.setEnabled(!selected);
    fitAreaLabel.setEnabled(selected);
    panel.fitAreaCombo.setEnabled(selected);
    // The panel constructor passes null to set the first enabled state without touching the
    // preview.
    if (e != null) {
      // user interaction
      panel.dialog.updatePreview(false);
    }
  }
}
