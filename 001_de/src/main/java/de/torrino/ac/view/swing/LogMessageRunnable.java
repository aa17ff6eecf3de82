/*
 * Event-thread task that appends one ready-built log message to a panel's log pane;
 * FileLoaderPanel.logMessage posts it for both plain and warning output.
 */
package de.torrino.ac.view.swing;

import de.torrino.autocad.LogMessage;

class LogMessageRunnable implements Runnable
    {
    final LogMessage message;
    final FileLoaderPanel panel;


    LogMessageRunnable(final FileLoaderPanel fileLoaderPanel, final LogMessage logMessage)
        {
        panel = fileLoaderPanel;
        message = logMessage;
        }


    @Override
    public void run()
        {
        panel.logPane.addMessage(message);
        }

    }
