/*
 * Inner tree node that holds an ordered list of child render nodes under a name. Bounds,
 * transforms and statistics are passed on to every child in insertion order, so a call on the
 * group reaches all leaves beneath it. Children can only be added from within the package, and the
 * group counts as valid once it has at least one child.
 */
package de.torrino.ac.render3d;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Transformation3D;

import java.util.ArrayList;
import java.util.List;

/**
 * A render node that combines other render nodes into one unit.
 */
public class GroupRenderNode extends AbstractBasicRenderNode {
    @NotNull
    private final String groupName;
    @NotNull
    private final List<RenderNode> subNodes = new ArrayList<>();


    public GroupRenderNode(@NotNull String groupName) {
        this.groupName = groupName;
    }


    @NotNull
    public String getGroupName() {
        return this.groupName;
    }

    @NotNull
    public Indexable<RenderNode> getSubNodes() {
        // Returned as a view of the list rather than the list itself.
        return Indexable.viewList(this.subNodes);
    }

    void addNode(@NotNull RenderNode node) {
        this.subNodes.add(node);
    }

    @Override
    public void addBounds(@NotNull VariableBounds3D bounds) {
        for (RenderNode node : this.subNodes) {
            node.addBounds(bounds);
        }
    }

    @Override
    public void transform(@NotNull Transformation3D trafo) {
        for (RenderNode node : this.subNodes) {
            node.transform(trafo);
        }
    }

    @Override
    public void requestStatistics(@NotNull Render3DCreator.Statistics statistics) {
        for (RenderNode node : this.subNodes) {
            node.requestStatistics(statistics);
        }
    }

    @Override
    public void accept(@NotNull RenderNodeVisitor visitor) {
        // Only the group itself is handed to the visitor; descending into the children is up to
        // the visitor, as RawGeometryVisitor does.
        visitor.visit(this);
    }

    @Override
    public boolean isValid() {
        // Checks only for direct children, so a group that holds nothing but empty groups still
        // counts as valid.
        return !this.subNodes.isEmpty();
    }
}
