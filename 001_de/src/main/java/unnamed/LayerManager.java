package unnamed;

import de.torrino.autocad.CadRuntimeException;
import de.torrino.ac.database.Flag;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.LayerVisibility;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A multi-file layer registry.
 * Provides access to the layers of all added {@link LayerSource} instances
 * and forwards visibility changes of layers to its listeners.
 */
public class LayerManager extends AbstractLayerListener implements PropertyChangeListener {

    private final List<LayerGroup> layers = new LinkedList<>();
    private final Map<String, LayerGroup> layersByName = new HashMap<>();
    /**
     * Filled only when a grouping was given. It maps each unique source name to the read-only
     * grouped collection for that source.
     */
    private final Map<String, Collection<LayerGroup>> visibleByName = new HashMap<>();
    private final LayerGrouping objectFilter;

    /**
     * Creates a new instance
     * @param source the source of the layers to use
     * @param objectFilter grouping applied to the layers of each source,
     *                     {@code null} for no grouping
     */
    public LayerManager(LayerSource source, LayerGrouping objectFilter) {
        this.objectFilter = objectFilter;
        setSource(source);
    }

    /**
     * Only visibility events are forwarded. The event source must be a Flag, and its current style
     * is passed on.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("AC.LAYER.visibility".equals(evt.getPropertyName())) {
            Flag layer = (Flag) evt.getSource();
            fireLayerChanged(layer, layer.getVisibility());
        }
    }

    /**
     * Set the source of layers.
     * This method allows to reuse existing instances. The old layers are cleared.
     * @param source the new layers. Use {@code null} to clear all layers
     */
    public synchronized void setSource(LayerSource source) {
        // Removed layers are reported only when clearing to null. With a new source, listeners
        // hear only about the added layers.
        clearLayers(source == null);
        addSource(source);
    }

    /**
     * Adds layers to the set of known layers.
     * @param source the source to add
     */
    public synchronized void addSource(LayerSource source) {
        if (source != null) {
            String srcName = source.getName();
            if (layersByName.containsKey(srcName)) {
                // make the name unique by appending a counter
                int count = 2;
                // Counting starts at 2 and always builds on the plain source name: a second "a"
                // becomes "a (2)", a third "a (3)".
                do {
                    srcName = source.getName() + " (" + count++ + ')';
                } while (layersByName.containsKey(srcName));
            }
            LayerRecord[] registered = source.getLayers();
            LayerGroup group = new LayerGroup(srcName, registered);
            layers.add(group);
            layersByName.put(srcName, group);
            if (objectFilter != null) {
                visibleByName.put(srcName,
                        Collections.unmodifiableCollection(objectFilter.group(CollectionUtil.asCollection(registered))));
            }
            // Groups are re-sorted after every addition, so list order follows BY_NAME, not
            // insertion order.
            sortLayers();
            updateListeners(null, CollectionUtil.asCollection(registered));
        }
    }

    /** Sorts the layer groups. */
    private void sortLayers() {
        Collections.sort(layers, BY_NAME);
    }

    /**
     * Remove all layers from the manager.
     * @param notify if set to {@code true}, listeners are notified about removal of layers
     */
    private void clearLayers(boolean notify) {
        Collection<Flag> oldLayers = null;
        // The snapshot must be taken before the lists are cleared, or the removal notification
        // would carry no layers.
        if (notify) oldLayers = getLayers();
        layers.clear();
        layersByName.clear();
        visibleByName.clear();
        if (notify) updateListeners(oldLayers, null);
    }

    /**
     * Get the layer group of a given source name.
     * @param layerName the name of the group
     * @return the matching group
     * @throws CadRuntimeException if the name is not known
     */
    @Override
    public synchronized LayerGroup getGroup(String layerName) {
        LayerGroup layer = layersByName.get(layerName);
        if (layer == null) {
            throw new CadRuntimeException(String.format("Filename '%s' is not known!", layerName));
        }
        return layer;
    }

    /**
     * Returns a fresh list holding the layers of all groups in group order. Changing it does not
     * affect the manager.
     */
    @Override
    public synchronized Collection<Flag> getLayers() {
        Collection<Flag> layers = new LinkedList<>();
        for (LayerGroup group: this.layers) {
            layers.addAll(group.getLayers());
        }
        return layers;
    }

    @Override
    public void attachLayer(Flag layer, LayerVisibility backup) {
        applyVisibility(layer, layer.getName(), backup);
    }

    @Override
    public String[] getNames() {
        String[] result = new String[layers.size()];
        int i = 0;
        for (LayerGroup group: layers) {
            result[i++] = group.getGroupName();
        }
        return result;
    }

    /**
     * Reports whether a grouping was given, which decides whether findGroups can ever succeed.
     */
    @Override
    public boolean isOpen() {
        return objectFilter != null;
    }

    /**
     * Return the groups of a given source name.
     * Only available if the {@code LayerManager} used a non-{@code null} {@link LayerGrouping}.
     * @param groupName the name of the source
     * @return a collection of {@link LayerGroup}s
     * @throws CadRuntimeException if the name is not known
     */
    @Override
    public Collection<LayerGroup> findGroups(String groupName) {
        // Without a grouping this map stays empty, so every name is rejected.
        Collection<LayerGroup> groups = visibleByName.get(groupName);
        if (groups == null) {
            throw new CadRuntimeException(String.format("Filename '%s' is not known!", groupName));
        }
        return groups;
    }
}
