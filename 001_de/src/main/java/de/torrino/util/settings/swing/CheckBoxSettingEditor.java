/*
 * Binds a check box to a boolean setting in both directions. Clicks commit through
 * CheckBoxChangeListener only for immediate settings; otherwise commit must be called. Setting
 * changes reach the box through propertyChange until release detaches it.
 */
package de.torrino.util.settings.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Check box editor for a AbstractBooleanSetting.
 */
class CheckBoxSettingEditor extends SettingItem implements PropertyChangeListener {
    private final AbstractBooleanSetting setting;
    private final JCheckBox checkBox;

    public CheckBoxSettingEditor(AbstractBooleanSetting setting, Locale locale) {
        super(setting, locale);
        this.setting = setting;
        checkBox = new JCheckBox((String) null, setting.getValue());
        if (setting.isImmediate()) {
            checkBox.addChangeListener(new CheckBoxChangeListener(this));
        }
        setting.addPropertyChangeListener(this);
    }

    public JComponent getComponent() {
        return checkBox;
    }

    public void commit() {
        setting.setValue(checkBox.isSelected());
    }

    public void propertyChange(PropertyChangeEvent evt) {
        boolean newValue = ((Boolean) evt.getNewValue()).booleanValue();
        // The comparison stops the echo of a commit, whose change event already matches the box.
        // The new value must be a non-null Boolean, or the cast or unboxing throws.
        if (newValue != checkBox.isSelected()) {
            checkBox.setSelected(newValue);
        }
    }

    public void release() {
        setting.removePropertyChangeListener(this);
    }
}
