package unnamed;

import de.torrino.ac.database.Flag;
import de.torrino.ac.database.LayerVisibility;
import java.awt.Component;
import java.util.LinkedList;
import java.util.List;

/**
 * A view with one layer source.
 */
public abstract class LayeredView extends PropertyHolder implements LayerChangeListener , ViewHost {

    private final List<ViewChangeListener> listeners = new LinkedList<>();
    /**
     * The source of the "current" layers.
     * Use {@link #setSource(LayerRegistry) setSource} to change this field.
     */
    protected LayerRegistry source;

    /**
     * Creates a new layered view.
     *
     * @param layers the source of layers, {@code null} is accepted
     */
    public LayeredView(LayerRegistry layers) {
        // setSource dereferences its argument, so null is only allowed here by skipping the call.
        // The source field then stays null and resolve would fail.
        if (layers != null) {
            setSource(layers);
        }
    }

    /**
     * Provide the component of this view.
     * @return the component
     */
    public abstract Component getViewComponent();

    /**
     * Adds a listener that is informed when a layer of this view or the set of layers changes.
     * @param listener the listener
     */
    public void addViewChangeListener(ViewChangeListener listener) {
        listeners.add(listener);
    }

    /** Informs all view change listeners. */
    protected void getModel() {
        // Both single-layer changes and changes of the whole layer set end up here.
        for (ViewChangeListener listener: listeners) {
            listener.changed(this);
        }
    }

    /**
     * Resolve the {@link LayerVisibility} for a specified {@link Flag}.
     * @param layer the layer to resolve
     * @return the {@link LayerVisibility} settings
     */
    @Override
    public LayerVisibility resolve(Flag layer) {
        return source.resolve(layer);
    }

    /**
     * Set the source of layers.
     * This view is removed as listener from the old source and added to the new one.
     *
     * @param newLayers the new source of layers
     */
    public void setSource(LayerRegistry newLayers) {
        // Unregistering first keeps this view attached to exactly one registry at a time.
        if (this.source != null) {
            source.removeLayerListener(this);
        }
        this.source = newLayers;
        // newLayers must not be null.
        newLayers.addLayerListener(this);
    }

    @Override
    public void layerPropertyChanged(LayerRegistry src, Flag layer, LayerVisibility old) {
        getModel();
    }

    @Override
    public void layersChanged(LayerRegistry src) {
        getModel();
    }

    /**
     * Returns a panel to place into a usual tool panel.
     * @return a tool panel for this view.
     */
    public Component getToolPanel() {
        return getViewComponent();
    }
}
