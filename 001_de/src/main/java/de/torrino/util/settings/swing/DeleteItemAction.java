/*
 * Toolbar action that removes the currently selected entry from the owning list editor's model.
 */
package de.torrino.util.settings.swing;

import de.torrino.gimmicks.swing.I18nAction;

import java.awt.event.ActionEvent;

class DeleteItemAction extends I18nAction {
    final ListEditorPanel owner;

    DeleteItemAction(ListEditorPanel aOwner, String aArg0) {
        super(aArg0);
        owner = aOwner;
    }

    @Override
    public void actionPerformed(ActionEvent aE) {
        // Needs a selected row; ListEditorPanel.updateButtons disables this action whenever the
        // selection index is negative.
        owner.getListModel().removeElementAt(owner.list.getSelectedIndex());
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
