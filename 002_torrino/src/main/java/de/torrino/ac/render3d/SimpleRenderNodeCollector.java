/*
 * Collects render nodes into a single list in the order they are added; getNodes exposes that list
 * as a view.
 */
package de.torrino.ac.render3d;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Countable;

import java.util.Collection;
import java.util.LinkedList;

/**
 * A simple collector implementation that just creates
 * a list of all nodes.
 */
public class SimpleRenderNodeCollector implements RenderNodeCollector {
    private final Collection<RenderNode> nodes = new LinkedList<>();


    public SimpleRenderNodeCollector() {
    }


    @Override
    public void addNode(@NotNull AbstractGeometryRenderNode node) {
        this.nodes.add(node);
    }

    /**
     * Protected overload that takes any RenderNode, so subclasses can add group nodes, which the
     * public interface method does not accept.
     */
    protected void addNode(@NotNull RenderNode node) {
        this.nodes.add(node);
    }

    @NotNull
    @Override
    public Countable<RenderNode> getNodes() {
        return Countable.viewCollection(this.nodes);
    }
}
