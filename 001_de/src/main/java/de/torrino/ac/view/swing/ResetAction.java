/*
 * Toolbar action that reloads the layer manager of its view. Its enabled state is recomputed
 * whenever undo or redo availability changes. When the layer manager has a combo box model, the
 * toolbar setup places a non-editable ViewComboBox for it in front of the action's own components.
 */
package de.torrino.ac.view.swing;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JToolBar;

import unnamed.Collections2;
import unnamed.DrawingView;

class ResetAction extends AbstractSwingTool {
    final DefaultStateFactory owner;

    ResetAction(DefaultStateFactory defaultStateFactory, DrawingView view, long mask, String key) {
        super(view, mask, key);
        this.owner = defaultStateFactory;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.item.getLayerManager().reload();
    }

    @Override
    public void undoAvailabilityChanged(boolean available) {
        updateEnabled();
    }

    @Override
    public void redoAvailabilityChanged(boolean available) {
        updateEnabled();
    }

    private void updateEnabled() {
        // Enabled when there is no combo model, or when the view can undo or redo.
        setEnabled((this.item.getLayerManager().getModel() == null || this.item.canUndo() || this.item.canRedo()));
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public JComponent[] createToolBarComponents(JToolBar toolBar) {
        // The combo box, if any, goes first in the returned array, followed by whatever the
        // superclass adds.
        ArrayList arrayList = new ArrayList(2);
        ComboBoxModel comboBoxModel = this.item.getLayerManager().getModel();
        if (comboBoxModel != null) {
            JComboBox jComboBox = createComboBox(comboBoxModel);
            toolBar.add(jComboBox);
            arrayList.add(jComboBox);
        }
        arrayList.addAll(Collections2.asList(super.createToolBarComponents(toolBar)));
        return (JComponent[]) arrayList.toArray((Object[]) new JComponent[arrayList.size()]);
    }

    @Override
    public JComponent[] createToolBarComponents(JToolBar toolBar, int index) {
        ArrayList arrayList = new ArrayList(2);
        ComboBoxModel comboBoxModel = this.item.getLayerManager().getModel();
        if (comboBoxModel != null) {
            JComboBox jComboBox = createComboBox(comboBoxModel);
            // index is incremented after inserting the combo, so the superclass components land
            // directly after it instead of before it.
            toolBar.add(jComboBox, (Object) null, index++);
            arrayList.add(jComboBox);
        }
        arrayList.addAll(Collections2.asList(super.createToolBarComponents(toolBar, index)));
        return (JComponent[]) arrayList.toArray((Object[]) new JComponent[arrayList.size()]);
    }

    private <T> JComboBox<T> createComboBox(ComboBoxModel<T> model) {
        ViewComboBox<T> layerComboBox = new ViewComboBox<T>(this, model);
        layerComboBox.setEditable(false);
        // Up to 12 rows show in the popup, and the box is capped at 200 by 200 pixels so it does
        // not stretch across the toolbar.
        layerComboBox.setMaximumRowCount(12);
        layerComboBox.setMaximumSize(new Dimension(200, 200));
        return (JComboBox) layerComboBox;
    }
}
