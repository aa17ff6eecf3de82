/*
 * Event-thread task posted by FileLoaderPanel.onStep. It leaves indeterminate mode and sets both
 * bars to a value on the 0–1000 scale, labelling the main bar with its rounded percentage.
 */
package de.torrino.ac.view.swing;

class ProgressUpdateRunnable implements Runnable
    {
    final int value;
    final FileLoaderPanel panel;


    ProgressUpdateRunnable(final FileLoaderPanel fileLoaderPanel, final int intProgress)
        {
        panel = fileLoaderPanel;
        value = intProgress;
        }


    @Override
    public void run()
        {
        panel.progressBar.setIndeterminate(false);
        panel.progressBar.setValue(value);
        // Example: value 325 on the 0–1000 bar is 0.325 complete and is shown as 33%; a value of
        // zero shows a blank instead of 0%.
        if (panel.progressBar.getPercentComplete() > 0.)
            panel.progressBar.setString(Integer.toString((int) Math.round(100. * panel.progressBar.getPercentComplete())) + "%");
        else
            panel.progressBar.setString(" ");

        if (panel.expandedProgressBar != null)
            {
            panel.expandedProgressBar.setIndeterminate(false);
            panel.expandedProgressBar.setValue(value);
            }
        }

    }
