/*
 * Finishes a background drawing load on the display panel. onResult rethrows any failure of the
 * task, then builds load options from the panel's context, rejects a drawing with no valid model
 * or paper bounds, and rebuilds the statistics tree. The first successful load creates the spatial
 * display and wires the layer, views, projection, tree, pick and entity-type panels to it; later
 * loads only replace its model. Any chained listener runs afterwards. Any error is written to the
 * task's messages and handed to the error callback.
 */
package de.torrino.ac.view.swing.combined;

import de.torrino.autocad.AppException;
import de.torrino.autocad.Document;
import de.torrino.ac.model.standard.spatial.NodeSpec;
import de.torrino.ac.model.standard.spatial.SpatialDocumentView;
import de.torrino.ac.model.standard.spatial.SpatialModelConverter;
import de.torrino.ac.model.standard.spatial.SpatialNode;
import de.torrino.ac.view.standard.spatial.SpatialController;
import de.torrino.ac.view.standard.spatial.SpatialViewState;
import de.torrino.ac.view.swing.spatial.ModelView;
import de.torrino.ac.view.swing.spatial.SpatialView;

import java.util.Map;

import unnamed.BackgroundTask;
import unnamed.Clip;
import unnamed.ColorCache;
import unnamed.DrawingView;
import unnamed.ErrorCallback;
import unnamed.FillMode;
import unnamed.ItemManager;
import unnamed.LayerGrouping;
import unnamed.LayerManager;
import unnamed.LoadListener;

/**
 * A callback from a background drawing load in order to update all the necessary information for
 * the display panel after loading is finished.
 */
class LoadCallback implements LoadListener
{
    /**
     * nextCallback and errorHandler may be null; each is then skipped.
     */
    LoadCallback(final DrawingDisplayPanel panel, final LoadListener nextCallback, final ErrorCallback errorHandler)
    {
        this.panel = panel;
        this.next = nextCallback;
        this.errorHandler = errorHandler;
    }

