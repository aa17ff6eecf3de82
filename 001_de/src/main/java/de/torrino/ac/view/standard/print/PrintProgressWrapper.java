/*
 * Maps two print passes onto one progress range; each done() advances offset by one pass.
 */
package de.torrino.ac.view.standard.print;

import unnamed.ProgressListener;

class PrintProgressWrapper implements ProgressListener
{
	private int offset;

	final ProgressListener delegate;
	final PrintPreview owner;

	PrintProgressWrapper(PrintPreview owner, ProgressListener delegate)
	{
		this.owner = owner;
		this.delegate = delegate;
		this.offset = 0;
	}

	@Override
	public void done()
	{
		++offset;
	}

	@Override
	public void onStep(double progress)
	{
		// For example, onStep(0.4) reports 0.2 in the first pass and 0.7 in the second;
		// onProgress(30, 100) reports 30 of 200, then 130 of 200.
		delegate.onStep(progress/2 + offset*.5);
	}

	@Override
	public void onProgress(long now, long max)
	{
		delegate.onProgress(now + offset*max, 2*max);
	}
}
