/*
 * Edits the selected list entry in a modal URL dialog and writes the confirmed text back to the
 * same row of the list model.
 */
package de.torrino.util.settings.swing;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import de.torrino.gimmicks.swing.I18nAction;

class EditItemAction extends I18nAction
{
final ListEditorPanel owner;

    EditItemAction(ListEditorPanel owner, String baseKey)
    {
        super(baseKey);
        this.owner = owner;
    }

public void actionPerformed(ActionEvent e)
{
    UrlEditDialog dialog;

    // The dialog is owned by the Dialog or Frame holding the panel, so it is centred on it;
    // without such a window it has no owner.
    Component root = SwingUtilities.getRoot(owner.panel);
    if(root instanceof Dialog)
    {
        // A selected entry is required, since getSelectedValue returns null otherwise.
        dialog = new UrlEditDialog(owner, (Dialog) root, owner.list.getSelectedValue().toString(), owner.fileMode);
    }
    else if(root instanceof Frame)
    {
        dialog = new UrlEditDialog(owner, (Frame) root, owner.list.getSelectedValue().toString(), owner.fileMode);
    }
    else
    {
        dialog = new UrlEditDialog(owner, owner.list.getSelectedValue().toString(), owner.fileMode);
    }

    // Blocks until the modal dialog is disposed; a null result means it was cancelled or closed.
    dialog.setVisible(true);
    final String answer = dialog.getResult();

    if(answer != null)
    {
        owner.getListModel().setElementAt(answer, owner.list.getSelectedIndex());
    }
}

protected Object clone() throws CloneNotSupportedException
{
    return super.clone();
}
}
