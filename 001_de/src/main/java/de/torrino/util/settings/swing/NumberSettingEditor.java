/*
 * Edits a numeric setting with one of two widgets chosen by the step size: a formatted text field
 * when the step is negative, otherwise a spinner bounded by the setting's minimum and maximum.
 * Exactly one of spinner and textField is non-null, and currentValue and setValue branch on that.
 * When commitOnChange is set, commits come from the widget's listener; otherwise commit must be
 * called.
 */
package de.torrino.util.settings.swing;

import de.torrino.util.debug.Debug;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class NumberSettingEditor extends SettingItem implements PropertyChangeListener
{

protected final JSpinner spinner;
protected final JFormattedTextField textField;
protected final JComponent component;

protected final NumberSetting setting;

    /**
    * Konstruktor für eine {@code NumberSettingEditor} Einstellung.
    *
    * @param setting der Eintrag
    * @param locale  das Gebietsschema
    */
    public NumberSettingEditor(NumberSetting setting, Locale locale, boolean commitOnChange)
    {
        super(setting, locale);
        this.setting = setting;

        if(setting.getStepSize().doubleValue() < 0)
        {
            spinner = null;
            // Uses the default locale's number format, not the locale passed in.
            final NumberFormat nf = NumberFormat.getNumberInstance();
            textField = new JFormattedTextField(nf);
            textField.setValue(setting.getValue());

            // Nicht so breit!
            final Dimension pref = textField.getPreferredSize();
            // Keeps the field's preferred height but fixes its width at 60 pixels.
            textField.setPreferredSize(new Dimension(60, pref.height));

            component = textField;

            if(commitOnChange)
            {
                textField.getDocument().addDocumentListener(new NumberFieldListener(this));
            }
        }
        else
        {
            // SpinnerNumberModel needs the value to lie between minimum and maximum, or it throws
            // IllegalArgumentException.
            spinner = new JSpinner(new SpinnerNumberModel(
                setting.getValue(),
                (Comparable) setting.getMinimum(),
                (Comparable) setting.getMaximum(),
                setting.getStepSize()
            ));
            textField = null;

            component = spinner;
            final Dimension pref = spinner.getPreferredSize();
            // The spinner is narrowed only when it is wider than 60 pixels, and it gets a 24 pixel
            // minimum width.
            if(pref.width > 60)
            {
                spinner.setPreferredSize(new Dimension(60, pref.height));
                spinner.setMinimumSize(new Dimension(24, pref.height));
            }

            if(commitOnChange)
            {
                spinner.addChangeListener(new SpinnerChangeListener(this));
            }
        }
        setting.addPropertyChangeListener(this);
    }

public JComponent getComponent()
{
    return component;
}

private Number currentValue()
{
    if(spinner != null)
    {
        return (Number) spinner.getValue();
    }
    else
    {
        assert null != textField;
        return (Number) textField.getValue();
    }
}

private void setValue(Object newValue)
{
    if(spinner != null)
    {
        spinner.setValue(newValue);
    }
    else
    {
        assert null != textField;
        try
        {
            textField.setValue(newValue);
        }
        catch(IllegalStateException e)
        {
            Debug.warn(e);
        }
    }
}

public void commit()
{
    setting.setValue(currentValue());
}

public void release() {
    setting.removePropertyChangeListener(this);
}

public void propertyChange(PropertyChangeEvent evt)
{
    Object newValue = evt.getNewValue();
    // The new value must not be null. Number equals is type-specific, so Integer 5 and Long 5
    // differ and the value is set again.
    if(!newValue.equals(currentValue()))
    {
        setValue(newValue);
    }
}
}
