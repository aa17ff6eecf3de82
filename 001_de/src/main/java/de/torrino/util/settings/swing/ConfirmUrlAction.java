/*
 * Accepts the URL dialog: it stores the trimmed field text as the result and disposes the dialog,
 * which ends its modal wait.
 */
package de.torrino.util.settings.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfirmUrlAction implements ActionListener
{
final UrlEditDialog dialog;

    ConfirmUrlAction(UrlEditDialog dialog)
    {
        this.dialog = dialog;
    }

public void actionPerformed(ActionEvent e)
{
    dialog.result = dialog.urlField.getText().trim();
    dialog.dispose();
}
}
