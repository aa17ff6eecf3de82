/*
 * Lets the user pick an object by its title from a combo box and selects the matching object in
 * the tree. It builds a `TreeMap` from title strings to objects through
 * `DocumentTreePanel.fillKeyMap`, ordered by `NumericPrefixComparator`. The sorted key array feeds
 * both the combo box and the type-ahead selector. With caching enabled, the map and the array are
 * stored together in the owner and reused.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.DbObject;

import java.awt.event.ActionEvent;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * Search by name action.
 */
class SearchTitleAction extends de.torrino.gimmicks.swing.I18nAction {
    final DocumentTreePanel owner;

    SearchTitleAction(DocumentTreePanel owner, String name) {
        super(name);
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent evt) {
        final RootNode root = (RootNode) owner.treeModel.getRoot();
        // An empty root leaves nothing to search, so the method returns before building any
        // dialog.
        if (root == null || root.children.isEmpty()) {
            return;
        }

        Map<String, DbObject<?>> allTitles;
        String[] titleNames;

        // check the cache, prefer existing data
        if (owner.cacheEnabled && owner.cachedKeys != null) {
            // The key array and the map are written together, so a non-null key array implies that
            // the matching map is present.
            allTitles = owner.keyMap;
            titleNames = owner.cachedKeys;
        } else {
            // Keys that the comparator treats as equal share one map entry, and the later `put`
            // wins.
            allTitles = new TreeMap<String, DbObject<?>>(new NumericPrefixComparator(this));
            if (root.children.size() == 1) {
                // A single document needs no file suffix.
                DocumentTreePanel.fillKeyMap(allTitles, root.children.get(0), "");
            } else {
                int cnt = 0;
                for (FileNode dn : root.children) {
                    String title = dn.document.getFileName();
                    // A document without a file name is labelled by its position. The third
                    // document becomes "File 2".
                    if (title == null) {
                        title = "File " + cnt;
                    }
                    // Each title gets a suffix such as " (plan.dwg)", so equal titles in different
                    // files stay separate keys.
                    DocumentTreePanel.fillKeyMap(allTitles, dn, " (" + title + ")");
                    cnt++;
                }
            }
            final Set<String> names = allTitles.keySet();
            // The array keeps the map's sorted key order, which the type-ahead search relies on.
            titleNames = names.toArray(new String[names.size()]);
            if (owner.cacheEnabled) {
                owner.keyMap = allTitles;
                owner.cachedKeys = titleNames;
            }
        }

        final DefaultComboBoxModel mdl = new DefaultComboBoxModel(titleNames);
        JComboBox cb = new JComboBox(mdl);
        cb.setEditable(false);
        cb.setKeySelectionManager(new TypeAheadKeySelector(this, titleNames));
        cb.setFocusable(true);

        if (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(owner.tree, cb,
                de.torrino.i18n.I18n.getString("titleSearchForHandle"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE)
        ) {
            final Object selected = cb.getSelectedItem();
            if (selected != null) {
                // The chosen string is looked up again in the same map, so a key missing from the
                // map selects nothing.
                final DbObject<?> dbObj = allTitles.get(selected.toString());
                if (dbObj != null) {
                    owner.select(dbObj);
                }
            }
        }
    }

    /**
     * The clone is shallow, so the copy keeps the same owner panel.
     */
    public de.torrino.gimmicks.swing.I18nAction copy() throws CloneNotSupportedException {
        return (de.torrino.gimmicks.swing.I18nAction) super.clone();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
