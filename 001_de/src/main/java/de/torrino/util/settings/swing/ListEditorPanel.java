/*
 * Settings editor for a ListSetting: a JList over a copy of the setting's items, with a vertical
 * toolbar of add, delete, change and move up/down actions. The actions edit only the list model,
 * reaching the panel through its package-visible fields. A ListSelectionHandler reports the
 * selected row so updateButtons can enable what applies to it. commit converts the model back to
 * strings and hands them to the setting, which fires a change only if they differ.
 */
package de.torrino.util.settings.swing;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

class ListEditorPanel extends SettingItem {

    final ListSetting setting;
    final JPanel panel;
    /**
     * The cast in getListModel relies on this list keeping the DefaultListModel set in the
     * constructor.
     */
    final JList<Object> list;

    final FileSelectionMode fileMode;

    @SuppressWarnings("unchecked")
    final DefaultListModel<Object> getListModel() { return (DefaultListModel<Object>) list.getModel(); }

    /**
     * Field initializers run before the constructor body, so list, panel and fileMode are still
     * null while these actions are built.
     */
    private final Action addAction = new AddItemAction(ListEditorPanel.this, "tbAdd");
    private final Action deleteAction = new DeleteItemAction(ListEditorPanel.this, "tbDelete");
    private final Action changeAction = new EditItemAction(ListEditorPanel.this, "tbChange");
    private final Action upAction = new MoveUpAction(ListEditorPanel.this, "tbUp");
    private final Action downAction = new MoveDownAction(ListEditorPanel.this, "tbDown");

    public ListEditorPanel(ListSetting aSetting, Locale aLocale, FileSelectionMode aFileSelectionMode) {
        super(aSetting, aLocale);
        setting = aSetting;

        panel = new JPanel(new BorderLayout());
        final JToolBar toolBar = new JToolBar(SwingConstants.VERTICAL);
        toolBar.setFloatable(false);
        toolBar.add(addAction);
        toolBar.add(deleteAction);
        toolBar.addSeparator();
        toolBar.add(changeAction);
        toolBar.addSeparator();
        toolBar.add(upAction);
        toolBar.add(downAction);

        panel.add(toolBar, BorderLayout.EAST);

        // createModel copies the items into a new model, so toolbar edits do not reach the setting
        // before commit.
        list = new JList<Object>(createModel(aSetting.getItems()));

        panel.add(new JScrollPane(list), BorderLayout.CENTER);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addListSelectionListener(new ListSelectionHandler(this));
        // Nothing is selected yet (index -1), so every action except add starts disabled.
        updateButtons(list.getSelectedIndex());

        fileMode = aFileSelectionMode;
    }

    private static DefaultListModel<Object> createModel(Collection<String> aItems) {
        final DefaultListModel<Object> listModel = new DefaultListModel<Object>();
        for (Object aItem : aItems) {
            listModel.addElement(aItem);
        }
        return listModel;
    }

    /**
     * Exchanges two rows in place; both indices must be valid, and the selection is not moved
     * here.
     */
    final void swap(int aIdx, int aIdx1) {
        final DefaultListModel<Object> model = getListModel();
        final Object obj1 = model.getElementAt(aIdx);
        final Object obj2 = model.getElementAt(aIdx1);
        model.setElementAt(obj1, aIdx1);
        model.setElementAt(obj2, aIdx);
    }

    /**
     * Delete and change need any selected row, up needs a row below the first, down a row above
     * the last. With 3 items and index 2, up is enabled and down disabled; a negative index means
     * no selection.
     */
    void updateButtons(int aIndex) {
        if (aIndex < 0) {
            deleteAction.setEnabled(false);
            changeAction.setEnabled(false);
            upAction.setEnabled(false);
            downAction.setEnabled(false);
        } else {
            deleteAction.setEnabled(true);
            changeAction.setEnabled(true);
            upAction.setEnabled(aIndex > 0);
            downAction.setEnabled(aIndex < list.getModel().getSize() - 1);
        }
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    @Override
    public void commit() {
        // Every element is turned into its string form before setItems compares it with the stored
        // list.
        final Object[] arr = ((DefaultListModel)list.getModel()).toArray();
        final Collection<String> col = new ArrayList<String>(arr.length);
        for (Object o : arr) {
            col.add(o.toString());    // All objects in list must be toStringable
        }
        setting.setItems(col);
    }

    @Override
    public void release() {
        // do nothing
    }

}
