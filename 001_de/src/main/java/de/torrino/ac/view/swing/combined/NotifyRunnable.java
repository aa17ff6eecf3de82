package de.torrino.ac.view.swing.combined;

import de.torrino.autocad.LoadContext;

/**
 * A {@link Runnable} which sets a revision on the revision counter of a load context.
 */
class NotifyRunnable implements Runnable
{
    NotifyRunnable(final DrawingDisplayPanel panel, final LoadContext model, final long revision)
    {
        this.panel = panel;
        this.model = model;
        this.revision = revision;
    }

    @Override
    public void run()
    {
        // Always sets the revision captured at construction, so running it more than once sets the
        // same value.
        model.getRevisionCounter().setRevision(revision);
    }

    final LoadContext model;
    final long revision;
    final DrawingDisplayPanel panel;

}
