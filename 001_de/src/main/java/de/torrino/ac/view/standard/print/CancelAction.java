/*
 * Closes the print preview from its cancel button; since closed stays false, PrintPreview.dispose
 * commits the settings first. copy and clone both defer to the superclass clone.
 */
package de.torrino.ac.view.standard.print;

import de.torrino.gimmicks.swing.I18nAction;

import java.awt.event.ActionEvent;

class CancelAction extends I18nAction
{
	final PrintPreview owner;

	CancelAction(PrintPreview owner, String key)
	{
		super(key);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		owner.dispose();
	}

    public I18nAction copy() throws CloneNotSupportedException
	{
		return (I18nAction) super.clone();
	}

    @Override
    public Object clone() throws CloneNotSupportedException
	{
		return copy();
	}
}
