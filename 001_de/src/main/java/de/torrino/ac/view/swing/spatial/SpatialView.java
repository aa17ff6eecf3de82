/*
 * Extends SpatialView2 so that its canvas is a lazily created ProjectionViewComponent and its
 * controller is a ModelView built from fields held here: selection, highlights, revision, cache
 * limit, mode flags and a selection StateFactory. createController passes the current field values
 * at the moment it runs, so later setSelection or setHighlights calls replace only this object's
 * fields, not what the ModelView already received. getViewComponent wraps the component in a panel
 * with an ActionToolBar when the controller provides one, and setModel accepts only
 * LayoutSpatialModel instances.
 */
package de.torrino.ac.view.swing.spatial;

import de.torrino.autocad.Messages;
import de.torrino.ac.model.standard.spatial.LayoutSpatialModel;
import de.torrino.ac.view.standard.spatial.ProjectionView;
import de.torrino.ac.view.standard.spatial.SpatialView2;
import de.torrino.ac.view.standard.spatial.SpatialViewState;
import de.torrino.ac.view.swing.ActionToolBar;
import de.torrino.ac.view.swing.DefaultStateFactory;
import de.torrino.ac.view.swing.StateFactory;
import de.torrino.ac.view.swing.ToolBarSource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collection;

import javax.swing.JPanel;

import unnamed.LayerSource;
import unnamed.LayerRegistry;
import unnamed.ViewFactory;

/**
 * Spatial view producing a {@link de.torrino.ac.view.swing.spatial.ProjectionViewComponent}
 * component as view representation.
 */
public class SpatialView extends SpatialView2 {
    private ProjectionViewComponent component;
    private Collection<?> selection;
    private Collection<?> highlights;
    /**
     * These are the defaults kept by the three-argument constructor; the five-argument constructor
     * replaces revision and cacheLimit.
     */
    private long revision = 860921901547775L;
    private long cacheLimit = 65600;
    private int modeFlags = -1062206465;
    private StateFactory selectionStrategy = new DefaultStateFactory();

    public SpatialView(LayerRegistry layerRegistry, ViewFactory viewFactory, Messages messages) {
        super(layerRegistry, viewFactory, messages);
    }

    public SpatialView(LayerRegistry layerRegistry, ViewFactory viewFactory, Messages messages, long revision, long cacheLimit) {
        super(layerRegistry, viewFactory, messages);
        this.revision = revision;
        this.cacheLimit = cacheLimit;
    }

    public void setSelection(Collection<?> selection) {
        this.selection = selection;
    }

    public void setHighlights(Collection<?> highlights) {
        this.highlights = highlights;
    }

    @Override
    public de.torrino.ac.view.standard.spatial.SpatialView getCanvas() {
        // Returns the lazily created component, so repeated calls share one instance.
        return getRenderer();
    }

    public ProjectionViewComponent getRenderer() {
        if (component == null) {
            component = createComponent();
        }
        return component;
    }

    /**
     * Called from getRenderer only while no component exists yet.
     */
    protected ProjectionViewComponent createComponent() {
        return new ProjectionViewComponent(this);
    }

    /// Overridables

    /**
     * Creates and initializes the actual view model.
     */
    @Override
    protected ProjectionView createController(de.torrino.ac.view.standard.spatial.SpatialView canvas, Messages messages) {
        // The result is always a ModelView, which the cast passed to configureView relies on.
        ProjectionView controller = new ModelView(this, canvas, messages, selection, highlights, revision, cacheLimit, modeFlags, selectionStrategy);

        configureView((ModelView)controller);
        return controller;
    }

    protected void configureView(ModelView view) {
        // By default this only runs the superclass controller configuration.
        super.configureController(view);
    }

    @Override
    public Component getViewComponent() {
        Component rslt = super.getViewComponent();
        SpatialViewState controller = getController();
        if (controller instanceof ToolBarSource) {
            // A component without a parent has not been wrapped yet, so a new panel is built with
            // the toolbar above it; otherwise the existing parent is returned as that panel.
            if (rslt.getParent() == null) {
                // Add toolbar...
                JPanel panel = new JPanel(new BorderLayout());
                panel.add(rslt, BorderLayout.CENTER);
                panel.add(new ActionToolBar((ToolBarSource)controller), BorderLayout.NORTH);
                rslt = panel;
            } else {
                // toolbar already added, return the wrapping panel
                rslt = rslt.getParent();
            }
        }
        return rslt;
    }

    public void setModel(LayerSource model) {
        // Validation throws before the superclass ever receives an unsupported model.
        validateModel(model, true);
        super.setModel(model);
    }

    /**
     * Returns only for LayoutSpatialModel instances; any other model raises a RuntimeException
     * naming its class, and null raises NullPointerException when its class is read.
     */
    public void validateModel(LayerSource model, boolean checkLayerAvailable) {
        if (model instanceof LayoutSpatialModel) {
            return;
        }
        throw new RuntimeException("Unhandled model type: " + model.getClass());
    }
}
