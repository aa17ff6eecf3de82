/*
 * Background work that prints the owner's job with its attribute set; a PrinterException
 * propagates out of doWork.
 */
package de.torrino.ac.view.standard.print;

import java.awt.print.PrinterException;

import unnamed.BackgroundTask;

class PrintTask extends BackgroundTask
{
	final PrintPreview owner;

	PrintTask(PrintPreview owner)
	{
		this.owner = owner;
	}

	@Override
	protected void doWork() throws PrinterException
	{
		owner.printerJob.print(owner.printAttributes);
	}
}
