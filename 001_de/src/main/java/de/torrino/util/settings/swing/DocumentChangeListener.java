/*
 * Turns every edit of an editor's document (insert, remove or attribute change) into a deferred
 * commit, so the setting update and any text it sets back run after the document notification has
 * ended.
 */
package de.torrino.util.settings.swing;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener implements DocumentListener
{
	final TextFieldEditor owner;

	DocumentChangeListener(TextFieldEditor owner)
	{
	    this.owner = owner;
	}

    @Override
    public void insertUpdate(DocumentEvent e)
	{
		owner.scheduleCommit();
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		owner.scheduleCommit();
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		owner.scheduleCommit();
	}
}
