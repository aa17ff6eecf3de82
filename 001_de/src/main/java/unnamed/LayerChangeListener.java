package unnamed;

import de.torrino.ac.database.Flag;
import de.torrino.ac.database.LayerVisibility;

/**
 * Callback interface used to keep track of layer changes.
 *
 * @see AbstractLayerListener
 */
public interface LayerChangeListener {

    /**
     * A specific layer changed property visibility.
     *
     * @param resolver  the layer resolver to which this listener listens to.
     * @param layer     the layer record to change
     * @param editState the new visibility state to apply to this layer
     */
    public void layerPropertyChanged(LayerRegistry resolver, Flag layer, LayerVisibility editState);

    /**
     * Something on the layerset changed.
     *
     * @param resolver the layer registry that now has changed.
     */
    public void layersChanged(LayerRegistry resolver);
}