    @Override
    public void onResult(final BackgroundTask task)
    {
        try
        {
            // A failed task throws here, so load failures and the validation below share one catch
            // block.
            task.throwIfFailed();
            panel.title = null;
            // This listener must only be attached to LoadTask instances; the same cast is repeated
            // in the catch block.
            final LoadTask loadTask = (LoadTask)task;
            final SpatialDocumentView currentModel = loadTask.getModel();
            // Starts from a fixed set of option bits and clears single bits below for each context
            // feature that is switched off.
            long options = 860921901547775L;

            final Document document = loadTask.getDocument();
            if (panel.context.isPickingEnabled())
            {
                // The document is attached to the model only when picking is enabled; otherwise
                // bit 0x80 is cleared instead.
                currentModel.setDocument(document);
            }
            else
            {
                options &= ~0x80L;
            }
            if (!panel.context.isUsingLineWeight())
            {
                options &= ~0x80000L;
            }
            if (!panel.context.isHandlingInvisibility())
            {
                options &= ~0x100000L;
            }
            final SpatialNode model = currentModel.getModelSpace();
            final Clip modelBounds = model != null? model.getShape(): Clip.EMPTY;
            final SpatialNode paper = currentModel.getPaperSpace();
            final Clip paperBounds = paper != null? paper.getShape(): Clip.EMPTY;
            // When both spaces are missing or invalid, the drawing counts as empty. The exception
            // names the file and is handled like a load failure.
            if (!modelBounds.isValid() && !paperBounds.isValid())
            {
                throw new AppException("err!EmptyModel1", document.getFileName());
            }
            // The statistics root describes the loaded document, and each entry of the model adds
            // one child built from that entry's document and node spec.
            panel.statisticsModel = new ModelInfo(document, currentModel);
            for (final Map.Entry<Document, NodeSpec> entry : currentModel.getEntries())
            {
                panel.statisticsModel.addChild(new ModelInfo(entry.getKey(), entry.getValue()));
            }
            final String prefix = "";
            // spatialDisplay is null only before the first successful load, so the panel wiring
            // happens once. The options value is used only in this branch.
            if (panel.spatialDisplay == null)
            {
                panel.layerModel = new LayerManager(currentModel, LayerGrouping.fallbackGrouping);
                panel.layerPanel.setLayers(panel.layerModel);
                panel.spatialDisplay = new SpatialView(panel.layerModel, panel.context, loadTask.getProgress(), options, 0L);
                panel.spatialDisplay.setSelection(panel.leftActions);
                panel.spatialDisplay.setHighlights(panel.rightActions);
                panel.spatialDisplay.setModel(currentModel);
                panel.addSpatialView(panel.spatialDisplay);
                final SpatialViewState state = panel.spatialDisplay.getController();
                state.setVisible(panel.context.isCoordinatesSystemVisible());
                // Fill mode follows the drawing: filled when the converter reports fill mode for
                // the document, wireframe otherwise.
                state.setFillMode(SpatialModelConverter.isFillMode(loadTask.document)?
                    FillMode.Filled: FillMode.Wireframe);
                state.setViewRotation(document.ensureHeader().getViewRotation());
                state.addHoverTarget(panel);
                final String fileTitle = DrawingDisplayPanel.getFileName(document.getFileName()) + prefix;
                final ItemManager items = state.getLayerManager();
                panel.viewsPanel.setModel(items);
                final DrawingView svm = panel.spatialDisplay.getController();
                // Only a SpatialController can drive the projection panel; any other controller
                // clears it.
                if (svm instanceof SpatialController)
                {
                    panel.projectionPanel.setSpatial((SpatialController)svm);
                }
                else
                {
                    panel.projectionPanel.setSpatial(null);
                }
                // Each optional panel is wired only if it exists on this panel.
                if (panel.treePanel != null)
                {
                    panel.treePanel.setDocument(svm);
                }
                if (panel.dxfTreePanel != null)
                {
                    // Moving the tree handler to the new display makes it re-run its selection
                    // search there.
                    panel.dxfTreeHandler.setView(panel.spatialDisplay);
                    panel.dxfTreePanel.setEntities(document);
                    panel.dxfTreePanel.setSource(items);
                    panel.dxfTreePanel.setTreeColor(panel.spatialDisplay.getResource());
                }
                if (panel.pickPanel != null)
                {
                    panel.pickPanel.setPreviewSource(ColorCache.fromColor(panel.spatialDisplay.getResource()));
                    panel.spatialDisplay.setPrintOptions(panel.pickPanel.getPreviewPanel());
                    if (state instanceof ModelView)
                    {
                        ((ModelView)state).getChangeSupport().addPropertyChangeListener("ACTIVATION", panel.activationListener);
                    }
                }
                if (panel.entityTypeListener != null)
                {
                    panel.entityTypeListener.setView(panel.spatialDisplay);
                    if (panel.spatialDisplay != null)
                    {
                        panel.entityTypePanel.setSource(state.getLayerManager());
                    }
                }
                // The title property carries the file name with the empty prefix appended, and its
                // old value is null.
                panel.firePropertyChange("MultiFileModelDisplay:PROP.TITEL", null, fileTitle);
            }
            else
            {
                // Later loads keep the existing display and layer manager and only swap in the new
                // model.
                panel.spatialDisplay.setModel(currentModel);
            }
            if (next != null)
            {
                // The chained listener sees the task after the panel has been updated and before
                // the statistics are shown.
                next.onResult(task);
            }
            panel.showStatistics();
        }
        catch (Throwable e)
        {
            // On failure the panel title becomes the task's document name, and the error is
            // printed into that task's message output.
            panel.title = ((LoadTask)task).name;
            ((LoadTask)task).getProgress().printException(e);

            if (errorHandler != null)
            {
                errorHandler.handleError(e);
            }
        }

        // Runs after both success and failure. Messages are shown only once the message panel
        // reports all loads finished and a display exists.
        if (panel.messagePanel.isAllFinished() && panel.spatialDisplay != null)
        {
            panel.showModelMessages(panel.statisticsModel);
        }
    }

    final LoadListener next;
    final ErrorCallback errorHandler;
    final DrawingDisplayPanel panel;

}
