package de.torrino.ac.database;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import de.torrino.autocad.Document;

/**
 * Layer statistics: counts the entities of a document per layer and entity type. The entities of
 * an inserted block count for the layer of the insert where they lie on layer 0, once per insert
 * (rows times columns for a multiple insert).
 */
public class LayerStatistics {
    /** The tally of each layer, by layer name. */
    private final Map<String, EntityCounter> tallies = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Counts the entities of the given document.
     *
     * @param document the document
     */
    public void addDocument(Document document) {
        // Seeds a tally for every layer, even empty ones, and names that differ only in case share
        // one tally because the map ignores case.
        for (LayerRecord layer : document.getLayers()) {
            tallies.computeIfAbsent(layer.getName(), name -> new EntityCounter());
        }
        final ObjectDispatcher dispatcher = new ObjectDispatcher(document.getDefaultLayer(), tallies);
        for (AcadEntity<?> entity : document.getEntities().getAllEntities()) {
            addEntity(dispatcher, entity);
        }
    }

    private void addEntity(ObjectDispatcher dispatcher, AcadEntity<?> entity) {
        final LayerRecord layer = entity.getLayer();
        if (layer != null) {
            // An entity's layer may be missing from the layer list, so it gets a tally here too; a
            // null layer gets none.
            tallies.computeIfAbsent(layer.getName(), name -> new EntityCounter());
        }
        // The returned layer is passed to the inner dispatcher for the entities of the referenced
        // block.
        final LayerRecord countedFor = dispatcher.dispatch(entity);
        if (entity instanceof BaseEntity) {
            final Block block = ((BaseEntity<?>) entity).getReferencedBlock();
            if (block != null) {
                // A multiple insert repeats its block rows times columns, so 3 rows by 4 columns
                // give 12 copies.
                final int copies = entity instanceof MultiInsert
                        ? ((MultiInsert) entity).getRowCount() * ((MultiInsert) entity).getColumnCount()
                        : 1;
                final ObjectDispatcher inner = new ObjectDispatcher(countedFor, dispatcher, copies);
                // The recursion follows nested blocks to any depth.
                for (AcadEntity<?> child : block.getEntities(false)) {
                    addEntity(inner, child);
                }
            }
        }
    }

    /**
     * Returns the entity type tallies of each layer that holds entities.
     *
     * @return the tallies by layer name
     */
    public Map<String, Collection<Node>> getLayers() {
        final Map<String, Collection<Node>> result = new LinkedHashMap<>();
        for (Map.Entry<String, EntityCounter> entry : tallies.entrySet()) {
            // Layers whose total stays zero, including those only seeded by addDocument, are left
            // out.
            if (entry.getValue().total() > 0) {
                result.put(entry.getKey(), EntityCounter.tallyList(entry.getValue(), false));
            }
        }
        return result;
    }
}
