package de.torrino.ac.view.swing.combined;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingReader;
import de.torrino.autocad.LoadContext;
import de.torrino.autocad.Messages;
import de.torrino.ac.database.DrawMode;
import de.torrino.ac.database.Hatch;
import de.torrino.ac.model.standard.spatial.SpatialDocumentView;

import java.util.Collections;

import unnamed.BackgroundTask;
import unnamed.DrawOptions;
import unnamed.LoadListener;

/**
 * A task to be executed in the background.
 */
class LoadTask extends BackgroundTask
{
    /**
     * Creates the task.
     *
     * @param panel       the display panel
     * @param name        the document name, to be used for building
     *                    the sub tasks
     * @param loadContext the load context
     * @param listener    the listener to be notified upon results
     */
    public LoadTask(final DrawingDisplayPanel panel, final String name, final LoadContext loadContext, final LoadListener listener)
    {
        super(listener);
        this.panel = panel;
        this.name = name;
        this.loadContext = loadContext;
        // The message channel is created when the task is constructed, before doWork runs, and is
        // named after the document.
        this.progress = panel.messagePanel.addPanel(name);
    }

    /* (non-Javadoc)
     * @see unnamed.BackgroundTask#doWork()
     */
    @Override
    protected void doWork() throws Exception
    {
        try
        {
            // The document is read first because the model below is built from it.
            document = DrawingReader.read(panel.style, name, loadContext, progress, panel.database, null);
            // Reading is the first part of the progress, building the model the second.
            progress.startGroup();

            // DrawOptions takes the context flags as they stand when the work runs; later changes
            // to the context do not affect this model. No additional entries are passed.
            model = new SpatialDocumentView(document, Collections.emptyList(),
                new DrawOptions(
                    panel.context.getCircleSegments(),
                    panel.context.isUsingLinestyles(),
                    panel.context.isUsingLineWeight(),
                    panel.context.isUsingPointShapes(),
                    panel.context.isHandlingInvisibility(),
                    0.0,
                    0.0,
                    Hatch.MAX_HATCH_LINES,
                    DrawMode.allModes,
                    panel.context.isUse3DViews(), panel.context.isUse3DViewports(), panel.context.isDrawingProxyGraphics()));
            // The model is complete: loading is finished.
            progress.endGroup();
        }
        catch (final Throwable t)
        {
            // The error is written to the task's messages, then rethrown so the task counts as
            // failed and throwIfFailed in LoadCallback raises it.
            progress.printException(t);
            throw t;
        }
    }

    /**
     * Getter.
     *
     * @return the model
     */
    public SpatialDocumentView getModel()
    {
        // Null until doWork has built the model.
        return model;
    }

    public Document getDocument()
    {
        // Null until the read succeeds. It can be set even when building the model failed
        // afterwards.
        return document;
    }

    /**
     * Getter.
     *
     * @return the progress
     */
    public Messages getProgress()
    {
        return progress;
    }

    final String name;
    private final LoadContext loadContext;
    Document document;
    private SpatialDocumentView model;
    private final Messages progress;
    final DrawingDisplayPanel panel;

}
