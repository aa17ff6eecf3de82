/*
 * Starts printing. It marks the preview closed so dispose skips the settings commit, closes the
 * dialog, and then calls startPrint, which prints in the background or commits the settings when
 * there is no job.
 */
package de.torrino.ac.view.standard.print;

import de.torrino.gimmicks.swing.I18nAction;

import java.awt.event.ActionEvent;

class PrintAction extends I18nAction
{
	final PrintPreview owner;

	PrintAction(PrintPreview owner, String key)
	{
		super(key);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		owner.closed = true;
		owner.dispose();
		owner.startPrint();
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
