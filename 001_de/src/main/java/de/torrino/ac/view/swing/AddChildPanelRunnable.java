/*
 * Event-thread task that appends a nested loader panel to its parent's content box.
 * FileLoaderPanel.nested posts it through BackgroundTask.runOnEventThread.
 */
package de.torrino.ac.view.swing;

class AddChildPanelRunnable implements Runnable
    {
    final FileLoaderPanel child;
    final FileLoaderPanel parent;

    AddChildPanelRunnable(final FileLoaderPanel parentPanel, final FileLoaderPanel childPanel)
        {
        parent = parentPanel;
        child = childPanel;
        }

    @Override
    public void run()
        {
        parent.contentBox.add(child);
        }

    }
