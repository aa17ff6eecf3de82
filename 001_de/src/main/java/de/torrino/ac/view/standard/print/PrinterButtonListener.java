/*
 * Opens the printer job's print dialog on the dialog's print attributes. Without a job it returns
 * at once; otherwise it calls fireOpened first. A confirmed dialog shows the chosen service's name
 * on the button, updates the preview and fires fireSettingsChanged(false). A cancelled dialog
 * fires fireSettingsChanged(true) instead.
 */
package de.torrino.ac.view.standard.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener for button allowing to select the 'active' printer.
 */
class PrinterButtonListener implements ActionListener {

  final PrintPreview dialog;
  final PrintSettingsPanel panel;

  PrinterButtonListener(PrintSettingsPanel p, PrintPreview pp) {
    panel = p;
    dialog = pp;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (panel.dialog.printerJob == null) {
      return;
    }
    panel.dialog.fireOpened();
    if (panel.dialog.printerJob.printDialog(panel.dialog.printAttributes)) {
      if (panel.dialog.printerJob.getPrintService() != null) {
        panel.printerButton.setText(panel.dialog.printerJob.getPrintService().getName());
      }
      panel.dialog.updatePreview(false);
      panel.dialog.fireSettingsChanged(false);
    } else {
      panel.dialog.fireSettingsChanged(true);
    }
  }
}
