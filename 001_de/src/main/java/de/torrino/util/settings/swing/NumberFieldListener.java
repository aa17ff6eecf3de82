/*
 * Pushes the text field's value into the setting on every document change, whether an insert, a
 * removal or an attribute change, each time gated by the field's isValid check.
 */
package de.torrino.util.settings.swing;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class NumberFieldListener implements DocumentListener
{
final NumberSettingEditor owner;

    NumberFieldListener(NumberSettingEditor owner)
    {
        this.owner = owner;
    }

private void commitIfValid()
{
    if(owner.textField.isValid())
    {
        owner.commit();
    }
}

public void insertUpdate(DocumentEvent e)
{
    commitIfValid();
}

public void removeUpdate(DocumentEvent e)
{
    commitIfValid();
}

public void changedUpdate(DocumentEvent e)
{
    commitIfValid();
}
}
