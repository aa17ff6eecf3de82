/*
 * Shows the choices of a choice setting in a combo box, each wrapped in a LocalizedItem so the box
 * displays its localized name. The constructor sorts a copy of the choices and preselects the
 * current one. commit writes the chosen item back, either on demand or on every selection change
 * when commitOnChange is set, and propertyChange moves the selection to follow the setting.
 */
package de.torrino.util.settings.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

import unnamed.PreferenceItem;

/**
* Eine Kombination-Box, um eine Auswahl zu treffen.
*/
public class ComboBoxSettingEditor<E> extends SettingItem implements PropertyChangeListener {
    private final ChoiceSettingBase<E> setting;
    private JComboBox<LocalizedItem<E>> combo;

    public ComboBoxSettingEditor(ChoiceSettingBase<E> setting, final boolean commitOnChange, Locale locale) {
        super(setting, locale);
        this.setting = setting;

        // Sorting works on this copy, so the collection returned by the setting keeps its order.
        final List<PreferenceItem<E>> list = new ArrayList<>(setting.getChoices(locale));
        final LocalizedComparator<E> comparator = setting.getComparator();
        if (comparator != null) {
            // The comparator belongs to the setting and is switched to this editor's locale before
            // sorting.
            comparator.setLocale(locale);
            Collections.sort(list, comparator);
        }
        final DefaultComboBoxModel<LocalizedItem<E>> m = new DefaultComboBoxModel<>();
        final PreferenceItem<E> selected = setting.getSelected();
        // Defaults to the last item when the current choice is not found by identity; three
        // choices with no match give index 2. An empty list gives -1, which leaves nothing
        // selected.
        int selectedIndex = list.size() - 1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == selected) {
                selectedIndex = i;
            }
            m.addElement(new LocalizedItem<>(list.get(i), locale));
        }
        combo = new JComboBox<>(m);
        if (selectedIndex >= 0) {
            combo.setSelectedIndex(selectedIndex);
        }
        combo.setRenderer(new ComboItemRenderer(this, locale));

        if (commitOnChange) {
            combo.addItemListener(new ComboSelectionListener(this));
        }
        setting.addPropertyChangeListener(this);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        final DefaultComboBoxModel<LocalizedItem<E>> m = (DefaultComboBoxModel<LocalizedItem<E>>) combo.getModel();
        final Object newValue = evt.getNewValue();
        for (int i = 0; i < m.getSize(); i++) {
            final PreferenceItem<E> item = m.getElementAt(i).getWrapped();
            // Matches by equals on the unwrapped item; with no match the selection stays as it is.
            if (item.equals(newValue)) {
                combo.setSelectedIndex(i);
                break;
            }
        }
    }

    public JComponent getComponent() {
        return combo;
    }

    public void commit() {
        // Needs a selected item, because an empty box returns null here.
        final LocalizedItem<E> i = (LocalizedItem<E>) combo.getSelectedItem();
        setting.setSelected(i.getWrapped());
    }

    @Override
    public void release() {
    }
}
