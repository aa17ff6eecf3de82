package de.torrino.ac.view.standard.print;

import unnamed.BackgroundTask;
import unnamed.LoadListener;

/**
 * Task for printing.
 * Reports errors and finishes the print run when the background task has ended.
 */
class PrintDoneListener implements LoadListener {
	final PrintPreview controller;

	// ------------------------------------------------------------
	/**
	 * c'tor.
	 * @param controller reference to controller
	 */
	PrintDoneListener(final PrintPreview controller) {
		this.controller = controller;
	}

	// ------------------------------------------------------------
	@Override
	public void onResult(final BackgroundTask job) {
		try {
			// Rethrows the failure of the finished job, if there is one, so that it reaches the
			// catch below.
			job.throwIfFailed();
		}
		catch (Throwable t) {
			// Any Throwable, errors included, goes to handleError; nothing is rethrown from this
			// listener.
			controller.settingsStore.handleError(t);
			return;
		}
		finally {
			// Runs also after an error and its early return, so progress is reset, listeners hear
			// the print has ended and settings are committed either way.
			if (controller.wrappedProgress != null) controller.wrappedProgress.onStep(0.0);
			controller.fireAfterPrint();
			controller.commitSettings();
		}
	}
}
