/*
 * Revalidates the dialog's URL on every caret event, which includes each edit of the field.
 */
package de.torrino.util.settings.swing;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

class UrlCaretListener implements CaretListener
{
final UrlEditDialog dialog;

    UrlCaretListener(UrlEditDialog dialog)
    {
        this.dialog = dialog;
    }

public void caretUpdate(CaretEvent e)
{
    dialog.validateUrl();
}
}
