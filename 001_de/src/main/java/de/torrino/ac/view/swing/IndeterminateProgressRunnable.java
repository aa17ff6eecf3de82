/*
 * Event-thread task posted by FileLoaderPanel.done. It switches the main bar, and the compact bar
 * if the panel has one, to indeterminate mode and blanks the main bar's text.
 */
package de.torrino.ac.view.swing;

class IndeterminateProgressRunnable implements Runnable
    {
    final FileLoaderPanel panel;


    IndeterminateProgressRunnable(final FileLoaderPanel fileLoaderPanel)
        {
        panel = fileLoaderPanel;
        }


    @Override
    public void run()
        {
        panel.progressBar.setIndeterminate(true);
        panel.progressBar.setValue(1);
        panel.progressBar.setString(" ");

        if (panel.expandedProgressBar != null)
            {
            panel.expandedProgressBar.setIndeterminate(true);
            panel.expandedProgressBar.setValue(1);
            }
        }

    }
