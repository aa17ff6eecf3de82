/*
 * Event-thread task that turns a throwable into its stack-trace text and appends it to the panel's
 * log pane as a message flagged true, the same warning flag FileLoaderPanel.logMessage uses for
 * warn.
 */
package de.torrino.ac.view.swing;

import de.torrino.autocad.LogMessage;
import unnamed.Settings;

class ErrorLogRunnable implements Runnable
    {
    final Throwable error;
    final FileLoaderPanel panel;


    ErrorLogRunnable(final FileLoaderPanel fileLoaderPanel, final Throwable thrown)
        {
        panel = fileLoaderPanel;
        error = thrown;
        }


    @Override
    public void run()
        {
        final LogMessage logMessage = new LogMessage(Settings.toStackTrace(error), true);
        panel.logPane.addMessage(logMessage);
        }

    }
