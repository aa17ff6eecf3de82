/*
 * Selects the whole text of an editor's field each time it gains focus, so typing replaces the old
 * value.
 */
package de.torrino.util.settings.swing;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class SelectAllOnFocusListener extends FocusAdapter
{
    final TextFieldEditor owner;

    SelectAllOnFocusListener(TextFieldEditor owner)
	{
	    this.owner = owner;
	}

    @Override
    public void focusGained(FocusEvent e)
	{
		owner.textField.selectAll();
	}
}
