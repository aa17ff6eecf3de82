/*
 * Counts drawing entities per layer, separately for model space and paper space, and weights each
 * count by how often an entity is repeated through block references. convert(Drawing) must run
 * first. It creates one AcEntityCounter per layer name in each of two maps, then walks each
 * space's entity set with a Collector that writes into the matching map. Each visit method counts
 * its entity; references to blocks then walk into the block with a new Collector that carries the
 * reference's resolved layer and a multiplied repetition factor. The getters expose read-only
 * views of the maps, and getStatistics turns them into PropertyInfo collections sorted by layer
 * name.
 */
package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class EntitiesPerLayerCounter implements AcConverter<EntitiesPerLayerCounter.Collector> {
    /**
     * Carries the counting context down the block nesting: the layer that layerless entities fall
     * back to, the shared counter map and the repetition factor built up so far.
     */
    public static class Collector {
        /**
         * Fallback layer for entities that have no layer or sit on layer 0. At the top level it is
         * the drawing's default layer; inside a block it is the layer that the enclosing reference
         * resolved to.
         */
        private final AcLayer insertLayer;
        /**
         * Shared by every Collector derived from one top-level Collector, so counts from nested
         * blocks land in the same per-layer counters.
         */
        private final Map<String, AcEntityCounter> countsPerLayer;
        private final int multiply; // multiplier for repeated entities, e.g. array inserts

        private Collector(AcLayer initialLayer, Map<String, AcEntityCounter> countsPerLayer) {
            this(initialLayer, countsPerLayer, 1);
        }

        private Collector(AcLayer initialLayer, Map<String, AcEntityCounter> countsPerLayer, int multiply) {
            this.insertLayer = initialLayer;
            this.countsPerLayer = countsPerLayer;
            this.multiply = multiply;
        }

        private Collector(AcLayer insertLayer, Collector other) {
            this(insertLayer, other, 1);
        }

        /**
         * The factor multiplies with the parent's factor, so nesting compounds. For example, an
         * insert with 2 rows and 3 columns inside a block inserted once with 4 rows gives 6 * 4 =
         * 24 for each nested entity.
         */
        private Collector(AcLayer insertLayer, Collector other, int multiply) {
            this.insertLayer = insertLayer;
            this.countsPerLayer = other.countsPerLayer;
            this.multiply = multiply * other.multiply;
        }

        /**
         * Resolves the layer before counting, so a layer-0 entity inside a block inserted on layer
         * "A" counts under "A". The resolved layer is returned so callers can pass it on as the
         * fallback layer for nested blocks.
         */
        public AcLayer countEntity(AcEntity<?> entity) {
            AcLayer layer = entity.getLayer();
            if (layer == null || layer.isLayer0()) layer = insertLayer;
            // Every layer name reached here must be a key that convert(Drawing) put into the map,
            // because the lookup is not guarded.
            countsPerLayer.get(layer.getName()).add(entity, multiply);
            return layer;
        }

        /**
         * Counts one entity as standing for several. For example, a collector factor of 6 and a
         * batch of 10 vertices adds the entity with a weight of 60.
         */
        public AcLayer countEntity(AcEntity<?> entity, int multiply) {
            AcLayer layer = entity.getLayer();
            if (layer == null || layer.isLayer0()) layer = insertLayer;
            countsPerLayer.get(layer.getName()).add(entity, this.multiply * multiply);
            return layer;
        }
    }

    /**
     * Both maps are null until convert(Drawing) runs, so the getters and statistics methods depend
     * on that call coming first.
     */
    private Map<String, AcEntityCounter> modelCountsPerLayer;
    private Map<String, AcEntityCounter> paperCountsPerLayer;


    public EntitiesPerLayerCounter() {
    }


    @Override
    public void convert(@NotNull Drawing drawing) {
        // Fresh maps on each call mean a second drawing replaces earlier results instead of adding
        // to them.
        modelCountsPerLayer = new HashMap<>();
        paperCountsPerLayer = new HashMap<>();
        AcLayer defaultLayer = drawing.getDefaultLayer();
        // Keys are read from the layer table, but the map is keyed by each layer's name, because
        // Collector looks counters up by name.
        for (String key: drawing.getTables().getLayerTable().keys()) {
            String name = drawing.requireLayer(key).getName();
            modelCountsPerLayer.put(name, new AcEntityCounter());
            paperCountsPerLayer.put(name, new AcEntityCounter());
        }

        // Both spaces start with the default layer as the fallback and a factor of 1.
        convert(drawing.getEntities().getModelSpaceEntitySet(), new Collector(defaultLayer, modelCountsPerLayer));
        convert(drawing.getEntities().getPaperSpaceEntitySet(), new Collector(defaultLayer, paperCountsPerLayer));
    }

    @Override
    public void convert(@NotNull AcLwPolyline entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcEllipse entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcSpline entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcMText entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcHatch entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcHelix entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcImage entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcWipeout entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcLeader entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcLight entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcViewport entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcTolerance entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcMLine entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcTable entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcRegion entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull Ac3dSolid entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcBody entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcExtrudedSurface entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void concert(@NotNull AcLoftedSurface entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcPlaneSurface entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcRevolvedSurface entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcSurface entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcSweptSurface entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull Ac3dFace entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcArc entity, Collector collector) {
        countEntity(entity, collector);
    }

    /**
     * The block entity itself is counted, then its contents are counted with the same collector.
     * The referencing entity has already set the fallback layer and the factor.
     */
    @Override
    public void convert(@NotNull AcBlock entity, Collector collector) {
        countEntity(entity, collector);
        convert(entity.getEntities(), collector);
    }

    @Override
    public void convert(@NotNull AcCircle entity, Collector collector) {
        countEntity(entity, collector);
    }

    /**
     * The dimension's block is counted with the dimension's resolved layer as its fallback, and
     * the factor is unchanged.
     */
    @Override
    public void convert(@NotNull AcDimension<?> entity, Collector collector) {
        AcLayer layer = countEntity(entity, collector);
        AcBlock block = entity.getBlock();
        if (block != null) convert(block, new Collector(layer, collector));
    }

    /**
     * The factor grows by rows * columns. For example, 3 rows and 4 columns on layer "B" weight
     * every block entity by 12 and put layer-0 entities under "B". A row or column count of 0
     * gives nested entities a weight of 0.
     */
    @Override
    public void convert(@NotNull AcInsert entity, Collector collector) {
        AcLayer layer = countEntity(entity, collector);
        AcBlock block = entity.getBlock();
        if (block != null) convert(block, new Collector(layer, collector, entity.getRows() * entity.getColumns()));
    }

    /**
     * Same pattern as for dimensions: the resolved layer becomes the block's fallback, with no
     * extra factor.
     */
    @Override
    public void convert(@NotNull AcIdBlockReference entity, Collector collector) {
        AcLayer layer = countEntity(entity, collector);
        AcBlock block = entity.getBlock();
        if (block != null) convert(block, new Collector(layer, collector));
    }

    @Override
    public void convert(@NotNull AcOleFrame entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcOle2Frame entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcMesh entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcMLeader entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcRay entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcXLine entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcLine entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcPoint entity, Collector collector) {
        countEntity(entity, collector);
    }

    /**
     * The polyline is counted once, and then all of its vertices are counted through the first
     * vertex, weighted by the vertex count. That first vertex's layer therefore decides where
     * every vertex is counted. For example, 5 vertices under a factor of 2 add one vertex entry
     * with weight 10.
     */
    private void convertPoly(@NotNull AcPolyline<?, ?, ?> entity, Collector collector) {
        countEntity(entity, collector);
        AcEntitySet vertices = entity.getVertices();
        int nrOfEntities = vertices.getNrOfEntities();
        if (nrOfEntities > 0) {
            countEntity(vertices.getEntity(0), collector, nrOfEntities);
        }
    }

    @Override
    public void convert(@NotNull AcPolyline2D entity, Collector collector) {
        convertPoly(entity, collector);
    }

    @Override
    public void convert(@NotNull AcPolyline3D entity, Collector collector) {
        convertPoly(entity, collector);
    }

    @Override
    public void convert(@NotNull AcPolyMesh entity, Collector collector) {
        convertPoly(entity, collector);
    }

    /**
     * After the vertices, the faces are counted the same way: the first face, weighted by the
     * number of faces.
     */
    @Override
    public void convert(@NotNull AcPolyFaceMesh entity, Collector collector) {
        convertPoly(entity, collector);
        AcEntitySet faces = entity.getFaces();
        int nrOfEntities = faces.getNrOfEntities();
        if (nrOfEntities > 0) {
            countEntity(faces.getEntity(0), collector, nrOfEntities);
        }
    }

    @Override
    public void convert(@NotNull AcShape entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcSolid entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcText entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcTrace entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcAttributeDefinition entity, Collector collector) {
        countEntity(entity, collector);
    }

    @Override
    public void convert(@NotNull AcAttribute entity, Collector collector) {
        countEntity(entity, collector);
    }

    /**
     * Each member calls back into this converter through its own convert, so the overload for its
     * concrete type runs, including the recursive block handling.
     */
    @Override
    public void convert(@NotNull AcEntitySet<?> entity, Collector collector) {
        for (AcEntity<?> e: entity.getEntities()) {
            e.convert(this, collector);
        }
    }

    /**
     * Fallback for entity types without a dedicated overload; they are counted plainly with no
     * recursion.
     */
    @Override
    public void convert(@NotNull AcEntity<?> entity, Collector collector) {
        countEntity(entity, collector);
    }

    private static AcLayer countEntity(AcEntity<?> entity, Collector collector) {
        return collector.countEntity(entity);
    }

    private static AcLayer countEntity(AcEntity<?> entity, Collector collector, int multiply) {
        return collector.countEntity(entity, multiply);
    }


    public Map<String, AcEntityCounter> getModelCountsPerLayer() {
        return Collections.unmodifiableMap(modelCountsPerLayer);
    }

    public Map<String, AcEntityCounter> getPaperCountsPerLayer() {
        return Collections.unmodifiableMap(paperCountsPerLayer);
    }

    public Map<String, Collection<PropertyInfo>> getModelSpaceStatistics() {
        return getStatistics(getModelCountsPerLayer());
    }

    public Map<String, Collection<PropertyInfo>> getPaperSpaceStatistics() {
        return getStatistics(getPaperCountsPerLayer());
    }

    /**
     * The TreeMap orders the result by layer name using the layer comparator. Layers with no
     * entities still appear, because convert(Drawing) created a counter for every layer in the
     * table.
     */
    private static Map<String, Collection<PropertyInfo>> getStatistics(Map<String, AcEntityCounter> counter) {
        Map<String, Collection<PropertyInfo>> result = new TreeMap<>(AcLayer.LAYER_NAME_COMPARATOR);
        for (Map.Entry<String, AcEntityCounter> e: counter.entrySet()) {
            AcEntityCounter c = e.getValue();
            result.put(e.getKey(), AcEntityCounter.createStatistics(c, true));
        }
        return result;
    }
}
