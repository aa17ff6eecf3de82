package de.torrino.ac.view;

import de.torrino.ac.db.Layer;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

/**
 * A layer visibility manager which directly uses the visibilities of the layers.
 */
public abstract class AbstractDirectLayerVisibilityManager implements LayerVisibilityManager, PropertyChangeListener {
    private final Collection<LayerVisibilityChangeListener> layerVisibilityListeners = Types.synchronizedCollection(new LinkedList<LayerVisibilityChangeListener>());

    /**
     * Moves this listener from the removed layers to the added ones. Either argument may be null,
     * and layers without PropertyChangeSupport are skipped. Afterwards every visibility listener
     * is told to reset, since the layer set changed.
     */
    protected void resetListeners(@Nullable Iterable<Layer> removedLayers, @Nullable Iterable<Layer> addedLayers) {
        if (removedLayers != null) {
            for (Layer layer : removedLayers) {
                PropertyChangeSupport pcs = layer.getPropertyChangeSupport();
                if (pcs != null) pcs.removePropertyChangeListener(this);
            }
        }
        if (addedLayers != null) {
            for (Layer layer : addedLayers) {
                PropertyChangeSupport pcs = layer.getPropertyChangeSupport();
                if (pcs != null) pcs.addPropertyChangeListener(this);
            }
        }
        // A listener may replace its registration while it resets (the layer list does so on the
        // event dispatch thread), so the listeners are called from a copy.
        for (LayerVisibilityChangeListener listener : new ArrayList<>(layerVisibilityListeners)) {
            listener.resetLayers(this);
        }
    }

    public void propertyChange(PropertyChangeEvent event) {
        final String propertyName = event.getPropertyName();
        // Only the visibility property is handled. The event source must be a Layer, or the cast
        // fails.
        if ("AC.LAYER.visibility".equals(propertyName)) {
            final Layer layer = (Layer) event.getSource();
            // Listeners are informed first and the subclass hook runs after, as its documentation
            // promises.
            informListeners(layer, layer.getVisibility());
            layerVisibilityHasChanged(layer, layer.getName(), layer.getVisibility());
        }
    }

    protected synchronized void informListeners(@NotNull Layer layer, @NotNull Layer.Visibility visibility) {
        for (LayerVisibilityChangeListener listener : new ArrayList<>(layerVisibilityListeners)) {
            listener.layerVisibilityChanged(this, layer, visibility);
        }
    }

    public void addLayerVisibilityChangeListener(@NotNull LayerVisibilityChangeListener listener) {
        // The same listener is never added twice.
        if (!layerVisibilityListeners.contains(listener)) {
            layerVisibilityListeners.add(listener);
        }
    }

    public synchronized void removeLayerVisibilityChangeListener(@NotNull LayerVisibilityChangeListener listener) {
        layerVisibilityListeners.remove(listener);
    }

    @NotNull
    public Layer.Visibility getLayerVisibility(@NotNull final Layer layer) {
        return layer.getVisibility();
    }

    /**
     * Writes straight through to the layer. The name argument is not used here.
     */
    protected void setLayerVisibility(@NotNull final Layer layer, @NotNull String name, @NotNull Layer.Visibility visibility) {
        layer.setVisibility(visibility);
    }

    /**
     * This method will be called after a layer visibility has been changed and all
     * layer visibility change listeners have been notified.
     * In this method, the name of the layer and the new visibility are passed as arguments.
     * Subclasses can use this knowledge e.g. to store the new visibility in a persistent
     * store. The default implementation does nothing.
     *
     * @param layer   layer whose visibility has changed
     * @param name    name of the layer
     * @param visibility new visibility
     */
    protected void layerVisibilityHasChanged(@NotNull final Layer layer, @NotNull String name, @NotNull Layer.Visibility visibility) {
        // do nothing
    }

    public boolean isReferenced(@NotNull final Layer layer) {
        return layer.isReferenced();
    }

}
