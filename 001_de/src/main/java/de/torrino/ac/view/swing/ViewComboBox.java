package de.torrino.ac.view.swing;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Tool bar combo box of the views a drawing view can show (model, layouts, named views);
 * selecting an entry in the model shows that view.
 *
 * @param <T> the type of the entries
 */
class ViewComboBox<T> extends JComboBox<T> {
    /** The action whose tool bar shows the box. */
    final ResetAction owner;

    /**
     * The model is passed straight to JComboBox; the entries and the selection live there.
     */
    ViewComboBox(ResetAction owner, ComboBoxModel<T> model) {
        super(model);
        this.owner = owner;
    }
}
