/*
 * Calls updatePreview(true) on every insert, removal or attribute change in the unit field's
 * document, but only while isEditValid reports the current text as valid, so half-typed values are
 * skipped.
 */
package de.torrino.ac.view.standard.print;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class ScaleTextListener implements DocumentListener {

  final PrintPreview dialog;
  final PrintSettingsPanel panel;

  ScaleTextListener(PrintSettingsPanel p, PrintPreview pp) {
    panel = p;
    dialog = pp;
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    if (panel.unitField.isEditValid()) {
      panel.dialog.updatePreview(true);
    }
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    if (panel.unitField.isEditValid()) {
      panel.dialog.updatePreview(true);
    }
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    if (panel.unitField.isEditValid()) {
      panel.dialog.updatePreview(true);
    }
  }
}
