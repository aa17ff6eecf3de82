/*
 * Lets the user pick any object handle of the loaded documents from a combo box in a confirmation
 * dialog, then selects that object in the tree. The handle list is built from every document under
 * the root, sorted, and kept in the owner's `cachedLabels` when caching is enabled. With caching
 * on, later searches reuse that list even if the documents change.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.Handle;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * Search action.
 */
class SearchHandleAction extends de.torrino.gimmicks.swing.I18nAction {
    final DocumentTreePanel owner;

    SearchHandleAction(DocumentTreePanel owner, String name) {
        super(name);
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent evt) {
        final RootNode root = (RootNode) owner.treeModel.getRoot();
        // Without any document under the root there is nothing to search, so no dialog opens.
        if (root == null || root.children.isEmpty()) {
            return;
        }

        Vector<HandleItem> allHandles;
        // check the cache, prefer existing data
        if (owner.cacheEnabled && owner.cachedLabels != null) {
            allHandles = owner.cachedLabels;
        }
        else {
            // The total handle count across all documents presizes the vector. Two documents with
            // 100 and 50 objects give capacity 150.
            int numHandles = 0;
            for (FileNode dn : root.children) {
                numHandles += dn.document.getAllObjects().size();
            }

            allHandles = new Vector<HandleItem>(numHandles);

            // With one document the items get no prefix. With several, each item carries its
            // document's `toString` text so identical handles from different files stay apart.
            if (root.children.size() == 1) {
                for (FileNode dn : root.children) {
                    for (Handle h : dn.document.getAllObjects()) {
                        allHandles.add(new HandleItem(h));
                    }
                }
            }
            else {
                for (FileNode dn : root.children) {
                    final String prefix = dn.document.toString();
                    for (Handle h : dn.document.getAllObjects()) {
                        allHandles.add(new HandleItem(h, prefix));
                    }
                }
            }
            // The sort uses the natural ordering of `HandleItem`, and the cache stores the sorted
            // result.
            Collections.sort(allHandles);
            if (owner.cacheEnabled) {
                owner.cachedLabels = allHandles;
            }
        }

        final DefaultComboBoxModel mdl = new DefaultComboBoxModel<HandleItem>(allHandles);
        JComboBox cb = new JComboBox<HandleItem>(mdl);
        cb.setEditable(false);
        // A key selector is created for each dialog, but it searches the shared handle list.
        cb.setKeySelectionManager(new HandleKeySelector(this, allHandles));
        cb.setFocusable(true);

        // The dialog is modal, and the selection is used only when the user confirms with OK.
        if (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(owner.tree, cb,
                de.torrino.i18n.I18n.getString("titleSearchForHandle"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE)
        ) {
            final HandleItem selected = (HandleItem) cb.getSelectedItem();
            // The null checks cover an empty list and items without a handle.
            if (selected != null && selected.handle != null) {
                owner.select(selected.handle.getObject());
            }
        }
    }

    /**
     * `copy` returns the shallow clone from the superclass, so the copy shares the same owner
     * panel.
     */
    public de.torrino.gimmicks.swing.I18nAction copy() throws CloneNotSupportedException {
        return (de.torrino.gimmicks.swing.I18nAction) super.clone();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
