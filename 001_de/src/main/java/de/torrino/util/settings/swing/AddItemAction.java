/*
 * Adds an entry to the owning list editor. It finds the window that holds the editor panel and
 * opens a UrlEditDialog parented to it with no initial text. After setVisible returns, it appends
 * the dialog's result to the list model.
 */
package de.torrino.util.settings.swing;

import de.torrino.gimmicks.swing.I18nAction;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

class AddItemAction extends I18nAction {
    final ListEditorPanel owner;

    AddItemAction(ListEditorPanel aOwner, String aArg0) {
        super(aArg0);
        owner = aOwner;
    }

    @Override
    public void actionPerformed(ActionEvent aE) {
        // getRoot can yield a Dialog, a Frame, something else or null. The branches pick the
        // matching UrlEditDialog constructor so the dialog gets its window as owner, and fall back
        // to the ownerless constructor otherwise.
        final Component root = SwingUtilities.getRoot(owner.panel);
        final UrlEditDialog dialog;
        if (root instanceof Dialog)
            dialog = new UrlEditDialog(owner, (Dialog)root, null, owner.fileMode);
        else if (root instanceof Frame)
            dialog = new UrlEditDialog(owner, (Frame) root, null, owner.fileMode);
        else
            dialog = new UrlEditDialog(owner, null, owner.fileMode);
        dialog.setVisible(true);
        final String newUrl = dialog.getResult();
        // A null result leaves the list untouched. An added entry lives only in the model until
        // ListEditorPanel.commit copies it into the setting.
        if (newUrl != null)
            owner.getListModel().addElement(newUrl);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
