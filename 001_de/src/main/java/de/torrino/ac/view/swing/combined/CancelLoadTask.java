package de.torrino.ac.view.swing.combined;

import de.torrino.autocad.LoadContext;

/**
 * A {@link Runnable} which cancels a task of the executor of a load context, like a drawing load
 * that is no longer wanted.
 */
class CancelLoadTask implements Runnable
{
    CancelLoadTask(final DrawingDisplayPanel panel, final LoadContext model, final long revision)
    {
        this.panel = panel;
        this.model = model;
        // The revision is fixed here, so a later load with another revision is not cancelled by
        // this task.
        this.revision = revision;
    }

    @Override
    public void run()
    {
        // Cancels the task captured at construction; running it again finds nothing to cancel.
        model.getExecutor().cancel(revision);
    }

    final LoadContext model;
    final long revision;
    final DrawingDisplayPanel panel;

}
