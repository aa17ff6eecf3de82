/*
 * Routes each geometry node into one group per layer, creating that group and adding it to the
 * top-level list the first time its layer appears.
 */
package de.torrino.ac.render3d;

import de.torrino.ac.db.AcLayer;
import de.torrino.annotation.NotNull;
import de.torrino.generics.OrderedPair;

import java.util.Map;
import java.util.TreeMap;

/**
 * A "smart" variant of a {@link RenderNodeCollector} that groups
 * nodes by original layers.
 */
public class SortByLayerRenderNodeCollector extends SimpleRenderNodeCollector {
    /**
     * Keyed by layer display name with case ignored, so names that differ only in case share one
     * group.
     */
    private final Map<String, OrderedPair<String, GroupRenderNode>> layerNodes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);


    public SortByLayerRenderNodeCollector() {
    }


    @Override
    public void addNode(@NotNull AbstractGeometryRenderNode node) {
        AcLayer layer = node.getTraits().getLayer();
        layerNodes.computeIfAbsent(layer.getDisplayName(), layerName -> {
            // Groups are numbered in creation order: the third new layer gets layer_0002, because
            // the map still holds two entries while the lambda runs.
            String groupName = String.format("layer_%04d", layerNodes.size());
            GroupRenderNode groupNode = new GroupRenderNode(groupName);
            // The layer name as first seen is kept as user data under layerName.
            groupNode.putUserData("layerName", layerName);
            super.addNode(groupNode);
            return OrderedPair.create(groupName, groupNode);
        }).second.addNode(node);
    }
}
