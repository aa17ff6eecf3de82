/*
 * Builds one sorted group from the layers of a single source and exposes it as the whole registry.
 * setSource rebuilds the group and the name map, then passes the old and new layer collections to
 * updateListeners; a null source empties both. Every group lookup returns that one group
 * regardless of name, isOpen is false, and findGroups yields an empty list.
 */
package unnamed;

import de.torrino.ac.database.Flag;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.LayerVisibility;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A filtered (single file) layer registry.
 * Optionally drops the layers which are not flagged by {@link Flag#isHidden()}.
 */
public class FilteredLayerView extends AbstractLayerListener {

    /**
     * When true, only layers whose isHidden() returns true are kept; the one-argument constructor
     * sets it.
     */
    private final boolean visibleOnly;
    private Map<String, Flag> byName;
    private LayerGroup layer;

    public FilteredLayerView(LayerSource source) {
        this(source, true);
    }

    public FilteredLayerView(LayerSource source, boolean visibleOnly) {
        this.visibleOnly = visibleOnly;
        setSource(source);
    }

    /**
     * Construct the filtered layer information from the given {@link LayerSource}.
     * @param source the source to use.
     */
    public synchronized void setSource(LayerSource source) {
        // Captured before the group is replaced, so the previous layers can be passed to
        // updateListeners; null on the first call.
        Collection<Flag> old = layer != null ? layer.getLayers() : null;
        Collection<Flag> layerObjects = null;
        if (source == null) {
            layer = null;
            byName = null;
        } else {
            LayerRecord[] layerCollection = source.getLayers();
            List<Flag> layers = new LinkedList<>();
            byName = new HashMap<>();
            // Walks the array backwards, so for duplicate names the lowest-index layer ends up in
            // byName.
            for (int i = layerCollection.length - 1; i >= 0; i--) {
                final Flag layerObject = layerCollection[i];
                if (visibleOnly && !layerObject.isHidden())
                    continue;
                layers.add(layerObject);
                byName.put(layerObject.getName(), layerObject);
            }
            // sort the list
            Collections.sort(layers, Flag.NAME_ORDER);
            layer = new LayerGroup(source.getName(), layers);
            layerObjects = layer.getLayers();
        }
        updateListeners(old, layerObjects);
    }

    /**
     * Returns a collection of all layer objects.
     * @return the layer objects
     */
    public synchronized Collection<Flag> getLayerObjects() {
        // Empty list, not null, when no source is set.
        return layer != null ? layer.getLayers() : Collections.emptyList();
    }

    @Override
    public Collection<Flag> getLayers() {
        return getLayerObjects();
    }

    @Override
    public void attachLayer(Flag layer, LayerVisibility backup) {
        applyVisibility(layer, layer.getName(), backup);
    }

    @Override
    public String[] getNames() {
        return layer != null ? new String[] { layer.getGroupName() } : EmptyArrays.EMPTY_STRINGS;
    }

    @Override
    public LayerGroup getGroup(String layerName) {
        // May be null when no source is set.
        return layer; // ignore the layerName
    }

    @Override
    public boolean isOpen() {
        return false;
    }

    @Override
    public Collection<LayerGroup> findGroups(String layerName) {
        return Collections.emptyList();
    }
}
