package unnamed;

import de.torrino.ac.database.Flag;
import de.torrino.ac.database.LayerVisibility;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.LinkedList;

/**
 * Abstract implementation of a layer state model.
 * @see PropertyChangeListener
 */
public abstract class AbstractLayerListener implements PropertyChangeListener, LayerRegistry {
    
    private final Collection<LayerChangeListener> layerListeners;

    /**
     * Instantiates a new Abstract layerset model.
     */
    public AbstractLayerListener() {
        // Listeners are collected through Collections2.synchronizedCollection. addLayerListener keeps
        // duplicates out.
        layerListeners = Collections2.synchronizedCollection(new LinkedList<LayerChangeListener>());
    }

    /**
     * For a list of old layer handles and a new list of layer handles, this method updates
     * the listeners to the layer handles.
     *
     * @param oldLayers the old layer handles
     * @param newLayers the new layer handles
     */
    protected void updateListeners(final Iterable<Flag> oldLayers, final Iterable<Flag> newLayers) {
        // Old layers are deregistered before new ones are registered, so a layer present in both
        // lists stays registered once.
        if (oldLayers != null) {
            // deregister oldLayerset
            for (final Flag oldLayer : oldLayers) {
                PropertyChangeSupport support = oldLayer.getChangeSupport();
                // Layers without change support are skipped. A null list skips its whole step.
                if (support != null) {
                    support.removePropertyChangeListener(this);
                }
            }
        }
        if (newLayers != null) {
            // register on newLayerset
            for (final Flag newLayer : newLayers) {
                PropertyChangeSupport support = newLayer.getChangeSupport();
                if (support != null) {
                    support.addPropertyChangeListener(this);
                }
            }
        }
        // layersChanged is always fired, even when both lists are null.
        for (LayerChangeListener layerChangeListener : layerListeners) {
            layerChangeListener.layersChanged(this);
        }
    }

    /**
     * Property change event forwarder.
     *
     * @param evt the event to forward to the parent.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only the visibility property is handled and all other events are ignored. The event
        // source must be a Flag.
        if ("AC.LAYER.visibility".equals(evt.getPropertyName())) {
            Flag layer = (Flag) evt.getSource();
            // Listeners hear the change before the onVisibilityChanged hook runs.
            fireLayerChanged(layer, layer.getVisibility());
            onVisibilityChanged(layer, layer.getName(), layer.getVisibility());
        }
    }

    /**
     * Forward a layer changed event to interested listeners.
     *
     * @param layer the layer handle of the changed layer
     * @param vis   the new visibility of the changed layer
     */
    protected synchronized void fireLayerChanged(Flag layer, LayerVisibility vis) {
        for (LayerChangeListener layerChangeListener : layerListeners) {
            layerChangeListener.layerPropertyChanged(this, layer, vis);
        }
    }

    /**
     * Add a layer change listener to this model.
     *
     * @param l listener to add
     */
    @Override
    public void addLayerListener(LayerChangeListener l) {
        if (!layerListeners.contains(l)) {
            layerListeners.add(l);
        }
    }

    /**
     * Remove a layer change listener from this model.
     *
     * @param l listener to remove
     */
    @Override
    public synchronized void removeLayerListener(LayerChangeListener l) {
        layerListeners.remove(l);
    }

    /**
     * {@inheritDoc}
     *
     * @param layer {@inheritDoc}
     * @return {@inheritDoc}
     */
    @Override
    public LayerVisibility resolve(Flag layer) {
        return layer.getVisibility();
    }

    /**
     * Assign  visibility to a layer.
     *
     * @param layer   handle of the layer to assign to
     * @param name    name of this very layer. Must be the currectname
     * @param visible visibility value
     */
    protected void applyVisibility(Flag layer, String name, LayerVisibility visible) {
        // The name argument is not used here. Only the layer's style is set.
        layer.setVisibility(visible);
    }

    /**
     * Empty function call to monitor changes to the visibility status.
     *
     * @param layer   layer handle that changed
     * @param name    name of this layer. Must be the currecnt name
     * @param visible the new visibility state
     */
    protected void onVisibilityChanged(Flag layer, String name, LayerVisibility visible) {
    }
}
