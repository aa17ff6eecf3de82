/*
 * A text field that clears its selection when it becomes disabled.
 */
package de.torrino.util.settings.swing;

import javax.swing.JTextField;

class DisableAwareTextField extends JTextField
{
	final TextFieldEditor owner;

	DisableAwareTextField(TextFieldEditor owner, String text, int maxLength)
	{
		super(text, maxLength);
		this.owner = owner;
	}

    @Override
    public void setEnabled(boolean enabled)
    {
        // Acts only on a real change to disabled; select(0, 0) collapses the selection to the
        // start.
        if (isEnabled() != enabled)
        {
            if (!enabled)
            {
                select(0, 0);
            }
        }
        super.setEnabled(enabled);
    }
}
